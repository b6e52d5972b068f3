/*
 * Builds one guide page from the page number and skip flag that create stores in the fragment
 * arguments. onCreateView reads those arguments, takes a background variant from BgPicker, loads
 * the matching bitmap through GuideBg and sets the header art and button for the page. The first
 * and last pages can show a button that finishes the host activity unless the flag hides it.
 * getScreenSizeDp converts the window size to density-independent pixels, and here its result is
 * only logged.
 */
package com.torbeto.mobile.ezuc.help;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.util.BitmapUtil;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    private int mPageNumber;

    private boolean mHideSkip;

    /**
     * Arguments carry pageNumber and hideSkip so the values survive when the system recreates the
     * fragment from saved state.
     */
    public static GuideFragment create(int pageNumber, boolean hideSkip) {
        GuideFragment fragment = new GuideFragment();

        Bundle args = new Bundle();
        args.putInt("number", pageNumber);
        args.putBoolean("type", hideSkip);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned value becomes the column of the GuideBg table, so it must lie in 0..3.
        int index = BgPicker.pickBgIndex(requireActivity());

        int[] sz = getScreenSizeDp(requireActivity());
        Log.d("DP", "wDp=" + sz[0] + ", hDp=" + sz[1]);

        // Requires an instance built by create; otherwise getArguments returns null and the reads
        // below fail.
        Bundle args = getArguments();

        mHideSkip = args.getBoolean("type");
        mPageNumber = args.getInt("number");

        Context context = getContext();

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_guide_page, container, false);

        RelativeLayout content = rootView.findViewById(R.id.content);
        ImageView header = rootView.findViewById(R.id.imgHeader);

        TextView txtSummary = rootView.findViewById(R.id.txtSummary);
        TextView txtTitle = rootView.findViewById(R.id.txtTitle);

        ImageView btn = rootView.findViewById(R.id.btn);
        Resources resource = getResources();

        Bitmap photo = null;

        // Page numbers 0 to 3 match the adapter positions; any other value matches no case, so no
        // background, header or button change is made.
        switch (mPageNumber) {
            case 0:
                // GuideBg pages are 1-based, so page 0 reads row 0 through resId(1, index).
                photo = BitmapUtil.readBitMap(context, GuideBg.resId(mPageNumber + 1, index));
                content.setBackground(new BitmapDrawable(resource, photo));
                if (mHideSkip) {
                    btn.setVisibility(View.GONE);
                }
                else {
                    // The LayoutParams object is changed in place, so the new bottom margin
                    // applies when the button is next laid out.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
                    params.setMargins(0, 0, 0, resource.getDimensionPixelSize(R.dimen.guide_btn_paddingbottom_1));
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(this);
                    btn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_skip));
                }
                break;
            case 1:
                // Middle pages never show the button, whatever the skip flag.
                btn.setVisibility(View.GONE);
                header.setImageResource(R.drawable.user_guide_02_header);
                photo = BitmapUtil.readBitMap(context, GuideBg.resId(mPageNumber + 1, index));
                content.setBackground(new BitmapDrawable(resource, photo));
                break;
            case 2:
                btn.setVisibility(View.GONE);
                header.setImageResource(R.drawable.user_guide_03_header);
                photo = BitmapUtil.readBitMap(context, GuideBg.resId(mPageNumber + 1, index));
                content.setBackground(new BitmapDrawable(resource, photo));
                break;
            case 3:
                if (mHideSkip) {
                    btn.setVisibility(View.GONE);
                }
                else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
                    params.setMargins(0, 0, 0, resource.getDimensionPixelSize(R.dimen.guide_btn_paddingbottom_2));
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(this);
                    btn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_start));
                }
                header.setImageResource(R.drawable.user_guide_04_header);
                photo = BitmapUtil.readBitMap(context, GuideBg.resId(mPageNumber + 1, index));
                content.setBackground(new BitmapDrawable(resource, photo));
                break;
        }

        // Title and summary are hidden on every page, leaving only the header image, background
        // and button visible.
        txtTitle.setVisibility(View.GONE);
        txtSummary.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            // Finishes the hosting activity, which ends the guide from whichever page shows the
            // button.
            getActivity().finish();
        }
    }

    public static int [] getScreenSizeDp (Activity activity) {
        int w = 0;
        int h = 0;
        DisplayMetrics metrics = new DisplayMetrics();

        // From Android R the size comes from the current window bounds and the density from
        // resources; older versions fill both from the real display metrics in one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            w = bounds.width();
            h = bounds.height();
            metrics = activity.getResources().getDisplayMetrics();
        }
        else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getRealMetrics(metrics);
            w = metrics.widthPixels;
            h = metrics.heightPixels;
        }

        // Pixels are divided by density and rounded, e.g. 1080 px at density 2.625 gives 411.43,
        // rounded to 411 dp.
        return new int [] { Math.round(w / metrics.density), Math.round(h / metrics.density) };
    }
}
