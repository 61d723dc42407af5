/*
 * Runs file operations for one screen and reports each step to that screen's Handler as a Message
 * whose what is one of the codes below. The constructors fill mItems with the items to act on.
 * delete and paste each walk that list on a new thread, recursing into folders, while rename and
 * CheckIsCover run on the calling thread. Cancelling uses the one static flag isClose, which every
 * constructor clears and which the loops check between items, between folder children and between
 * copy buffers. USB disk writes go through a DocumentFile of the granted tree when a plain File
 * call fails, or when isOtg or the otg argument asks for it.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.documentfile.provider.DocumentFile;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.utils.FileUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes, renames and copies files on the phone and on a USB disk (OTG, written through the
 * granted document tree), off the main thread, and reports to the screen's handler:
 * delete 40 progress (arg1 percent, arg2 done, obj total), 10 done, 20 failed, 50 path missing;
 * rename 100 done, 200 failed, 300 name taken; copy 15 name clash in the target, 16 no clash,
 * 44 progress (arg1 percent, arg2 files done), 6 not enough space, 55 (arg1 failed files so far).
 */
public class FileHelper {

    /**
     * How paste treats an item whose name already exists in the target folder. JUMP leaves the
     * existing one and counts the item as done. REPLACE deletes the existing one first. COPY
     * writes into it, overwriting files of the same name and merging folders.
     */
    public enum CopyOperation {
        COPY,
        JUMP,
        REPLACE
    }

    static final int DELETE_SUCCESS = 10;
    static final int DELETE_FAIL = 20;
    static final int DELETE_PROGRESS = 40;
    static final int DELETE_NO_PATH = 50;
    static final int RENAME_SUCCESS = 100;
    static final int RENAME_FAIL = 200;
    static final int RENAME_EXISTS = 300;
    static final int COPY_NO_SPACE = 6;
    static final int COPY_NAME_CLASH = 15;
    static final int COPY_START = 16;
    static final int COPY_PROGRESS = 44;
    static final int COPY_FAILED_FILES = 55;

    /** Set to stop the running delete or copy (the screen's cancel button). */
    public static volatile boolean isClose;

    private final Context mContext;
    private final Handler mHandler;
    /**
     * The items in the order given; delete and paste take them in this order, and rename uses only
     * the first.
     */
    private final List<HSFileItemForOperation> mItems = new ArrayList<>();
    /**
     * Set only by the six-argument constructor; when true, copy creates folders and output files
     * through the document tree instead of java.io.
     */
    private boolean isOtg;
    private String mDestPath;
    /**
     * Only CUT changes anything, making paste delete each source once its copy succeeded; the null
     * left by the shorter constructors behaves like a copy.
     */
    private HSFileManager.FileOperationType mOperationType;

    /**
     * Clearing the static isClose here also clears a cancel set on any other FileHelper that is
     * still running.
     */
    public FileHelper(Context context, HSFileItemForOperation item, Handler handler) {
        mContext = context;
        mHandler = handler;
        mItems.add(item);
        isClose = false;
    }

    public FileHelper(Context context, List<HSFileItemForOperation> items, Handler handler) {
        mContext = context;
        mHandler = handler;
        // addAll copies the element references, so later changes to the caller's list do not
        // change mItems.
        mItems.addAll(items);
        isClose = false;
    }

    /**
     * @param isOtg     the target folder is on the USB disk
     * @param destPath  the target folder
     * @param operation COPY, or CUT to remove the sources once copied
     */
    public FileHelper(Context context, boolean isOtg, List<HSFileItemForOperation> items, String destPath,
                      HSFileManager.FileOperationType operation, Handler handler) {
        this(context, items, handler);
        this.isOtg = isOtg;
        this.mDestPath = destPath;
        this.mOperationType = operation;
    }

    /**
     * This writes the static flag, so it stops whatever delete or paste any FileHelper is running;
     * the loops see it only at their next check, never in the middle of a buffer write.
     */
    public void setClose(boolean close) {
        isClose = close;
    }

    private void send(int what) {
        mHandler.sendEmptyMessage(what);
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        // obtainMessage takes a pooled Message bound to mHandler, so arg1, arg2 and obj reach
        // handleMessage as given.
        Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
        mHandler.sendMessage(msg);
    }

    private static File fileOf(HSFileItemForOperation item) {
        // Every operation starts from the item's local path; for the USB disk that path becomes a
        // DocumentFile only where java.io fails or OTG is requested.
        return new File(item.getFileItem().getFilePath());
    }

    // ---------------------------------------------------------------- delete

