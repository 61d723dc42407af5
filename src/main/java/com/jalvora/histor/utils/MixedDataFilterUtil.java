/*
 * initData must run first, because it rebuilds the filtered list and the parallel mSource ranges
 * from scratch. A screen then calls a loadDataInBench method with a bench position from
 * getBenchList. When the loader finishes, refreshBench refilters just that album range and splices
 * the result in. cancel stops further updates until the next initData. The filtered list and
 * mSource must always have the same length and order, since every bench lookup goes from one to
 * the other.
 */
package com.jalvora.histor.utils;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the pictures ("0") or the videos ("1") out of a baby album's mixed list for casting. The
 * album list holds an entry per item, empty (no file item) where the item is not loaded yet. In
 * the filtered list every run of not-loaded entries stands as one empty entry, a "bench"; showing
 * a bench loads that part of the album (HSCategoryData fills the album list) and puts the
 * matching items in its place. Each change is posted on EventBus as a DataChangedMessage.
 */
public class MixedDataFilterUtil {

    /**
     * These are the kinds of DataChangedMessage. They are read through the isData helpers, because
     * the type field has no getter.
     */
    public static final int TYPE_INIT_FINISHED = 0;
    public static final int TYPE_LOAD_SUCCEED = 1;
    public static final int TYPE_LOAD_FAILED = 2;

    /**
     * changedPostion is an index in the filtered list. changedSize is the filtered size after
     * init, the net growth after a load, and 0 after a failure.
     */
    public static class DataChangedMessage {
        private final int type;
        private final int changedPostion;
        private final int changedSize;

        public DataChangedMessage(int type, int changedPostion, int changedSize) {
            this.type = type;
            this.changedPostion = changedPostion;
            this.changedSize = changedSize;
        }

        public int getChangedPostion() {
            return changedPostion;
        }

        public int getChangedSize() {
            return changedSize;
        }
    }

    public static boolean isDataInitFinished(DataChangedMessage message) {
        return message.type == TYPE_INIT_FINISHED;
    }

    public static boolean isDataLoadSucceed(DataChangedMessage message) {
        return message.type == TYPE_LOAD_SUCCEED;
    }

    public static boolean isDataLoadFailed(DataChangedMessage message) {
        return message.type == TYPE_LOAD_FAILED;
    }

    private final Context mContext;
    private final List<HSFileItemForOperation> mAll;
    private final ArrayList<HSFrameListBean> mFrameList;
    private final int mMode;
    private final String mAlbumId;
    /**
     * Pictures by default until setAimType changes it; a change applies from the next initData or
     * bench refresh.
     */
    private String mAimType = "0";

    /** The filtered list, changed in place. */
    private final List<HSFileItemForOperation> mFiltered = new ArrayList<>();
    /** For each filtered entry its first and last index in the album list (equal for an item). */
    private final List<int[]> mSource = new ArrayList<>();

    private HSReqLocCalculator mCalculator;
    private HSCategoryData mLoader;
    private boolean mCanceled;

    public MixedDataFilterUtil(Context context, List<HSFileItemForOperation> all, ArrayList<HSFrameListBean> frameList,
                               int mode, String albumId) {
        mContext = context;
        mAll = all;
        mFrameList = frameList;
        mMode = mode;
        mAlbumId = albumId;
    }

    /** "0" keeps the pictures, "1" the videos. */
    public void setAimType(String aimType) {
        mAimType = aimType;
    }

    public List<HSFileItemForOperation> getFilteredData() {
        return mFiltered;
    }

    /** Positions of the benches in the filtered list. */
    public List<Integer> getBenchList() {
        List<Integer> benches = new ArrayList<>();
        for (int i = 0; i < mFiltered.size(); i++) {
            if (isBench(mFiltered.get(i))) {
                benches.add(i);
            }
        }
        return benches;
    }

    private static boolean isBench(HSFileItemForOperation item) {
        // A null entry and an entry without a file item both count as not loaded.
        return item == null || item.getFileItem() == null;
    }

    private boolean matches(HSFileItemForOperation item) {
        // Compared against the item's picture-or-video flag; a null flag never matches.
        return mAimType.equals(item.getFileItem().getPicOrVid());
    }

    /** Filters the album list; position (in the album list) becomes its place in the filtered one. */
    public void initData(int position) {
        mCanceled = false;
        mFiltered.clear();
        mSource.clear();
        // An empty album gives the range 0..-1, so nothing is added and the message reports
        // position 0 and size 0.
        int newPosition = filter(0, mAll.size() - 1, mFiltered, mSource, position);
        // When the given position is not kept, because it is a bench or the other media type, the
        // screen starts at 0.
        post(TYPE_INIT_FINISHED, Math.max(newPosition, 0), mFiltered.size());
    }

