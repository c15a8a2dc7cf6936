package com.lordeza.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The partners' pages of the home screen.
 */
public class PartenairePagerAdapter extends MyPagerAdapter {

    /**
     * Pages over the given list; an empty list gives no page until refilled.
     */
    public PartenairePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
