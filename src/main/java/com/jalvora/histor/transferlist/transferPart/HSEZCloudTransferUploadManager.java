/*
 * Single shared instance that turns each chosen local file into a TransferInfo record for an
 * upload from the local device to the ezcloud target.
 */
package com.jalvora.histor.transferlist.transferPart;

import android.content.Context;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.transferlist.transfer.TransferInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSEZCloudTransferUploadManager {
    private List<Map<String, String>> paramMap = new ArrayList<>();
    private static HSEZCloudTransferUploadManager mInstance;

    /**
     * Created lazily with a check, a class lock and a second check, so concurrent first calls
     * build one instance.
     */
    public static HSEZCloudTransferUploadManager getInstance(){
        if(mInstance==null){
            synchronized (HSEZCloudTransferUploadManager.class){
                if(mInstance==null){
                    mInstance=new HSEZCloudTransferUploadManager();
                }
            }
        }
        return mInstance;
    }

    private Context mContext;


    /**
     * Each record gets state 3, item type 0, the file's name, extension, size and path, the two
     * device labels from string resources, and no target path.
     */
    public void saveDataAndUpload(Context context, String AccessToken,List<Map<String, String>> paramMap, List<HSFileItemForOperation> fileItems){
        mContext = context;
        for (int i = 0; i < fileItems.size(); i++) {

            HSFileItem item = fileItems.get(i).getFileItem();

            TransferInfo transferInfo = new TransferInfo();
            // The id is System.nanoTime in units of 100 microseconds, e.g. 1234567890000 ns gives
            // "12345678"; items built within the same 100 microseconds share an id.
            transferInfo.setTaskUniqueId(System.nanoTime() / 100000 + "");
            transferInfo.setState(3);
            transferInfo.setItemType(0);
            transferInfo.setFileName(item.getFileName());
            transferInfo.setFileExtraName(item.getExtraName());
            transferInfo.setTotalLength(item.getFileSize());
            transferInfo.setFileSource(item.getFilePath());
            transferInfo.setFromDev(context.getString(R.string.local));
            // Milliseconds become whole seconds, e.g. 1500 gives "1".
            transferInfo.setModifyDate(item.getModifyDate() / 1000 + "");
            transferInfo.setToDev(context.getString(R.string.ezcloud));
            transferInfo.setTargetPath(null);

        }

    }

    private void doUpload() {
    }

}
