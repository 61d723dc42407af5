/*
 * Shows the device's music list through the HSH100IBaseBrowser loaders with the H_MUSIC filter. On
 * devices that pass the "V1.26.5" check, the sort mode is read from the "music_file_sort_mode"
 * device setting and sets mode; older devices use the time mode for the frame lookup. Each resume
 * reads the frame time again and, with no headers held, loads from the local store when it is zero
 * or more, or else from the device frame.
 */
package com.jalvora.histor.ui.filebrowser.h100i;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;

//H100i首页音乐列表

public class HSH100IMusicBrowser extends HSH100IBaseBrowser {


    private boolean onResume = false;
    /**
     * Frame time stored for this serial number, type, mode and "0000"; a negative value makes the
     * empty-list load request the frame.
     */
    long frameMTime;

    public HSH100IMusicBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.H_MUSIC);

        if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
            mSortMode = SP.deviceGet("music_file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
            // A missing stored value falls back to SORT_TYPE_BY_TIME_DOWN before mode is derived
            // from it.
            if (mSortMode == null) {
                mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
            }
            setModeBySortMode();
            frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), mode, "0000");
        } else {
            frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), "0000");
        }
    }

    @Override
    public void onResume() {

        HSApplication.getInstance().clearFileItem();


        if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
            frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), mode, "0000");
        } else {
            frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), "0000");
        }


        // Loads only when no headers are held, so data already shown is kept across resumes.
        if (headerIdList.size() <= 0) {
            if (frameMTime >= 0) {
                h100iLoadLocal(false, mode, "0000", frameMTime, fileTypeFilter);
            } else {
                h100iLoadFrame(false, mode, "0000", frameMTime, fileTypeFilter);
            }
        }
        callBackViewChange.shouldHideView(false);
        // After 100 ms, flashes the item at selectItemPosition if its view holder exists by then;
        // an item off screen is skipped.
        if (selectItemPosition != -1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder myViewHolder = recyclerView.findViewHolderForAdapterPosition(selectItemPosition);
                    if (null == myViewHolder) {
                        return;
                    }
                    View view = myViewHolder.itemView;
                    ToolUtils.itemBgAnim((RelativeLayout) view.findViewById(R.id.content_view));
                }
            }, 100);
        }

    }

    @Override
    public void resetDataRefresh() {
        super.resetDataRefresh();
    }

    public void setFooterText(String text) {
        setFooterViewText(text);
    }
}
