/*
 * Lists the DVRs bound to the device and lets the user act on their channels. Every network call
 * goes through HSIPCUtil, which reports back to one main-looper Handler. A bind-list reply
 * rebuilds the list. A detect-switch or unbind reply shows a toast and reloads the list. onResume
 * loads the list, so it is fresh after returning from the add screen. Unbinding always asks for
 * confirmation first and sends one bind_list request holding either one channel or all of a DVR's
 * channels.
 */
package com.jalvora.histor.ui.fragments.ezipc;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRBean;
import com.jalvora.histor.bean.ezipc.DVRChanelBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.network.retrofit2.DataManager;
import com.jalvora.histor.ui.activities.ezipc.HSIPCAddActivity;
import com.jalvora.histor.ui.adapters.ezipc.DVRListAdapter;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.OnDVRItemManipulateListener;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSEZCloudUtil;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DVR tab of the camera management: the DVRs bound to the storage device, each with its
 * channels (from get_ipc_binlist). A channel opens through the cloud (or asks for its account),
 * its motion detection is switched, a channel or a whole DVR is unbound, and channels are added
 * from the add screen.
 */
public class DVRManagementFragment extends Fragment implements OnDVRItemManipulateListener {

    /**
     * Passed to batchRelateIPC as its relate-type argument for every unbind request made here.
     */
    private static final String UNBIND = "1";

    private DVRListAdapter adapter;
    private TextView tvEmpty;

    /**
     * Replies are handled on the main thread, and arg1 == 0 is treated as success for all three
     * message kinds.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached. Without this check, getActivity()
            // would be null for the toast and the reload.
            if (!isAdded()) {
                return;
            }
            if (msg.what == HSIPCUtil.GETIPCBINDLIST) {
                // A failed reply, or an obj that is not a List, is shown as an empty list, which
                // makes the empty-text view visible.
                showDVRs(msg.arg1 == 0 && msg.obj instanceof List ? (List<?>) msg.obj : new ArrayList<>());
            } else if (msg.what == HSIPCUtil.SETDETECTOPTS || msg.what == HSIPCUtil.BATCHRELATEIPC) {
                ToastUtil.showShortToast(msg.arg1 == 0 ? R.string.operation_success : R.string.operation_fail);
                // The list is reloaded after success or failure alike, so the screen shows the
                // state the server reports.
                loadDVRs();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dvr_management, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DVRListAdapter(getActivity());
        adapter.setOnItemManipulateListener(this);
        recyclerView.setAdapter(adapter);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.load_no_data);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDVRs();
    }

    private void loadDVRs() {
        HSIPCUtil.getIPCBindlist(getActivity(), 0, handler);
    }

    /**
     * Groups the bound DVR channels by the DVR's serial number.
     */
    private void showDVRs(List<?> list) {
        // The LinkedHashMap keeps DVRs in the order their first channel appears. For example,
        // entries (A, ch1), (B, ch1), (A, ch2) give the list A[ch1, ch2], B[ch1].
        Map<String, DVRBean> dvrs = new LinkedHashMap<>();
        for (Object item : list) {
            // Every item is expected to be an IPCListBean; any other type throws a
            // ClassCastException here.
            IPCInfoListBean.IPCListBean bean = (IPCInfoListBean.IPCListBean) item;
            // Skips entries that are not DVRs and entries whose bind value is anything but 1.
            if (bean.getDev_type() != HSIPCUtil.DVR || bean.getBind() != 1) {
                continue;
            }
            DVRBean dvr = dvrs.get(bean.getSn());
            if (dvr == null) {
                dvr = new DVRBean();
                dvr.setSn(bean.getSn());
                // The DVR takes its protocol from the first channel seen with that serial number.
                dvr.setProtocol(bean.getProtocol());
                dvr.setChannels(new ArrayList<DVRChanelBean>());
                dvrs.put(bean.getSn(), dvr);
            }
            dvr.getChannels().add(new DVRChanelBean(bean));
        }
        adapter.setDvrBeanList(new ArrayList<>(dvrs.values()));
        tvEmpty.setVisibility(dvrs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDVRItemDeleteClicked(final DVRBean dvrBean) {
        // Deleting a whole DVR unbinds all of its listed channels in one request.
        confirmUnbind(dvrBean, dvrBean.getChannels());
    }

    @Override
    public void onDVRAddChannelClicked(DVRBean dvrBean) {
        // The add screen is opened without the DVR, so it does not learn which DVR was chosen.
        startActivity(new Intent(getActivity(), HSIPCAddActivity.class));
    }

    @Override
    public void onDVRChannelItemClicked(DVRBean dvrBean, DVRChanelBean dvrChanelBean) {
        new HSEZCloudUtil(getActivity()).onDVRChannelClicked(dvrBean, dvrChanelBean);
    }

    @Override
    public void onDVRChannelItemNameEditTextClicked(DVRBean dvrBean, DVRChanelBean dvrChanelBean) {
        // Channel names are kept by the DVR itself.
    }

    @Override
    public void onDVRChannelItemDetectClicked(DVRBean dvrBean, DVRChanelBean dvrChanelBean) {
        // Toggles the option: 0 becomes "1", and any other value becomes "0".
        String opts = dvrChanelBean.getDetectOption() == 0 ? "1" : "0";
        HSIPCUtil.setDetectOpts(getActivity(), dvrBean.getSn(), opts, dvrChanelBean.getH100ChanelNum() + "", handler);
    }

    @Override
    public void onDVRChannelItemDeleteButtonClicked(DVRBean dvrBean, DVRChanelBean dvrChanelBean) {
        // A single-element list lets one channel go through the same confirm and request path as a
        // whole DVR.
        List<DVRChanelBean> channels = new ArrayList<>();
        channels.add(dvrChanelBean);
        confirmUnbind(dvrBean, channels);
    }

    private void confirmUnbind(final DVRBean dvrBean, final List<DVRChanelBean> channels) {
        DialogUtil.AlertDialog(getActivity(), R.string.delete_ipc_confirm, getString(R.string.delete_ipc_msg),
                R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The reply arrives as BATCHRELATEIPC, which shows a toast and reloads the
                        // list.
                        HSIPCUtil.batchRelateIPC(getActivity(), unbindList(dvrBean, channels), UNBIND, handler);
                    }
                });
    }

    /**
     * The bind_list body of batch_relate_ipc for the given channels of a DVR.
     */
    private String unbindList(DVRBean dvrBean, List<DVRChanelBean> channels) {
        // One object per channel, built from the bean that DataManager derives from the DVR and
        // the channel. dev_type is always DVR and verification_code is always empty.
        JSONArray array = new JSONArray();
        try {
            for (DVRChanelBean channel : channels) {
                IPCInfoListBean.IPCListBean bean = DataManager.generateIPCListBeanFromDVRBeanandDVRChannelBean(dvrBean, channel);
                JSONObject object = new JSONObject();
                object.put("mac", bean.getMac());
                object.put("serial_number", bean.getSn());
                object.put("verification_code", "");
                object.put("dev_type", HSIPCUtil.DVR);
                object.put("protocol", bean.getProtocol());
                object.put("dev_channel", bean.getDev_channel());
                object.put("channel", bean.getChannel());
                array.put(object);
            }
            JSONObject body = new JSONObject();
            body.put("bind_list", array);
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }
}
