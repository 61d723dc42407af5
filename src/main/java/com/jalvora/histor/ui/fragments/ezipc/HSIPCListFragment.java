/*
 * Shows the IP cameras bound to the current device in a two-column grid and polls that list every
 * 10 seconds while the fragment is resumed, visible to the user and not in edit mode. Requests go
 * out through HSIPCUtil with the static IPCHandler, and each reply's `what` picks its handling:
 * the camera list, operation results, remaining bind capacity, or the delayed popup dismissal.
 * loadStart, loadFinish and loadNoIPC switch between the loading, empty and list views, and the
 * `load` flag stops polls and queries from overlapping. A separate path probes and binds the
 * current device through the EZ SDK on worker threads, then posts BIND or UNBIND back to the
 * handler. That leads to opening a companion app, re-login, or a retry dialog. The host activity
 * must implement RemoveFragmentInterface, because edit-mode changes and the empty state are
 * reported to it by casting mContext.
 */
package com.jalvora.histor.ui.fragments.ezipc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSearchActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSetPwdActivity;
import com.jalvora.histor.ui.activities.ezipc.interfaces.EditModeInterface;
import com.jalvora.histor.ui.activities.ezipc.interfaces.RemoveFragmentInterface;
import com.jalvora.histor.ui.adapters.ezipc.IPCBindListAdapter;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.OnIPCItemListener;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSEZCloudUtil;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAreaInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSIPCListFragment extends Fragment implements EditModeInterface {
    /**
     * Message codes posted by the EZ worker threads. BIND takes no arguments. UNBIND carries the
     * step it concerns in arg1 and a result code in arg2.
     */
    private static final int UNBIND = 22;
    private static final int BIND = 11;
    /**
     * Step tags used as arg1 of UNBIND messages and as the `function` argument of showErrorDialog,
     * where they decide which step Retry runs again.
     */
    private static final int QUERYH100INEZ = 33;
    private static final int BINDH100TOEZ = 44;
    /**
     * Type string that the delete dialog passes to batchRelateIPC.
     */
    private static final String UNBINDIPC = "1";
    /**
     * Makes the no-argument loadStart show the loading layout only on its first call, so later
     * timer polls refresh the list without blanking it; nothing here sets it back to false.
     */
    private Boolean isFirst = false;
    private IPCBindListAdapter mAdapter;
    private Context mContext;
    private RecyclerView recyclerView;
    private Timer timer;
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * True from a loadStart call until loadFinish's runnable runs. TimeTask, each timer tick, a
     * click on a status-0 item and queryH100inEZ all skip their work while it is set.
     */
    private boolean load;
    private RelativeLayout mLoadLayout;
    private RelativeLayout errorLayout;
    private TextView mLoadTv;
    private TextView errorMessage;
    private TextView errorReload;
    private ImageView errorImg;
    private ImageView mLoadImg;
    private TextView tvEdit;
    /**
     * Edit-mode flag shared by tvEdit, the EditModeInterface methods and the timer, which does not
     * poll while this is true.
     */
    private boolean isEdit = false;
    /**
     * Static, so every instance shares one handler; it is replaced whenever an instance inflates
     * its view, and it holds its fragment only through a weak reference.
     */
    private static IPCHandler mHandler;
    /**
     * Last BaseException caught on an EZ worker thread; bindH100toEZ reads its message for the
     * UNBIND payload.
     */
    private BaseException error;
    private CustomDialog customDialog;
    /**
     * Set false on every UNBIND message and true on every BIND message.
     */
    private boolean isEZBindH100 = false;
    /**
     * Serial and second value loaded by initData and passed to the SDK's probeDeviceInfo and
     * addDevice calls.
     */
    private String h100sn;
    private String h100rn;
    /**
     * Cached root view, so onCreateView inflates the layout only once per instance.
     */
    private View view;

    @Override
    public boolean getEditMode() {
        // Returns the same flag as getEdit.
        return this.isEdit;
    }

    @Override
    public void enterEditMode() {
        // Used by the host to force edit mode on; the adapter and host are updated only if an
        // adapter already exists.
        editIPC();
    }

    @Override
    public void quitEditMode() {
        // Used by the host to leave edit mode; resets the tvEdit label as well.
        cancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as context and is later cast to RemoveFragmentInterface.
        mContext = getActivity();
        KLog.i("zyqfra", this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        KLog.i("zyqfra", this);
        // The layout and the handler are created together only on the first call, so returning to
        // this fragment keeps both its views and its handler.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ipc_list, container, false);
            mHandler = new IPCHandler(this);
        }

        // The cached view may still belong to an earlier container; Android refuses to add a view
        // that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        KLog.i("zyqfra", this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.i("zyqfra", this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KLog.e("zyqipc", this + " is Created");
        // initView must run before anything in the load* methods, because they use the views it
        // looks up.
        initView(view);
        initData();
    }

    private void initView(View view) {
        // Looks up all views, hides the loading and error layouts, wires the reload and edit
        // buttons, and builds the hint popup.
        recyclerView = view.findViewById(R.id.rv_bind_list);

        mLoadLayout = view.findViewById(R.id.load_layout);
        mLoadTv = view.findViewById(R.id.load_tv);
        mLoadImg = view.findViewById(R.id.load_animation);
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = view.findViewById(R.id.error_layout);
        errorImg = view.findViewById(R.id.error_img);
        errorMessage = view.findViewById(R.id.error_message);
        errorReload = view.findViewById(R.id.error_reload);
        // In the empty state loadNoIPC relabels this button as "add", so a tap starts the capacity
        // check that leads to the search screen.
        errorReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addIPC();
            }
        });
        errorLayout.setVisibility(View.GONE);
        tvEdit = view.findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips edit mode. setEdit pushes the new state to the adapter and the host, and
                // showEditView swaps the label between finish and edit.
                if (isEdit) {
                    isEdit = false;
                } else {
                    isEdit = true;
                }
                setEdit(isEdit);
                showEditView(isEdit);
            }
        });
        // The popup is inflated through the application context's inflater.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        initIPCPopupWindow(layoutInflater);
    }

    private void initData() {
        // The serial comes from a static field and the other value from preferences, with "" when
        // it is absent. onResume runs this again, so changes made elsewhere are picked up before
        // the next probe.
        h100sn = HSDeviceInfo.CURRENT_SN;
        h100rn = (String) SharedPreferencesUtil.getH100Param(mContext, "h100rn", "");
    }


    private void getBindIPCList() {
        // The no-argument loadStart blanks the screen only the first time, so timer-driven
        // refreshes keep the grid on screen. The reply is handled in IPCHandler, whose case 124
        // reads a list of IPCListBean.
        loadStart();
        HSIPCUtil.getIPCBindlist(mContext, 0, mHandler);
    }

    private void onClickIPCItem(IPCInfoListBean.IPCListBean ipc) {
        // Status values: 0 opens video, after an EZ login if needed. 1 and 4 show error toasts, 2
        // opens the set-password screen with the bean under "ipc_bean", and 3 or any other value
        // does nothing.
        switch (ipc.getStatus()) {
            case 0:
                HSApplication.isOpenEzvizApp = true;
                if (HSEZCloudUtil.isLoginEZ()) {
                    // Skipped while a request is loading, so a double tap does not start a second
                    // device query.
                    if (!load) {
                        HSEZCloudUtil.queryDeviceInEZ();
                    }
                } else {
                    DialogUtil.AlertDialog(mContext, 0, mContext.getString(R.string.ipc_show_video_need_login_tip), R.string.login, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both flags are set before loginEZ starts, so code that runs after
                            // the login can tell it was started from a camera tap.
                            HSApplication.isIPCLogin = true;
                            HSApplication.isOpenEzvizApp = true;
                            HSEZCloudUtil.loginEZ();
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case 1:
                ToastUtil.showShortToast(R.string.device_state_error_tip);
                break;
            case 2:
                mContext.startActivity(new Intent(mContext, HSIPCSetPwdActivity.class).putExtra("ipc_bean", ipc));
                break;
            case 3:
                break;
            case 4:
                ToastUtil.showShortToast(R.string.ipc_login_lock);
                break;
        }
    }

    private void showEditIPCNameDialog(IPCInfoListBean.IPCListBean ipc) {
        // Rename dialog prefilled with the current channel name, with the cursor placed at its
        // end.
        final DialogCanDetectTouchOutside dialog = new DialogCanDetectTouchOutside(mContext, R.style.Dialog);
        View createAlbumDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_create_album, null);
        TextView tvTitle = createAlbumDialog.findViewById(R.id.title);
        tvTitle.setText(R.string.rename);
        final EditText editText = createAlbumDialog.findViewById(R.id.edit);
        editText.setText(ipc.getChannel_name());
        editText.setSelection(editText.getText().length());
        final TextView confirmButton = createAlbumDialog.findViewById(R.id.positiveButton);
        final TextView cancelButton = createAlbumDialog.findViewById(R.id.negativeButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty after trimming, more than 64 characters, then
                // RegexUtil.isReName. Any failure shows a toast and leaves the dialog open. For
                // example, "  cam1  " trims to "cam1" (4 chars), and if the regex passes,
                // editIPCName is sent and the dialog closes.
                String newAlbumName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(newAlbumName)) {
                    Toast.makeText(mContext, mContext.getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                } else if (newAlbumName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                } else {
                    if (RegexUtil.isReName(newAlbumName)) {
                        Toast.makeText(mContext, mContext.getString(R.string.name_tip) + RegexUtil.rename, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    editIPCName(ipc.getSn(), newAlbumName, ipc.getChannel());
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Toggles the soft keyboard 200 ms later, after the dialog has had time to show, so the
        // keyboard opens over it.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
        // Clears the text when a touch is released on the right-hand compound drawable (index 2 is
        // the right one). With width 600, right padding 20 and a 48-pixel drawable, an ACTION_UP
        // with x above 532 clears it. The listener always returns false, so the EditText still
        // handles the touch normally.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final Drawable drawable = editText.getCompoundDrawables()[2];
                if (drawable == null)
                    return false;
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if (event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    editText.setText("");
                    editText.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        dialog.setContentView(createAlbumDialog);
        // Sizes the dialog to its content and centres it; outside taps do not cancel it.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void editIPCName(String sn, String name, int channel) {
        // IPCHandler case 125 handles a rename result: arg1 0 refreshes the list, -2406 shows the
        // name-format toast, and anything else shows the rename-failed toast.
        loadStart("");
        HSIPCUtil.setChannelName(mContext, sn, name, channel, mHandler);
    }

    private void showDeleteIPCDialog(IPCInfoListBean.IPCListBean bean) {
        // On confirm, the camera is sent with the UNBINDIPC type through relateIPC.
        DialogUtil.AlertDialog(mContext, R.string.delete_ipc_confirm, mContext.getString(R.string.delete_ipc_msg), R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KLog.e("解绑IPC设备");
                relateIPC(bean, UNBINDIPC);
                dialog.dismiss();
            }
        });
    }

    public void relateIPC(IPCInfoListBean.IPCListBean bean, String type) {
        // Always sends a bind_list holding this single camera.
        loadStart("");
        HSIPCUtil.batchRelateIPC(mContext, getIPCInfoList(bean), type, mHandler);
    }

    private String getIPCInfoList(IPCInfoListBean.IPCListBean bean) {
        // verification_code and dev_type are fixed at "" and 0, and every other field is copied
        // from the bean. jsonArray.put is inside the same try, so if any put throws, the object is
        // never added and the method returns {"bind_list":[]}.
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("ip", bean.getIp());
            object.put("mac", bean.getMac());
            object.put("serial_number", bean.getSn());
            object.put("desc", bean.getDev_desc());
            object.put("actived", bean.getActived());
            object.put("verification_code", "");
            object.put("dev_type", 0);
            object.put("onvif_uuid", bean.getOnvif_uuid());
            object.put("onvif_addr", bean.getOnvif_addr());
            object.put("protocol", bean.getProtocol());
            object.put("dev_channel", bean.getDev_channel());
            object.put("channel", bean.getChannel());
            jsonArray.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject object2 = new JSONObject();
        try {
            object2.put("bind_list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bind_list array goes in as a JSON array, so this gives {"bind_list":[{"ip":...}]}
        // with field values escaped.
        return object2.toString();
    }

    public void setDetectOpts(String sn, String opts, int channel) {
        // The channel goes out as a string, so channel 3 becomes "3". The listener in case 124
        // picks opts by flipping the current detect_opts value.
        loadStart("");
        HSIPCUtil.setDetectOpts(mContext, sn, opts, channel + "", mHandler);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void addIPC() {
        // Adding starts with a capacity check; IPCHandler case 122 reads the remaining count and
        // decides whether the search screen opens.
        getIPCRemian();
    }

    private void getIPCRemian() {
        HSIPCUtil.getIPCCap(mContext, mHandler);
    }

    private void TimeTask() {
        // Does nothing while a request is loading. Any existing timer is cancelled first so at
        // most one runs, then one fetch is made at once and ticks follow after 1 s and every 10 s.
        // Resuming at t=0 fetches at 0 s and ticks at 1 s, 11 s, 21 s and so on. The 1 s tick is
        // skipped if the first fetch is still loading.
        if (!load) {
            stopTimeTask();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so the attachment check comes first, and the
                    // list request is then handed to the UI thread.
                    if (isDetached() || !isAdded()) {
                        return;
                    }
                    ToolUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Polling pauses during edit mode so that items are not rebound under
                            // the user.
                            if (!isEdit) {
                                if (!load) {
                                    getBindIPCList();
                                }
                            }
                        }
                    });
                }
            }, 1000, 10000);
            getBindIPCList();
        }
    }

    private void stopTimeTask() {
        // Cancelling and nulling the timer lets TimeTask create a fresh one. It is called from
        // onPause, onDestroy and loadNoIPC.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Handles every reply for this fragment on the thread it was created on. The weak reference
     * lets a queued message outlive its fragment without keeping it in memory.
     */
    private static class IPCHandler extends Handler {
        WeakReference<HSIPCListFragment> mWeakReference = null;

        public IPCHandler(HSIPCListFragment activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HSIPCListFragment activity = mWeakReference.get();
            super.handleMessage(msg);
            // Drops the message when the fragment is gone or no longer added, since every branch
            // touches its views or context.
            if (activity == null || activity.isDetached() || !activity.isAdded()) {
                return;
            }
            switch (msg.what) {
                // Cases 120 and 121 are handled identically: arg1 0 means success, which shows a
                // toast and reloads the list; any other value shows a failure toast.
                case 120:
                    activity.loadFinish();
                    if (msg.arg1 == 0) {
                        ToastUtil.showShortToast(R.string.operation_success);
                        activity.getBindIPCList();
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    break;
                case 121:
                    activity.loadFinish();
                    if (msg.arg1 == 0) {
                        ToastUtil.showShortToast(R.string.operation_success);
                        activity.getBindIPCList();
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    break;
                case 122:
                    // On success msg.obj is an Integer giving the remaining bind slots. With 2
                    // left the search screen opens; with 0 a dialog reports the limit. A nonzero
                    // arg1 only shows a failure toast.
                    if (msg.arg1 == 0) {
                        int canbindNum = (int) msg.obj;
                        KLog.e("cym7 IPC 剩余可绑定个数："+canbindNum);
                        if (canbindNum > 0) {
                            //跳转至搜索界面
                            if (activity.isDetached()) {
                                return;
                            }
                            if (!activity.isAdded()) {
                                return;
                            }
                            activity.startActivity(new Intent(activity.mContext, HSIPCSearchActivity.class));
                        } else {
                            new CustomDialog.Builder(activity.mContext).setMessage(activity.getString(R.string.bind_device_max_error)).setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    break;
                case 17:
                    // Posted with a 3-second delay by showIPCPopupWindow to dismiss the hint
                    // popup.
                    activity.hideIPCPopupWindow();
                    break;
                case 124:
                    if (msg.arg1 == 0) {
                        // With arg1 0, msg.obj is the camera list. An empty list switches to the
                        // empty state, which stops polling and asks the host to remove this
                        // fragment.
                        List<IPCInfoListBean.IPCListBean> list = (List<IPCInfoListBean.IPCListBean>) msg.obj;
                        KLog.i("zyqipc", "received ipc num " + list.size());
                        if (list.size() == 0) {
                            KLog.e("zyqipc", "received ipc num " + list.size());
                            activity.loadFinish();
                            activity.loadNoIPC();
                            return;
                        }

                        activity.tvEdit.setEnabled(true);
                        // The first non-empty list creates the adapter, its listener and the grid.
                        // Later refreshes only replace the adapter's data, so scroll position and
                        // listeners are kept.
                        if (activity.mAdapter == null) {
                            activity.mAdapter = new IPCBindListAdapter(activity.mContext, list);
                            // Forwards each item action from the adapter to the matching fragment
                            // method.
                            activity.mAdapter.setOnIPCItemListener(new OnIPCItemListener() {
                                @Override
                                public void onIPCItemClicked(IPCInfoListBean.IPCListBean iPCListBean) {
                                    activity.onClickIPCItem(iPCListBean);
                                }

                                @Override
                                public void onIPCItemDeleteClicked(IPCInfoListBean.IPCListBean iPCListBean) {
                                    activity.showDeleteIPCDialog(iPCListBean);
                                }

                                @Override
                                public void onIPCItemNameClicked(IPCInfoListBean.IPCListBean iPCListBean) {
                                    activity.showEditIPCNameDialog(iPCListBean);
                                }

                                @Override
                                public void onIPCItemDetectiveClicked(IPCInfoListBean.IPCListBean iPCListBean) {
                                    String opts;
                                    // Detection toggles: 0 becomes "1", and any other value
                                    // becomes "0".
                                    if (iPCListBean.getDetect_opts() == 0) {
                                        opts = "1";
                                    } else {
                                        opts = "0";
                                    }
                                    activity.setDetectOpts(iPCListBean.getSn(), opts, iPCListBean.getChannel());
                                }

                                @Override
                                public void onAddIPCItemClicked() {
                                    activity.addIPC();
                                }

                                @Override
                                public void onRefreshIPCItem() {
                                    activity.getBindIPCList();
                                }
                            });
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity.mContext, 2);
                            // Every item takes one of the two spans, so the grid always shows two
                            // cameras per row. Span-index caching is valid because the size never
                            // varies.
                            GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    return 1;
                                }
                            };
                            mSpanSizeLookup.setSpanIndexCacheEnabled(true);
                            gridLayoutManager.setSpanSizeLookup(mSpanSizeLookup);
                            activity.recyclerView.setLayoutManager(gridLayoutManager);
                            ((SimpleItemAnimator) activity.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                            activity.recyclerView.setAdapter(activity.mAdapter);
                        } else {
                            activity.mAdapter.setData(list);
                        }

                        if (activity.mAdapter != null) {
                            // The hint popup is shown at most once per install. It needs bound
                            // data, a resumed fragment and the preference flag still false. The
                            // flag is written only when item 0's view exists, so if that view is
                            // not laid out yet, the next refresh tries again.
                            if (activity.mAdapter.getBindData().size() > 0) {
                                boolean show = activity.isResumed();
                                if (show) {
                                    boolean shown = (boolean) SharedPreferencesUtil.getH100Param(activity.mContext, "show_ipc_popwindow", false);
                                    if (!shown) {
                                        //显示popupWindow
                                        View parView = activity.recyclerView.getLayoutManager().findViewByPosition(0);
                                        if (parView != null) {
                                            activity.showIPCPopupWindow(parView);
                                            SharedPreferencesUtil.setH100Param(activity.mContext, "show_ipc_popwindow", true);
                                        }
                                    }
                                }
                            }
                        }
                        activity.loadFinish();
                    } else {
                        activity.loadFinish();
                        activity.loadNoIPC();
                    }
                    break;
                case 125:
                    activity.loadFinish();
                    if (msg.arg1 ==0) {
                        ToastUtil.showShortToast(R.string.rename_success);
                        activity.getBindIPCList();
                    } else if (msg.arg1 == -2406) {
                        ToastUtil.showShortToast(activity.getString(R.string.ipc_name_format_error));
                    } else {
                        ToastUtil.showShortToast(R.string.rename_fail);
                    }
                    break;
                // arg1 holds the step that produced the result (QUERYH100INEZ or BINDH100TOEZ),
                // and arg2 holds the SDK error code or 0.
                case UNBIND:
                    // UNBIND arrives from either worker thread. For QUERYH100INEZ the SDK codes
                    // are sorted into a confirm-fail dialog, a network toast, a re-login, or a
                    // retry dialog. For BINDH100TOEZ, arg2 0 means the probe raised no exception
                    // and the bind goes ahead. Any other value, including the -1 from a failed
                    // bind, opens a retry dialog for the bind.
                    activity.loadFinish();
                    activity.isEZBindH100 = false;
                    switch (msg.arg1) {
                        case QUERYH100INEZ:
                            HSApplication.isOpenEzvizApp = false;
                            if (msg.arg2 == 120022 || msg.arg2 == 120024) {
                                activity.ConfirmFail();
                            } else if (msg.arg2 == 120002 || msg.arg2 == 120023) {
                                ToastUtil.showShortToast(activity.getString(R.string.h100_net_error));
                            } else if (msg.arg2 == 110018 || msg.arg2 == 10002 || msg.arg2 == 400902) {
                                //重新登录
                                activity.reloginEZ();
                            } else {
                                activity.showErrorDialog(activity.getString(R.string.ez_ipc_error), QUERYH100INEZ);
                            }
                            break;
                        case BINDH100TOEZ:
                            activity.loadFinish();
                            if (msg.arg2 == 0) {
                                activity.bindH100toEZ();
                            } else {
                                activity.showErrorDialog(activity.getString(R.string.ez_ipc_error), BINDH100TOEZ);
                            }
                            break;
                    }
                    break;
                case BIND:
                    // The device is treated as bound, so the companion app is offered next.
                    activity.loadFinish();
                    activity.isEZBindH100 = true;
                    activity.openEzvizApp();
                    break;
            }
        }
    }

    /**
     * Always sets load and clears the text, but shows the loading layout only on the first call
     * per instance (see isFirst). Later calls leave the grid visible during background refreshes.
     */
    public void loadStart() {
        load = true;
        mLoadTv.setText("");
        if (!isFirst) {
            isFirst = true;
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        }
    }

    /**
     * Always hides the grid and error views and shows the loading animation with the given text;
     * used for user-started operations.
     */
    public void loadStart(String free) {
        load = true;
        mLoadTv.setText(free);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    public void loadFinish() {
        // The body runs through ToolUtils.runOnUiThread and clears load before anything else. An
        // existing adapter with no total data leads to the empty state. Otherwise, including when
        // no adapter exists yet, the grid is shown and the GIF is cleared.
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load = false;
                if (mAdapter != null) {
                    if (mAdapter.getTotalData().size() == 0) {
                        loadNoIPC();
                        return;
                    }
                }
                mLoadImg.setImageResource(0);
                mLoadLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void loadNoIPC() {
        // The image is picked by comparing HSApplication.CURRENT_DEVICE with string resource ids,
        // with a third image as the fallback. The button becomes "add". Edit mode is left, polling
        // stops, and the host is asked to remove this fragment with argument 0. Polling restarts
        // only through TimeTask.
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImg.setImageResource(0);
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100) {
            errorImg.setBackgroundResource(R.mipmap.m_de_h100_ipc);
        } else if (HSApplication.CURRENT_DEVICE == R.string.device_h101) {
            errorImg.setImageResource(0);
            errorImg.setBackgroundResource(R.mipmap.m_de_h101_ipc);
        } else {
            errorImg.setBackgroundResource(R.mipmap.m_de_h90_ipc);
        }
        errorMessage.setText(getText(R.string.no_ipc));
        errorReload.setTextColor(getResources().getColor(R.color.white));
        errorReload.setBackgroundResource(R.drawable.button_bg_gray);
        errorReload.setText(getString(R.string.add_ipc));
        errorReload.setVisibility(View.VISIBLE);
        tvEdit.setEnabled(false);
        showCancelView();
        stopTimeTask();
        ((RemoveFragmentInterface) mContext).removeFragment(0);
    }

    public void loadNoData() {
        // Like loadNoIPC, but hides the button and leaves polling and the host untouched.
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImg.setImageResource(0);
        errorImg.setBackgroundResource(R.mipmap.load_no_data);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
        tvEdit.setEnabled(false);
        showCancelView();
    }

    private void showCancelView() {
        // Resets edit mode in the adapter and on the label without calling
        // onFragmentEditModeChanged, unlike setEdit.
        isEdit = false;
        showEditView(isEdit);
        if (mAdapter != null) {
            mAdapter.setEdit(false);
        }
    }

    public void setEdit(boolean isEdit) {
        // With no adapter yet it returns before the host is told, even though callers have already
        // changed isEdit.
        if (mAdapter == null) {
            return;
        }
        if (isEdit) {
            // showEditView is called only when entering edit mode; on the way out, callers update
            // the label themselves.
            mAdapter.showEdit();
            showEditView(isEdit);
        } else {
            mAdapter.showEditDone();
        }
        ((RemoveFragmentInterface) mContext).onFragmentEditModeChanged(isEdit);
    }

    public boolean getEdit() {
        return isEdit;
    }

    private void editIPC() {
        // Only ever switches edit mode on, so calling it while already editing just repeats the
        // adapter and host updates.
        if (!isEdit) {
            isEdit = true;
        }
        setEdit(isEdit);
    }

    private void cancel() {
        // Turns edit mode off in all three places: flag, adapter with host, and label.
        isEdit = false;
        setEdit(isEdit);
        showEditView(isEdit);
    }

    private void showEditView(Boolean isEdit) {
        // Only changes the tvEdit text; the adapter is updated separately.
        if (isEdit) {
            tvEdit.setText(getString(R.string.finish));
        } else {
            tvEdit.setText(getString(R.string.edit));
        }
    }

    private void initIPCPopupWindow(LayoutInflater inflater) {
        // A non-focusable popup that is touchable outside; the non-null background lets outside
        // touches dismiss it. ClickMessageAnimation animates showing and hiding.
        popupView = inflater.inflate(R.layout.click_ipc_popup, null, false);
        popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.ClickMessageAnimation);

    }

    /**
     * Time in ms that the hint popup stays up before message 17 dismisses it.
     */
    private int CLICK_MESSAGE_SHOWING_LENGTH = 3 * 1000;

    private void showIPCPopupWindow(View view) {
        // Width is 140 dp in pixels unless the screen is at most three times that, in which case
        // it is a third of the screen. At density 3, 140 dp is 420 px, and a 1080-px screen is at
        // most 1260, so the width is 360 px.
        if (!popupWindow.isShowing()) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            final int screenWidth = wm.getDefaultDisplay().getWidth();
            DensityUtil.dip2px(mContext, screenWidth / 6);
            DensityUtil.dip2px(mContext, 0);
            int popupWidth = DensityUtil.dip2px(mContext, 140);
            if (screenWidth <= popupWidth * 3) {
                popupWindow.setWidth(screenWidth / 3);
            } else {
                popupWindow.setWidth(popupWidth);
            }
            // Placed at two thirds of the anchor's width and moved up by the anchor's height, so
            // it overlays the first item instead of dropping below it.
            popupWindow.showAsDropDown(view, view.getWidth() / 3 * 2, -view.getHeight());
            mHandler.sendEmptyMessageDelayed(17, CLICK_MESSAGE_SHOWING_LENGTH);
        }
    }

    private void hideIPCPopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private final int CLICK_MESSAGE_DISMISS = 17;

    public void queryH100inEZ() {
        // Ignored while loading. The probe runs on a worker thread because the SDK call blocks,
        // and isEZOpenSDKUseAbroad selects the global or domestic SDK. Codes 120020 and 120029 go
        // straight to BIND. Other exceptions post UNBIND/QUERYH100INEZ with the code in arg2. No
        // exception posts UNBIND/BINDH100TOEZ with arg2 0, which the handler turns into
        // bindH100toEZ.
        if (!load) {
            loadStart(getString(R.string.do_confrim_account));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    KLog.e("查询H100设备在萤石账号上的信息状态");
                    EZProbeDeviceInfoResult result;
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        result = EZGlobalSDK.getInstance().probeDeviceInfo(h100sn, "");
                    } else {
                        result = EZOpenSDK.getInstance().probeDeviceInfo(h100sn, "");
                    }
                    KLog.e("设备检测信息 mEZProbeDeviceInfo:" + result.toString());
                    BaseException exception = result.getBaseException();
                    if (exception != null) {
                        KLog.e("查询H100设备信息异常：" + exception.getErrorCode() + " " + exception.getMessage()+" "+ exception.toString());
                        error = exception;
                        if (exception.getErrorCode() == 120020 || exception.getErrorCode() == 120029) {
                            mHandler.sendEmptyMessage(BIND);
                        } else {
                            // The message text travels in obj, but the handler only reads arg1 and
                            // arg2.
                            mHandler.sendMessage(mHandler.obtainMessage(UNBIND, QUERYH100INEZ, exception.getErrorCode(), exception.getMessage()));
                        }
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(UNBIND, BINDH100TOEZ, 0, ""));
                    }
                }
            }).start();
        }
    }

    public void bindH100toEZ() {
        // No load check here; it is reached from the handler after a clean probe or from the retry
        // dialog. A true result from addDevice posts BIND. A false result or a BaseException posts
        // UNBIND/BINDH100TOEZ with arg2 -1, which leads to the bind retry dialog.
        loadStart(getString(R.string.do_confrim_account));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean flag = false;
                try {
                    KLog.e("即将调用萤石sdk绑定H100设备");
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        flag = EZGlobalSDK.getInstance().addDevice(h100sn, h100rn);
                    } else {
                        flag = EZOpenSDK.getInstance().addDevice(h100sn, h100rn);
                    }
                    KLog.e("萤石绑定H100结果  flag: " + flag);
                    if (flag) {
                        mHandler.sendEmptyMessage(BIND);
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(UNBIND, BINDH100TOEZ, -1, getString(R.string.operation_fail)));
                    }
                } catch (BaseException e) {
                    KLog.e("调用萤石sdk绑定H100设备异常：" + e.getErrorCode() + " " + e.getMessage()+ " "+ e.toString());
                    error = e;
                    mHandler.sendMessage(mHandler.obtainMessage(UNBIND, BINDH100TOEZ, -1, error.getMessage()));
                }
            }
        }).start();
    }


    private void ConfirmFail() {
        // Offers a re-login after the account check fails; Cancel just closes the dialog.
        DialogUtil.AlertDialog(mContext, 0, getString(R.string.account_confrim_fail), R.string.re_login, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reloginEZ();
                        dialog.dismiss();
                    }
                });
    }

    private void reloginEZ() {
        // Marks the user logged out in preferences, clears the SDK access token and sets
        // isIPCLogin before opening the login page. The global SDK first fetches its area list on
        // a worker thread, because that call can block, and uses the first area's id. The domestic
        // SDK opens its login page directly.
        JalvoraSharedPreference.setParam(mContext, "isEZLogin", false);
        if (HSApplication.isEZOpenSDKUseAbroad) {
            EZGlobalSDK.getInstance().setAccessToken("");
            HSApplication.isIPCLogin = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EZAreaInfo areaInfo = EZGlobalSDK.getInstance().getAreaList().get(0);
                        int id = areaInfo.getId();
                        EZGlobalSDK.getInstance().openLoginPage(id);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            EZOpenSDK.getInstance().setAccessToken("");
            HSApplication.isIPCLogin = true;
            EZOpenSDK.getInstance().openLoginPage();
        }
    }

    /**
     * 打开萤石云视频APP，未安装时提示下载
     */
    private void openEzvizApp() {
        // isOpenEzvizApp is cleared first. getPackageInfo throws NameNotFoundException when the
        // package chosen by isEZOpenSDKUseAbroad is missing, which selects the download dialog.
        // Otherwise a confirm dialog launches the app.
        HSApplication.isOpenEzvizApp = false;
        loadStart(getString(R.string.open_ezviz_app_tip));
        loadFinish();
        KLog.e("打开萤石APP");
        try {
            if (HSApplication.isEZOpenSDKUseAbroad) {
                mContext.getPackageManager().getPackageInfo("com.ezviz", 0);
            } else {
                mContext.getPackageManager().getPackageInfo("com.videogo", 0);
            }
            KLog.e("cym7", "安装了萤石云视频APP");
            DialogUtil.AlertDialog(mContext, 0, getString(R.string.confirm_to_open_ez_app), R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Any exception thrown while getting the launch intent or starting it
                        // falls back to opening the store page for the same region.
                        PackageManager packageManager = mContext.getPackageManager();
                        Intent intent = new Intent();
                        if (HSApplication.isEZOpenSDKUseAbroad) {
                            intent = packageManager.getLaunchIntentForPackage("com.ezviz");
                        } else {
                            intent = packageManager.getLaunchIntentForPackage("com.videogo");
                        }

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent();
                        if (HSApplication.isEZOpenSDKUseAbroad) {
                            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.ezviz"));
                        } else {
                            intent = new Intent("android.intent.action.VIEW", Uri.parse("http://app.qq.com/#id=detail&appid=1101161955"));
                        }
                        startActivity(intent);
                    }
                    dialog.dismiss();
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            KLog.e("cym7", "没有安装萤石云视频APP");
            DialogUtil.AlertDialog(mContext, 0, getString(R.string.no_ez_app_to_download), R.string.download_now, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // Opens the regional store page through an ACTION_VIEW intent.
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.ezviz"));
                    } else {
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("http://app.qq.com/#id=detail&appid=1101161955"));
                    }
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
    }

    private void showErrorDialog(final String error, final int function) {
        // Keeps a single dialog. While one exists, later calls reuse it with the message and retry
        // step from the first call. If a query error and then a bind error arrive before the user
        // taps a button, Retry still reruns the query. Either button nulls customDialog so the
        // next error builds a new dialog.
        if (customDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(error);
            builder.setPositiveButton(getString(R.string.retry), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (function == QUERYH100INEZ) {
                                queryH100inEZ();
                            } else if (function == BINDH100TOEZ) {
                                bindH100toEZ();
                            }
                            dialog.dismiss();
                            customDialog = null;
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel also clears isOpenEzvizApp.
                    HSApplication.isOpenEzvizApp = false;
                    dialog.dismiss();
                    customDialog = null;
                }
            });
            customDialog = builder.create();
        }
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    @Override
    public void onResume() {
        // Reloads the device parameters, then starts polling only if the page is the one visible
        // to the user.
        super.onResume();
        KLog.i("zyqfra", this);
        initData();
        if (getUserVisibleHint()) {
            TimeTask();
        }
    }

    @Override
    public void onPause() {
        // Stops polling whenever the fragment pauses or setUserVisibleHint reports it hidden.
        super.onPause();
        stopTimeTask();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else if (!isVisibleToUser) { // 相当于Fragment的onPause
            onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        stopTimeTask();
        KLog.e("zyqipc", this + " onDestroy");
        KLog.i("zyqfra", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.i("zyqfra", this);
    }
}
