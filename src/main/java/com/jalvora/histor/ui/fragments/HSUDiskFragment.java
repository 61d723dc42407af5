/*
 * Shows the capacity of the storage path saved in shared preferences, plus a six-entry category
 * grid that opens the file browser activity for the tapped category. initData runs on every
 * onStart and onResume. It reads capacity with StatFs, turns it into a free-space percentage and
 * writes that into the progress bar, percentage text and capacity text bound in onViewCreated. On
 * API 23 and later a grid tap first needs the external storage write permission. If that
 * permission is missing, the tapped index is kept in the position field, and launchActivity runs
 * from onRequestPermissionsResult once every requested permission is granted.
 */
package com.jalvora.histor.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.adapters.HSGridViewAdapter;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * U盘
 */
public class HSUDiskFragment extends Fragment{
    private View view;
    private GridView mGridView;
    private View contentView;
    /**
     * Icons are matched to localIconName by index, so both arrays must keep the same order and
     * length; index 5 is the coming-soon entry that launchActivity ignores.
     */
    private int[] localIcon = {R.drawable.btn_all_seletor,R.drawable.btn_pic_seletor,R.drawable.btn_vid_seletor,
                               R.drawable.btn_mus_seletor,R.drawable.btn_doc_seletor,R.mipmap.exp_def};
    private String TAG = "HSUDiskFragment";
    private String[] localIconName;
    private String uDiskPath;
    /**
     * Free space as a whole percentage of total capacity, 0 to 100, set by initData and passed to
     * setBackground.
     */
    private int percent;
    private TextView tvNumber;
    private TextView tvCapacityInfo;
    private Context mContext;
    private ProgressBar pbPercent;
    private ImageView ivDevice;
    private HSGridViewAdapter mLocalOnlineGridViewAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labels need a Context, so they are built here rather than at field initialisation;
        // their order mirrors localIcon.
        mContext = getContext();
        localIconName = new String[] {mContext.getString(R.string.all), mContext.getString(R.string.img),
                mContext.getString(R.string.video), mContext.getString(R.string.music),
                mContext.getString(R.string.doc), mContext.getString(R.string.coming_soon)};
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations; if it is still attached to an
        // earlier container it is removed first, because a view can have only one parent and
        // adding it again would throw.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_phone, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.ll_fragment);
        tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        tvCapacityInfo = (TextView) view.findViewById(R.id.tvCapacityInfo);
        pbPercent = (ProgressBar) view.findViewById(R.id.pb_percent);
        ivDevice = (ImageView) view.findViewById(R.id.iv_device);
        ivDevice.setImageResource(R.mipmap.usb_and_online);

        mGridView = (GridView) view.findViewById(R.id.gv_content);
        mLocalOnlineGridViewAdapter = new HSGridViewAdapter(mContext, localIcon, localIconName);
        mGridView.setAdapter(mLocalOnlineGridViewAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runtime permissions exist only from API 23; below that the manifest grant is
                // enough, so the browser opens directly.
                if (Build.VERSION.SDK_INT >= 23){
                    if (PermissionUtil.hasPermission(HSUDiskFragment.this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        launchActivity(position);

                    }else {
                        // The tapped index is stored because the permission result arrives later
                        // in onRequestPermissionsResult, which has no other way to know the chosen
                        // category; request code 2 is matched there.
                        HSUDiskFragment.this.position = position;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);

                    }

                }else {

                    launchActivity(position);
                }

            }
        });
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drag events before the grid handles
                // them, so the grid does not scroll; down and up events fall through, so taps
                // still reach the item click listener.
                if(MotionEvent.ACTION_MOVE == event.getAction()) {
                    return true;
                }else{
                    return false;
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 2:
                // An empty result array, which Android delivers when the request is interrupted,
                // leaves without opening anything, and so does any single denial.
                if (grantResults.length > 0){
                    for (int i = 0; i < grantResults.length ; i++ ){
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            return;
                        }
                    }

                    // position stays -1 until a tap has been deferred, so a grant without a
                    // pending tap launches nothing.
                    if (position >= 0){
                        launchActivity(position);
                    }
                }
                break;
        }
    }

    /**
     * Index of the grid entry waiting on the permission request; -1 means none.
     */
    int position = -1;
    @Override
    public void onStart() {
        super.onStart();
        // Capacity is refreshed each time the fragment becomes visible; onResume repeats it, so a
        // start followed by a resume reads StatFs twice.
        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UDiskFragment"); //统计页面
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UDiskFragment"); //统计页面
    }

    public void initData() {
        uDiskPath = JalvoraSharedPreference.getInstance().getUpath();
        // With no saved path nothing is updated, and the views keep their previous text and
        // progress.
        if(!ToolUtils.isEmpty(uDiskPath)) {
            StatFs statFs = new StatFs(uDiskPath);
            long blockCount = statFs.getBlockCount();
            long availableCount = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            // Block count times block size gives bytes; long arithmetic keeps large volumes from
            // overflowing int.
            long totalUDisk = blockCount * blockSize;
            long availableUDisk = availableCount * blockSize;
            if(0 == availableUDisk || 0 == totalUDisk) {
                percent = 0;//小数转百分数
            }else {
                // The long division truncates before Math.round sees the value: 250 free blocks of
                // 1000 give 100*250/1000 = 25, and 999 free bytes of 1000 give 99, not 100.
                percent = Math.round(100L * availableUDisk / totalUDisk);//小数转百分数
            }
            // The bar shows used space, so the example's 25 percent free becomes progress 75.
            pbPercent.setProgress(100 - percent);
            tvNumber.setText(ToolUtils.turnPercent(percent), TextView.BufferType.NORMAL);
            tvCapacityInfo.setText(getString(R.string.available) + " "+ ToolUtils.formatSize(getActivity(), availableUDisk) +
                    " / "+ getString(R.string.total)+" "+
                    ToolUtils.formatSize(getActivity(), totalUDisk));

            setBackground(percent);
        }
    }

    private void launchActivity(int position) {
        // Index 5 is the coming-soon entry and opens nothing.
        if (position != 5){
            Intent intent = new Intent(getActivity(), HSFileActivity.class) .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("index", position);
            // currentItem carries the resource id R.string.udisk itself, not the string text.
            intent.putExtra("currentItem", R.string.udisk);
            intent.putIntegerArrayListExtra("mDeiviceList", MainActivity.mDeiviceList);
            startActivityForResult(intent,2);
        }
    }

    private void setBackground(int percent){
        // Only a free share above 20 percent changes the background; at 20 or below the current
        // background stays, and nothing here resets it later.
        if(percent>20){
            contentView.setBackgroundResource(R.drawable.background_color);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
