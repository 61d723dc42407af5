/*
 * Screen where the user sets how much disk space to give the CDN feature, capped by what the
 * device reports as free. On start it queries the device through BdPanUtil for a path, a size and
 * a disk model, shows them, and stores the size in avail, which caps what may be typed. A text
 * watcher keeps the entry between 100 and avail, and the set button sends the value through
 * BdPanUtil.setCDNState, then opens CDNH5Activity once the response code is 0. Every request runs
 * between loadStart and loadFinish, which switch among the loading, content and error layouts. A
 * soft-keyboard watcher scrolls the root layout so the button stays above the keyboard.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.SoftKeyboardStateWatcher;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CDNStartSetActivity extends HSHDeviceGuideBaseActivity {
    private boolean load;
    private String h100token;
    private String saveGateway;
    /**
     * Upper limit for the entry. It starts as the response "size", and showDiskInfo then clamps it
     * to at most 500, or to 0 when below 100.
     */
    private long avail = 0;
    @BindView(R.id.tv_handup_space_default_path)
    TextView tvDefaultPath;
    @BindView(R.id.tv_disk_model)
    TextView tvDiskModel;
    @BindView(R.id.tv_max_tip)
    TextView tvMaxTip;
    @BindView(R.id.et_space)
    EditText etSpace;
    @BindView(R.id.img_del)
    ImageView imgDel;
    @BindView(R.id.tv_error)
    TextView tvError;

    @BindView(R.id.btn_set_space)
    Button btnSetSpace;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.iv_line)
    ImageView ivLine;

    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout;
    private ImageView errorImg;
    private TextView errorMessage;
    private TextView errorReload;
    private AnimatedVectorDrawable anim;
    /**
     * Read once in initView and used to work out how far the layout scrolls when the keyboard
     * opens.
     */
    private int windowHeight;
    /**
     * Scroll distance applied when the keyboard opened, kept so that closing it can undo exactly
     * the same amount.
     */
    private int keyboardHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_start);
        setCenterTitle(getString(R.string.set_cdn_space));
        ButterKnife.bind(this);
        initView();
        initData();
        UmAppUtil.onBdCDNViewClick("cdn_set_space");
    }

    private void initView() {

        DisplayMetrics display = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(display);
        windowHeight = display.heightPixels;
        etSpace.addTextChangedListener(mTextWatcher);
        // AnimatedVectorDrawable exists only from Lollipop on, so anim stays null on older
        // devices, and every later use of it sits behind the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            anim = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.anim_blue_line);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivLine.setVisibility(View.VISIBLE);
            ivLine.setImageDrawable(anim);
            anim.start();
        }
        //设置加载框
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        //设置加载失败
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorImg = (ImageView) findViewById(R.id.img_load_error);
        errorMessage = (TextView) findViewById(R.id.error_msg);
        errorReload = (TextView) findViewById(R.id.error_reload_tv);
        errorReload.setText(getString(R.string.h100_guide_retry));
        errorReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the whole query again, and queryCDNPath calls loadStart itself to
                // bring the loading layout back.
                queryCDNPath();
            }
        });
        errorLayout.setVisibility(View.GONE);
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(llAll, this);
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                //获取status_bar_height资源的ID
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                //根据资源ID获取响应的尺寸值
                int nStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
                int[] positionTop = new int[2];
                btnSetSpace.getLocationInWindow(positionTop);
                // This is the gap from 50dp below the button's top to the window bottom, counting
                // the status bar. For example, 1920 + 72 - (1500 + 150) = 342, so an 800px
                // keyboard scrolls by 458 and lifts the button clear. A keyboard smaller than the
                // gap gives a negative scroll.
                int nKeyboardHeight = windowHeight + nStatusBarHeight - (positionTop[1] + DensityUtil.dip2px(CDNStartSetActivity.this, 50));

                keyboardHeight = keyboardHeightInPx - nKeyboardHeight;

                llAll.scrollBy(0, keyboardHeight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ivLine.setVisibility(View.VISIBLE);
                    ivLine.setImageDrawable(anim);
                    anim.start();
                }

            }

            @Override
            public void onSoftKeyboardClosed() {
                // Reverses the scroll from onSoftKeyboardOpened by the stored amount, so the open
                // and close calls must come in pairs.
                llAll.scrollBy(0, -keyboardHeight);
            }
        });

        // Panning mode stops the window from resizing, which leaves placement to the manual
        // scrolling above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Locks the entry and the button until the first query finishes.
        loadStart();

    }

    private void initData() {
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100token = ToolUtils.getH100Token();
        // The query runs last, after the gateway and token have been read.
        queryCDNPath();

    }

    @OnClick({R.id.btn_set_space, R.id.img_del})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_set_space:
                openCDNAndSetSpace();
                break;
            case R.id.img_del:
                // Clearing the text also runs mTextWatcher, which hides imgDel and disables the
                // button.
                etSpace.setText("");
                imgDel.setVisibility(View.GONE);
                break;
        }
    }

    private void queryCDNPath() {
        loadStart();
        BdPanUtil.queryCDNPath(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Drops the callback if the screen is already going away, so no views are touched
                // after finish.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                try {
                    int code = response.getInt("code");
                    // Every code goes to handleErrorCode, including 0, but only 0 updates the
                    // displayed disk info.
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        String path = response.getString("path");
                        avail = response.getInt("size");
                        String model = response.getString("model");
                        showDiskInfo(path, model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parsing even when a JSONException occurs. If no path has ever been
                // shown, loadFinish switches to the error layout.
                loadFinish();
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                KLog.e("onFailure statusCode:" + statusCode + " " + errorResponse);
                // On a first load the path is still empty, so loadFinish shows the error layout
                // and retry button along with the toast.
                loadFinish();
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });
    }

    private void showDiskInfo(String path, String model) {
        // An empty path leaves tvDefaultPath blank, and loadFinish treats a blank path as a failed
        // load.
        if (!TextUtils.isEmpty(path)) {
            tvDefaultPath.setText(StringUtil.covertPath(this, path));
        } else {
            tvDefaultPath.setText("");
        }
        tvDiskModel.setText(getString(R.string.hard_disk_model) + " " + model);
        // Clamping example: a size of 800 becomes 500, 60 becomes 0 with the low-space hint, and
        // 300 is kept as it is.
        if (avail > 500) {
            avail = 500;
            etSpace.setHint(getString(R.string.set_cdn_space_hint, avail));
        } else if (avail < 100) {
            avail = 0;
            etSpace.setHint(getString(R.string.low_space_tip));
        } else {
            etSpace.setHint(getString(R.string.set_cdn_space_hint, avail));
        }
        // Wraps the whole hint in a 16dip size span, so the hint has a fixed size of its own apart
        // from the typed text.
        SpannableString spannableString = new SpannableString(etSpace.getHint().toString());
        boolean sizeInDip = true;
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, sizeInDip);
        spannableString.setSpan(ass, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        etSpace.setHint(new SpannedString(spannableString));
        // Brings an earlier entry down to the new limit, for example typed 400 with avail 300
        // becomes "300". When avail is 0 the entry becomes "0", and the watcher then clears it.
        if (!TextUtils.isEmpty(etSpace.getText().toString()) && Long.parseLong(etSpace.getText().toString()) > avail) {
            etSpace.setText(avail + "");
        }
        if (avail < 100) {
            tvMaxTip.setText((getString(R.string.low_space_tip)));
        } else {
            tvMaxTip.setText((getString(R.string.max_set_space_tip, avail)));
        }

    }

    private void openCDNAndSetSpace() {
        loadStart();
        // The button is enabled only when the watcher or loadFinish has seen a value of at least
        // 100, and this parses the field text as the space to set.
        BdPanUtil.setCDNState(this, Integer.valueOf(etSpace.getText().toString()), 1, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // By now the path is already shown, so loadFinish goes back to the content layout
                // and not the error one.
                loadFinish();
                try {
                    int code = response.getInt("code");
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        // Finishing after the start keeps this screen out of the back stack once
                        // the space has been set.
                        startActivity(new Intent(CDNStartSetActivity.this, CDNH5Activity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                KLog.e("onFailure statusCode:" + statusCode + " " + errorResponse);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
                loadFinish();
            }
        });
    }

    /**
     * Enforces the entry rules on every edit. Changing s or calling setText inside
     * afterTextChanged runs this watcher again, so each correction is checked once more in the
     * nested call.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clears any earlier error so that only the current value's tip shows.
            tvError.setText("");
            if (TextUtils.isEmpty(etSpace.getText().toString())) {
                imgDel.setVisibility(View.GONE);
                btnSetSpace.setEnabled(false);
            } else {
                btnSetSpace.setEnabled(true);
                String finalInput = s.toString();
                // Removes one leading zero, for example "05" becomes "5". The nested call then
                // checks the shortened text.
                if (s.toString().length() > 1 && finalInput.startsWith("0")) {
                    // Delete unexpected 0
                    s.replace(0, 1, "");
                }
                // Values under 100, such as "50", show the tip and disable the button while the
                // text stays in place.
                if (!TextUtils.isEmpty(s.toString()) && Long.parseLong(s.toString()) < 100) {
                    tvError.setText(getString(R.string.low_cdn_space_tip));
                    btnSetSpace.setEnabled(false);
                }
                // Values over the limit are replaced by avail. For example, with avail 300, "450"
                // becomes "300".
                if (!TextUtils.isEmpty(s.toString()) && Long.parseLong(s.toString()) > avail) {
                    etSpace.setText(avail + "");
                }
                // A zero value, such as a lone "0" or the limit when avail is 0, is wiped, and the
                // nested call then hides imgDel.
                if (!TextUtils.isEmpty(s.toString()) && (Long.parseLong(s.toString()) == 0)) {
                    btnSetSpace.setEnabled(false);
                    s.clear();
                }
                if (s.toString().length() > 0) {
                    imgDel.setVisibility(View.VISIBLE);
                }
                // Moves the cursor to the end, because the replacements above would otherwise
                // leave it in the wrong place.
                etSpace.setSelection(etSpace.getText().length());
            }
        }
    };

    /**
     * Locks input and shows the animated loading GIF. Every request calls this before sending.
     */
    public void loadStart() {
        load = true;
        etSpace.setEnabled(false);
        btnSetSpace.setEnabled(false);
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    public void loadFinish() {
        load = false;
        etSpace.setEnabled(true);
        // Re-enables the button only for a value of at least 100, which matches the watcher's
        // lower bound.
        if (!TextUtils.isEmpty(etSpace.getText().toString()) && Long.parseLong(etSpace.getText().toString()) >= 100) {
            btnSetSpace.setEnabled(true);
        }
        // A blank path is the only test for failure here, so a nonzero code or a network failure
        // on the first load both lead to the error layout.
        if (TextUtils.isEmpty(tvDefaultPath.getText().toString())) {
            loadFail();
        } else {
            // Clears the image so the GIF stops before the loading layout is hidden.
            mLoadImg.setImageResource(0);
            mLoadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlocks the entry but leaves the button state unchanged, and shows the error layout with its
     * retry action.
     */
    public void loadFail() {
        load = false;
        etSpace.setEnabled(true);
        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImg.setImageResource(R.mipmap.load_fail);
        errorMessage.setText(getText(R.string.load_data_fail));
    }

    @Override
    public void onTopBarClickLeft() {
        // The top-bar back action reopens CDNGuideActivity, the same as the hardware back key.
        startActivity(new Intent(this, CDNGuideActivity.class));
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts CDNGuideActivity and finishes before passing the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, CDNGuideActivity.class));
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
