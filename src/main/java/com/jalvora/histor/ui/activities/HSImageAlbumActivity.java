/*
 * Shows the images of one album by hosting an ImageCategoryFragment and managing the header and
 * menus around it. The album id, album name and custom-album flag come from the launching intent
 * and are handed to the fragment when it is created. The activity switches between a title header
 * and an edit header, with isEdit recording which one is active. The fragment reports selection
 * counts through the IViewChange callbacks, and EventBus events supply the total image count and
 * the delete or refresh notices. The EventBus registration made in onCreate is released in
 * onDestroy.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.ui.fragments.album.ImageCategoryFragment;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSImageAlbumActivity extends Activity implements IViewChange ,View.OnClickListener{

    private TextView back;
    private TextView title;
    private RelativeLayout rlEditHeader, rlTitleHeader;
    private TextView tvTitle; // 当前图集名称
    private TextView selectAll;
    /**
     * Stays 0 until a totalCount event arrives, and SendMessageSelectCount compares each selection
     * count against it.
     */
    private int totalCount;

    private ImageView music, search, more;
    private TextView cancel;
    /**
     * Becomes true only when the fragment reports a selection count, and cancel or a REFRESH event
     * sets it back to false.
     */
    private boolean isEdit = false;
    private ImageCategoryFragment imageCategoryFragment;

    private String albumId;
    private String albumName;
    private boolean isCustomAlbum;

    private PopMenu mPopMenu;

    private PopupWindow moreOperatePop;
    private LinearLayout llAddPicture;
    private ImageView edit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws; content
        // transitions are what make onActivityReenter fire on return from a shared-element screen.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_image_album);
        // Registering before the fragment is built means an early totalCount or message event is
        // not missed.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        albumId = intent.getStringExtra("album_id");
        albumName = intent.getStringExtra("album_name");
        // When the extra is absent this defaults to false, which hides the add-image row in the
        // more menu.
        isCustomAlbum = intent.getBooleanExtra("isCustomAlbum", false);
        initView();
    }

    private void initView() {
        rlEditHeader = findViewById(R.id.edit_header);
        rlTitleHeader = findViewById(R.id.mTopBar);
        back = findViewById(R.id.back);
        music = findViewById(R.id.music);
        search = findViewById(R.id.search);
        more = findViewById(R.id.more);
        edit = findViewById(R.id.edit);
        // Search is hidden, and its branch in the click switch does nothing.
        search.setVisibility(View.GONE);
        cancel = findViewById(R.id.tv_cancel);
        title = findViewById(R.id.title);
        tvTitle = findViewById(R.id.tv_title);
        selectAll = findViewById(R.id.select_all);
        tvTitle.setText(albumName);
        back.setOnClickListener(onClickListener);
        music.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        more.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);
        // Must run after onCreate has read the intent extras, because the fragment is given
        // albumId and isCustomAlbum here.
        setDeafultFragment();
    }

    /**
     * Dispatches on view id for the header buttons registered in initView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.music:
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSImageAlbumActivity.this);

                    break;
                case R.id.search:
                    break;
                case R.id.more:
                    // A new popup and content view are inflated on every tap of the more icon, and
                    // moreOperatePop is replaced so the row handlers below dismiss the current
                    // popup.
                    View contentView = getLayoutInflater().inflate(R.layout.pupuwindow_more_operate, null);
                    moreOperatePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvMultipleChoice = contentView.findViewById(R.id.tvMultiple_choice);
                    View line = contentView.findViewById(R.id.ll_line);
                    ImageView addIcon = contentView.findViewById(R.id.add_icon);
                    TextView tvAddImage = contentView.findViewById(R.id.tv_add_image);
                    llAddPicture = contentView.findViewById(R.id.ll_add_picture);
                    addIcon.setImageResource(R.mipmap.alb_add);
                    tvAddImage.setText(getString(R.string.add_image));
                    tvMultipleChoice.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    // Images can only be added to custom albums, so the add row is hidden for
                    // every other album.
                    if (isCustomAlbum) {
                        llAddPicture.setVisibility(View.VISIBLE);
                    } else {
                        llAddPicture.setVisibility(View.GONE);
                    }
                    // The shared popup layout also holds auto-upload and folder rows, which this
                    // screen hides.
                    contentView.findViewById(R.id.auto_upload).setVisibility(View.GONE);
                    contentView.findViewById(R.id.folderLine).setVisibility(View.GONE);
                    contentView.findViewById(R.id.ll_show_task).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(HSImageAlbumActivity.this, HSTaskManagerActivity.class);
                            // Tells the task manager which tab to open, using the value currently
                            // held in HSApplication.CURRENT_TASK_FRAGMENT.
                            intent.putExtra("show_task_fragent", HSApplication.CURRENT_TASK_FRAGMENT);
                            startActivity(intent);
                            moreOperatePop.dismiss();
                        }
                    });

                    tvMultipleChoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (moreOperatePop != null) {
                                moreOperatePop.dismiss();
                            }
                            editAlbum();
                        }
                    });
                    tvAddImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (moreOperatePop != null) {
                                moreOperatePop.dismiss();
                            }
                            Intent intent = new Intent(HSImageAlbumActivity.this, HSAddImageActivity.class);
                            intent.putExtra("album_id", albumId);
                            intent.putExtra("album_name", albumName);
                            // onActivityResult refreshes the fragment based on the result code 1,
                            // not on this request code.
                            startActivityForResult(intent, 1);
                        }
                    });
                    // Making the popup outside-touchable and focusable, with a non-null
                    // background, lets a touch outside it or the back key dismiss it.
                    moreOperatePop.setOutsideTouchable(true);
                    moreOperatePop.setFocusable(true);
                    moreOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (moreOperatePop.isShowing()) {
                        moreOperatePop.dismiss();
                    } else {
                        moreOperatePop.showAsDropDown(more);
                    }
                    break;
                case R.id.tv_cancel:

                    cancel();
                    break;
                case R.id.edit:
                    editAlbum();
                    break;
                case R.id.select_all:
                    selectAll();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        // Leaving edit mode whenever the screen returns to the foreground keeps both headers and
        // the fragment in the normal browsing state.
        if (isEdit) {
            cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Passes the return-transition data to the fragment, which already exists because it is
        // created in onCreate.
        imageCategoryFragment.onReenter(data);
    }

    /**
     * 设置默认页
     */
    private void setDeafultFragment() {

        // The fragment is configured before the transaction commits, but commit runs
        // asynchronously, so the fragment's views do not exist yet when setDeviceList is called.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        imageCategoryFragment = new ImageCategoryFragment();
        imageCategoryFragment.setAlbumId(albumId);
        imageCategoryFragment.setIsCustomAlbum(isCustomAlbum);
        imageCategoryFragment.setFileTypeFilter(HSFileManager.FileTypeFilter.H_ALBUM);
        transaction.replace(R.id.fl_content, imageCategoryFragment);
        transaction.commit();
        // The device list is read from a static field of HSImageCategoryActivity rather than from
        // this activity's intent.
        imageCategoryFragment.setDeviceList(HSImageCategoryActivity.mDeiviceList);
    }


    @Override
    public void sendFilePath(HSFileItem item) {

    }

    @Override
    public void sendCloudPath(long cloudPath) {

    }


    @Override
    public void shouldHideView(boolean toHide) {

    }


    @Override
    public void onClick(View v) {
        // Opens the add-image screen with the same extras and request code as the add row in the
        // more menu.
        Intent intent = new Intent(this, HSAddImageActivity.class);
        intent.putExtra("album_id", albumId);
        intent.putExtra("album_name", albumName);
        startActivityForResult(intent, 1);
    }

    /**
     * 用于控制编辑按钮
     */

    private void editAlbum() {
        // isEdit is not set here; it becomes true when the fragment calls SendMessageSelectCount.
        UmAppUtil.onAlbunmClick("edit");
        rlEditHeader.setVisibility(View.VISIBLE);
        rlTitleHeader.setVisibility(View.GONE);
        imageCategoryFragment.setEdit();
    }


    @Override
    public void setTitle(String title) {
    }

    /**
     * Shows the selection count in the edit header and keeps the select-all label in step with the
     * fragment's isSelectAll flag. With totalCount 10, a count of 3 shows "select all" and sets
     * the flag false, while a count of 10 shows "clear all" and sets it true. While totalCount is
     * still 0, any count takes the "clear all" branch.
     */
    @Override
    public void SendMessageSelectCount(int selectcounts) {
        isEdit = true;
        rlTitleHeader.setVisibility(View.GONE);
        rlEditHeader.setVisibility(View.VISIBLE);
        imageCategoryFragment.SendMessageSelectCount(selectcounts);
        title.setText(getString(R.string.selected) + "(" + selectcounts + ")");
        if (selectcounts < totalCount) {
            selectAll.setText(getString(R.string.select_all));
            imageCategoryFragment.isSelectAll = false;
        } else {
            selectAll.setText(getString(R.string.clear_all));
            imageCategoryFragment.isSelectAll = true;
        }
    }

    @Override
    public void editDisable(boolean editable) {

    }

    @Override
    public void quitEdit() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open pop menu swallows the key press, and the key is only used to hide the menu.
        if (mPopMenu != null && mPopMenu.isShowing()) {
            mPopMenu.hide();
            return false;
        }
        // For back, super is not called, so the platform's default back handling does not run from
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the fragment's image browser is in edit mode, back only leaves edit mode;
            // otherwise it also finishes the screen and deletes the fragment's download directory.
            if (imageCategoryFragment.mH100IImageBrowser.getEdit()) {
                cancel();
            } else {
                cancel();
                doFinish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * This is the single way back to browsing mode, shared by the cancel button, onResume, the
     * back key and the DELETE_SUCCESS event.
     */
    public void cancel() {
        isEdit = false;
        imageCategoryFragment.cancel();
        rlTitleHeader.setVisibility(View.VISIBLE);
        rlEditHeader.setVisibility(View.GONE);
    }

    /**
     * The label is chosen from the flag as it is before selecAll runs. When isSelectAll is false,
     * the label becomes "clear all" and the fragment then selects every image.
     */
    private void selectAll() {
        if (!imageCategoryFragment.isSelectAll) {
            selectAll.setText(getString(R.string.clear_all));
        } else {
            selectAll.setText(getString(R.string.select_all));
        }
        imageCategoryFragment.selecAll();
    }

    /**
     * Because of erasure, EventBus matches any posted Map here; a map without the "totalCount" key
     * returns null, and unboxing that null into the int field throws NullPointerException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTotalCount(Map<String, Integer> TotalCount) {
        totalCount = TotalCount.get("totalCount");
    }

    /**
     * Receives every String posted on EventBus, and only DELETE_SUCCESS and REFRESH act. REFRESH
     * resets the headers and the flag without calling the fragment's cancel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quitCancel(String message) {
        if ("DELETE_SUCCESS".equals(message)) {
            cancel();
        } else if ("REFRESH".equals(message)) {
            isEdit = false;
            rlTitleHeader.setVisibility(View.VISIBLE);
            rlEditHeader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("albumActivity", "收到resultCode");
        // Only result code 1 from the add-image screen triggers a reload of the album contents.
        if (resultCode == 1) {
            imageCategoryFragment.refreshFrame();
        }
    }

    private void doFinish() {
        // finish only schedules the teardown, so the directory deletion below still runs,
        // synchronously, on the main thread.
        finish();
        FileUtil.deleteDirectory(imageCategoryFragment.downloadDir);
    }

    @Override
    public void setFileCount(int fileCount) {

    }

    @Override
    public void sendAllDataIsReceive(boolean isSuccess) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so that EventBus stops delivering to, and
        // referencing, a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
