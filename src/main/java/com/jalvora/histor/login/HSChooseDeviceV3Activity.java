/*
 * Lets the user pick one device from a list of discovered devices passed in the intent under
 * "device_data", then routes that device into its login, password or setup flow. sortInfoList
 * groups the list by model family, initView builds one HSSadpInfoV3Fragment page per entry, and
 * onPageSelected keeps currentPosition and the bean field pointing at the visible page. The next
 * button reads that entry, fills the static HSDeviceInfo.ADDING_DEVICE and
 * HSApplication.CURRENT_DEVICE, stores gateway URLs and calls processH100, processH90 or
 * processW100. For an unactivated H90 or H101, processH90 queries the disk repair state and then
 * H90ActivateHttp.getStatus, whose answer comes back as an H90StatusMessage on EventBus to
 * onMessage. That answer is only received between onStart and onStop.
 */
package com.jalvora.histor.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSTokenInterceptor;
import com.jalvora.histor.network.body.ProgressResponseBody;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoveryOrReuseSystemActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoverySystemActivity;
import com.jalvora.histor.ui.activities.w100new.HSWDeviceModifyWiFiPwdActivity;
import com.jalvora.histor.ui.activities.w100new.HSWDeviceSelectUserLoginActivity;
import com.jalvora.histor.ui.adapters.HSFragmentAdapter;
import com.jalvora.histor.ui.fragments.h100.HSSadpInfoV3Fragment;
import com.jalvora.histor.ui.view.NewDialog;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the device-guide base activity, which supplies setCenterTitle, findView, the top-bar
 * callback and the bottom progress bars used below.
 */
public class HSChooseDeviceV3Activity extends HSHDeviceGuideBaseActivity {
	
	private ViewPager mViewPager;
	private HSFragmentAdapter mFragmentAdapter;
	
	private ViewGroup group;
	private TextView tvModel,tvSerial,tvStatus, h100_num;
	private TextView tvDeviceNum;
	
	private ImageView ivLoad;
	
	private RelativeLayout rlLoad;
	
	private AnimationDrawable animation;
	
	private LinearLayout llDelegate;

	private ImageView[] tips;
	
	private Button btnNext;
	
	private Button btnScan;
	
	/**
	 * Discovered devices, replaced by sortInfoList with the same entries grouped by family; index
	 * i matches page i of the ViewPager.
	 */
	private List<SadpInfoBean> infoList = new ArrayList<>();
	
	private List<Fragment> mFragmentList = new ArrayList<>();
	
	private LinearLayout llError;
	
	private TextView tvVersionError;
	
	private LinearLayout llParent;
	
	/**
	 * Index of the visible page; it starts at 0 and is updated only by onPageSelected.
	 */
	private int currentPosition;
	
	/**
	 * Entry of the visible page; gotoSetPwd, isSupportManual and setLightStatus read this field
	 * rather than taking a parameter.
	 */
	private SadpInfoBean bean;
	
	/**
	 * When false, processH90 does not overwrite the stored gateway keys, so its request goes to
	 * whatever gateway was saved earlier.
	 */
	private boolean shouldSave = true;

