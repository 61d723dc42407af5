/*
 * Non-cancelable dialog reporting the download of one or more pictures before sharing, with a
 * count line, a percentage bar, and cancel, share and retry buttons whose actions the caller
 * supplies. The caller feeds percentages to updateDownloadProgress and may show the current file's
 * name and icon through updateDownloadFileName. It switches to the red failure look with
 * downloadError, returns to the normal look with showReDownload, and reveals the share button with
 * showShareBtn.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;

public class HSSharePicDialog extends Dialog{
    private Context context;
    /**
     * Total picture count used to derive the completed count; the constructor that takes a name
     * fixes it at 1.
     */
    private int picNum;
    private TextView tvPic;
    private TextView tvPercent;
    private TextView tvTip;
    private ImageView ivPic;
    private ProgressBar pbDownload;
    private String tvPicText;
    private Button btnCancel;
    private Button btnShare;
    private Button btnRetry;
    private String picName;

    public HSSharePicDialog(Context context, int picNum) {
        super(context);
        this.context = context;
        this.picNum = picNum;
        initView(context);
        // Shows "0 %" and a count of 0 out of picNum from the start.
        updateDownloadProgress(0);
    }

    public HSSharePicDialog(Context context, String picName) {
        super(context);
        this.context = context;
        this.picNum = 1;
        this.picName = picName;
        initView(context);
        updateDownloadProgress(0);
    }

    /**
     * A later updateDownloadProgress call overwrites the name with the count text.
     */
    public void updateDownloadFileName(String fileName) {
        showDownloadFile(fileName);
    }

    public void updateDownloadProgress(int progress){
        pbDownload.setProgress(progress);
        tvPercent.setText(progress+" %");
        // The completed count is picNum*progress/100 in integer math: 5 pictures at 50 % gives
        // 250/100 = 2, shown as (2/5); below 100 % it stays under picNum.
        tvPicText = context.getString(R.string.downloading) + "(" + picNum * progress / 100 + "/" + picNum + ")";
        tvPic.setText(tvPicText);
    }

    /**
     * Hides the count line and shows the failure tip and the retry button; the dialog stays open.
     */
    public void downloadError() {
        pbDownload.setProgressDrawable(context.getResources().getDrawable(R.drawable.red_progressbar));
        tvPercent.setTextColor(context.getResources().getColor(R.color.red_txt));
        tvPic.setVisibility(View.GONE);
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(context.getString(R.string.download_fail));
        btnRetry.setVisibility(View.VISIBLE);
    }

    public void setCancelBtnListener(View.OnClickListener cancelListener){
        btnCancel.setOnClickListener(cancelListener);
    }

    /**
     * isShare is unboxed, so it must not be null.
     */
    public void showShareBtn(Boolean isShare){
        if(isShare) {
            btnShare.setVisibility(View.VISIBLE);
        } else {
            btnShare.setVisibility(View.GONE);
        }
    }

    public void setShareBtnListener(View.OnClickListener listener){
        btnShare.setOnClickListener(listener);
    }

    public void setRetryBtnListener(View.OnClickListener listener){
        btnRetry.setOnClickListener(listener);
    }

    /**
     * Puts back the normal bar drawable and grey percent text, and hides the tip and the retry
     * button.
     */
    public void showReDownload() {
        pbDownload.setProgressDrawable(context.getResources().getDrawable(R.drawable.operation_progress));
        tvPercent.setTextColor(context.getResources().getColor(R.color.grey_999999));
        tvTip.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_share_pic, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        tvPic = (TextView) view.findViewById(R.id.tv_pic);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvPercent = (TextView) view.findViewById(R.id.tv_percent);
        ivPic = (ImageView) view.findViewById(R.id.iv_pic);
        pbDownload = (ProgressBar) view.findViewById(R.id.pb_download);
        btnCancel = (Button) view.findViewById(R.id.negativeButton);
        btnShare = (Button)view.findViewById(R.id.btn_share);
        btnRetry = (Button)view.findViewById(R.id.btn_retry);

        // Placeholder text and download icon stay until progress or a file name replaces them.
        tvPic.setText(context.getString(R.string.downloading));
        ivPic.setBackgroundResource(R.mipmap.pop_down);
        setContentView(view);
        setCancelable(false);
    }

    private void showDownloadFile(String name) {
        if (!TextUtils.isEmpty(name)) {
            tvPic.setText(name);
            // The text after the last dot, lowercased, picks the icon: "a.JPG" gives "jpg".
            String type=name.substring(name.lastIndexOf(".")+1).toLowerCase();
            int iconId = HSApplication.getFileIconId(type);
            ivPic.setBackgroundResource(iconId);
        }
    }

}
