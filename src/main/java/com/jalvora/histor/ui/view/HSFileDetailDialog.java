/*
 * Dialog listing a file's name, size, type, path and modification date, filled once from an
 * HSFileItem when it is built. After it is shown, the caller may replace the size and date with
 * setSizeAndDate, show a failure text in both with getError, or collapse it to the name plus an
 * error line with fileNoExist. One listener passed to setCancelBtnListener handles taps on the
 * whole content and on the close icon.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;

public class HSFileDetailDialog extends Dialog {
    private Context context;
    private View view;
    private ImageView ivClose;
    private TextView tvName;
    private TextView tvSize;
    private TextView tvFileType;
    private TextView tvPath;
    private TextView tvDate;
    private TextView tvError;
    /**
     * Read only during initView to fill the string fields below.
     */
    private HSFileItem fileItem;
    private String name;
    private String extraName;
    private String size;
    private String path;
    private String date;

    public HSFileDetailDialog(Context context, HSFileItem fileItem) {
        super(context, R.style.Dialog);
        this.context = context;
        this.fileItem = fileItem;
        initView(context);
    }

    /**
     * An empty value blanks its line; otherwise the label string is put in front of the value.
     */
    public void setSizeAndDate(String size, String date) {
        tvSize.setText(ToolUtils.isEmpty(size) ? "" : context.getString(R.string.dir_size) + size);
        tvDate.setText(ToolUtils.isEmpty(date) ? "" : context.getString(R.string.dir_date) + date);
    }

    public void getError() {
        tvSize.setText(context.getString(R.string.dir_size) + context.getString(R.string.fail_to_get));
        tvDate.setText(context.getString(R.string.dir_date) + context.getString(R.string.fail_to_get));
    }

    /**
     * The name line stays visible, while the other four detail lines give way to tvError.
     */
    public void fileNoExist() {
        tvSize.setVisibility(View.GONE);
        tvFileType.setVisibility(View.GONE);
        tvPath.setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
    }

    public void setCancelBtnListener(View.OnClickListener clickListener) {
        // The listener is also set on the root view, so a tap anywhere on the content triggers the
        // same action as the close icon.
        view.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(context).inflate(R.layout.file_detail, null);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvSize = (TextView) view.findViewById(R.id.tv_size);
        tvFileType = (TextView) view.findViewById(R.id.tv_file_type);
        tvPath = (TextView) view.findViewById(R.id.tv_path);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvError = (TextView) view.findViewById(R.id.tv_error);

        if (fileItem != null) {
            name = fileItem.getName();
            extraName = fileItem.getExtraName();
            // Concatenation turns the number into text, so when an item is present the size line
            // is never blank at this point.
            size = fileItem.getFileSize() + "";
            path = fileItem.getFilePath();
            // The date is divided by 1000 and cast to int before formatting; for example,
            // 1,500,000 becomes 1500.
            date = ToolUtils.isEmpty(String
                    .valueOf(fileItem.getModifyDate())) ? "" : ToolUtils.paserStimeToYMD((int)(fileItem.getModifyDate() / 1000L));
        }
        name = StringUtil.covertSystemFileName(context, path, name);
        // The extension is the text after the last dot, uppercased for the HSTypeResource checks:
        // "clip.mp4" gives "MP4"; a name with no dot is taken whole.
        extraName = name.substring(name.lastIndexOf(".") + 1);
        extraName = extraName.toUpperCase();
        // Types outside the known categories are shown as "other"
        if (!HSTypeResource.get().isImageFile(extraName) && !HSTypeResource.get().isVideoFile(extraName) && !HSTypeResource.get().isAudioFile(extraName) &&
                !HSTypeResource.get().isDocFile(extraName) && !HSTypeResource.get().isZipFile(extraName)) {
            extraName = context.getString(R.string.other);
        }
        // Each line below shows its label plus its value, or nothing when the value is empty.
        tvName.setText(ToolUtils.isEmpty(name) ? "" : context.getString(R.string.dir_name) + name);
        tvSize.setText(ToolUtils.isEmpty(size) ? "" : context.getString(R.string.dir_size) + size);
        tvFileType.setText(ToolUtils.isEmpty(extraName) ? "" : context.getString(R.string.file_type) + extraName);
        tvPath.setText(ToolUtils.isEmpty(path) ? "" : context.getString(R.string.dir_path) + StringUtil.covertPath(context, path));
        tvDate.setText(ToolUtils.isEmpty(date) ? "" : context.getString(R.string.dir_date) + date);

        setContentView(view);
    }
}