	/**
	 * Created lazily and reused by the retry dialog and the disk-state handler.
	 */
	private H90ActivateHttp https;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h100_manual_search_choice);
		setCenterTitle(getString(R.string.add_device));
		// Defaults to true when the caller sends no flag.
		shouldSave = getIntent().getBooleanExtra("info_should_save", true);
		initData();
		// With a missing or empty list, no views are bound and no pages are built.
		if (infoList != null && infoList.size() > 0) {
			initView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so onMessage is delivered only while this screen
		// is started.
		EventBus.getDefault().register(this);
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
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			if(intent.getSerializableExtra("device_data") != null) {
				// Unchecked cast of the serialized list; sortInfoList then reorders it and fills
				// the per-family lists.
				infoList = (List<SadpInfoBean>)intent.getSerializableExtra("device_data");
				sortInfoList();
			}
		}
	}

	/**
	 * Per-family lists filled once by sortInfoList; bindDeviceInfo uses their sizes to choose
	 * between a plain name and a numbered label.
	 */
	private List<SadpInfoBean> h100List = new ArrayList<>();
	private List<SadpInfoBean> h90List = new ArrayList<>();
	private List<SadpInfoBean> h101List = new ArrayList<>();
	private List<SadpInfoBean> w100List = new ArrayList<>();
	/**
	 * Handles the status reply started by processH90 or the retry dialog. With code 0,
	 * system_status chooses the next screen: 0 opens password setup, 1 and 4 need network_status 0
	 * or show the no-internet dialog, 2 shows the no-disk dialog and clears the saved gateway, 3
	 * and 5 open continue-type screens. Any other status does nothing. The spinner is stopped on
	 * every path.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(H90ActivateHttp.H90StatusMessage message) {
		if (message.code == 0) {
			if (message.system_status == 0) {
				gotoSetPwd();
			} else if (message.system_status == 1) {
				if (message.network_status == 0) {
					startActivity(new Intent(HSChooseDeviceV3Activity.this,HSH90InstallStep1Activity.class));
				} else {
					showNoInternet();
				}
			} else if (message.system_status == 2) {
				showNoDiskDialog();
				// Clearing the gateway here means the user has to pick the device again after
				// fitting a disk.
				HSDeviceManager.getInstance().clearSaveGateway();
			} else if (message.system_status == 3) {
				Intent intent = new Intent(HSChooseDeviceV3Activity.this,HSH90InstallStep2Activity.class);
				intent.putExtra("type", HSH90InstallStep2Activity.Companion.getTYPE_CONTINUE());
				startActivity(intent);
			} else if (message.system_status == 4) {
				if (message.network_status == 0) {
					Intent intent = new Intent(HSChooseDeviceV3Activity.this,HSRecoveryOrReuseSystemActivity.class);
					intent.putExtra("disk_from", message.disk_form);
					startActivity(intent);
				} else {
					showNoInternet();
				}
			} else if (message.system_status == 5) {
				Intent intent = new Intent(HSChooseDeviceV3Activity.this, HSRecoverySystemActivity.class);
				intent.putExtra("type", HSH90InstallStep2Activity.Companion.getTYPE_CONTINUE());
				startActivity(intent);
			}
		} else if (message.code == -500) {
			ToastUtil.showShortToast(getString(R.string.request_fail));
		} else {
			ToastUtil.showShortToast(getString(R.string.get_info_error));
		}
		loadFinish();
	}

	private void showNoInternet() {
		new NewDialog.Builder(HSChooseDeviceV3Activity.this)
				.setTitle(R.string.no_internet)
				.setMessage(R.string.no_internet_tip)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.h100_guide_retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A retry repeats only the status query, not the disk-repair request; the
						// reply again arrives in onMessage.
						dialog.dismiss();
						loadStart();
						if (https == null) {
							https = new H90ActivateHttp(60000);
						}
						https.getStatus();
					}
				})
				.create()
				.show();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				// Reads the entry at currentPosition; this local shadows the bean field but refers
				// to the same page.
				SadpInfoBean bean = infoList.get(currentPosition);
				// The global adding record must exist before routing, because gotoLogin's
				// callbacks write the device name into it.
				if (HSDeviceInfo.ADDING_DEVICE == null) {
					HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
				}
				HSDeviceInfo.ADDING_DEVICE.setSn(bean.getSerialNo());
				HSDeviceInfo.ADDING_DEVICE.setModel(bean.getModel());
				HSDeviceInfo.ADDING_DEVICE.setDeviceVersion(bean.getBuildVersion());
				HSDeviceBean device = null;
				// W100 devices are looked up under the fixed key "W100" and not by serial, so any
				// stored W100 counts as already added.
				if (bean.getModel().contains("W100")) {
					device = HSDeviceInfo.getDevice("W100");
				} else {
					device = HSDeviceInfo.getDevice(bean.getSerialNo());
				}
				// A device that is already stored skips login. It becomes the current device, is
				// persisted as "currentSN", and the app restarts at MainActivity in a fresh task.
				if(device != null){
					//本地设备已存在 跳过登录
					HSDeviceInfo.CURRENT_SN = device.getSn();
					SharedPreferencesUtil.setPersistentData(HSChooseDeviceV3Activity.this, "currentSN", device.getSn());
					// The model is matched by substring in the order H100, H90, W100, H101; the
					// first match sets the current device label.
					if (device.getModel().contains("H100")) {
						HSApplication.CURRENT_DEVICE = R.string.device_h100;
					} else if (device.getModel().contains("H90")) {
						HSApplication.CURRENT_DEVICE = R.string.device_h90;
					} else if (device.getModel().contains("W100")) {
						HSApplication.CURRENT_DEVICE = R.string.device_w100;
					} else if (device.getModel().contains("H101")) {
						HSApplication.CURRENT_DEVICE = R.string.device_h101;
					}

					ToastUtil.showLongToast(R.string.already_add);
					Intent intent = new Intent(HSChooseDeviceV3Activity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else {
					// New device: routed by model, with H101 sharing the H90 path. A model
					// matching none of the four does nothing.
					if (bean.getModel().contains("H100")) {
						HSApplication.CURRENT_DEVICE = R.string.device_h100;
						processH100(bean);
					} else if (bean.getModel().contains("H90")) {
						HSApplication.CURRENT_DEVICE = R.string.device_h90;
						processH90(bean);
					} else if (bean.getModel().contains("W100")) {
						HSApplication.CURRENT_DEVICE = R.string.device_w100;
						processW100(bean);
					} else if (bean.getModel().contains("H101")) {
						HSApplication.CURRENT_DEVICE = R.string.device_h101;
						processH90(bean);
					}
				}
				break;
			// There is no break here, so control falls into default, which only breaks.
			case R.id.btn_scan:
				Intent intent = new Intent(HSChooseDeviceV3Activity.this, HSCaptureV3Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			default:
				break;
			}
		}
	};

	/**
	 * Saves the IP, then registers four gateways on the same host through HSDeviceManager: HTTP on
	 * 80, HTTPS on 20443, and two more on 46736 and 6800. It then records the light status and
	 * goes to login when the device is activated, or to password setup when it is not.
	 */
	private void processH100(SadpInfoBean bean) {
		String ipAddress = bean.getIpAddress();
		SharedPreferencesUtil.setH100Param(HSChooseDeviceV3Activity.this, "h100IpAddress", ipAddress);

		HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ipAddress + ":80");
		HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ipAddress + ":20443");
		HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.IQIYI, "http://" + ipAddress + ":46736");
		HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ipAddress + ":6800");
		HSApplication.CONNECT_MODE = "sadp";
		UmAppUtil.onEventHConnType("LAN");
		if (bean.getIsActivated()) {
			setLightStatus(10001);
			gotoLogin();
		} else {
			setLightStatus(10000);
			gotoSetPwd();
		}
	}
	
	/**
	 * The same four gateway URLs as the H100 path, written straight into H100 preferences under
	 * fixed keys plus the serial, and only when shouldSave is set. An activated device goes to
	 * login. Otherwise a streaming request for the disk repair state decides between the
	 * file-system screen and the status query.
	 */
	private void processH90(SadpInfoBean bean) {
		if (shouldSave) {
			String ipAddress = bean.getIpAddress();
			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100IpAddress", ipAddress);

			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", "http://" + ipAddress + ":80");
			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://" + ipAddress + ":20443");
			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "iQiySaveGateway", "http://" + ipAddress + ":46736");
			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "BTSaveGateway", "http://" + ipAddress + ":6800");
			SharedPreferencesUtil.setH100Param(HSChooseDeviceV3Activity.this, "h100SerialNum", bean.getSerialNo());
			HSApplication.CONNECT_MODE = "sadp";
		}
		UmAppUtil.onEventHConnType("LAN");
		if (bean.getIsActivated()) {
			gotoLogin();
		} else {
			loadStart();
			ResponseHandler handler = new ResponseHandler() {
				@Override
				public void onProgress(final Buffer buffer) {
					// ISO-8859-1 maps each byte to one char, so the streamed bytes are read
					// without decoding errors before splitToJson pulls the JSON out of the chunk.
					String json = FileSystemParser.splitToJson(buffer.readString(Charset.forName("iso-8859-1")));
					try {
						JSONObject jobj = new JSONObject(json);
						int code = jobj.getInt("code");
						Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
						KLog.d("YH", "code : " + code + " activity instanceof HSFileSystemActivity  :  " + (activity instanceof HSFileSystemActivity));
						// -5101, -5102 and -5103 are file-system repair states. If the file-system
						// screen is already on top, it gets a string event instead of being
						// started again. Otherwise it is opened from the top activity with the
						// code as its state.
						if (code == -5101 || code == -5102 || code == -5103) {
							if (activity instanceof HSFileSystemActivity) {
								switch (code) {
									case -5101:
										EventBus.getDefault().post("recovery_file_system_failed");
										break;
									case -5102:
										EventBus.getDefault().post("recovery_file_system_suc");
										break;
									case -5103:
										EventBus.getDefault().post("recovering_file_system");
										break;
									default:
										break;
								}
							} else {
								Intent intent = new Intent(activity, HSFileSystemActivity.class);
								intent.putExtra(HSFileSystemActivity.STATE, code);
								intent.putExtra("from", "chooseDevice");
								activity.startActivity(intent);
							}
						} else {
							// Any other code moves on to the status query, whose result reaches
							// onMessage.
							if (https == null) {
								https = new H90ActivateHttp(60000);
							}
							https.getStatus();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(String msg) {
					// A connection failure is only posted as the string event "connect_failed";
					// the spinner is not stopped here.
					EventBus.getDefault().post("connect_failed");
				}
			};
			// A connect timeout of 0 means no connect timeout in OkHttp. The network interceptor
			// wraps the body in ProgressResponseBody so handler.onProgress sees each chunk as it
			// streams, rather than waiting for the whole response.
			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.retryOnConnectionFailure(true)
					.connectTimeout(0, TimeUnit.MILLISECONDS)
					.readTimeout(60000, TimeUnit.MILLISECONDS)
					.addInterceptor(new HSTokenInterceptor(0))
					.addNetworkInterceptor(new Interceptor() {
						@Override
						public Response intercept(Chain chain) throws IOException {
							Response originalResponse = chain.proceed(chain.request());
							return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), handler)).build();
						}
					})
					.build();
			// The URL is built from the stored "saveGateway"; if shouldSave was false, this is an
			// earlier device's value or the empty default.
			String url = SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "saveGateway", "") + "/rest/1.1/login?action=get_disk_repair_stat";
			// The call is asynchronous; MyCallback gets a main-looper Handler so the handler's
			// callbacks can touch the UI.
			okHttpClient.newCall(new Request.Builder().url(url)
					.build())
					.enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(Looper.getMainLooper()), handler));
		}
	}
	
	private void gotoSetPwd() {
		Intent intent = new Intent(HSChooseDeviceV3Activity.this, HSSetPwdV4Activity.class);
		// The flag is true when the current page's build version is at least the fixed build
		// string, as judged by HSH100Util.isSupportVersion.
		intent.putExtra("supportDeviceName", HSH100Util.isSupportVersion(bean.getBuildVersion(), "V1.7.5_Build_180807"));
		startActivity(intent);
	}
	
	/**
	 * Fetches the device name before login. Every outcome still leads to jumpLogin: a missing
	 * "name" key or a failed request stores an empty name instead. The isFinishing checks skip the
	 * jump when this screen is already closing.
	 */
	private void gotoLogin() {
		loadStart();
		DeviceNameUtils.getDeviceName(this, new com.jalvora.histor.interfaces.Callback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (!isFinishing()) {
					loadFinish();
					try {
						String name = jsonObject.getString("name");
						HSDeviceInfo.ADDING_DEVICE.setDeviceName(name);
						jumpLogin();
					} catch (JSONException e) {
						HSDeviceInfo.ADDING_DEVICE.setDeviceName("");
						jumpLogin();
					}
				}
			}
			
			@Override
			public void onFail() {
				if (!isFinishing()) {
					HSDeviceInfo.ADDING_DEVICE.setDeviceName("");
					loadFinish();
					jumpLogin();
				}
			}
		});
	}

	private void jumpLogin() {
		Intent intent = new Intent(HSChooseDeviceV3Activity.this, HSLoginV3Activity.class);
		// Opens login in password-entry mode with a two-step bottom progress indicator.
		intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
		intent.putExtra("bottom_rect_num", 2);
		startActivity(intent);
	}
	
	/**
	 * W100 settings go through setParam rather than the H100 preference helpers: the HTTP gateway
	 * is stored twice, alongside HTTPS, the serial and the activation flag. Activation decides
	 * between user login and the Wi-Fi password screen.
	 */
	private void processW100(SadpInfoBean bean) {
		String ipAddress = bean.getIpAddress();
		SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGateway", "http://" + ipAddress + ":80");
		SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGatewayHttp", "http://" + ipAddress + ":80");
		SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGatewayHttps", "https://" + ipAddress + ":20443");
		SharedPreferencesUtil.setParam(HSApplication.getInstance(), "serialNum", bean.getSerialNo());
		SharedPreferencesUtil.setParam(HSApplication.getInstance(), "w100isActivated", bean.getIsActivated());
		if (bean.getIsActivated()) {
			Intent intent = new Intent(HSChooseDeviceV3Activity.this, HSWDeviceSelectUserLoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(HSChooseDeviceV3Activity.this, HSWDeviceModifyWiFiPwdActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Both bottom bars are hidden, but the two-step bar still receives the status, so it is
	 * correct if it is shown later.
	 */
	@Override
	protected void setBottomProgress(int status) {
		bottomProgressRect.setVisibility(View.GONE);
		twoBottomProgressRect.setVisibility(View.GONE);
		twoBottomProgressRect.setStatus(status);
	}

	// 高亮选中项对应的圆点
	private void setImageBackground(int selectItems) {
		// tips has one dot per page, so selectItems is a page index; every other dot is set grey.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setImageResource(R.drawable.bg_circle_blue);
			} else {
				tips[i].setImageResource(R.drawable.bg_circle_grey);
			}
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values: 14dp at
		// density 2.75 gives 38.5 + 0.5 = 39.
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public void onTopBarClickRight() {
		// Leaving forgets the saved gateway and restarts at MainActivity in a new, cleared task.
		HSDeviceManager.getInstance().clearSaveGateway();
		Intent intent = new Intent(HSChooseDeviceV3Activity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private static final String MIN_VERSION_4_MANUAL = "V1.1.2_Build_170917";//H100手动添加最小版本
	
	/**
	 * Non-H100 models always pass. An H100 version is split at the first separator for the version
	 * and after the last one for the build time, e.g. "V1.1.2_Build_170917" gives "V1.1.2" and
	 * "170917". It passes when one part is greater and the other is not lower; equal in both parts
	 * fails. Build times are compared as strings.
	 */
	private boolean isSupportManual(String currentVersion) {
		if (bean.getModel().contains("W100") || bean.getModel().contains("H90") || bean.getModel().contains("H101")) {
			return true;
		}
		
		String h100Version = null;
		String h100BuildTime = null;
		// With neither '_' nor ' ', h100BuildTime stays null, so compareTo throws; the catch below
		// turns that into false.
		if (currentVersion != null && currentVersion.contains("_")) {
			int index = currentVersion.indexOf("_");
			h100Version = currentVersion.substring(0, index);
			int lastIndex = currentVersion.lastIndexOf("_");
			h100BuildTime = currentVersion.substring(lastIndex + 1, currentVersion.length());
		} else if (currentVersion != null && currentVersion.contains(" ")) {
			int index = currentVersion.indexOf(" ");
			h100Version = currentVersion.substring(0, index);
			int lastIndex = currentVersion.lastIndexOf(" ");
			h100BuildTime = currentVersion.substring(lastIndex + 1, currentVersion.length());
		}
		
		int index = MIN_VERSION_4_MANUAL.indexOf("_");
		String minDeviceVersion = MIN_VERSION_4_MANUAL.substring(0, index);
		int last = MIN_VERSION_4_MANUAL.lastIndexOf("_");
		// 19 is the length of MIN_VERSION_4_MANUAL, so this takes everything after the last
		// underscore.
		String minBuildTime = MIN_VERSION_4_MANUAL.substring(last + 1, 19);

		boolean isMax = false;
		try {
			int h100Result = HSW100Util.compareVersion(h100Version, minDeviceVersion);
			int buildTimeResult = h100BuildTime.compareTo(minBuildTime);
			
			// Example: "V1.1.3_Build_170901" has a higher version but an earlier build time
			// ("170901" sorts before "170917"), so neither clause holds and the result is false.
			if ((h100Result > 0 && buildTimeResult >= 0) || (buildTimeResult > 0 && h100Result >= 0)) {
				isMax = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMax;
	}

	private void setLightStatus(int status) {
		// Only H100 entries store the light status; it reads the field bean, which is the page
		// being processed.
		if (bean.getModel().contains("H100")) {
			SharedPreferencesUtil.setH100Param(HSChooseDeviceV3Activity.this, "light_status", status);
		}
	}

	private boolean hasHDevice() {
		// True only when both an H100 token and a non-empty saved gateway exist.
		return !TextUtils.isEmpty(ToolUtils.getH100Token()) && !TextUtils.isEmpty((String) SharedPreferencesUtil.getH100Param(HSChooseDeviceV3Activity.this, "saveGateway", ""));
	}
	/**
	 * Disables next so it can't be pressed twice, then restarts the loading animation from its
	 * first frame even if it is already running.
	 */
	public void loadStart() {
		btnNext.setEnabled(false);
		ivLoad.setBackgroundResource(R.drawable.loading);
		rlLoad.setVisibility(View.VISIBLE);
		animation = (AnimationDrawable) ivLoad.getBackground();
		if (animation.isRunning())
			animation.stop();
		animation.start();
	}

	public void loadFinish() {
		btnNext.setEnabled(true);
		ivLoad.setBackgroundResource(0);
		rlLoad.setVisibility(View.GONE);
		// animation stays null until loadStart has run once, and onMessage can call loadFinish
		// before that.
		if (animation != null && animation.isRunning())
			animation.stop();
	}

	private void showNoDiskDialog() {
		DialogUtil.showOneButtonDialog(this, getString(R.string.not_detect_disk), getString(R.string.install_disk_tip2), getString(R.string.i_know), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog through the static reference kept by DialogUtil.
				DialogUtil.dialog.dismiss();
			}
		});
	}

	/**
	 * Groups entries as H100, H101, H90, then W100, keeping their order within each group; models
	 * matching none are dropped. Example: [W100, H90, H100] becomes [H100, H90, W100].
	 */
	private void sortInfoList() {
		for (SadpInfoBean bean : infoList) {
			if (bean.getModel().contains("H100")) {
				h100List.add(bean);
			} else if (bean.getModel().contains("H101")) {
				h101List.add(bean);
			} else if (bean.getModel().contains("H90")) {
				h90List.add(bean);
			} else if (bean.getModel().contains("W100")) {
				w100List.add(bean);
			}
		}
		infoList = new ArrayList<>(h100List);
		infoList.addAll(h101List);
		infoList.addAll(h90List);
		infoList.addAll(w100List);
	}

	private void initDot(int postion) {
		if (group != null) {
			group.removeAllViews();
		}
		// One dot per page; the dot at postion is blue and the rest are grey.
		tips = new ImageView[mFragmentList.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			// Sizes and margins are raw pixels here, not dp.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(14, 14));
			tips[i] = imageView;
			if (i == postion) {
				tips[i].setImageResource(R.drawable.bg_circle_blue);
			} else {
				tips[i].setImageResource(R.drawable.bg_circle_grey);
			}
			LinearLayout.LayoutParams paramsTips = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			paramsTips.leftMargin = 16;
			paramsTips.rightMargin = 16;
			paramsTips.gravity = Gravity.CENTER;
			group.addView(imageView, paramsTips);
		}
	}

	/**
	 * Binds the views, builds one fragment per entry with the entry under "bean", and wires both
	 * buttons before the pager is created. It then shows page 0 and its data, because
	 * onPageSelected does not fire for the first page.
	 */
	private void initView() {
		
		mViewPager = (ViewPager) findViewById(R.id.home_viewpager);
		
		group = (ViewGroup) findViewById(R.id.viewGroup);
		tvModel = (TextView) findViewById(R.id.tv_model);
		tvSerial = (TextView) findViewById(R.id.tv_serial);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		h100_num = (TextView) findViewById(R.id.h100_num);
		llError = (LinearLayout) findViewById(R.id.error_layout);
		llParent = (LinearLayout) findViewById(R.id.parent);
		tvDeviceNum = (TextView) findViewById(R.id.tv_device_num);
		rlLoad = (RelativeLayout) findView(R.id.rl_load);
		ivLoad = (ImageView) findView(R.id.iv_load);

		for(int i = 0; i < infoList.size(); i++) {
			HSSadpInfoV3Fragment mainFragment = new HSSadpInfoV3Fragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", infoList.get(i));
			mainFragment.setArguments(bundle);
			mFragmentList.add(mainFragment);
		}

		tvVersionError = (TextView) findViewById(R.id.version_error);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(clickListener);
		btnScan = (Button) findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(clickListener);
		initViewPager();
		// The page counter is hidden when there is only one device, but its text is still set.
		if (mFragmentList.size() <= 1) {
			tvDeviceNum.setVisibility(View.GONE);
		}
		tvDeviceNum.setText("1/" + mFragmentList.size());
		bean = infoList.get(currentPosition);
		bindDeviceInfo(currentPosition, bean);
		bindVersionInfo(bean);
		llDelegate = (LinearLayout) findViewById(R.id.ll_delegate);
		llDelegate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.onTouchEvent(event);
			}
		});
		setBottomProgress(1);
	}
	
	private void initViewPager() {
		// The adapter takes the fragment list directly, so page count and order follow infoList.
		mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList, null);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the index inside infoList even if the pager reports a larger position.
				position = position % infoList.size();
				currentPosition = position;
				// The counter is 1-based: page index 2 of 5 shows "3/5".
				tvDeviceNum.setText((position + 1) + "/" + mFragmentList.size());
				bean = infoList.get(position);
				bindDeviceInfo(position, bean);
				bindVersionInfo(bean);
			}
		});
		// 设置预加载几个页面
		mViewPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * Counts each family's entries from index 0 up to position. Because the list is grouped by
	 * family, the count for the current family is this device's number within it. Example: [H100,
	 * H100, H90] at position 1 gives h100Num 2, so the label uses the H100 number format with "2".
	 * A family with a single device shows just its name.
	 */
	private void bindDeviceInfo(int position, SadpInfoBean bean) {
		tvModel.setText(bean.getModel());
		tvSerial.setText(bean.getSerialNo());
		tvStatus.setText(bean.getIsActivated() ? getString(R.string.activated) : getString(R.string.un_activated));
		int h100Num = 0;
		int w100Num = 0;
		int h90Num = 0;
		int h101Num = 0;
		for (int i = 0; i < position + 1; i++) {
			if (infoList.get(i).getModel().contains("H100")) {
				h100Num++;
			} else if (infoList.get(i).getModel().contains("W100")) {
				w100Num++;
			} else if (infoList.get(i).getModel().contains("H90")) {
				h90Num++;
			} else if (infoList.get(i).getModel().contains("H101")) {
				h101Num++;
			}
		}
		if (bean.getModel().contains("W100")) {
			if (w100List.size() == 1) {
				h100_num.setText(R.string.w100);
			} else {
				h100_num.setText(String.format(getString(R.string.W100_num_format), "" + w100Num));
			}
		} else if (bean.getModel().contains("H100")) {
			if (h100List.size() == 1) {
				h100_num.setText(R.string.h100);
			} else {
				h100_num.setText(String.format(getString(R.string.H100_num_format), "" + h100Num));
			}
		} else if (bean.getModel().contains("H90")) {
			if (h90List.size() == 1) {
				h100_num.setText(R.string.device_h90);
			} else {
				h100_num.setText(String.format(getString(R.string.h90_num_format), "" + h90Num));
			}
		} else if (bean.getModel().contains("H101")) {
			if (h101List.size() == 1) {
				h100_num.setText(R.string.device_h101);
			} else {
				h100_num.setText(String.format(getString(R.string.h101_num_format), "" + h101Num));
			}
		}


	}
	
	/**
	 * An empty build version is treated as supported. An H100 below the minimum shows the error
	 * layout and the scan button instead of next.
	 */
	private void bindVersionInfo(SadpInfoBean bean) {
		String buildVersion = bean.getBuildVersion();
		if (!TextUtils.isEmpty(buildVersion) && !isSupportManual(buildVersion)) {
			llError.setVisibility(View.VISIBLE);
			btnScan.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
		} else {
			btnScan.setVisibility(View.GONE);
			llError.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
		}
	}
}
