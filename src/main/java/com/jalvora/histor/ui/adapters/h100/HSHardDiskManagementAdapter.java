/*
 * Shows one row per entry of the disk list; each bind starts the row collapsed, and a tap on the
 * header toggles its details. The format button opens confirmFormat, whose positive button calls
 * formatDisk. formatDisk sends a GET with the H100 token, the action "format" and the disk's uuid
 * to the saved HTTP gateway's config path. The LoadInterface, taken from the context when it
 * implements one, shows the wait around the request and reloads the disks after an answer; without
 * it the request still runs, with no wait or reload.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSHardDiskManagementBeanList;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The hard disks of the H100 with their state. A tap opens a disk's details (model, SMART, bad
 * sectors, space) and the button that formats it; the screen, a LoadInterface, shows the wait and
 * reloads the disks once the H100 has answered.
 */
public class HSHardDiskManagementAdapter extends RecyclerView.Adapter<HSHardDiskManagementAdapter.ItemViewHolder> {
    /**
     * Protected so that subclasses can read the context and data.
     */
    protected Context mContext;
    protected HSHardDiskManagementBeanList mData;
    /**
     * Stays null when the context is not a LoadInterface; then no wait shows and nothing reloads
     * after a format.
     */
    private LoadInterface loadInterface;

    public HSHardDiskManagementAdapter(Context context, HSHardDiskManagementBeanList data) {
        mContext = context;
        mData = data;
        if (context instanceof LoadInterface) {
            loadInterface = (LoadInterface) context;
        }
    }

    /**
     * Only swaps the data; the caller has to notify the adapter for the rows to change.
     */
    public void setData(HSHardDiskManagementBeanList data) {
        mData = data;
    }

    @Override
    public int getItemCount() {
        // No data, or data without a disk list, gives no rows.
        return mData == null || mData.getDisk_list() == null ? 0 : mData.getDisk_list().size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hard_disk_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The disk list is non-null here, since getItemCount returned rows only when it exists.
        holder.bindView(mData.getDisk_list().get(position), position);
    }

    /**
     * The slot's name: the first disk is HDD 1, the second HDD 2.
     */
    protected String getSlotName(int position) {
        // Any position other than 0 gets the HDD 2 label.
        return mContext.getString(position == 0 ? R.string.hdd1 : R.string.hdd2);
    }

    /**
     * A numeric byte string is shown as a size; anything unparsable is shown as given.
     */
    private static String formatSpace(String bytes) {
        try {
            return HSFileUtil.formatFromSize(Long.parseLong(bytes));
        } catch (Exception e) {
            return bytes;
        }
    }

    /**
     * The format runs only from the positive button; cancel just closes the dialog.
     */
    private void confirmFormat(final HSHardDiskManagementBeanList.HSHardDiskManagementBean disk, final String name) {
        new CustomDialog.Builder(mContext)
                .setTitle(R.string.format_disk)
                .setMessage(R.string.confirm_format_disk_message)
                .setPositiveButton(R.string.format, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        formatDisk(disk, name);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void formatDisk(HSHardDiskManagementBeanList.HSHardDiskManagementBean disk, final String name) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no saved gateway the format silently does nothing: no wait, request or toast.
        if (TextUtils.isEmpty(gateway)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "format");
        params.put("disk_uuid", disk.getDisUuid());
        // The wait is shown before the request starts and hidden on either answer.
        if (loadInterface != null) {
            loadInterface.loadStart();
        }
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing code reads as -1 and counts as a failure; the toast names the slot,
                // such as HDD 1.
                if (response.optInt("code", -1) == 0) {
                    ToastUtil.showLongToast(String.format(mContext.getString(R.string.format_success), name));
                } else {
                    ToastUtil.showLongToast(String.format(mContext.getString(R.string.format_failure), name));
                }
                if (loadInterface != null) {
                    loadInterface.loadFinish();
                    // The disks are reloaded after any answer the server returns, even a failure
                    // code, so the state shown comes from the H100.
                    loadInterface.restartLoad();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // On a network failure the wait is hidden but the disks are not reloaded.
                ToastUtil.showLongToast(String.format(mContext.getString(R.string.format_failure), name));
                if (loadInterface != null) {
                    loadInterface.loadFinish();
                }
            }
        });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlBeforeExpand;
        public RelativeLayout rlAfterExpand;
        public LinearLayout llDetail;
        TextView tvName;
        TextView tvState;
        TextView tvNameExpanded;
        TextView tvSpace;
        TextView tvModel;
        TextView tvSmart;
        TextView tvBadSector;
        TextView tvFormat;

