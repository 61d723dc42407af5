/*
 * Searches the local network for devices for 3000 ms, running an SADP search and NSD (Bonjour)
 * discovery side by side, then opens either a choose-device screen or a search-failed screen. NSD
 * callbacks add to infoList as results arrive, filtered by the gateway IP string, by serial and by
 * model. When the Timer fires on its own thread, it stops NSD and merges in SadpConnect's results
 * by serial. It then drops incomplete or unsupported entries and those already stored through
 * HSDeviceInfo, and navigates on the UI thread. onDestroy stops both searches.
 */
package com.jalvora.histor.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.NsdInfoBean;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.h100.NsdConnect;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.DotLoadingTextView;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HSNetScanV3Activity extends HSHDeviceGuideBaseActivity {

	private ImageView ivConnect;
	private TextView tvConnect;
	private DotLoadingTextView tvDot;
	private Button btnNext;
	/**
	 * Synchronized because the NSD callback adds to it off the main thread. The timer task later
	 * merges SadpConnect's list into it.
	 */
	private List<SadpInfoBean> infoList = Collections
			.synchronizedList(new ArrayList<SadpInfoBean>());

	/**
	 * Set only when deleteAddedDevice empties the list, and sent to the fail screen as
	 * "is_all_added". It stays false when the list was already empty before that step, because
	 * deleteAddedDevice runs only on a non-empty list.
	 */
	private boolean isAllAdded;

	/**
	 * Milliseconds between starting both searches and running the merge-and-navigate task.
	 */
	private final int SEARCH_TIME = 3000;
	private Timer timer;

	/**
	 * Kept in a field so the timer task and onDestroy can both stop the same NSD search.
	 */
	private NsdConnect nsdConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h100_manual_search);
		setCenterTitle(getString(R.string.search_device));
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here means that if the activity stops before 3000 ms, the merge and
        // navigation never run; initData is called only from onCreate, so returning to the screen
        // does not schedule them again.
        if(timer!=null)
            timer.cancel();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		tvDot.stopLoading();
		// 停止搜索局域网内设备
		SadpConnect.getInstance().stopSadp();
		// nsdConnect is assigned in initData, which onCreate runs, so it is set by the time
		// onDestroy is reached.
		nsdConnect.stopNsd();
	}

	private void initView() {
		ivConnect = (ImageView) findViewById(R.id.iv_connect);
		tvConnect = (TextView) findViewById(R.id.tv_connect);
		tvDot = (DotLoadingTextView) findViewById(R.id.tv_dot);
		btnNext = (Button) findViewById(R.id.btn_next);
		// The button stays hidden and its click handler does nothing; this screen leaves only
		// through the timer task's navigation.
		btnNext.setVisibility(View.GONE);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//重置
		setBottomProgress(0);
	}

    /**
     * Receives each NSD discovery; only results whose isCompleted() is true are converted to
     * SadpInfoBean and considered.
     */
    private class NsdSearchCallback implements NsdConnect.DeviceFindCallBack {

        @Override
        public void deviceFind(NsdInfoBean nsdInfoBean) {
            // Locks on infoList so the duplicate check in shouldNsdInfoStored and the add happen
            // as one step against other callbacks and the timer merge.
            synchronized(infoList) {
                if (nsdInfoBean.isCompleted()) {
                    SadpInfoBean _tmpBean = NsdConnect.convertNsdInfoToSadpInfo(nsdInfoBean);
                    if(shouldNsdInfoStored(_tmpBean))
                        infoList.add(_tmpBean);
                }
            }
        }

        /**
         * 如果bonjur设备的IP不在当前网关网段内，则不保存
         * 如果bonjur设备的序列号在列表里出现过，则不保存
         * 如果bonjur设备的IP或型号为空，或型号不受支持，则不保存
         * @param nsdInfoBean
         * @return
         */
        private boolean shouldNsdInfoStored(SadpInfoBean nsdInfoBean) {
            KLog.d("NetScanAC", "bonjur序列号：" + nsdInfoBean.getSerialNo());
            // A plain substring test of the device IP against the gateway string from
            // HSH100Util.getWayIpS, not a parsed subnet comparison.
            if(!nsdInfoBean.getIpAddress().contains(HSH100Util.getWayIpS()))
                return false;
            for(int i=0; i < infoList.size(); i++) {
                //存在则不保存
                SadpInfoBean infoBean = infoList.get(i);
                KLog.d("NetScanAc", "bonjurIP ："+infoBean.getIpAddress());
                if(infoBean.getSerialNo().equals(nsdInfoBean.getSerialNo()))
                    return false;
            }
            // The model must contain one of four substrings, the same set isDeviceShouldDelete
            // checks later.
            return !ToolUtils.isEmpty(nsdInfoBean.getIpAddress())
                    && !ToolUtils.isEmpty(nsdInfoBean.getModel())
                    && (nsdInfoBean.getModel().contains("W100")
                    || nsdInfoBean.getModel().contains("H100")
                    || nsdInfoBean.getModel().contains("H90")
                    || nsdInfoBean.getModel().contains("H101"));
        }
    }

	private void initData() {
		//启动滚动的点点点动画
		tvDot.startLoading();
		//搜索局域网内设备
		SadpConnect.getInstance().searchDeviceBySadp();

		//bonjur
		nsdConnect = NsdConnect.getInstance();
		nsdConnect.searchDeviceByNsd(this, new NsdSearchCallback());

		//运行3秒以后执行进一步操作
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
		    	// Skips everything if the user already closed the screen, so no second activity is
		    	// started.
		    	if(isFinishing())
		    	    return;
                // NSD is stopped before merging; SADP keeps running until onDestroy.
                nsdConnect.stopNsd();
				// Adds the SADP results to the NSD results, skipping serials NSD already found.
				synchronized (infoList) {
					// Only the entries NSD had found before the merge are compared. For example,
					// NSD [A] plus SADP [A, B, B] gives [A, B, B].
					int nsdCount = infoList.size();
					// Iterates over a copy of SadpConnect's list, so changes to that list during
					// the loop do not affect it.
					for (SadpInfoBean sadpBean : new ArrayList<SadpInfoBean>(SadpConnect.getInstance().infoList)) {
						boolean isFound = false;
						for (int j = 0; j < nsdCount; j++) {
							if (infoList.get(j).getSerialNo().equals(sadpBean.getSerialNo()))
								isFound = true;
						}
						if (!isFound)
							infoList.add(sadpBean);
					}
				}

				//先删除infoList中信息不全或型号不受支持的设备
				deleteDevice();
				//已添加过的设备不再显示在列表中
				if(infoList.size() > 0)
                    deleteAddedDevice();

				//如果设备列表为空，跳转到搜索失败的页面
				if (infoList.size() == 0) {
					// The timer runs on a background thread, so view updates and starting
					// activities are posted to the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvDot.stopLoading();
							showSearchFail();
						}
					});
				}
				else {
					//去选择设备页面
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gotoChooseDevice();
						}
					});
				}
			}
		}, SEARCH_TIME);
	}
	/**
	 * Passes the list as a Serializable extra and finishes, so the scan screen is not left on the
	 * back stack.
	 */
	private void gotoChooseDevice() {
		Intent intent = new Intent(this, HSChooseDeviceV3Activity.class);
		intent.putExtra("device_data", (Serializable) infoList);
		startActivity(intent);
		finish();
	}
	/**
	 * 将搜索到的已添加过的设备删除
	 */
	private void deleteAddedDevice() {
		List<HSDeviceBean> deviceList = HSDeviceInfo.getDevicesList();
		for (int i = 0; i < infoList.size(); i++) {
			for (HSDeviceBean deviceBean : deviceList) {
				// 已添加的同一设备 删除
				if (deviceBean.getSn().equals(infoList.get(i).getSerialNo())) {
					infoList.remove(infoList.get(i));
					i--;
					break;
				} else if ("W100".equals(deviceBean.getModel())
						&& infoList.get(i).getModel().contains("W100")) {
					// 已添加过W100设备，再搜索到新的W100设备不显示
					infoList.remove(infoList.get(i));
					i--;
					break;
				}
			}
		}
		if (infoList.size() == 0) {
			isAllAdded = true;
		}
	}

	/**
	 * Applies the model and IP filter to every entry, including SADP results, which were not
	 * filtered when they were merged in.
	 */
	private void deleteDevice() {
		for (int i = 0; i < infoList.size(); i++) {
			if (isDeviceShouldDelete(infoList.get(i))) {
				infoList.remove(infoList.get(i));
				i--;
			}
		}
	}

	/**
	 * Returns true for an empty IP, an empty model, or a model containing none of W100, H100, H90
	 * or H101. For example, "H90S" is kept and "K200" is deleted.
	 */
	private boolean isDeviceShouldDelete(SadpInfoBean sadpInfoBean) {
		String model = sadpInfoBean.getModel();
		return ToolUtils.isEmpty(sadpInfoBean.getIpAddress())
				|| ToolUtils.isEmpty(model)
				|| !(model.contains("W100") || model.contains("H100")
				|| model.contains("H90") || model.contains("H101"));
	}

	/**
	 * Sends isAllAdded so the fail screen receives whether the empty result came from removing
	 * already-added devices.
	 */
	private void showSearchFail() {
		Intent intent = new Intent(this, HSNetScanFailV3Activity.class);
		intent.putExtra("is_all_added", isAllAdded);
		startActivity(intent);
		finish();
	}

	@Override
	public void onTopBarClickCenter() {

	}

	@Override
	public void onTopBarClickRightSecond() {

	}
}
