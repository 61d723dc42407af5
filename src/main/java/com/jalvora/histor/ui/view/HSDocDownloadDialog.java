/*
 * Non-cancelable dialog showing download progress for one named document, with its name and a type
 * icon chosen from its extension. The caller creates it with the name, feeds percentages to
 * updateDownloadProgress, calls downloadError to switch to the red failure look, and supplies the
 * cancel button's action, since the dialog never dismisses itself.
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

public class HSDocDownloadDialog extends Dialog{
    private Context context;
    private TextView tvDoc;
    private TextView tvPercent;
    private TextView tvTip;
    private ImageView ivDoc;
    private ProgressBar pbDownload;
    /**
     * Must be set before initView runs, because initView reads it to fill in the name and the
     * icon.
     */
    private String docName;
    private Button btnCancel;

    public HSDocDownloadDialog(Context context,String docName) {
        super(context);
        this.context = context;
        this.docName=docName;
        initView(context);
        // Starts the bar and the label at "0 %".
        updateDownloadProgress(0);
    }


    public void updateDownloadProgress(int progress){
        pbDownload.setProgress(progress);
        tvPercent.setText(progress+" %");
    }

    /**
     * Only restyles the dialog; it stays open and can still take progress updates.
     */
    public void downloadError() {
        pbDownload.setProgressDrawable(context.getResources().getDrawable(R.drawable.red_progressbar));
        tvPercent.setTextColor(context.getResources().getColor(R.color.red_txt));
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(context.getString(R.string.download_fail));
    }

    public void setCancelBtnListener(View.OnClickListener cancelListener){
        btnCancel.setOnClickListener(cancelListener);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_doc_download, null);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        tvDoc = (TextView) view.findViewById(R.id.tv_doc);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvPercent = (TextView) view.findViewById(R.id.tv_percent);
        ivDoc = (ImageView) view.findViewById(R.id.iv_doc);
        pbDownload = (ProgressBar) view.findViewById(R.id.pb_download);
        btnCancel = (Button) view.findViewById(R.id.negativeButton);

        if (!TextUtils.isEmpty(docName)) {
            tvDoc.setText(docName);
            // Text after the last dot, lowercased: "Report.PDF" gives "pdf"; with no dot the whole
            // name is used.
            String type=docName.substring(docName.lastIndexOf(".")+1).toLowerCase();
            int iconId = HSApplication.getFileIconId(type);
            ivDoc.setBackgroundResource(iconId);
        }
        setContentView(view);
        // The back key and outside taps no longer close the dialog.
        setCancelable(false);
    }

}
