/*
 * Hands the generic two-page pager adapter the IPC list fragment class, the DVR fragment class and
 * their tab title strings, with the titles listed in the same order as the classes.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.app.FragmentManager;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.fragments.ezipc.DVRManagementFragment;
import com.jalvora.histor.ui.fragments.ezipc.HSIPCListFragment;

import java.util.Arrays;

/**
 * The two pages of the camera management screen: the IPC list first, the DVR list second.
 */
public class IPCDVRPagerFragmentManagementAdapter extends GenericFragmentPagerAdapter<HSIPCListFragment, DVRManagementFragment> {

    public IPCDVRPagerFragmentManagementAdapter(FragmentManager fm) {
        super(fm, HSIPCListFragment.class, DVRManagementFragment.class, Arrays.asList(R.string.ipc, R.string.dvr));
    }
}
