/*
 * Shows the device's document list through the HSH100IBaseBrowser loaders with the H_DOCUMENT
 * filter. On devices that pass the "V1.26.5" version check, the sort mode comes from the
 * "doc_file_sort_mode" device setting and sets mode; older devices use the time mode for the frame
 * lookup. Each resume reads the stored frame time again and, when headerIdList is empty, loads
 * from the local store if that time is zero or more, or else requests the frame from the device.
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
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;

//H100i首页文档列表

public class HSH100IDocBrowser extends HSH100IBaseBrowser {

    private boolean onResume = false;

    /**
     * Frame time stored for the current serial number, type, mode and "0000"; a negative value
     * sends the empty-list load to h100iLoadFrame.
     */
    long frameMTime;

    public HSH100IDocBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.H_DOCUMENT);
        if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
            mSortMode = SP.deviceGet("doc_file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
            // A missing stored value falls back to SORT_TYPE_BY_TIME_DOWN before setModeBySortMode
            // derives mode from it.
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


        // Loads only when no headers are held, so a resume with data already shown keeps that
        // data.
        if (headerIdList.size() <= 0) {
            if (frameMTime >= 0) {
                h100iLoadLocal(false, mode, "0000", frameMTime, fileTypeFilter);
            } else {
                h100iLoadFrame(false, mode, "0000", frameMTime, fileTypeFilter);
            }
        }
        callBackViewChange.shouldHideView(false);

        HSFileCacheManager.getInstance().initDocCheck(mContext);
        // After 100 ms, flashes the background of the item at selectItemPosition if its view
        // holder exists by then; an item off screen has no holder and is skipped.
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
