/*
 * Shows a layout with a single connect action that opens the platform Wi-Fi network picker. It
 * also reports page start and end to Umeng analytics while the fragment is resumed. The root view
 * is inflated once and reused whenever the fragment's view is recreated.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvora.histor.R;
import com.umeng.analytics.MobclickAgent;

public class HSWifiListFragment extends Fragment
{
    private View rootView;
    private TextView tvConnect;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable  Bundle savedInstanceState)
    {
        // The inflated view is cached. A cached view still attached to an earlier parent is
        // detached first, because a view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wifi_list, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            // Uses rootView rather than view; these are the same object, because onCreateView
            // returns rootView.
            tvConnect = rootView.findViewById( R.id.tvConnect ) ;
            tvConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivity(intent);
                }
            });
    }
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired by page name, so the strings here and in onPause
        // must stay identical.
        MobclickAgent.onPageStart("WifiListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WifiListFragment");
    }




}