    /**
     * Appends the filtered entries of album range [from, to]; gives the filtered index of the
     * album entry at position, -1 when it is not among them.
     */
    private int filter(int from, int to, List<HSFileItemForOperation> out, List<int[]> source, int position) {
        int found = -1;
        int i = from;
        while (i <= to) {
            HSFileItemForOperation item = mAll.get(i);
            // A run of not-loaded entries becomes one bench covering the whole run. For example,
            // album [P, -, -, V, P] with pictures selected gives [P, bench, P] with ranges [0,0],
            // [1,2] and [4,4], and position 4 maps to 2.
            if (isBench(item)) {
                int end = i;
                while (end + 1 <= to && isBench(mAll.get(end + 1))) {
                    end++;
                }
                out.add(new HSFileItemForOperation());
                source.add(new int[]{i, end});
                i = end + 1;
                continue;
            }
            // Items of the other type get no entry at all, so their album indices are skipped.
            if (matches(item)) {
                if (i == position) {
                    found = out.size();
                }
                out.add(item);
                source.add(new int[]{i, i});
            }
            i++;
        }
        return found;
    }

    /** Loads the bench's part of the album starting from its right end (the user came from the right). */
    public void loadDataInBenchFromRightToLeft(int benchIndex) {
        loadBench(benchIndex, false);
    }

    /** Loads the bench's part of the album starting from its left end (the user came from the left). */
    public void loadDataInBenchFromLeftToRight(int benchIndex) {
        loadBench(benchIndex, true);
    }

    private void loadBench(final int benchIndex, boolean fromLeft) {
        // Ignores stale calls, meaning an index outside the list or one that is no longer a bench.
        if (benchIndex < 0 || benchIndex >= mFiltered.size() || !isBench(mFiltered.get(benchIndex))) {
            return;
        }
        // The range array itself is captured rather than its index, because earlier refreshes can
        // shift the bench's position in mFiltered.
        final int[] range = mSource.get(benchIndex);
        // The calculator and the loader are created on first use and reused for every later bench.
        if (mCalculator == null) {
            mCalculator = new HSReqLocCalculator(mAll, mFrameList, mMode);
        }
        if (mLoader == null) {
            mLoader = new HSCategoryData(mContext, mCalculator, mAll, mFrameList);
        }
        mLoader.setParams(HSDeviceInfo.CURRENT_SN, HSFileManager.FileTypeFilter.BABY_ALBUM, mMode, mAlbumId)
                .setPosition(fromLeft ? range[0] : range[1])
                .register(new HSCategoryDataListener("MixedDataFilterUtil") {
                    @Override
                    public void onProgress(int start, int loadSize) {
                    }

                    @Override
                    public void onFinish() {
                        if (!mCanceled) {
                            // indexOf compares arrays by identity, so it finds the bench's current
                            // position. If the bench was already replaced, the result is -1 and
                            // refreshBench does nothing.
                            refreshBench(mSource.indexOf(range));
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (!mCanceled) {
                            // Posts the bench index as it was when the load began.
                            post(TYPE_LOAD_FAILED, benchIndex, 0);
                        }
                    }
                })
                .start();
    }

    /** Puts the now loaded items of the bench's album range in place of the bench. */
    private void refreshBench(int benchIndex) {
        if (benchIndex < 0 || benchIndex >= mFiltered.size() || !isBench(mFiltered.get(benchIndex))) {
            return;
        }
        int[] range = mSource.get(benchIndex);
        List<HSFileItemForOperation> items = new ArrayList<>();
        List<int[]> sources = new ArrayList<>();
        // Position -1 never matches, so no index is sought. Entries that are still unloaded become
        // smaller benches again.
        filter(range[0], range[1], items, sources, -1);
        mFiltered.remove(benchIndex);
        mSource.remove(benchIndex);
        mFiltered.addAll(benchIndex, items);
        mSource.addAll(benchIndex, sources);
        // The size posted is the net growth: a bench replaced by three items gives 2, and a bench
        // replaced by none gives -1.
        post(TYPE_LOAD_SUCCEED, benchIndex, items.size() - 1);
    }

    public void cancel() {
        // Set before pausing so that callbacks already on their way are dropped; initData clears
        // the flag again.
        mCanceled = true;
        if (mLoader != null) {
            mLoader.pause();
        }
    }

    private static void post(int type, int position, int size) {
        EventBus.getDefault().post(new DataChangedMessage(type, position, size));
    }
}
