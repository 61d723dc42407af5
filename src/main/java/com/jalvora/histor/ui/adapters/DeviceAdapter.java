/*
 * Fills one list row per mounted disk in the list passed to the constructor, showing an icon, a
 * name, used/total capacity and a usage bar. getView reuses recycled rows through the ViewHolder
 * kept in the row's tag, then sets every widget from the disk bean at that position. The
 * three-argument constructor picks which StringUtil naming helper builds the disk name. The
 * adapter only reads the list, so a caller that changes it must notify the adapter itself. A
 * private helper can ask the gateway for the public user's used space and write it into a given
 * TextView.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.h100.permission.HSH100UserManagerActivity;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    /**
     * Position of the first external disk row that getView drew; -1 until one is drawn. Among
     * external disks only that position shows the divider.
     */
    private int firstExternalDiskPosition = -1;
    private Context mContext;
    private ArrayList<HSDiskList.DiskListBean> mMountediskList;
    /**
     * String resource id, R.string.w100 or R.string.h100, that picks the naming helper in getView;
     * the two-argument constructor leaves it 0, which matches neither, so the name text is not
     * set.
     */
    private int destDeviceNameId;

    public DeviceAdapter(Context context, ArrayList<HSDiskList.DiskListBean> diskList) {
        this.mContext = context;
        this.mMountediskList = diskList;
    }

    public DeviceAdapter(Context context, ArrayList<HSDiskList.DiskListBean> diskList,int destDeviceNameId) {
        this.mContext = context;
        this.mMountediskList = diskList;
        this.destDeviceNameId = destDeviceNameId;
    }
    /**
     * 获取条目数量
     */
    @Override
    public int getCount() {
        return mMountediskList.size();
    }

    /**
     * 获取数据集中与指定索引对应的数据项
     */
    @Override
    public Object getItem(int position) {
        return mMountediskList.get(position);
    }

    /**
     * 获取指定行对应的ID
     */
    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids do not stay with a disk when the list changes.
        return position;
    }

    /**
     * 获取每一行View内容
     */
    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // convertView优化回收
        if (convertview == null) {
            Log.e(TAG, "getView111111");
            viewHolder = new ViewHolder();
            convertview = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, viewGroup, false);

            viewHolder.dividerView = convertview.findViewById(R.id.divider);
            viewHolder.mDeviceIcon = (ImageView) convertview.findViewById(R.id.device_icon);
            viewHolder.mDeviceName = (TextView) convertview.findViewById(R.id.device_name);
            viewHolder.mDeviceCapacity = (TextView) convertview.findViewById(R.id.device_capacity);
            viewHolder.mProgress = (ProgressBar) convertview.findViewById(R.id.progress);

            // Keeping the holder in the tag lets the else branch skip the findViewById lookups on
            // recycled rows.
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }
        KLog.e("getSpace","getView");
        final HSDiskList.DiskListBean diskListBean = mMountediskList.get(position);
        final String diskType = diskListBean.getDisk_type();

        if (diskListBean.getExternal_disk() == 1) {
            // The first external disk drawn claims the divider, and later redraws of that same
            // position keep showing it; other external rows skip this step.
            if (firstExternalDiskPosition == -1 || position == firstExternalDiskPosition) {
                firstExternalDiskPosition = position;
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        } else if ("share".equals(diskListBean.getDisk_type())) {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        } else
            viewHolder.dividerView.setVisibility(View.GONE);

        // Shared disks show a fixed text instead of sizes and hide the bar; other disks show
        // used/total, each formatted by HSFileUtil.formatFromSize.
        if ("share".equals(diskListBean.getDisk_type())) {
            viewHolder.mProgress.setVisibility(View.GONE);
            viewHolder.mDeviceCapacity.setText(mContext.getString(R.string.all_user_see));
        } else {
            viewHolder.mProgress.setVisibility(View.VISIBLE);
            viewHolder.mDeviceCapacity.setText(HSFileUtil.formatFromSize(diskListBean.getUsed()) + "/" + HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
        }
        // Skipping a zero total avoids dividing by zero; used 30 of total 120 gives round(0.25 ×
        // 100) = 25. The float cast keeps the fraction, which integer division would drop to 0.
        if (diskListBean.getTotal_space() != 0) {
            int progress;
            progress = Math.round(((float) diskListBean.getUsed() / diskListBean.getTotal_space()) * 100);
            viewHolder.mProgress.setProgress(progress);
        }
        if(destDeviceNameId==R.string.w100) {
            viewHolder.mDeviceName.setText(StringUtil.getWDiskName(mContext, diskListBean));
        }else if(destDeviceNameId==R.string.h100) {
            viewHolder.mDeviceName.setText(StringUtil.getHDiskName(mContext, diskListBean));
        }
            // Icon by disk type; "disk_a" and "disk_b" share one icon, and a type matching none of
            // these keeps the recycled row's icon.
            if (diskType.equals("ssd")) {
            viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.w100_ssd_def);
        } else if (diskType.equals("sd")) {
            viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.sd_def);
        } else if (diskType.equals("udisk_a")) {
            viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.usb_2_def);
        } else if (diskType.equals("udisk_b")) {
            viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.usb_3_def);
        } else if (diskType.equals("disk_a") || diskType.equals("disk_b")) {
            viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.disk_def);
        } else if ("share".equals(diskType)) {
            viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.public_def);
        }
        return convertview;
    }

    /**
     * Asks the gateway for the public user's used space and writes the used_space label plus the
     * formatted size into usedSpace. Without an HTTP gateway it returns before any request is
     * made. On failure the text becomes the fail_to_get string, posted through runOnUiThread, so
     * mContext must be an HSH100UserManagerActivity at that point or the cast throws
     * ClassCastException.
     */
    private void getPublicSpace(final TextView usedSpace) {
        final String token = ToolUtils.getH100Token();
        String mSaveGetBase = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);//网关
        Map<String, String> map = new HashMap<>();
        if (null == mSaveGetBase || mSaveGetBase.length() <= 0) {
            return;
        }
        map.put("access_token", token);
        map.put("action", "get_user_space");
        map.put("user_name", "public");
        HSH100OKHttp.getInstance().get(mContext, mSaveGetBase + "/rest/1.1/file", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response without used_space leaves the text unchanged; the value arrives as a
                // string and is parsed as a float before formatting.
                if (response.has("used_space")) {
                    try {
                        String usedSpaceSize = response.getString("used_space");
                        KLog.e("getSpace",usedSpaceSize);
                        usedSpace.setText(mContext.getString(R.string.used_space)+ToolUtils.formatSize(mContext,Float.parseFloat(usedSpaceSize)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                ((HSH100UserManagerActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KLog.e("getSpace", "获取已用空间失败");
                        usedSpace.setText(mContext.getString(R.string.fail_to_get));
                    }
                });
            }
        });
    }

    /**
     * Row views looked up once in getView and reused through the row's tag.
     */
    class ViewHolder {
        View dividerView;
        ImageView mDeviceIcon;
        TextView mDeviceName;
        TextView mDeviceCapacity;
        ProgressBar mProgress;
    }

}
