/*
 * Two-page pager adapter. Page 0 is built from tClass and page 1 from vClass through their
 * no-argument constructors, and each page title comes from a string resource id in titles.
 * instantiateItem records whichever fragment the FragmentManager hands back for each page, whether
 * new or restored, so getTFragment and getVFragment return the live instances, or null until that
 * page has been instantiated.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

import com.jalvora.histor.filesmodel.HSApplication;

import java.util.List;

/**
 * viewpager 的adapter加载fragment
 */
public class GenericFragmentPagerAdapter<T extends Fragment, V extends Fragment> extends FragmentPagerAdapter {

    T ft;
    V fv;
    Class<T> tClass;
    Class<V> vClass;
    /**
     * String resource ids indexed by page position; this needs at least two entries, because
     * getCount is 2.
     */
    List<Integer> titles;

    public GenericFragmentPagerAdapter(FragmentManager fm, Class<T> tClass, Class<V> vClass, List<Integer> titles) {
        super(fm);
        this.tClass = tClass;
        this.vClass = vClass;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return HSApplication.getInstance().getString(titles.get(position));
    }

    @Override
    public Fragment getItem(int position) {
        // Reflection failures are printed and turn into a null page, as does any position other
        // than 0 or 1.
        if (position == 0) {
            try {
                return tClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        } else if (position == 1) {
            try {
                return vClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the FragmentManager restored rather than one from getItem.
        // The isInstance checks guard the unchecked casts before the reference is cached.
        Object obj = super.instantiateItem(container, position);
        if (position == 0) {
            if (tClass.isInstance(obj)) {
                ft = (T) obj;
            }
        } else if (position == 1) {
            if (vClass.isInstance(obj)) {
                fv = (V) obj;
            }
        }
        return obj;
    }

    public T getTFragment() {
        return ft;
    }

    public V getVFragment() {
        return fv;
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }
}