        ItemViewHolder(View itemView) {
            super(itemView);
            rlBeforeExpand = itemView.findViewById(R.id.rl_before_expand);
            rlAfterExpand = itemView.findViewById(R.id.rl_after_expand);
            llDetail = itemView.findViewById(R.id.ll_detail);
            tvName = itemView.findViewById(R.id.tv_disk_name);
            tvState = itemView.findViewById(R.id.tv_disk_state);
            tvNameExpanded = itemView.findViewById(R.id.tv_disk_name_expanded);
            tvSpace = itemView.findViewById(R.id.tv_disk_space);
            tvModel = itemView.findViewById(R.id.tv_disk_model);
            tvSmart = itemView.findViewById(R.id.tv_disk_smart);
            tvBadSector = itemView.findViewById(R.id.tv_disk_bad_sector);
            tvFormat = itemView.findViewById(R.id.tv_disk_format);
        }

        void bindView(final HSHardDiskManagementBeanList.HSHardDiskManagementBean disk, int position) {
            final String name = getSlotName(position);
            tvName.setText(name);
            tvNameExpanded.setText(name);
            // Every bind starts collapsed, since a reused holder could still be expanded from
            // another disk.
            rlBeforeExpand.setVisibility(View.VISIBLE);
            rlAfterExpand.setVisibility(View.GONE);
            llDetail.setVisibility(View.GONE);
            // An empty slot has no disk name.
            if (disk.getDiskName() == null) {
                tvState.setText(R.string.no_disk);
                // Listeners are cleared so a holder reused from a real disk cannot expand an empty
                // slot.
                rlBeforeExpand.setOnClickListener(null);
                rlAfterExpand.setOnClickListener(null);
                return;
            }
            // Disk status "0" is a sound disk; any other needs a look.
            tvState.setText("0".equals(disk.getDiskStatus()) ? R.string.normal : R.string.abnormal);
            tvSpace.setText(formatSpace(disk.getUsed()) + "/" + formatSpace(disk.getTotalSpace()));
            tvModel.setText(mContext.getString(R.string.disk_model) + ": " + disk.getDiskModel());
            tvSmart.setText(mContext.getString(R.string.disk_smart_info) + ": "
                    + mContext.getString("abnormal".equals(disk.getSmartStatus()) ? R.string.abnormal : R.string.normal));
            // The bad block count is filled into the localized bad sector text.
            tvBadSector.setText(String.format(mContext.getString(R.string.bad_sector), disk.getBadBlocks()));
            tvFormat.setText(R.string.format);
            tvFormat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmFormat(disk, name);
                }
            });
            // Expanding and collapsing only swap visibility; the state is not stored, so a rebind
            // collapses the row again.
            rlBeforeExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlBeforeExpand.setVisibility(View.GONE);
                    rlAfterExpand.setVisibility(View.VISIBLE);
                    llDetail.setVisibility(View.VISIBLE);
                }
            });
            rlAfterExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlAfterExpand.setVisibility(View.GONE);
                    llDetail.setVisibility(View.GONE);
                    rlBeforeExpand.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The screen that shows the wait while the H100 works on a disk and reloads the disks after.
     */
    public interface LoadInterface {
        /**
         * Called just before the format request is sent.
         */
        void loadStart();

        /**
         * Called on any answer, success or failure, to hide the wait.
         */
        void loadFinish();

        /**
         * Called only after the server has answered, to fetch the disks again.
         */
        void restartLoad();
    }
}
