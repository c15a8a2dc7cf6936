package com.lordeza.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The gallery pages of a news item.
 */
public class GalerryPagerAdapter extends MyPagerAdapter {

    /**
     * Pages over the given list as it stands; MyPagerAdapter explains the refills.
     */
    public GalerryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
