/*
 * Inflates the found-device card and fills its model, serial and address from the serializable
 * "bean" argument; with no arguments or no bean the card keeps the layout's text.
 * HSDVRSadpInfoFragment reuses it unchanged.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;

/**
 * One page of the found-camera pager: the camera ("bean" argument) with its model, serial number
 * and address.
 */
public class HSIPCSadpInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sadp_info, container, false);
        IPCInfoListBean.IPCListBean bean = getArguments() == null ? null
                : (IPCInfoListBean.IPCListBean) getArguments().getSerializable("bean");
        if (bean != null) {
            ((TextView) view.findViewById(R.id.tv_model)).setText(bean.getDev_desc());
            ((TextView) view.findViewById(R.id.tv_serial)).setText(bean.getSn());
            ((TextView) view.findViewById(R.id.tv_ip)).setText(bean.getIp());
        }
        return view;
    }
}
