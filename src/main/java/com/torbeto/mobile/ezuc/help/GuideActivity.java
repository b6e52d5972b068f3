package com.torbeto.mobile.ezuc.help;

import android.os.Bundle;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.torbeto.mobile.ezuc.R;

public class GuideActivity extends FragmentActivity {
    private static final int NUM_PAGES = 4;

    private boolean mComeFromGuidePage;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager2 mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private FragmentStateAdapter mPagerAdapter;

    private void getParameter(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mComeFromGuidePage = getIntent().getBooleanExtra("type", false);
        }
        else {
            mComeFromGuidePage = savedInstanceState.getBoolean("type");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        getParameter(savedInstanceState);

        setContentView(R.layout.activity_screen_slide);

        // Instantiate a ViewPager2 and a PagerAdapter.
        mPager = findViewById(R.id.pager);
        mPagerAdapter = new GuidePagerAdapter(this, mComeFromGuidePage);
        mPager.setAdapter(mPagerAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("type", mComeFromGuidePage);
        super.onSaveInstanceState(outState);
    }

    /**
     * A simple pager adapter that represents 4 GuideFragment objects, in
     * sequence.
     */
    private static class GuidePagerAdapter extends FragmentStateAdapter {

        private final boolean mHideSkip;

        public GuidePagerAdapter(FragmentActivity fa, boolean hideSkip) {
            super(fa);

            mHideSkip = hideSkip;
        }

        @Override
        public Fragment createFragment(int position) {
            return GuideFragment.create(position, mHideSkip);
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }
}
