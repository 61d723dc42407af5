/*
 * Shows a document in a WebView, either by loading a remote URL directly or by loading a local
 * file, with the text encoding guessed from the path, and lets the user share it. onCreate reads
 * the intent extras, then initView configures the WebView, attaches its two clients and wires the
 * buttons. The client callbacks show and hide a loading overlay through loadStart and loadFinish,
 * and isLoadede uses the start time stored in loadTime to decide when early progress is enough.
 * Sharing a remote file first downloads it into HSApplication.CACHE and then passes the local copy
 * to ShareDocToOther, with isShare guarding the whole sequence.
 */
package com.jalvora.histor.ui.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileCharsetDetector;
import com.jalvora.histor.utils.ShareImageUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HSReaderActivity extends AppCompatActivity {

    private WebView mWebview;//显示HTML文件的界面
    private String filename;//文件名
    private String path;//文件路径
    private boolean flag;
    /**
     * When true, path is a URL that is loaded as is and must be downloaded before sharing; when
     * false, path is a local file path.
     */
    private boolean isHttp;
    private TextView mTitle;//标题
    private ImageView mBack;//返回按钮
    private ImageView mShare;//分享按钮
    private LinearLayout llShare;//分享按钮
    private HSFileCharsetDetector fileCharsetDetector;
    private String encoding;
    private RelativeLayout mTitleHeader;
    private TextView tvLoad;
    /**
     * When true, the share row is hidden at the end of initView.
     */
    private boolean isHelp = false;

    private boolean isShare = false;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    /**
     * Wall-clock milliseconds of the latest onPageStarted; while it is still 0, isLoadede returns
     * true because the elapsed time far exceeds 3000 ms.
     */
    private long loadTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        path = getIntent().getStringExtra("path");
        filename = getIntent().getStringExtra("filename");
        flag = getIntent().getBooleanExtra("flag", false);
        isHttp = getIntent().getBooleanExtra("isHttp", false);
        isHelp = getIntent().getBooleanExtra("isHelp", false);
        fileCharsetDetector = new HSFileCharsetDetector();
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
        mTitleHeader = findViewById(R.id.ll_title_header);
        mLoadLayout = findViewById(R.id.loadLayout);
        tvLoad = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mWebview = (WebView) findViewById(R.id.wv_content);
        mWebview.getSettings().setJavaScriptEnabled(true);  //设置webview支持javascript脚本
        mWebview.getSettings().setDomStorageEnabled(true);//设置本地存储 支持H5本地存储
        mWebview.getSettings().setDatabaseEnabled(true);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebview.setBackgroundColor(0);
        mBack = (ImageView) findViewById(R.id.ib_back);
        mShare = (ImageView) findViewById(R.id.share);
        mTitle = (TextView) findViewById(R.id.title);
        //按检测到的文件编码显示，避免txt文件乱码
        try {
            // If detection throws IOException, the WebView keeps its default encoding and loading
            // still goes ahead.
            encoding = fileCharsetDetector.guestFileEncoding(path);
            mWebview.getSettings().setDefaultTextEncodingName(encoding);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isHttp) {
            mWebview.loadUrl(path);
            // The extension is the text after the last dot; with no dot, lastIndexOf gives -1, so
            // the whole name is compared (for example "notes" is not "txt" and the toast appears).
            // The page still loads either way, and the toast only warns.
            String substring = filename.substring(filename.lastIndexOf(".") + 1);
            if (!substring.toLowerCase().equals("txt")) {
                Toast.makeText(this, getString(R.string.file_can_not_open), Toast.LENGTH_SHORT).show();
            }
        } else {
            mWebview.loadUrl("" + Uri.fromFile(new File(path)));

        }


        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadFinish();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadStart();
                // Set after the overlay is shown, so isLoadede measures elapsed time from the
                // start of this page.
                loadTime = System.currentTimeMillis();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link is loaded in this same WebView rather than being handed to another
                // app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors are only logged; the overlay is still hidden by onPageFinished or by
                // the progress callback.
                KLog.e("cym7", "onReceivedError = " + error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                KLog.e("cym7", "onReceivedError = " + description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                KLog.e("cym7", "onReceivedHttpError = " + errorResponse);
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {
                                        @Override
                                        public void onProgressChanged(WebView view, int newProgress) {
                                            // At 100 the overlay closes. From 34 to 99 it closes
                                            // at once. At 33 or below it closes only once more
                                            // than 3000 ms have passed since onPageStarted:
                                            // progress 20 at 1 s keeps the overlay, while progress
                                            // 20 at 4 s hides it.
                                            if (newProgress == 100) {
                                                // Once the page reports full progress, network image
                                                // loading is switched off for this WebView.
                                                mWebview.getSettings().setBlockNetworkImage(true);
                                                loadFinish();
                                            } else {
                                                if (newProgress <= 33 && !isLoadede(loadTime)) {//不满足则不处理，继续等待
                                                } else {
                                                    loadFinish();
                                                }
                                            }
                                        }
                                    }
        );
        mTitle.setText(filename);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the whole cache directory, including copies saved by DownloadWebDoc;
                // this runs only from the on-screen back button.
                finish();
                FileUtil.deleteDirectory(HSApplication.CACHE);
            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShare blocks repeat taps while a remote file downloads; ShareDocToOther or a
                // failed download clears it.
                if (!isShare) {
                    isShare = true;
                    if (isHttp) {
                        DownloadWebDoc(path, filename);
                        Toast.makeText(HSReaderActivity.this, getString(R.string.share_cloud_file), Toast.LENGTH_SHORT).show();
                    } else {
                        ShareDocToOther(path);
                    }
                } else {
                    Toast.makeText(HSReaderActivity.this, getString(R.string.share_cloud_file_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
        llShare = findViewById(R.id.ll_share);
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegating to mShare means both controls share the same isShare guard.
                mShare.performClick();
            }
        });
        if (isHelp) {
            llShare.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads uri into HSApplication.CACHE under fileName. On success it shares the downloaded
     * copy; on failure it clears isShare so the user can tap again. Progress callbacks are
     * ignored.
     */
    public void DownloadWebDoc(String uri, String fileName) {
        String cacheDir = HSApplication.CACHE;
        HSOkHttp.getInstance().download(uri, cacheDir, fileName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                Log.d("download", "onFinish: " + downloadFile.getPath() + "size：" + downloadFile.getTotalSpace());
                ShareDocToOther(downloadFile.getPath());
            }

            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onProgressWithSpeed(long progress, long total, long speed) {
            }

            @Override
            public void onFailure(String error_msg) {
                Log.d("download", "onFailure: " + error_msg.toString());
                isShare = false;
            }
        });
    }

    /**
     * Wraps the single path in a list for ShareImageUtil.makeShareIntent, overrides the MIME type
     * and opens a chooser. isShare is cleared as soon as the chooser is launched, not after the
     * user picks a target.
     */
    public void ShareDocToOther(String path) {
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(path);
        Intent shareIntent = ShareImageUtil.makeShareIntent(pathList);
        shareIntent.setType("doc/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        isShare = false;
    }


    /**
     * On API 21 and above, sizes the status_bar view to the system status bar height and makes it
     * visible; on older versions it does nothing.
     */
    @TargetApi(19)
    private void initWindow() {
        if (Build.VERSION.SDK_INT >= 21) {
            RelativeLayout status_bar = (RelativeLayout) findViewById(R.id.status_bar);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            status_bar.setLayoutParams(layoutParams);
            status_bar.setVisibility(View.VISIBLE);
        }
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform's own dimension; getIdentifier returns 0 when it is not found, and
        // the method then returns 0.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        return statusBarHeight;
    }

    private void loadStart() {
        // Plays the loading GIF through Glide, hides the text label and shows the overlay.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
    }

    // 加载结束后执行
    public void loadFinish() {
        // Resource id 0 clears the GIF drawable. This method can run several times for one load,
        // from onPageFinished and from the progress callback, and each call only sets the same
        // view state.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
    }

    // 判断是否加载完成
    public static boolean isLoadede(long loadTime) {
        // Returns true only when more than 3000 ms have passed; exactly 3000 gives false, and a
        // negative difference, from the clock moving backwards, also gives false.
        long currentTime = System.currentTimeMillis();
        long time = currentTime - loadTime;
        if (time >= 0) {
            if (time > 3000) {
                return true;//超过3000ms为加载完成
            }
            return false;//未超过3000ms为加载未完
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // Detaches the WebView from its parent and stops and clears it before destroy(), so
            // the view hierarchy no longer holds it when it is released; super.onDestroy runs
            // last.
            ViewParent parent = mWebview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebview);
            }
            mWebview.stopLoading();
            mWebview.getSettings().setJavaScriptEnabled(false);
            mWebview.clearHistory();
            mWebview.clearView();
            mWebview.removeAllViews();
            mWebview.destroy();
        }
        super.onDestroy();
    }
}