    public void beginDelete() {
        // Returns at once; all delete messages arrive later from the worker thread through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete();
            }
        }).start();
    }

    /**
     * Three items give progress 33, 66 and 100 percent, with arg2 1, 2, 3 and obj the boxed total
     * 3. A missing item ends the whole run with DELETE_NO_PATH: items before it are already
     * deleted and items after it are left alone. A cancel ends the run without any message. An
     * empty list sends DELETE_SUCCESS at once, so total is never zero in the division.
     */
    private void delete() {
        int total = mItems.size();
        int done = 0;
        boolean ok = true;
        for (HSFileItemForOperation item : mItems) {
            if (isClose) {
                return;
            }
            File file = fileOf(item);
            if (!file.exists()) {
                send(DELETE_NO_PATH);
                return;
            }
            // &= keeps the loop going after a failure, so later items are still tried, but the
            // final message remembers it.
            ok &= deleteFile(file);
            done++;
            send(DELETE_PROGRESS, done * 100 / total, done, total);
        }
        send(ok ? DELETE_SUCCESS : DELETE_FAIL);
    }

    /**
     * Deletes depth first, because a folder can only be removed once it is empty. The result is
     * that of the top file alone: a child that stays keeps its folder from being deleted, and that
     * folder then reports false. listFiles is null for a plain file or an unreadable folder, which
     * goes straight to the delete.
     */
    private boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (isClose) {
                    // On cancel this folder stays, but children already deleted are gone.
                    return false;
                }
                deleteFile(child);
            }
        }
        if (file.delete()) {
            return true;
        }
        // on the USB disk only the granted document tree may delete
        DocumentFile doc = FileUtil.getDocumentFileIfAllowedToWrite(file, mContext);
        // null means the file is outside any granted tree, which counts as a failure.
        return doc != null && doc.delete();
    }

    // ---------------------------------------------------------------- rename

    /**
     * Renames the (first) item; newName has no extension, a file keeps its own.
     */
    public void rename(String newName, boolean otg) {
        // Runs on the calling thread, unlike delete and paste, and always sends exactly one
        // message.
        File file = fileOf(mItems.get(0));
        String name = newName;
        // The old extension is kept. photo.jpg renamed to trip gives trip.jpg, and a.tar.gz gives
        // trip.gz. A folder, or a name whose only dot is its first character such as .nomedia,
        // takes newName as it is.
        if (!file.isDirectory() && file.getName().lastIndexOf('.') > 0) {
            name = newName + "." + file.getName().substring(file.getName().lastIndexOf('.') + 1);
        }
        File target = new File(file.getParentFile(), name);
        // The clash check uses java.io even for the USB disk and sends RENAME_EXISTS without
        // touching the file.
        if (target.exists()) {
            send(RENAME_EXISTS);
            return;
        }
        boolean ok;
        // The otg argument, not the isOtg field, picks the route. DocumentFile.renameTo takes only
        // the new display name, while File.renameTo takes the full target.
        if (otg) {
            DocumentFile doc = FileUtil.getDocumentFileIfAllowedToWrite(file, mContext);
            ok = doc != null && doc.renameTo(name);
        } else {
            ok = file.renameTo(target);
        }
        KLog.d("FileHelper", "rename " + file + " -> " + name + ": " + ok);
        // Only a renamed file, never a folder, is passed to FileUtil.updateGallery.
        if (ok && !target.isDirectory()) {
            FileUtil.updateGallery(target.getAbsolutePath());
        }
        send(ok ? RENAME_SUCCESS : RENAME_FAIL);
    }

    // ---------------------------------------------------------------- copy

    /** Tells the screen whether any item's name is already taken in the target folder. */
    public void CheckIsCover() {
        // Runs on the calling thread and sends one message: COPY_NAME_CLASH at the first item
        // whose name exists in mDestPath, else COPY_START. An item pasted into its own folder
        // clashes with itself here, although paste later leaves such an item alone.
        for (HSFileItemForOperation item : mItems) {
            if (new File(mDestPath, fileOf(item).getName()).exists()) {
                send(COPY_NAME_CLASH);
                return;
            }
        }
        send(COPY_START);
    }

    /** Copies the items into the target folder; a name clash is replaced or skipped. */
    public void beginPaste(final CopyOperation operation) {
        // Returns at once; the free-space check and all copy messages happen on the worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                paste(operation);
            }
        }).start();
    }

    /**
     * Byte totals for the percent; paste resets them before use, and only its worker thread writes
     * them.
     */
    private long totalBytes;
    private long copiedBytes;
    private int doneFiles;
    /**
     * The percent last sent, so byte progress goes out only when the whole percent changes.
     */
    private int lastPercent = -1;

    /**
     * First sums every item's size and stops with COPY_NO_SPACE before copying anything if that
     * sum exceeds the free space reported for mDestPath. Then each item is handled in order. A
     * success sends a forced progress message; a failure sends COPY_FAILED_FILES with the running
     * failure count and moves on to the next item. A cancel returns without a message, and no
     * separate message marks the end.
     */
    private void paste(CopyOperation operation) {
        totalBytes = 0;
        for (HSFileItemForOperation item : mItems) {
            totalBytes += FileUtil.getFolderSize(fileOf(item));
        }
        // Every byte counts, including items that JUMP will skip. For example, 5 GB of items
        // against 4 GB free fails even if most of them would be skipped.
        if (totalBytes > FileUtil.getSdAvailableSize(mDestPath)) {
            send(COPY_NO_SPACE);
            return;
        }
        copiedBytes = 0;
        doneFiles = 0;
        int failed = 0;
        for (HSFileItemForOperation item : mItems) {
            if (isClose) {
                return;
            }
            File source = fileOf(item);
            File target = new File(mDestPath, source.getName());
            boolean ok;
            // a clash that is skipped, or the item itself (same folder), is left as it is
            if (target.exists() && (operation == CopyOperation.JUMP
                    || target.getAbsolutePath().equals(source.getAbsolutePath()))) {
                // Skipped bytes still count toward copiedBytes, so the percent can still reach 100
                // by the last item.
                copiedBytes += FileUtil.getFolderSize(source);
                ok = true;
            } else {
                // REPLACE removes the old copy first, so a folder ends up with only the source's
                // contents rather than a merge.
                if (target.exists() && operation == CopyOperation.REPLACE) {
                    deleteFile(target);
                }
                // copy receives the parent folder and adds the source name itself, for files and
                // folders alike.
                ok = copy(source, new File(mDestPath));
                // A CUT removes the source only after its copy succeeded, so a failed or cancelled
                // copy keeps the original.
                if (ok && mOperationType == HSFileManager.FileOperationType.CUT) {
                    deleteFile(source);
                }
            }
            // A cancel during copy ends here without counting the item or sending a failure.
            if (isClose) {
                return;
            }
            if (ok) {
                doneFiles++;
                sendProgress(true);
            } else {
                failed++;
                send(COPY_FAILED_FILES, failed, 0, null);
            }
        }
    }

    private void sendProgress(boolean force) {
        // Percent of bytes written, capped at 100 should more bytes be copied than were counted,
        // and 100 for an empty total. For example, 3 MB of 8 MB gives 300 / 8 = 37. Without force,
        // a message goes out only when the percent changes, so a large file sends about a hundred
        // messages rather than one per 64 KB buffer.
        int percent = totalBytes == 0 ? 100 : (int) Math.min(100, copiedBytes * 100 / totalBytes);
        if (force || percent != lastPercent) {
            lastPercent = percent;
            send(COPY_PROGRESS, percent, doneFiles, null);
        }
    }

    /**
     * Copies source into destDir under the same name and returns true only when everything under
     * it was copied. For a folder it reuses or makes the matching folder, through the document
     * tree when isOtg is set. It then recurses into each child and stops at the first failure or
     * cancel; files already copied stay in place.
     */
    private boolean copy(File source, File destDir) {
        if (source.isDirectory()) {
            File dir = new File(destDir, source.getName());
            if (!dir.exists()) {
                // A null DocumentFile from createDocDirectory counts as not made.
                boolean made = isOtg ? FileUtil.createDocDirectory(destDir, source.getName()) != null : dir.mkdirs();
                if (!made) {
                    return false;
                }
            }
            // null from listFiles, for an unreadable folder, leaves an empty folder and still
            // counts as success.
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (isClose || !copy(child, dir)) {
                        return false;
                    }
                }
            }
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = openOutput(destDir, source.getName());
            if (out == null) {
                return false;
            }
            // Streams in 64 KB blocks, adding each block to copiedBytes so the percent moves
            // within a large file.
            byte[] buf = new byte[64 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                if (isClose) {
                    // Cancelling mid-file leaves a partial target and returns false; the finally
                    // block still closes both streams.
                    return false;
                }
                out.write(buf, 0, len);
                copiedBytes += len;
                sendProgress(false);
            }
            out.flush();
            // The new file's java.io path is passed to FileUtil.updateGallery, even on the USB
            // disk.
            FileUtil.updateGallery(new File(destDir, source.getName()).getAbsolutePath());
            return true;
        } catch (IOException e) {
            // An open, read or write error is logged and fails only this item; paste goes on with
            // the others.
            KLog.e("FileHelper", "copy " + source + ": " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns a stream on destDir/name, or null when the USB folder is outside the granted tree or
     * the document cannot be created. On the phone, FileOutputStream truncates an existing file.
     * On the USB disk, an existing document of that name is reused; otherwise one is created with
     * the MIME type FileUtil.getMIMEType gives for the name.
     */
    private OutputStream openOutput(File destDir, String name) throws IOException {
        if (!isOtg) {
            return new FileOutputStream(new File(destDir, name));
        }
        DocumentFile dir = FileUtil.getDocumentFileIfAllowedToWrite(destDir, mContext);
        if (dir == null) {
            return null;
        }
        DocumentFile file = dir.findFile(name);
        if (file == null) {
            file = dir.createFile(FileUtil.getMIMEType(name), name);
        }
        return file == null ? null : mContext.getContentResolver().openOutputStream(file.getUri());
    }
}
