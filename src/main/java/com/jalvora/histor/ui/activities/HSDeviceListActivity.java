/*
 * Lets the user pick a target device for a file operation and shows how many items are selected
 * and their total size. onCreate reads the operation type, the current device id and the device
 * list from the intent extras, puts the local entry first, and finds the current device's
 * position. initData adds up plain file sizes and walks local directories at once, but asks the
 * W100 or H100 gateway for remote directory sizes; those replies reach mHandler, which adds them
 * to the running total. The size is shown only when every selected item has been counted and no
 * size request has failed. initData then prunes the list by source device and operation, and
 * tapping a row opens the next screen with the chosen id.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager.FileOperationType;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSDeviceListActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it holds the open instance only while it
	 * exists.
	 */
	public static Activity DEVICELIST_ACTIVITY;
	private HSSDCardChangeReceiver mHssdCardChangeReceiver;
	/**
	 * String resource ids shown as rows. initData prunes this list, so after pruning it no longer
	 * matches mDevices.
	 */
	private ArrayList<Integer> mDeiviceList = new ArrayList<Integer>();
	/**
	 * Unpruned copy of the device ids, including local, passed on to the next screen when a row is
	 * tapped.
	 */
	private ArrayList<Integer> mDevices = new ArrayList<Integer>();
	private ListView mListView;
	private View no_data;
	private ImageView mBack;
	private DeviceAdapter deviceAdapter;
	private Intent intent;
	private FileOperationType opreateType;
	/**
	 * preItemId is the resource id of the device the selected files are on. preItemIndex is its
	 * position in mDeiviceList and is looked up again after each removal shifts the list.
	 */
	private int preItemId, preItemIndex;
	private boolean isRefresh = false;
	private String saveGateway;
	private String h100saveGateway;
	/**
	 * totalSize adds up bytes. dirCount and fileCount count the items sized so far, and totalNum
	 * is the number selected. Example: 3 items, 2 files and 1 W100 folder: after initData
	 * fileCount=2 and dirCount=0, 2≠3, so only the count shows until the reply raises dirCount to
	 * 1.
	 */
	private long totalSize;
	private long dirSize;
	private int dirCount;
	private int fileCount;
	private int totalNum;
	private TextView tvFileCountSize;
	public static final int GET_DIRSIZE = 0;
	private String w100AccessToken;
	private String h100AccessToken;
	/**
	 * Set by a failed or code -1 size request. Once set, the size text is never shown and no
	 * further directory requests are sent.
	 */
	private boolean getDirSizeError = false;

	/**
	 * Created with no Looper while the activity is built, so messages run on the main thread and
	 * may touch views and the counters.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_DIRSIZE) {
				dirCount += 1;
				Bundle bundle = (Bundle) msg.obj;
				// Each reply carries one directory's size, added once to totalSize.
				dirSize = bundle.getLong("dirSize", 0);
				totalSize += dirSize;
				// Same completion test as the end of initData, so whichever finishes last, local
				// sizing or the final remote reply, writes the size text.
				if ((fileCount + dirCount) == totalNum && !getDirSizeError) {
					tvFileCountSize.setText(getString(R.string.select_file_count_size, totalNum, HSFileUtil.formatFromSizeByByte(totalSize)));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		DEVICELIST_ACTIVITY = this;
		initBaseActivity();
		setCenterTitle(getString(R.string.select_device));
		w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
		saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
		h100AccessToken = ToolUtils.getH100Token();
		h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must supply extras with "type", "currentItem" and "mDeiviceList". A missing
		// "currentItem" gives 0.
		opreateType = (FileOperationType) bundle.get("type");
		preItemId = bundle.getInt("currentItem", 0);
		mDeiviceList = bundle.getIntegerArrayList("mDeiviceList");
		if (mDeiviceList != null && mDeiviceList.size() > 0) {
			// Local is inserted before searching, so indexes count it. If preItemId is not found,
			// preItemIndex stays 0, which is local.
			mDeiviceList.add(0, R.string.local);
			for (int i = 0; i < mDeiviceList.size(); i++) {
				if (mDeiviceList.get(i) == preItemId) {
					preItemIndex = i;
				}
			}
			mDevices.addAll(mDeiviceList);
		}
		isRefresh = bundle.getBoolean("isRefresh");
		deviceAdapter = new DeviceAdapter();
		initView();
		if (mDeiviceList.size() > 0) {
			initData();
		}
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
	//注册监听
				private void registerReceiver(){

					// On mount the U disk is added once. On unmount its index is found, the entry
					// removed and the index moved back one. Example: [local, w100, udisk] gives
					// index 2, then [local, w100] and index 1. Both paths rerun initData and
					// refresh the adapter.
					mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
						@Override
						public void changeNetStatus(boolean isMounted) {
				              int isHavUdisk = R.string.udisk;
							if (isMounted) {
								if (!mDeiviceList.contains(isHavUdisk)) {//有U盘插入,互相转移中要添加udisk
									mDeiviceList.add(isHavUdisk);
								}
								initData();
								deviceAdapter.notifyDataSetChanged();

							} else {
								if (mDeiviceList.contains(isHavUdisk)) {//有U盘拨掉
									for (int i = 0; i < mDeiviceList.size(); i++) {
										if (mDeiviceList.get(i) == R.string.udisk) {
											preItemIndex = i;
										}
									}
									mDeiviceList.remove(Integer.valueOf(isHavUdisk));
									if (mDeiviceList.size() > 0) {
										preItemIndex--;
									}
									initData();
									deviceAdapter.notifyDataSetChanged();
								}
							}

						}
					};

					 HSApplication.getInstance().registerReceiver(this, mHssdCardChangeReceiver);
				}
	@Override
	public void onTopBarClickLeft() {
		// Clears the shared offline-download flag so later screens do not keep that mode. Action
		// "back" lets the caller tell this exit from a selection.
		HSApplication.isSelectBtFromOfflineDownload = false;
		this.intent.setAction("back");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onTopBarClickRightSecond() {

	}

	@Override
	public void onTopBarClickRight() {
	}

	@Override
	public void onTopBarClickCenter() {

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.device_list);
		no_data = findViewById(R.id.no_data);
		tvFileCountSize = (TextView) findViewById(R.id.tv_file_count_size);
		// In offline-download mode this screen picks a file location, so the count and size row is
		// hidden.
		if (HSApplication.isSelectBtFromOfflineDownload) {
			setCenterTitle(getString(R.string.select_file));
			findViewById(R.id.rl_file_count_size).setVisibility(View.GONE);
		}
	}

	private void initData() {
		// In offline-download mode both the size summary and the list pruning are skipped.
		if (mDeiviceList.size() > 0 && !HSApplication.isSelectBtFromOfflineDownload) {
			List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
			totalNum = fileItems.size();
			tvFileCountSize.setText(getString(R.string.select_file_count, totalNum));
			for (int i = 0; i < fileItems.size(); i++) {
				HSFileItem fileItem = fileItems.get(i).getFileItem();
				if (fileItem != null) {
					if (fileItem.isDirectory()) {
						// The source device decides how folder sizes are found. Local folders are
						// walked here, and W100 and H100 folders are queried over the network. Any
						// other id counts no directory, so the count can never reach totalNum and
						// only the item count shows.
						int deviceName = mDeiviceList.get(preItemIndex);
						switch (deviceName) {
							case R.string.local:
								dirCount++;
								try {
									File dir = new File(fileItem.getFilePath());
									// If walking fails, the folder still counts in dirCount but
									// adds no bytes.
									totalSize += HSFileUtil.getDirSize(dir);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case R.string.w100:
								if (!getDirSizeError) {
									// Skipped once an earlier request has failed, since the size
									// will not be shown anyway.
									getW100DirSize(fileItem.getFilePath());
								}
								break;
							case R.string.h100:
								if (!getDirSizeError) {
									getH100DirSize(fileItem.getFilePath());
								}
                                break;
						}
					} else {
						fileCount++;
						totalSize += fileItem.getFileSize();
					}
				}
			}
			// True here only when no remote request is pending, i.e. all folders were local or
			// there were none.
			if ((fileCount + dirCount) == totalNum && !getDirSizeError) {
				tvFileCountSize.setText(getString(R.string.select_file_count_size, totalNum, HSFileUtil.formatFromSizeByByte(totalSize)));
			}
			// Captured before any removal, because removals shift positions and preItemIndex would
			// then point elsewhere.
			int item = mDeiviceList.get(preItemIndex);
			// Local is never a destination for cut. The index is looked up again because removing
			// local shifts the rest down by one.
			if (opreateType == FileOperationType.CUT) {
				mDeiviceList.remove(Integer.valueOf(R.string.local));
				for (int i = 0; i < mDeiviceList.size(); i++) {
					if (item == mDeiviceList.get(i)) {
						preItemIndex = i;
					}
				}
			}

			// 筛选当前设备项不显示
			switch (item) {
				// Local source: the local row is dropped, and preItemIndex is taken from the
				// unpruned mDevices instead.
				case R.string.local:
					mDeiviceList.remove(Integer.valueOf(R.string.local));
					for (int i = 0; i < mDevices.size(); i++) {
						if (R.string.local == mDevices.get(i)) {
							preItemIndex = i;
						}
					}
					break;
				// W100 source: the ezcloud and h100 rows are dropped and w100 stays, then its new
				// index is found.
				case R.string.w100:
					mDeiviceList.remove(Integer.valueOf(R.string.ezcloud));
					mDeiviceList.remove(Integer.valueOf(R.string.h100));
					for (int i = 0; i < mDeiviceList.size(); i++) {
						if (R.string.w100 == mDeiviceList.get(i)) {
							preItemIndex = i;
						}
					}
					break;
				// H100 source: the mirror case, dropping ezcloud and w100 and keeping h100.
				case R.string.h100:
					mDeiviceList.remove(Integer.valueOf(R.string.ezcloud));
					mDeiviceList.remove(Integer.valueOf(R.string.w100));
					for (int i = 0; i < mDeiviceList.size(); i++) {
						if (R.string.h100 == mDeiviceList.get(i)) {
							preItemIndex = i;
						}
					}
					break;
			}
			// Download becomes a copy whose only destination is local. The changed type is what
			// the row tap passes on.
			if (opreateType == FileOperationType.DOWNLOAD) {
				opreateType = FileOperationType.COPY;
				mDeiviceList.clear();
				mDeiviceList.add(0, R.string.local);
			} else if (opreateType == FileOperationType.COPY) {
				// Copy keeps only the rows equal to preItemId. Walking backward lets remove(i) run
				// without skipping the next entry. Example: [w100, udisk] with w100 as source
				// gives [w100].
				for (int i = mDeiviceList.size() - 1; i >= 0; i--) {
					if (mDeiviceList.get(i) != preItemId) {
						mDeiviceList.remove(i);
					}

				}

			}
		}

		//检测有无设备， 若无，显示无设备样式
		if (mDeiviceList.size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			TextView text = (TextView) findViewById(R.id.no_data_bottom);
			text.setText(getString(R.string.no_devices));
			mListView.setVisibility(View.GONE);
		} else {
			no_data.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		mListView.setAdapter(deviceAdapter);
		// The next screen gets the full device list, the tapped id as "currentItem" and the source
		// id as "preItem".
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent;
				Bundle bundle = new Bundle();
				// The offline-download flow goes to the upload path chooser and marks the offline
				// download screen's static BT_HOME.
				if (HSApplication.isSelectBtFromOfflineDownload) {//离线下载过来的
					intent = new Intent(HSDeviceListActivity.this, HSUploadChoosePathActivity.class);

					HSOfflineDownloadActivity.BT_HOME = "BT_HOME";

				} else {
					intent = new Intent(
							HSDeviceListActivity.this,
							HSFileSelectLocationActivity.class);
				}
				bundle.putIntegerArrayList("mDeiviceList", mDevices);
				bundle.putInt("currentItem", mDeiviceList.get(position));
				bundle.putInt("preItem", preItemId);
				bundle.putBoolean("isRefresh", isRefresh);
				bundle.putSerializable("type", opreateType);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Rows read mDeiviceList directly, so pruning or receiver changes show after setAdapter or
	 * notifyDataSetChanged.
	 */
	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDeiviceList.size();
		}

		@Override
		public Object getItem(int item) {
			return mDeiviceList.get(item);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and the extra message line is hidden on each.
			convertView = LayoutInflater.from(HSDeviceListActivity.this).inflate(R.layout.device_list_item, null);
			convertView.findViewById(R.id.extra_message).setVisibility(View.GONE);
			ImageView mDeivceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			TextView mDeivceName = (TextView) convertView.findViewById(R.id.device_name);
			mDeivceName.setText(getString(mDeiviceList.get(position)));
			if (mDeiviceList.get(position) == R.string.local) {
				mDeivceIcon.setImageResource(R.mipmap.cp_iphone);
			} else if (mDeiviceList.get(position) == R.string.udisk) {
				mDeivceIcon.setImageResource(R.mipmap.usb_andro_def);
			} else if (mDeiviceList.get(position) == R.string.w100) {
				mDeivceIcon.setImageResource(R.mipmap.cp_w100);
			} else if (mDeiviceList.get(position) == R.string.h100) {
				// For the h100 entry, the name set above is replaced by an H90, H101 or H100 label
				// and icon, chosen by the StringDeviceUitl checks.
				if (StringDeviceUitl.isH90Device()) {
					mDeivceName.setText(getString(R.string.device_h90));
					mDeivceIcon.setImageResource(R.mipmap.device_h90);
				} else if (StringDeviceUitl.isH101Device()) {
					mDeivceName.setText(getString(R.string.device_h101));
					mDeivceIcon.setImageResource(R.mipmap.cp_h101);
				} else {
					mDeivceName.setText(getString(R.string.device_h100));
					mDeivceIcon.setImageResource(R.mipmap.cp_h100);
				}
			}
			return convertView;
		}

	}

	@Override
	public void onBackPressed() {
		HSApplication.isSelectBtFromOfflineDownload = false;
		this.intent.setAction("back");
		setResult(Activity.RESULT_OK, intent);
		finish();
		super.onBackPressed();

	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		DEVICELIST_ACTIVITY = null;
		super.onDestroy();
	}

	private void getW100DirSize(String path) {
		// With no saved gateway no request is sent, so this folder is never counted and the size
		// text stays as count only.
		if (saveGateway != null && saveGateway.length() > 0) {
			Map<String, String> getParams = new HashMap<String, String>();
			getParams.put("access_token", w100AccessToken);
			getParams.put("action", "count_dir");

			String enCodepath = null;
			try {
				// If encoding throws, a null path is put in the query.
				enCodepath = URLEncoder.encode(path, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			getParams.put("path", enCodepath);
			// GET <gateway>/rest/1.0/file with action count_dir. The reply's total_size goes to
			// mHandler, so the totals change only on the main thread.
			HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", getParams, new JsonResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if (response.has("total_size")) {
						try {
							long dirSize = Long.valueOf(response.get("total_size").toString());
							Message msg = new Message();
							msg.what = GET_DIRSIZE;
							Bundle bundle = new Bundle();
							bundle.putLong("dirSize", dirSize);
							msg.obj = bundle;
							mHandler.sendMessage(msg);
							KLog.e("dirSize111: " + dirSize);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Any error code is passed to HSW100Util.responseFailureProc. Only -1 also
					// blocks the size display, and -2029 is just logged.
					if (response.has("code")) {
						try {
							int code = (int) response.get("code");
							if (code == -2029) {
								KLog.e("onSuccess: " + code);
							} else if (code == -1) {
								getDirSizeError = true;
								KLog.e("onSuccess: " + code);
							}
							HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, String errorMsg) {
					// A transport failure marks the size as unknown. This folder is never counted,
					// so the completion test stays false.
					getDirSizeError = true;
					KLog.e("getW100DirSize onFailure: " + statusCode + " " + errorMsg);
				}
			});
		}
	}

	private void getH100DirSize(String path) {
		// Same flow as getW100DirSize, but it uses the H100 gateway, client and token. Error codes
		// are logged and not passed to a failure handler.
		if (h100saveGateway != null && h100saveGateway.length() > 0) {
			Map<String, String> getParams = new HashMap<String, String>();
			getParams.put("access_token", h100AccessToken);
			getParams.put("action", "count_dir");

			String enCodepath = null;
			try {
				enCodepath = URLEncoder.encode(path, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			getParams.put("path", enCodepath);
			HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/file", getParams, new JsonResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if (response.has("total_size")) {
						try {
							long dirSize = Long.valueOf(response.get("total_size").toString());
							Message msg = new Message();
							msg.what = GET_DIRSIZE;
							Bundle bundle = new Bundle();
							bundle.putLong("dirSize", dirSize);
							msg.obj = bundle;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (response.has("code")) {
						try {
							int code = (int) response.get("code");
							if (code == -2029) {
								KLog.e("onSuccess: " + code);
							} else if (code == -1) {
								// Here too, only -1 blocks the size display.
								getDirSizeError = true;
								KLog.e("onSuccess: " + code);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, String errorMsg) {
					// Same as the W100 failure: no size is shown and later folders are not
					// queried.
					getDirSizeError = true;
					KLog.e("getH100DirSize onFailure: " + statusCode + " " + errorMsg);
				}
			});
		}
	}

}
