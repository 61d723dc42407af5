/*
 * Feeds a pager from a fixed fragment list. Each title is looked up through HSApplication from the
 * string resource ids in mDatas. destroyItem does nothing, so pages are kept. getItemPosition
 * makes the pager re-query every page whenever the data set changes.
 */
package com.jalvora.histor.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

import com.jalvora.histor.filesmodel.HSApplication;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class HSFragmentAdapter extends FragmentPagerAdapter {

    List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Set only by the three-argument constructor, and getPageTitle needs it.
     */
    List<Integer> mDatas;

    public HSFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentList = fragments;
    }

    public HSFragmentAdapter(FragmentManager fm, List<Fragment> fragments,ArrayList<Integer> toolbarData) {
        super(fm);
        this.fragmentList = fragments;
        this.mDatas = toolbarData;
    }


    @Override
    public Fragment getItem(int position) {
        KLog.i("zyqfra","getItem");
        return fragmentList.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return HSApplication.getInstance().getString(mDatas.get(position)) ;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        KLog.i("zyqfra","instantiate");
        return super.instantiateItem(container,position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //Pages are kept, nothing is destroyed
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to treat every page as changed on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
