package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BitmapUtil {
    /**
     * Reads a bitmap resource as RGB_565, which takes half the memory of the default config.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream is = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(is, null, opt);
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Tiles up to 9 bitmaps into one width x height bitmap: 1 fills it, 2 to 4 form a 2x2 grid,
     * 5 to 9 a 3x3 grid. Rows are centred vertically and a last, shorter row horizontally.
     */
    public static Bitmap combineImages(List<Bitmap> bitmaps, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int count = Math.min(bitmaps.size(), 9);
        if (count == 0) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        int tileWidth = width / columns;
        int tileHeight = height / columns;
        int top = (height - rows * tileHeight) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int left = (width - inRow * tileWidth) / 2 + (i % columns) * tileWidth;
            int y = top + row * tileHeight;
            canvas.drawBitmap(bitmaps.get(i), null, new Rect(left, y, left + tileWidth, y + tileHeight), null);
        }
        return result;
    }

    /** The bitmap as JPEG (quality 100) in Base64 text. */
    public static String encodeTobase64(Bitmap bitmap) {
        return Base64.encodeToString(FileUtil.convertBitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG, 100), Base64.DEFAULT);
    }
}
