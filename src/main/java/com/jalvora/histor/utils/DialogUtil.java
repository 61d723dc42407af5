/*
 * Builds and shows the app's pop-ups as static helpers. Confirm and alert boxes come from the
 * CustomDialog builder, centered custom-layout dialogs and bottom action sheets use
 * DialogCanDetectTouchOutside, upload progress uses a plain AlertDialog, and the loading spinner
 * is returned to the caller. Most centered and bottom helpers store their new dialog in the shared
 * static dialog field, and their built-in close buttons dismiss whatever that field holds at click
 * time. The relogin and memory notices are cached in their own fields and re-shown instead of
 * rebuilt while cached. Caller listeners on custom layouts are attached directly, so those
 * listeners must dismiss the dialog themselves.
 */
package com.jalvora.histor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.HSSetPwdV4Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;
import com.jalvora.histor.ui.view.RenameDialog;

public class DialogUtil {
    /**
     * Last dialog built by most helpers here. Every such call replaces it, and close buttons read
     * it when clicked, so a later helper call retargets an earlier dialog's close button. Callers
     * that need to close the current dialog also read it.
     */
    public static DialogCanDetectTouchOutside dialog;
    /**
     * Cached relogin prompt. It stays non-null from creation until one of its two button handlers
     * clears it, so repeated expiry notices reuse one instance.
     */
    public static CustomDialog reloginDialog;
    /**
     * Input field of the most recent showConfirmPassword dialog. It is kept static so the caller's
     * confirm listener can read the entered text after the click.
     */
    public static EditText etContent;
    /**
     * Cached confirm-only notice used by memoryMessage. It is rebuilt only when its owner activity
     * is missing, finishing or destroyed.
     */
    public static CustomDialog unReactiveDialog;
    /**
     * Upload progress dialog from showUploadlingDialog, kept so the caller can dismiss it later.
     * Each call overwrites it with a new instance.
     */
    public static AlertDialog uploadingDialog;

