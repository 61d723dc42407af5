/*
 * Lists the phone's photo albums so the user can choose which ones to back up. loadData reads the
 * saved selection, runs PhotoUpAlbumHelper and, in its callback, orders the buckets: the DCIM
 * camera bucket first, then other camera-named buckets, screenshots, then the rest. The callback
 * marks buckets whose id is in the saved selection and hands the list to AlbumsAdapter. Checkbox
 * changes write into those same bucket objects. The right top-bar button saves the selected albums
 * and may start the backup service.
 */
package com.jalvora.histor.ui.activities.h100;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.backup.bean.AlbumInfo;
import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.bean.PhotoUpImageItem;
import com.jalvora.histor.backup.common.AlbumManager;
import com.jalvora.histor.backup.common.AlbumsComparator;
import com.jalvora.histor.backup.common.PhotoUpAlbumHelper;
import com.jalvora.histor.service.AlbumBackupIntentService;
import com.jalvora.histor.ui.adapters.h100.AlbumsAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 在备份的Setting页，选择相册的页面。
 */
public class AlbumsActivity extends BaseActivity {
    private static final String TAG = AlbumsActivity.class.getClass().getSimpleName();
    /**
     * Null until the helper callback delivers buckets. BackupAlbums returns early while it is null
     * or empty.
     */
    private List<PhotoUpImageBucket> list;
    private PhotoUpAlbumHelper photoUpAlbumHelper;
    private RecyclerView recyclerView;
    private AlbumsAdapter adapter;
    /**
     * Filled by BackupAlbums from the selected, non-empty buckets and then passed to AlbumManager
     * for saving.
     */
    private List<AlbumInfo> phoneAlbums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_backup_album);

        // init must run first because the load callback calls setArrayList on the adapter that
        // init creates.
        init();
        loadData();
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

    private void init() {
        super.initBaseActivity();
        setCenterTitle(getString(R.string.choose_upload_ablum));
        setLeftBtn(R.mipmap.back, 0);
        setRightBtn(0, R.string.w100_save_setting_wifi);
        recyclerView = findViewById(R.id.add_device_select_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new AlbumsAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setOnCheckedChangeListener(new AlbumsAdapter.OnItemClickListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {
                // Indexes list, which is the same List instance given to the adapter, so adapter
                // positions map straight to buckets.
                list.get(position).setSelected(isChecked);
            }
        });

    }

    private void loadData() {
        // Saved selection read once, before the load starts; the callback compares against this
        // snapshot.
        final ArrayList<AlbumInfo> selectAlbums = AlbumManager.getInstance().getSelectAlbums();//获取已配置的相册
        photoUpAlbumHelper = PhotoUpAlbumHelper.getHelper();
        photoUpAlbumHelper.init(this, new ArrayList<AlbumInfo>());
        photoUpAlbumHelper.setGetAlbumList(new PhotoUpAlbumHelper.GetAlbumList() {
            @Override
            public void getAlbumList(List<PhotoUpImageBucket> bucketList) {
                List<PhotoUpImageBucket> otherBuckets = new ArrayList<PhotoUpImageBucket>();
                List<PhotoUpImageBucket> cameraBuckets = new ArrayList<PhotoUpImageBucket>();
                List<PhotoUpImageBucket> screenshotsBuckets = new ArrayList<PhotoUpImageBucket>();
                // With a null result the adapter stays empty and list stays null.
                if (bucketList == null) {
                    return;
                }
                // 将bucketList分为3class
                // otherBuckets 其他相册，如微信，zaker这些
                // cameraBuckets Camera相册
                // screenshotsBuckets 截屏相册
                for (int i = 0; i < bucketList.size(); i++) {
                    PhotoUpImageBucket bucket = bucketList.get(i);

                    String bucketName = bucket.getBucketName();
                    if (bucketName != null) {
                        // The match ignores case by lowercasing, so "Camera" and "CAMERA" both
                        // land in cameraBuckets. Buckets with a null name are dropped from all
                        // three groups.
                        if (bucketName.toLowerCase().equals("camera")) {
                            cameraBuckets.add(bucket);
                        } else if (bucketName.toLowerCase().equals("screenshots")) {
                            screenshotsBuckets.add(bucket);
                        } else {
                            otherBuckets.add(bucket);
                        }
                    }
                }
                // bucketList is reused as the output list; it is emptied only after the groups
                // above hold their bucket references.
                bucketList.clear();//bucketList重新赋值，下面有add操作
                // 寻找cameraBuckets里 名为Camera的相册。
                // 这里这样搞的原因：Camera相册在Dcim内，所以才这么搞。
                PhotoUpImageBucket IPmeraBucket = null;
                // Looks for a camera bucket whose first image path begins with external storage
                // plus DCIM. For example, if external storage is /sdcard, the prefix is
                // /sdcard/DCIM. A match is taken out of cameraBuckets and later placed at index 0.
                for (int i = 0; i < cameraBuckets.size(); i++) {
                    PhotoUpImageBucket bucket = cameraBuckets.get(i);
                    PhotoUpImageItem photoUpImageItem = bucket.getImageList().get(0);
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
                    if (photoUpImageItem.getImagePath().startsWith(path)) {
                        cameraBuckets.remove(i);

                        IPmeraBucket = bucket;
                    }
                }
                // The remaining camera buckets are sorted with AlbumsComparator before being
                // appended after the DCIM bucket.
                Collections.sort(cameraBuckets, new AlbumsComparator());
                if (IPmeraBucket != null) {
                    bucketList.add(0, IPmeraBucket);
                }


                //把3个集合里的相册，都放入到bucketList中
                bucketList.addAll(cameraBuckets);
                bucketList.addAll(screenshotsBuckets);
                bucketList.addAll(otherBuckets);


                //更新Adapter中的选择状态
                for (int i = 0; i < bucketList.size(); i++) {
                    //判断当前遍历的bucket，是否在已选择的相册中。
                    String bucketId = bucketList.get(i).getBucketId();
                    // Buckets are matched to saved albums by bucket id, not by name. This loop
                    // only ever sets selected to true; no bucket is unselected here.
                    if (selectAlbums != null && selectAlbums.size() > 0){
                        for (int j = 0; j < selectAlbums.size(); j++) {
                            /**就是这一步，进行不同相册之间的区分*/
                            if (bucketId.equals(selectAlbums.get(j).getBucketId())) {
                                bucketList.get(i).setSelected(true);
                            }
                        }
                    }

                }


                // The adapter and the list field share this instance, which keeps the checkbox
                // listener's positions in step with the rows.
                adapter.setArrayList(bucketList);
                adapter.notifyDataSetChanged();

                list = bucketList;
            }
        });
        // Starts the load; all UI updates happen in the callback above.
        photoUpAlbumHelper.execute(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the helper with true when the activity is destroyed.
        if (photoUpAlbumHelper != null) {
            photoUpAlbumHelper.cancel(true);
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    /**
     * Converts each selected bucket that has at least one image into an AlbumInfo holding its id
     * and name. If none qualify, a toast appears and the screen stays open. Otherwise the
     * selection is saved, the backup service is started when the backup switch is on, and the
     * activity finishes.
     */
    private void BackupAlbums() {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            PhotoUpImageBucket bucket = list.get(i);
            if (bucket == null) {
                return;
            }
            boolean isSelected = bucket.isSelected();
            if (isSelected) {
                // A selected album with no images is skipped. Selecting only empty albums
                // therefore produces the at-least-one toast.
                if (bucket.getImageList().size() > 0) {
                    AlbumInfo album = new AlbumInfo();
                    album.setBucketId(bucket.getBucketId());
                    album.setBucketName(bucket.getBucketName());
                    phoneAlbums.add(album);
                }
            }
        }
        if (phoneAlbums.size() == 0) {
            ToastUtil.showShortToast(R.string.select_at_least_one);
            return;
        }
        AlbumManager.getInstance().savesSelectAlbums(phoneAlbums);
        boolean h100BackupSwitchStatus = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        // With the switch off, the new selection is saved but no backup service is started.
        if (h100BackupSwitchStatus){//如果执行改变前的状态是开启的，开启备份服务
            AlbumBackupIntentService.startService();
        }
        finish();
    }

    @Override
    public void onTopBarClickRight() {

        BackupAlbums();
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
