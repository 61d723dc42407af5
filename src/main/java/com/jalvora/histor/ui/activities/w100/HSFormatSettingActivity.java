/*
 * Loads the device's disks from get_space and keeps them, with their display names, in two
 * parallel lists that back a simple list view. After the user confirms, the tapped disk is
 * formatted through DiskManager. The two lists are always cleared and filled together, so a row's
 * position indexes both. A successful format reloads the list from the device. Without a saved
 * HTTP gateway nothing loads, and the list stays empty.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.h100.DiskManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Disk formatting (hardware settings of an H device, "isW100Device" false): lists the device's
 * disks from get_space and, after a confirmation, formats the tapped one through DiskManager.
 */
public class HSFormatSettingActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Same order and size as names: row i in the view is disks[i] and names[i].
     */
    private final List<HSH100DiskList.DiskListBean> disks = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * The adapter shows names by reference, so changes to names appear only after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_format_setting;
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.format_disk));
        ListView listView = (ListView) findViewById(R.id.external_device_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadDisks();
    }

    private void loadDisks() {
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway)) {
            // No gateway means no connected device; the screen stays blank and shows no message.
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_space");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                // A reply for a closed screen is dropped before it touches the lists or the
                // adapter.
                if (isFinishing()) {
                    return;
                }
                // Clearing both lists first keeps a reload from duplicating rows.
                disks.clear();
                names.clear();
                if (response != null && response.getDisk_list() != null) {
                    for (HSH100DiskList.DiskListBean disk : response.getDisk_list()) {
                        // Shared spaces are not disks of their own.
                        if (!"share".equals(disk.getDisk_type())) {
                            disks.add(disk);
                            names.add(StringUtil.getHDiskName(HSApplication.getContext(), disk));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The list is empty after a null reply, a null disk list, or a list made only of
                // shared spaces.
                if (disks.isEmpty()) {
                    ToastUtil.showShortToast(R.string.no_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failure handling goes to HSH100Util with the status code, and the current list
                // is kept.
                HSH100Util.responseFailureProc(HSFormatSettingActivity.this, statusCode);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The position comes from the view, which shows names, so it is valid for disks as well.
        final HSH100DiskList.DiskListBean disk = disks.get(position);
        DialogUtil.confirmMessage(this, R.string.disk_format,
                getString(R.string.format_message_for_format_string, names.get(position)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The tapped row is disabled while the format runs, so it cannot be
                        // started twice from that row; the other rows stay enabled.
                        view.setEnabled(false);
                        ToastUtil.showShortToast(R.string.formatting);
                        // The second argument is true exactly when the disk's external_disk field
                        // is 0.
                        DiskManager.getInstance().formatDisk(HSFormatSettingActivity.this, disk.getExternal_disk() == 0, disk,
                                new DiskManager.FormatCallback() {
                                    @Override
                                    public void onFormatSuccess() {
                                        ToastUtil.showShortToast(R.string.formatting_success);
                                        view.setEnabled(true);
                                        loadDisks();
                                    }

                                    @Override
                                    public void onFormatFail(int errorCode) {
                                        view.setEnabled(true);
                                        // Error -5018 gets its own message (format_type_c) and
                                        // every other code the generic failure. In both cases the
                                        // list is not reloaded.
                                        ToastUtil.showShortToast(errorCode == -5018 ? R.string.format_type_c : R.string.format_fail);
                                    }
                                });
                    }
                });
    }
}