    /**
     * Centered password prompt. Confirm goes straight to c, which must read etContent and dismiss
     * the dialog. Cancel dismisses the shared dialog field. Outside taps do not close it.
     */
    public static void showConfirmPassword(Activity context, String title, String hint, View.OnClickListener c) {
        View v = context.getLayoutInflater().inflate(R.layout.dialog_edt, null);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        // Assigned before the dialog exists, so etContent already points at this prompt's field
        // when c runs.
        etContent = v.findViewById(R.id.etContent);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        Button btnConfirm = v.findViewById(R.id.btnConfirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(c);
        tvTitle.setText(title);
        etContent.setHint(hint);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(v);
        // The window attributes are edited in place and pushed back through
        // onWindowAttributesChanged, so the window wraps the inflated layout and sits at the
        // screen center.
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Confirm and cancel prompt built from resource ids. A title id of 0 or less gives an empty
     * title, since resource ids are positive. The message id is resolved through
     * StringDeviceUitl.getStringByDevice with -1 rather than plain getString. Cancel only
     * dismisses.
     */
    public static void confirmMessage(Context context, int title, int message, DialogInterface.OnClickListener confirmListener) {
        new CustomDialog
                .Builder(context)
                .setTitle(title > 0 ? context.getString(title) : "")
                .setMessage(StringDeviceUitl.getStringByDevice(message, -1))
                .setPositiveButton(context.getString(R.string.confirm), confirmListener)
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Same as the four-argument version, except cancelListener is attached as given. What happens
     * on cancel is then up to that listener.
     */
    public static void confirmMessage(Context context, int title, int message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        new CustomDialog
                .Builder(context)
                .setTitle(title > 0 ? context.getString(title) : "")
                .setMessage(StringDeviceUitl.getStringByDevice(message, -1))
                .setPositiveButton(context.getString(R.string.confirm), confirmListener)
                .setNegativeButton(context.getString(R.string.cancel), cancelListener).create().show();
    }

    /**
     * Two-button prompt with caller labels: leftMsgId labels the positive button and rightMsgId
     * the negative one, which only dismisses. The message id goes through plain getString here,
     * and an id of 0 or less gives an empty message. Both label ids must be valid because they are
     * not guarded.
     */
    public static void AlertDialog(Context context, int title, int message, int leftMsgId, int rightMsgId, DialogInterface.OnClickListener confirmListener) {
        new CustomDialog.Builder(context).setTitle(title > 0 ? context.getString(title) : "").setMessage(message > 0 ? context.getString(message) : "").setPositiveButton(context.getString(leftMsgId), confirmListener).setNegativeButton(context.getString(rightMsgId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Like AlertDialog, but it takes a literal title with no filtering and a caller-supplied
     * cancel listener. The message id of 0 or less still gives an empty message.
     */
    public static void ZipDialog(Context context, String title, int message, int leftMsgId, int rightMsgId, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        new CustomDialog.Builder(context).setTitle(title).setMessage(message > 0 ? context.getString(message) : "").setPositiveButton(context.getString(leftMsgId), confirmListener).setNegativeButton(context.getString(rightMsgId), cancelListener).create().show();

    }

    /**
     * String-message variant: the message is shown verbatim, and the right button only dismisses.
     */
    public static void AlertDialog(Context context, int title, String message, int leftMsgId, int rightMsgId, DialogInterface.OnClickListener confirmListener) {
        new CustomDialog.Builder(context).setTitle(title > 0 ? context.getString(title) : "").setMessage(message).setPositiveButton(context.getString(leftMsgId), confirmListener).setNegativeButton(context.getString(rightMsgId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * String-message variant in which the caller supplies both button listeners.
     */
    public static void AlertDialog(Context context, int title, String message, int leftMsgId, int rightMsgId, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        new CustomDialog.Builder(context).setTitle(title > 0 ? context.getString(title) : "").setMessage(message).setPositiveButton(context.getString(leftMsgId), confirmListener).setNegativeButton(context.getString(rightMsgId), cancelListener).create().show();

    }

    /**
     * Non-cancelable notice with one confirm button, shown only while mActivity is neither
     * finishing nor destroyed. A late call from a callback after the activity closes therefore
     * does nothing.
     */
    public static void memoryMessage(Activity mActivity, int title, String message, DialogInterface.OnClickListener confirmListener) {
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            // Built once and reused while its owner activity is alive, so later calls reuse the
            // first title, message and listener and only show it again if hidden; it is rebuilt
            // for the current activity once its owner is finishing or destroyed.
            if (unReactiveDialog == null || unReactiveDialog.getOwnerActivity() == null
                    || unReactiveDialog.getOwnerActivity().isFinishing()
                    || unReactiveDialog.getOwnerActivity().isDestroyed()) {
                // setCancleAble(false), together with the outside-touch setting below, leaves the
                // confirm button as the only way to leave the notice.
                unReactiveDialog = new CustomDialog.Builder(mActivity).setTitle(title > 0 ? mActivity.getString(title) : "").setMessage(message).setCancleAble(false).setPositiveButton(mActivity.getString(R.string.confirm), confirmListener).create();
                unReactiveDialog.setCanceledOnTouchOutside(false);
                // The owner activity recorded here is what the reuse check above inspects on later
                // calls.
                unReactiveDialog.setOwnerActivity(mActivity);
            }
            if (!unReactiveDialog.isShowing()) {
                unReactiveDialog.show();
            }
        }
    }

    /**
     * 硬盘格式化提示框
     */
    public static void DiskFormatDialog(Activity context, int title, String content, int leftMsg, int rightMsg, View.OnClickListener listener) {
        // Format prompt built from a custom layout. tvExport and tvCancel share one listener, so
        // the caller tells them apart by the clicked view's id and must dismiss the dialog itself;
        // only the close icon dismisses here. The title and button ids are passed to getString
        // unguarded, so each must be a valid resource. The back key closes the prompt, outside
        // taps do not.
        View v = context.getLayoutInflater().inflate(R.layout.dialog_format, null);
        ImageView imgClose = v.findViewById(R.id.imgClose);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        TextView tvContent = v.findViewById(R.id.tvContent);
        TextView tvExport = v.findViewById(R.id.tvExport);
        TextView tvCancel = v.findViewById(R.id.tvCancel);

        tvTitle.setText(context.getString(title));
        tvContent.setText(content);
        tvExport.setText(context.getString(leftMsg));
        tvCancel.setText(context.getString(rightMsg));

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvExport.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);

        // Created after the listeners are attached. The close icon reads the shared field only on
        // click, by which time it holds this dialog unless another helper has run since.
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(v);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * Prompt shown when the device session must be renewed. It is built only when no cached prompt
     * exists, so the title, message and button text come from the first call until a button clears
     * reloginDialog. Later calls just re-show the cached prompt if it is hidden.
     */
    public static void reLoginConfirmMessage(final Activity context, int title, int message, final int setPositiveMsg) {
        try {
            if (reloginDialog == null) {
                reloginDialog = new CustomDialog
                        .Builder(context)
                        .setTitle(title > 0 ? context.getString(title) : "")
                        .setMessage(context.getString(message))
                        .setPositiveButton(context.getString(setPositiveMsg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;
                                // The positive button text picks the destination. re_activate
                                // opens the password-setting screen with a flag from a version
                                // check of this context against a fixed build string. Any other
                                // text opens the login screen in password-input mode, tagged as
                                // coming from expiry.
                                if (setPositiveMsg == R.string.re_activate) {
                                    intent = new Intent(context, HSSetPwdV4Activity.class);
                                    intent.putExtra("supportDeviceName", HSH100Util.isSupportVersion(context, "V1.7.5_Build_180807"));
                                } else {
                                    intent = new Intent(context, HSLoginV3Activity.class);
                                    intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                                    intent.putExtra("from", "expired");
                                }
                                // Runs for both branches and before startActivity, so the opened
                                // screen already finds the current device in ADDING_DEVICE when it
                                // starts.
                                HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                                context.startActivity(intent);
                                dialog.dismiss();
                                // Clearing the cache lets the next call build a fresh prompt for
                                // the then-current activity. Only these two handlers clear it, so
                                // a dismissal by any other means leaves the old instance cached
                                // and re-shown.
                                reloginDialog = null;
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // From MainActivity, cancel just closes the prompt. From any other
                                // activity it also opens MainActivity with is_from_login set.
                                if (context instanceof MainActivity) {
                                    dialog.dismiss();
                                } else {
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("is_from_login", true);
                                    context.startActivity(intent);
                                    dialog.dismiss();
                                }
                                reloginDialog = null;
                            }
                        }).create();
            }
            if (!reloginDialog.isShowing()) {
                reloginDialog.show();
            }
        } catch (Exception ex) {
            // Any exception while building or showing, such as a window error from an activity
            // that has gone, is printed and swallowed, so the call then shows nothing.
            ex.printStackTrace();
        }
    }

    /**
     * Bottom action sheet with one row per item. Each row is styled by comparing its text against
     * string resources. Every clickable row shares clickListener, which receives that row's
     * TextView. Items must be non-null because each is compared with equals.
     */
    public static void showOperateDialog(final Activity context, String[] items, View.OnClickListener clickListener) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0);
        for (int i = 0; i < items.length; i++) {
            TextView tv = new TextView(context);
            tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_selector));
            // Cancel and custom rows get a 2-pixel divider view above them and blue text, which
            // separates them from the ordinary actions.
            if (items[i].toString().equals(context.getString(R.string.cancel)) || items[i].toString().equals(context.getString(R.string.custom))) {
                View view = new View(context);
                view.setBackgroundColor(context.getResources().getColor(R.color.C_f3f7ff));
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
                tv.setGravity(Gravity.CENTER);
                tv.setText(items[i]);
                linearLayout.addView(view);
                tv.setTextColor(context.getResources().getColor(R.color.bule_51a3ff));
                tv.setOnClickListener(clickListener);
                linearLayout.addView(tv);
            } else if (items[i].toString().equals(context.getString(R.string.set_album_icon)) || items[i].toString().equals(context.getString(R.string.set_album_cover))) {
                tv.setTextColor(context.getResources().getColor(R.color.grey_999999));
                tv.setTextSize(12);
                tv.setText(items[i]);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 30)));
                tv.setGravity(Gravity.CENTER);
                linearLayout.addView(tv);
            } else if (items[i].equals(context.getString(R.string.protect_file_open))) {
                final LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.operate_more_item, null);
                view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setBackgroundColor(0);
                TextView operateType = (TextView) view.findViewById(R.id.operate_type);
                ImageView operateTip = (ImageView) view.findViewById(R.id.operate_tip);
                operateType.setText(items[i]);
                operateType.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_selector));
                operateType.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
                operateType.setGravity(Gravity.CENTER);
                operateType.setOnClickListener(clickListener);
                linearLayout.addView(view);
                operateTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final DialogCanDetectTouchOutside ftpHintDialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
                        View layout = inflater.inflate(R.layout.click_open_protect_popup, null, false);
                        RelativeLayout rlAlertMsg = (RelativeLayout) layout.findViewById(R.id.rl_protect_tip);
                        // The bottom margin lifts the tip above the sheet by counting every other
                        // item as a 50dp row plus one 2-pixel divider. For example, with 4 items
                        // and dip2px(context, 50) returning 150, the margin is 3 * 150 + 2 = 452
                        // pixels.
                        int bottomM = (items.length - 1) * DensityUtil.dip2px(context, 50) + 2;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlAlertMsg.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, bottomM);
                        rlAlertMsg.setLayoutParams(layoutParams);
                        // The overlay fills the screen with a 0.6 dim. An outside tap or a tap
                        // anywhere on its layout closes it, and the sheet underneath stays open.
                        ftpHintDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        WindowManager.LayoutParams lp = ftpHintDialog.getWindow().getAttributes();
                        lp.x = 0;
                        lp.y = context.getWindowManager().getDefaultDisplay().getHeight();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.dimAmount = 0.6f;
                        ftpHintDialog.onWindowAttributesChanged(lp);
                        ftpHintDialog.setCanceledOnTouchOutside(true);
                        ftpHintDialog.show();
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ftpHintDialog.isShowing()) {
                                    ftpHintDialog.dismiss();
                                }
                            }
                        });
                    }
                });

            } else {
                // Ordinary action rows are 16sp dark text, 50dp tall, and clickable.
                tv.setTextSize(16);
                tv.setTextColor(context.getResources().getColor(R.color.C333333));
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
                tv.setText(items[i]);
                tv.setOnClickListener(clickListener);
                linearLayout.addView(tv);
            }
        }

        // The sheet replaces the shared dialog. Its window is full width, wraps its rows and
        // closes on outside taps.
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window w = dialog.getWindow();
        w.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // A y offset equal to the display height, with the menu animation style, places the window
        // down at the bottom of the screen.
        lp.y = context.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Bottom sheet in which each non-cancel item is enabled by state. A state[i] of 0 shows the
     * item grey with no listener; any other value shows it dark and clickable. state is read with
     * the same index as items, so it must reach the last non-cancel item. For example, items
     * {Copy, Move, Cancel} with state {1, 0} give a clickable Copy, a greyed Move and a clickable
     * Cancel, since the cancel row never reads state.
     */
    public static void showOperateStateDialog(final Activity context, String[] items, int[] state, View.OnClickListener clickListener) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0);
        for (int i = 0; i < items.length; i++) {
            TextView tv = new TextView(context);
            tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_selector));
            // Only the cancel text gets the divider and blue styling here. This variant has no
            // custom, header or protect-file rows.
            if (items[i].toString().equals(context.getString(R.string.cancel))) {
                View view = new View(context);
                view.setBackgroundColor(context.getResources().getColor(R.color.C_f3f7ff));
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
                tv.setGravity(Gravity.CENTER);
                tv.setText(items[i]);
                linearLayout.addView(view);
                tv.setTextColor(context.getResources().getColor(R.color.bule_51a3ff));
                tv.setOnClickListener(clickListener);
                linearLayout.addView(tv);
            } else {
                tv.setTextSize(16);
                if (state[i] == 0) {
                    tv.setTextColor(context.getResources().getColor(R.color.grey_999999));
                    tv.setOnClickListener(null);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.C333333));
                    tv.setOnClickListener(clickListener);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
                tv.setText(items[i]);
                linearLayout.addView(tv);
            }
        }

        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window w = dialog.getWindow();
        w.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = context.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows a caller-built view as a bottom sheet with the same window setup as the action sheets,
     * and replaces the shared dialog field.
     */
    public static void showBottomDialog(final Activity context, View linearLayout) {
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window w = dialog.getWindow();
        w.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = context.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * String-message confirm prompt: the message is shown verbatim, and cancel only dismisses.
     */
    public static void confirmMessage(final Context context, int title, String message, DialogInterface.OnClickListener confirmListener) {
        new CustomDialog.Builder(context).setTitle(title > 0 ? context.getString(title) : "").setMessage(message).setPositiveButton(context.getString(R.string.confirm), confirmListener).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Uninstall prompt with a checkbox. Its label text comes from
     * StringDeviceUitl.getStringByDevice, like the message of the resource-id confirmMessage.
     */
    public static void showUninstallIQiYiDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_with_one_check_box, null);
        final CheckBox cbMessage = view.findViewById(R.id.checkbox);
        cbMessage.setText(StringDeviceUitl.getStringByDevice(R.string.delete_file_also, -1));
        TextView confirm = view.findViewById(R.id.uninstall);
        TextView cancel = view.findViewById(R.id.cancel);

        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the shared dialog first. Only the uninstall button then
                // calls the uninstall helper, passing whether the checkbox is ticked.
                dialog.dismiss();

                switch (v.getId()) {

                    case R.id.uninstall://确定，进行卸载操作
                        IQiYiUtil.uninstall(context, cbMessage.isChecked());
                        break;
                    case R.id.cancel://取消
                        break;
                }
            }
        };

        confirm.setOnClickListener(o);
        // One listener serves both buttons and branches on the clicked view's id. Any other id
        // would only dismiss.
        cancel.setOnClickListener(o);

        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * Generic centered dialog for a caller-built view. It wraps its content and closes on the back
     * key but not on outside taps. Because it is stored in the shared field, buttons inside the
     * view can dismiss it through DialogUtil.dialog.
     */
    public static void showDialog(Context context, View view) {
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * One-button notice. The button listener comes from the caller and must dismiss the dialog.
     */
    public static void showOneButtonDialog(Context context, String title, String des, View.OnClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_one_button, null);
        TextView confirm = view.findViewById(R.id.confirm);
        TextView titleText = view.findViewById(R.id.title);
        // This device-specific text is replaced by the setText two lines below, so the shown title
        // is always the caller's title.
        titleText.setText(StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1));
        TextView descriptionText = view.findViewById(R.id.description);
        titleText.setText(title);
        // Only null hides the description line; an empty string leaves an empty description
        // visible.
        if (des != null) {
            descriptionText.setText(des);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        confirm.setOnClickListener(onClickListener);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same as the previous overload, plus a caller label on the button and an explicit
     * setCancelable(true) so the back key closes it.
     */
    public static void showOneButtonDialog(Context context, String title, String des, String confirmMsg, View.OnClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_one_button, null);
        TextView confirm = view.findViewById(R.id.confirm);
        TextView titleText = view.findViewById(R.id.title);
        titleText.setText(StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1));
        TextView descriptionText = view.findViewById(R.id.description);
        titleText.setText(title);
        if (des != null) {
            descriptionText.setText(des);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        confirm.setText(confirmMsg);
        confirm.setOnClickListener(onClickListener);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reactivation prompt. Its description fills the device name string into the reactivate tip.
     * Neither the back key nor outside taps close it, so the two caller listeners are the only way
     * out and must dismiss it.
     */
    public static void showH90RedeployDialog(Context context, View.OnClickListener onClickListenerRightNow, View.OnClickListener onClickListenerAddOther) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_h90_reactivate, null);
        TextView desc = view.findViewById(R.id.description);
        desc.setText(context.getString(R.string.device_reactivate_tip, context.getString(R.string.device_h90)));
        TextView confirm = view.findViewById(R.id.confirm);
        TextView addOther = view.findViewById(R.id.add_other);
        // Draws the add-other option as an underlined link.
        addOther.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        confirm.setOnClickListener(onClickListenerRightNow);
        addOther.setOnClickListener(onClickListenerAddOther);


        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }



    /**
     * Dialog showing only a title and one button. The caller's listener must dismiss it; the back
     * key also closes it.
     */
    public static void showCancelDialog(Context context, String title, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_one_cancel_button, null);
        TextView confirm = view.findViewById(R.id.confirm);
        TextView titleText = view.findViewById(R.id.title);
        titleText.setText(title);
        confirm.setOnClickListener(listener);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Username entry dialog. textWatcher sees each edit, the copy button goes to listener, and
     * cancel dismisses the shared dialog. The EditText is not kept in a field, so the typed text
     * reaches the caller through the watcher.
     */
    public static void showCreateUserDialog(Context context, String title, View.OnClickListener listener, TextWatcher textWatcher) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_create_user, null);
        EditText editText = view.findViewById(R.id.et_username);
        Button cancel = view.findViewById(R.id.btn_cancel);
        Button copy = view.findViewById(R.id.btn_copy);
        editText.addTextChangedListener(textWatcher);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        copy.setOnClickListener(listener);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Upload progress uses a plain platform AlertDialog with no explicit cancel settings. It is
     * stored in uploadingDialog rather than the shared field, so the other helpers' close buttons
     * never touch it.
     */
    public static void showUploadlingDialog(Context context, String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_upload_icon, null);
        TextView tv_title = view.findViewById(R.id.tvContent);
        tv_title.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        uploadingDialog = builder.create();
        uploadingDialog.show();

    }

    /**
     * When the anchor is GONE, the popup is shown with NO_GRAVITY at offset 0,0, which is the
     * window's top-left. Otherwise it is centered on screen. In both cases showView only supplies
     * the window the popup attaches to.
     */
    public static void showAtDropUpCenter(PopupWindow popupWindow, View showView) {
        if (showView.getVisibility() == View.GONE) {
            popupWindow.showAtLocation(showView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            int[] location = new int[2];
            showView.getLocationOnScreen(location);
            popupWindow.showAtLocation(showView, Gravity.CENTER, 0, 0);
        }
    }
    /**
     * zip 密码输入框
     */
    public static void zipEnterPassword(final Context context, final HSFileItem fileItem) {
        // Archive password prompt. The dialog is shown before its listeners are attached, which is
        // enough because they are needed only on click. Confirm passes the entered text from
        // getFilename to the decompress manager with false, then closes the prompt; cancel only
        // closes it.
        final RenameDialog pwdDialog = new RenameDialog(context, 10006);
        pwdDialog.show();
        pwdDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwdDialog.dismiss();
            }
        });
        pwdDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DecompressManager.getInstance().sendDecompressOperate(context,fileItem,pwdDialog.getFilename(),false);
                pwdDialog.dismiss();
            }
        });
    }

    /**
     * Notice for a zip operation. A non-empty des is wrapped in parentheses, so "3 files" shows as
     * "(3 files)". flag 1 colors it with the warning color, and any other flag keeps the layout's
     * color. A null or empty des hides the line. The button dismisses the shared dialog.
     */
    public static void showZipButtonDialog(final Context context,String title,String des,int flag) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_zip_one_button, null);
        TextView confirm = view.findViewById(R.id.confirm);
        TextView titleText = view.findViewById(R.id.title);
        // Overwritten by the caller's title two lines below.
        titleText.setText(StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1));
        TextView descriptionText = view.findViewById(R.id.description);
        titleText.setText(title);
        if (des != null && !"".equals(des)) {
            descriptionText.setText("(" + des + ")");
            if (flag == 1) {
                descriptionText.setTextColor(context.getResources().getColor(R.color.warning_text));
            }
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirm prompt with two message lines. Confirm goes to the caller's listener, which must
     * dismiss the dialog; cancel dismisses it. Display is delegated to showDialog, which fills the
     * shared field before any click can happen.
     */
    public static void showDoubleMsgDialog(Context context, String title, String msgFirst, String msgSecond, View.OnClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_delete_double_tip, null);
        TextView tvTitle = view.findViewById(R.id.title);
        TextView confirm = view.findViewById(R.id.confirm);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView tvSecond = view.findViewById(R.id.tv_msg_second);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvTitle.setText(title);
        tvMsg.setText(msgFirst);
        tvSecond.setText(msgSecond);
        confirm.setOnClickListener(onClickListener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        showDialog(context, view);
    }

    /**
     * Blocking spinner that neither the back key nor outside taps close, so the caller must keep
     * the returned dialog and dismiss it. The local variable shadows the shared field, so this
     * dialog is never stored in DialogUtil.dialog.
     */
    public static Dialog showLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_wait_cycle, null);
        Dialog dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view);
        ImageView imageView = view.findViewById(R.id.iv_load_img);
        // Glide loads the loading resource into the image view, caching its source data on disk.
        Glide.with(context).load(R.mipmap.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
