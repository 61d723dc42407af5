/*
 * Reads the device from the fragment arguments under the key "bean" and copies its model, serial
 * number and IP address into three text views; it keeps nothing else.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Fragment;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.SadpInfoBean;

/**
 * One page of the found-device pager of HSChooseDeviceV3Activity: the device ("bean" argument)
 * with its model, serial number and LAN address.
 */
public class HSSadpInfoV3Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sadp_info, container, false);
        // Missing arguments or a missing bean leave the text views with the layout's own text
        // instead of failing.
        SadpInfoBean bean = getArguments() == null ? null : (SadpInfoBean) getArguments().getSerializable("bean");
        if (bean != null) {
            ((TextView) view.findViewById(R.id.tv_model)).setText(bean.getModel());
            ((TextView) view.findViewById(R.id.tv_serial)).setText(bean.getSerialNo());
            ((TextView) view.findViewById(R.id.tv_ip)).setText(bean.getIpAddress());
        }
        return view;
    }
}
