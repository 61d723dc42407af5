/*
 * Shows an embedded image-category fragment so the user can pick files, then adds the selection to
 * the album passed in the intent. The fragment reports the selection count back through
 * IViewChange, and the header label shows that count with the album name. Tapping finish reads the
 * selection from the application singleton and shows a loading overlay. It then POSTs the file
 * paths to the device gateway in batches of eachCount, and each response callback sends the next
 * batch or ends the run.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.fragments.album.ImageCategoryFragment;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HSAddImageActivity extends Activity implements IViewChange {

	public static final int ADD_SUCCESS = 1;

	private TextView cancel;
	private TextView finish;
	private LinearLayout llShowSelCount;
	private TextView tvShowSelCount;
	private ImageView ivShowSelCount;
	private FrameLayout fragmentContainer;
	private ImageCategoryFragment imageCategoryFragment;
	private RelativeLayout mLoadLayout;
	private ImageView mLoadImg;

	private String albumId;
	private String albumName;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call stays above it.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		setContentView(R.layout.activity_add_image);
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent. Both values are used unchecked by
		// the fragment setup and the header label.
		albumId = intent.getStringExtra("album_id");
		albumName = intent.getStringExtra("album_name");
		initView();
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

	private void initView() {
		cancel = findViewById(R.id.cancel);
		finish = findViewById(R.id.finish);
		llShowSelCount = findViewById(R.id.ll_get_pic_pro);
		tvShowSelCount = findViewById(R.id.tv_get_pic_pro);
		ivShowSelCount = findViewById(R.id.iv_get_pic_pro);
		llShowSelCount.setVisibility(View.VISIBLE);
		ivShowSelCount.setVisibility(View.GONE);
		tvShowSelCount.setText(String.format(getString(R.string.selected_1), 0, albumName));
		cancel.setOnClickListener(onClickListener);
		finish.setOnClickListener(onClickListener);
		setDeafultFragment();
		fragmentContainer = findViewById(R.id.fl_content);
		mLoadLayout = findViewById(R.id.load_rl);
		mLoadImg = findViewById(R.id.load_img);
		mLoadLayout.setVisibility(View.GONE);
	}

	/**
	 * Puts the fragment into add-image mode for this album with no file-type filtering, replacing
	 * whatever sits in fl_content.
	 */
	private void setDeafultFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		imageCategoryFragment = new ImageCategoryFragment();
		imageCategoryFragment.setAlbumId(albumId);
		imageCategoryFragment.setFileTypeFilter(HSFileManager.FileTypeFilter.H_ALL);
		imageCategoryFragment.setIsAddImage(true);
		transaction.replace(R.id.fl_content, imageCategoryFragment);
		transaction.commit();
	}

	@Override
	public void setTitle(String title) {

	}

	@Override
	public void setFileCount(int fileCount) {

	}

	/**
	 * Holds the selection read at the finish tap; every batch is cut from this list.
	 */
	private List<HSFileItemForOperation> picList;
	/**
	 * Index of the first item of the next batch. It advances by a full eachCount per response,
	 * even when the last batch is shorter.
	 */
	private int finishCount;
	/**
	 * Set by any failed batch. It changes how the run ends when the last batch succeeds.
	 */
	private boolean addFailed;
	private final int eachCount = 50;
	/**
	 * Sends one batch and lets the response callbacks call back in for the next one. With 120
	 * items, the batches are 0–49, 50–99 and 100–119. After the third response finishCount is 150,
	 * which is at least 120, so the run stops.
	 */
	public void addToAlbum(String albumId) {
		synchronized (this){

			//转JSON
			AlbumOperateBean operateBean = convertToBean();
			KLog.e("tag6 insert_into_album", operateBean.getPath_list().size());
			Type optype = new TypeToken<AlbumOperateBean>() {}.getType();
			String optParams = new Gson().toJson(operateBean, optype);

			// An empty gateway URL means no request can be made, so the run ends here.
			String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
			String token = ToolUtils.getH100Token();
			// Returns without a request, hides the loading screen and resets finishCount.
			if(TextUtils.isEmpty(url)){
				loadFinish();
				ToastUtil.showShortToast(R.string.add_to_album_fail);
				finishCount = 0;
				return;
			}
			Map<String,String> params = new HashMap<>();
			params.put("access_token",token);
			params.put("action","insert_into_album");
			params.put("album_id",albumId);
			// The token, action and album id go as form parameters, and the batch of paths goes as
			// the JSON body.
			HSH100OKHttp.getInstance()
					.post(HSAddImageActivity.this,
							url + "/rest/1.1/album",
							params,
							optParams,
							new JsonResponseHandler(){
								@Override
								public void onSuccess(int statusCode, JSONObject response) {
									KLog.e("tag6 insert_into_album", response.toString());
									// Once the activity is finishing, the counter is not advanced
									// and no further batches are sent.
									if (isFinishing()){
										return;
									}
									// Uses >= rather than == because the final step may overshoot
									// the list size.
									finishCount += eachCount;
									// When an earlier batch failed, the run ends with a failure
									// toast and the user stays on this screen, so nothing is
									// cleared.
									if (finishCount >= picList.size() && addFailed){
										loadFinish();
										ToastUtil.showShortToast(R.string.add_to_album_fail);
										finishCount = 0;
									}else if (finishCount >= picList.size()){
										loadFinish();
										setResult(ADD_SUCCESS);
										finish();
										// The shared selection is cleared only after every batch
										// has been sent and every batch succeeded.
										HSApplication.getInstance().getmDataForOperation().clearFileItems();
									}else {
										addToAlbum(albumId);
									}
								}

								@Override
								public void onFailure(int statusCode, String message) {
									KLog.e("tag6 insert_into_album", message);
									addFailed = true;
									// finishCount has not been advanced yet here, so this toast
									// appears only when the first or second batch fails
									// (finishCount 0 or 50).
									if (finishCount <= eachCount)ToastUtil.showShortToast(R.string.add_to_album_fail);
									if (isFinishing()){
										return;
									}
									finishCount += eachCount;
									// A failed batch still counts as handled, so the remaining
									// batches are sent. If this was the last batch, the overlay is
									// hidden without marking a result.
									if (finishCount >= picList.size()){
										loadFinish();
										finishCount = 0;
									}else {
										addToAlbum(albumId);
									}
								}
							});
		}
	}

	/**
	 * Builds the body for items [finishCount, min(finishCount + eachCount, size)). For example,
	 * with 120 items and finishCount 100, 150 > 120, so subList(100, 120) yields 20 paths. Each
	 * path is URL-encoded as UTF-8, and an item whose encoding throws is left out of the batch.
	 */
	private AlbumOperateBean convertToBean() {
		AlbumOperateBean operateBean = new AlbumOperateBean();
		List<HSFileItemForOperation> subList;
		if (finishCount + eachCount > picList.size()){
			subList = picList.subList(finishCount, picList.size());
		}else {
			subList = picList.subList(finishCount, finishCount+eachCount);
		}
		for (HSFileItemForOperation picBean : subList) {
			AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
			try {
				pathListBean.setPath(URLEncoder.encode(picBean.getFileItem().getFilePath(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}
			operateBean.getPath_list().add(pathListBean);
		}
		return operateBean;
	}

	@Override
	public void SendMessageSelectCount(int selectCount) {

		// Passes the new count on to the fragment and refreshes the header label with it.
		imageCategoryFragment.SendMessageSelectCount(selectCount);
		tvShowSelCount.setText(String.format(getString(R.string.selected_1), selectCount, albumName));
	}



	@Override
	public void shouldHideView(boolean shouldHide) {

	}

	@Override
	public void quitEdit() {

	}

	@Override
	public void editDisable(boolean isDisabled) {

	}


	@Override
	public void sendFilePath(HSFileItem fileItem) {

	}


	@Override
	public void sendAllDataIsReceive(boolean isReceive) {

	}

	@Override
	public void sendCloudPath(long cloudId) {

	}

	/**
	 * The overlay's visibility also serves as the busy flag that the finish click checks.
	 */
	public void loadStart() {
		fragmentContainer.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.VISIBLE);
		Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
	}

	public void loadFinish() {
		// Clearing the image drops the animated GIF loaded by loadStart.
		mLoadImg.setImageResource(0);
		mLoadLayout.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancel:
					finish();
					break;
				case R.id.finish:
					// Ignores finish taps while a run is in progress.
					if (mLoadLayout.getVisibility() == View.VISIBLE){
						break;
					}
					picList = HSApplication.getInstance().getmDataForOperation().getFileItems();
					// With nothing selected, the activity closes without a request and without
					// setting ADD_SUCCESS.
					if (picList.size() <= 0){
						finish();
						return;
					}
					// Clears the failure flag so a failure from an earlier run does not affect
					// this one.
					addFailed = false;
					loadStart();
					KLog.e("tag6 insert_into_album", "照片总数量：" + picList.size());
					addToAlbum(albumId);
					break;
				default:
					break;
			}
		}
	};
}
