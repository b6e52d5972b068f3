/*
 * Feeds a ViewPager one page per picked picture. Each page is a NormalImageView, created when the
 * pager asks for a position and destroyed when the pager drops it. The view itself is returned as
 * the page key, so isViewFromObject compares by identity. The list is the caller's own reference,
 * not a copy, so it must not change without notifying the adapter.
 */
package com.torbeto.mobile.ezuc.chat.preview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torbeto.mobile.ezuc.chat.NormalImageView;
import com.torbeto.mobile.ezuc.chat.picker.Picture;

import java.util.ArrayList;

/** One page per picked picture, showing its imported copy. */
public class PreviewPagerAdapter extends PagerAdapter {
    private final Activity mActivity;
    private final ArrayList<Picture> mPictures;

    public PreviewPagerAdapter(Activity activity, ArrayList<Picture> pictures) {
        mActivity = activity;
        mPictures = pictures;
    }

    @Override
    public int getCount() {
        return mPictures.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        NormalImageView imageView = new NormalImageView(mActivity);
        // Only the local path is given; the first argument is left null.
        imageView.setLocalImageData(null, mPictures.get(position).getLocalPath());
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((NormalImageView) object).onDestroy();
        container.removeView((View) object);
    }
}
