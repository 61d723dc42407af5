/*
 * Routing screen for the CDN feature. On every resume it queries the CDN lead status behind a
 * loading layout and then decides which screen comes next. A success with code 0 opens
 * CDNGuideActivity when onflag is 1 and CDNH5Activity otherwise, each with a fade, and finishes
 * itself so back skips this screen. A request failure or malformed response shows the error
 * layout, whose reload text repeats the query.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.BdPanUtil;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CDNQueryStateActivity extends HSHDeviceGuideBaseActivity {


    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView tvLoad;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_query_state);
        setCenterTitle(getString(R.string.cdn));
        setRightBtn(0, 0);
        initView();
    }

    private void initView() {
        mLoadLayout = findViewById(R.id.load_layout);
        tvLoad = findViewById(R.id.load_tv);
        mLoadImg = findViewById(R.id.pb_load_img);

        errorLayout = findViewById(R.id.error_layout);
        imgLoadTip = findViewById(R.id.img_load_tip);
        // setBackground exists from API 16; older devices use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= 16) {
            imgLoadTip.setBackground(null);
        } else {
            imgLoadTip.setBackgroundDrawable(null);
        }
        tvLoadTip = findViewById(R.id.tv_load_tip);
        tvReload = findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCDNGuide();
            }
        });
        findViewById(R.id.back_start).setVisibility(View.VISIBLE);
    }


    private void showCDNGuide() {

        loadStart();
        BdPanUtil.queryCDNLead(CDNQueryStateActivity.this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                // A late response after finishing would otherwise start a new screen from an
                // activity that is already gone.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                loadFinish();

                try {
                    int code = result.getInt("code");
                    BdPanUtil.handleErrorCode(code);
                    // Nonzero codes are left to handleErrorCode. The screen stays with the loading
                    // layout hidden, and the next onResume queries again.
                    if (code == 0) {
                        int onflag = result.getInt("onflag");
                        // onflag 1 leads to the guide; any other value, such as 0, leads to the
                        // web page.
                        if (onflag == 1){
                            Intent intent = new Intent(CDNQueryStateActivity.this, CDNGuideActivity.class);
                            startActivity(intent);
                            // Called right after startActivity so the fade applies to this
                            // transition.
                            overridePendingTransition(R.anim.activity_alpha_in,R.anim.activity_alpha_out);
                            finish();
                        }else{
                            Intent intent = new Intent(CDNQueryStateActivity.this, CDNH5Activity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_alpha_in,R.anim.activity_alpha_out);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key is treated like a network failure and offers reload.
                    loadNetError();
                }
            }

            @Override
            public void onFailure(int statusCode, String string) {
                KLog.e("onFailure statusCode:" + statusCode + " " + string);
                loadNetError();
            }
        });
    }

    private void loadNetError() {
        loadNoData(R.mipmap.load_fail, R.string.load_data_fail);
    }

    private void loadNoData(int imgRes, int tipRes) {
        // The reload text is never hidden here, so the user can retry any number of times.
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(imgRes);
        tvLoadTip.setText(getString(tipRes));
    }

    private void loadStart() {
        // Uses the application context, so the Glide request is not tied to this activity's
        // lifecycle.
        Glide.with(HSApplication.getContext())
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public void loadFinish() {
        // Resource 0 removes the GIF from the image view.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the query in onResume retries it whenever the screen returns to the foreground.
        showCDNGuide();
    }
}
