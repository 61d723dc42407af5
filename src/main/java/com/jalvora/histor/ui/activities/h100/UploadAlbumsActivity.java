/*
 * Lists the device's photo albums so the user can pick one, then hands the picked album on to the
 * next screen. onCreate runs init, which reads the launch flags and wires the click handler, and
 * then loadData, which asks UploadPAVHelper for buckets and reorders them in its callback before
 * showing them. A click either opens HSImageSelectActivity to choose an album icon, or fills the
 * shared HSApplication.mData with the album's files and opens HSLocalFileActivity. The results
 * from those screens decide whether this one closes, and onDestroy empties the shared file list
 * again.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.bean.PhotoUpImageItem;
import com.jalvora.histor.backup.common.AlbumsComparator;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.feedback.FeedbackPictureManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.transferlist.UploadPAVHelper;
import com.jalvora.histor.ui.activities.HSLocalFileActivity;
import com.jalvora.histor.ui.activities.h100.babyalbum.HSImageSelectActivity;
import com.jalvora.histor.ui.adapters.h100.UploadAlbumsAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadAlbumsActivity extends BaseActivity implements FeedbackPictureManager.ActivityInfoInf{

    private String           TAG                    = getClass().getSimpleName();
    /**
     * Buckets in display order, set by the album-list callback. Item clicks index into it by
     * adapter position, so it must be the same list the adapter holds. It stays null until the
     * callback runs.
     */
    private List<PhotoUpImageBucket> list;
    /**
     * Set from the "fromBabyPhotos" extra. It chooses the helper mode in loadData and is passed on
     * to HSLocalFileActivity.
     */
    private boolean          formBaby               = false;
    private RecyclerView recyclerView;
    private UploadAlbumsAdapter adapter;
    /**
     * When true, a click picks an album icon instead of files to upload. It takes precedence over
     * isFromScreen.
     */
    private boolean isSelectAlbumIcon = false;
    /**
     * Read from the boolean "ScreenShotPath" extra and also reported through getActivityInfo_2.
     */
    private boolean isFromScreen = false;
    /**
     * Request code for HSImageSelectActivity, matched in onActivityResult.
     */
    private int REQUEST_SELECT_ALBUM_ICON = 4004;
    private int albumId;
    private UploadPAVHelper photoUpAlbumHelper;

    /**
     * Integer list read from shared preferences under "deviceList" and forwarded unchanged to
     * HSLocalFileActivity.
     */
    private ArrayList<Integer> mDeiviceList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_backup_album);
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

    private void init(){
        // Each visit starts with an empty shared file set, so files from an earlier selection do
        // not carry over into this one.
        HSApplication.mData = new HSFileItemSet();
        initBaseActivity();
        setLeftBtn(0, R.string.cancel);
        setCenterTitle(R.string.choose_upload_ablum);
        // Absent extras default to false, which gives the plain upload flow.
        formBaby = getIntent().getBooleanExtra("fromBabyPhotos",false);
        isSelectAlbumIcon = getIntent().getBooleanExtra("isSelectAlbumIcon",false);
        isFromScreen = getIntent().getBooleanExtra("ScreenShotPath",false);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UploadAlbumsAdapter(this);
        recyclerView.setAdapter(adapter);
        mDeiviceList = SharedPreferencesUtil.getDeviceList(this, "deviceList");
        adapter.setOnItemClickListener(new UploadAlbumsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,int position) {
                // Branch order matters: icon selection wins over screenshot mode, which wins over
                // the default upload flow.
                if(isSelectAlbumIcon){
                    Intent intent = new Intent(UploadAlbumsActivity.this, HSImageSelectActivity.class);
                    intent.putExtra("bucketId", list.get(position).getBucketId());
                    intent.putExtra("from", 1);
                    startActivityForResult(intent, REQUEST_SELECT_ALBUM_ICON);
                }else  if (isFromScreen){
                    Intent intent = new Intent(UploadAlbumsActivity.this, HSLocalFileActivity.class);
                    intent.putExtra("currentItem", R.string.local);
                    intent.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                    intent.putExtra("ScreenShotPath", true);
                    intent.putExtra("index", 1);
                    Bundle bundle = new Bundle();
                    // Must run before startActivityForResult so the shared file set holds this
                    // album's files when the next screen opens.
                    converPhotoToHSFileItem(list.get(position));
                    intent.putExtras(bundle);
                    // Launched with request code 34. Closing this screen depends on the child's
                    // result code, handled in onActivityResult.
                    startActivityForResult(intent,34);
                }else{
                    Intent intent = new Intent(UploadAlbumsActivity.this, HSLocalFileActivity.class);
                    intent.putExtra("currentItem", R.string.local);
                    intent.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                    intent.putExtra("fromBabyPhotos", formBaby);
                    intent.putExtra("index", 1);
                    Bundle bundle = new Bundle();
                    converPhotoToHSFileItem(list.get(position));
                    intent.putExtras(bundle);
                    startActivityForResult(intent,34);
                }
            }
        });

    }

    private void loadData(){
        photoUpAlbumHelper = UploadPAVHelper.getHelper();
        // The mode number passed to init is 3 for baby photos and 1 otherwise. The bucket list
        // starts empty and the helper fills it.
        if(formBaby){
            photoUpAlbumHelper.init(UploadAlbumsActivity.this,new ArrayList<PhotoUpImageBucket>(), 3);
        }else{
            photoUpAlbumHelper.init(UploadAlbumsActivity.this,new ArrayList<PhotoUpImageBucket>(), 1);
        }
        // Reorders the helper's buckets: the DCIM camera bucket first, then the remaining camera
        // buckets sorted by AlbumsComparator, then screenshots, then all others in their original
        // order. For example, Downloads, Screenshots and a Camera bucket under DCIM come out as
        // Camera, Screenshots, Downloads.
        photoUpAlbumHelper.setGetAlbumList(new UploadPAVHelper.GetAlbumList() {
            @Override
            public void getAlbumList(List<PhotoUpImageBucket> imagelist) {
                List<PhotoUpImageBucket> other = new ArrayList<>();
                List<PhotoUpImageBucket> callList = new ArrayList<>();
                List<PhotoUpImageBucket> sceenList = new ArrayList<>();
                // A null result leaves both the adapter and list untouched.
                if(imagelist == null){
                    return;
                }
                for(int i=0 ; i<imagelist.size() ; i++){
                    PhotoUpImageBucket item = imagelist.get(i);
                    String name = item.getBucketName();
                    // Names are matched case-insensitively. Buckets with a null name are left out
                    // of the display.
                    if(name != null){
                        if(name.toLowerCase().equals("camera")){
                            callList.add(item);
                        }else if(name.toLowerCase().equals("screenshots")){
                            sceenList.add(item);
                        }
                        else{
                            other.add(item);
                        }
                    }
                }
                // The same list object is cleared and refilled, so the adapter and the list field
                // end up sharing it.
                imagelist.clear();
                PhotoUpImageBucket cameraFile = null;
                for(int i=0 ; i<callList.size() ; i++){
                    PhotoUpImageBucket imageBucket = callList.get(i);
                    // Only the first image of each camera bucket is checked. If its path lies
                    // under the external storage DCIM folder, that bucket becomes cameraFile and
                    // is taken out of callList.
                    PhotoUpImageItem photoUpImageItem = imageBucket.getImageList().get(0);
                    String tmpPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
                    if(photoUpImageItem.getImagePath().startsWith(tmpPath)){
                        callList.remove(i);
                        cameraFile = imageBucket;
                    }
                }
                // Sorting happens after the DCIM bucket is removed, so the comparator orders only
                // the remaining camera buckets.
                Collections.sort(callList,new AlbumsComparator());
                if(cameraFile != null){
                    imagelist.add(0,cameraFile);
                }
                imagelist.addAll(callList);
                imagelist.addAll(sceenList);
                imagelist.addAll(other);
                adapter.setArrayList(imagelist);
                adapter.notifyDataSetChanged();
                list = imagelist;

            }
        });
        // Starts the helper; its results arrive through the callback set above.
        photoUpAlbumHelper.execute(false);
    }

    /**
     * Replaces the shared file set's items with one HSFileItemForOperation per image path that is
     * an existing regular file. Missing or non-file paths are skipped silently, so the count can
     * be smaller than the album's.
     */
    private void converPhotoToHSFileItem(PhotoUpImageBucket imageBucket){
        if(HSApplication.mData != null && HSApplication.mData.fileItems != null &&
                HSApplication.mData.getFileItems().size() >0 ){
            HSApplication.mData.getFileItems().clear();
        }
        List<PhotoUpImageItem> photoUpImageItems = imageBucket.getImageList();
        for(int i=0 ; i<photoUpImageItems.size() ; i++){
            PhotoUpImageItem photoUpImageItem  = photoUpImageItems.get(i);
            File file = new File(photoUpImageItems.get(i).getImagePath());
            if (file.isFile() == false) {
                continue;
            }
            HSFileItem fileItem = new HSFileItem();
            fileItem.setFilePath(file.getPath());
            String tmpName = file.getName();
            // The extension is the text after the last dot, lower-cased: IMG_01.JPG gives jpg.
            // With no dot, lastIndexOf returns -1, so the whole name is used and README gives
            // readme.
            String extraName = tmpName.substring(tmpName.lastIndexOf(".") + 1).toLowerCase();
            fileItem.setFileName(tmpName);
            fileItem.setExtraName(extraName);
            // Always false here, because non-files were skipped above.
            fileItem.setDirectory(file.isDirectory());
            fileItem.setFileSize(file.length());
            fileItem.setCanRead(file.canRead());
            fileItem.setCanWrite(file.canWrite());
            fileItem.setHide(file.isHidden());
            fileItem.setSelected(false);
            // Duration and date come from the bucket's image item, not from the file on disk.
            fileItem.setVideoDuration(photoUpImageItem.getVideoDuration());
            fileItem.setModifyDate(photoUpImageItem.getModifyDate());

            HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
            fileItemForOperation.setFileItem(fileItem);
            HSApplication.mData.addFile(fileItemForOperation);
        }
    }
    @Override
    protected void onDestroy() {
        // Empties the shared file set so the selection does not outlive this screen.
        if(HSApplication.mData != null && HSApplication.mData.fileItems != null &&
                HSApplication.mData.getFileItems().size() >0 ){
            HSApplication.mData.getFileItems().clear();
        }
        super.onDestroy();
    }
    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public void onTopBarClickRight() {
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SELECT_ALBUM_ICON && resultCode == RESULT_OK){
            Intent intent = new Intent();
            intent.putExtra("data",FileConstants.tempPath);
            setResult(RESULT_OK,intent);
            finish();
        }
        if(resultCode == 34){
            finish();
        }
    }

    @Override
    public boolean getActivityInfo_2() {
        return isFromScreen;
    }
}
