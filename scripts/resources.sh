#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class paths and
# compiles the app's resources together with the AARs' by Debian's aapt, into the generated R
# classes (the app's and each library package's) and the resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
aar_res=()
packages=()
for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    # classes of AARs that only the tests use go on the test class path
    if [ -e "$T/aars/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ -e "$T/aars/main/$name.aar" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt1 takes no <id name="x"/> in values files, and framework-res 29 lacks android:lStar
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' \
            -e 's|android:lStar|android_lStar|g' {} +
        if grep -rq 'name="android_lStar"' "$dir/res"; then
            mkdir -p "$dir/res/values"
            printf '<resources><attr name="android_lStar" format="float"/></resources>\n' > "$dir/res/values/lstar.xml"
        fi
        res_args+=(-S "$dir/res")
        aar_res+=("$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

python3 scripts/public.py "${aar_res[@]}"
extra=$(IFS=:; echo "${packages[*]}")
# framework-res 29 knows no foreground service type newer than API 29 (microphone, camera): aapt gets
# the manifest without them; Robolectric reads the manifest itself, with them
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > "$T/aar/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
    -M "$T/aar/AndroidManifest.xml" \
    -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$T/resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=com.torbeto.mobile.ezuc
EOF
