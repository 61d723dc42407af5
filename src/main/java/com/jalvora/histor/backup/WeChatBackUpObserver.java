/*
 * Watches one directory, and every subdirectory that exists when the observer is built, by giving
 * each subdirectory a child observer of the same class. The constructor recurses, so the tree is
 * scanned once at construction, and startWatching and stopWatching walk the same tree. Most events
 * are only logged. On CLOSE_WRITE, the finished file, or every backup-eligible file under a
 * finished directory, is described as HSFileItem values and handed to WechatBackupDataManager.
 */
package com.jalvora.histor.backup;

import android.os.FileObserver;

import androidx.annotation.Nullable;

import com.jalvora.histor.bean.HSFileItem;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class WeChatBackUpObserver extends BaseObserver {
    private String directoryPath;
    /**
     * Child observers keyed by the absolute path of the subdirectory each one watches.
     */
    private HashMap<String,WeChatBackUpObserver> subObservers;
    private String TAG="backup_task_wechat";
    /**
     * Passed unchanged to every child observer.
     */
    private String rootPath;
    public WeChatBackUpObserver(String rootPath,String directoryPath) {
        super(directoryPath);
        this.directoryPath=directoryPath;
        this.rootPath=rootPath;
        subObservers=new HashMap<>();
        // Children are built here, so constructing the top observer walks the whole existing tree
        // below directoryPath.
        getAllSubFilePath(rootPath,directoryPath);
    }

    private void getAllSubFilePath(String rootPath, String directoryPath) {
        File file=new File(directoryPath);
        // listFiles returns null when the path is not a readable directory, so a plain file or a
        // missing path gets no children.
        if (file.listFiles()!=null){
                for (File sub:file.listFiles()){
                    if (sub.isDirectory()){
                        // Each child constructor repeats this scan, so root/a/b gives a chain of
                        // observers for root, then a, then b.
                        subObservers.put(sub.getAbsolutePath(),new WeChatBackUpObserver(rootPath,sub.getAbsolutePath()));
                    }

                }

        }

    }

    @Override
   public  void startWatching(){
        // This directory starts first, then each child, which in turn starts its own children.
        super.startWatching();
        for (Map.Entry<String,WeChatBackUpObserver> entry:subObservers.entrySet()){
            entry.getValue().startWatching();
        }
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
        for (Map.Entry<String,WeChatBackUpObserver> entry:subObservers.entrySet()){
            entry.getValue().stopWatching();
        }
    }

    @Override
    public void onEvent(int event, @Nullable String path) {
        switch (event) {
            case FileObserver.ACCESS:
                break;
            case FileObserver.MODIFY:
                KLog.e(TAG,"MODIFY : "+path);

                break;
            case FileObserver.ATTRIB:
                KLog.e(TAG,"ATTRIB : "+path);

                break;
            case FileObserver.CLOSE_WRITE:
                KLog.e(TAG,"CLOSE_WRITE : "+path);
                if (path==null){
                    return;
                }
                // Rebuilds the full path from this observer's directory plus the relative name
                // from the event.
                File file=new File(directoryPath+"/"+path);
                if (!file.isDirectory()){
                    HSFileItem item=new HSFileItem();
                    item.setFileSize(file.length());
                    item.setFileName(file.getName());
                    // The extension is the text after the last dot; with no dot, lastIndexOf gives
                    // -1, so "photo.jpg" yields "jpg" and "README" yields "README".
                    item.setExtraName(file.getName().substring(file.getName().lastIndexOf(".") + 1));
                    item.setFilePath(file.getAbsolutePath());
                    item.setModifyDate(file.lastModified());
                    // The folder fields describe this observer's directory, the file's direct
                    // parent.
                    item.setFolderName(new File(directoryPath).getName());
                    item.setFolderPath(directoryPath);
                    WechatBackupDataManager.getInstance().manangerElementChange(item);
                }else {
                    // For a directory, the list of eligible files found anywhere beneath it is
                    // passed instead of a single item.
                    WechatBackupDataManager.getInstance().manangerElementChange(getFileInPath(directoryPath+"/"+path));
                }
                break;

            case FileObserver.CLOSE_NOWRITE:
                KLog.e(TAG,"CLOSE_NOWRITE : "+path);
                break;
            case FileObserver.OPEN:
                KLog.e(TAG,"OPEN : "+path);
                break;
            case FileObserver.MOVED_FROM:
                KLog.e(TAG,"MOVED_FROM : "+path);
                break;
            case FileObserver.MOVED_TO:
                KLog.e(TAG,"MOVED_TO : "+path);
                break;
            case FileObserver.CREATE:
                KLog.e(TAG,"CREATE : "+path);
                break;
            case FileObserver.DELETE:
                KLog.e(TAG,"DELETE : "+path);
                break;
            case FileObserver.DELETE_SELF:
                KLog.e(TAG,"DELETE_SELF : "+path);
                break;
            case FileObserver.MOVE_SELF:
                KLog.e(TAG,"MOVE_SELF : "+path);
                break;
        }
    }
    /**
     * Walks the tree iteratively with a stack instead of recursion. Every file gets the folder
     * name and path of the starting directory, even when it sits several levels deeper.
     */
    private List<HSFileItem> getFileInPath(String path){
        File picDir = new File(path);
        List<HSFileItem> list=new ArrayList<>();
        Stack<String> dirs = new Stack<>();
        dirs.push(path);
        while (!dirs.empty()) {

            File[] files = new File(dirs.pop()).listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    dirs.push(file.getAbsolutePath());
                } else {
                    // Unlike the single-file branch of onEvent, this walk skips names rejected by
                    // needBackUp.
                    if (!needBackUp(file.getName())){
                        continue;
                    }
                    HSFileItem fileItem=new HSFileItem();
                    fileItem.setFileSize(file.length());
                    fileItem.setFileName(file.getName());
                    fileItem.setExtraName(file.getName().substring(file.getName().lastIndexOf(".") + 1));
                    fileItem.setFilePath(file.getAbsolutePath());
                    fileItem.setModifyDate(file.lastModified());
                    fileItem.setFolderName(picDir.getName());
                    fileItem.setFolderPath(picDir.getPath());
                    list.add(fileItem);
                }
            }
        }
        return list;
    }
    /**
     * A name qualifies when it contains a dot and does not end in "log": "img.jpg" and
     * "backlog.txt" pass, while "run.log", "x.blog" and "notes" do not.
     */
    private boolean needBackUp(String s) {
        return !s.endsWith("log")&&s.contains(".");
    }
}
