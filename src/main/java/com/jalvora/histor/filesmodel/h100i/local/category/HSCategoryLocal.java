/*
 * A process-wide holder, created lazily on the first getInstance call, for the executor shared by
 * every HSCategoryLocalData task and for the list of tasks created so far. Each task adds itself
 * on construction; removeTask pauses all of them and empties the list.
 */
package com.jalvora.histor.filesmodel.h100i.local.category;

import java.util.ArrayList;
import java.util.List;

public class HSCategoryLocal {
    private HSCategoryLocalThreadPool threadPool;
    private List<HSCategoryLocalData> categoryLocalDatas;

    private static class HSCategoryHolder {
        private static final HSCategoryLocal mInstance = new HSCategoryLocal();
    }

    public static HSCategoryLocal getInstance() {
        return HSCategoryHolder.mInstance;
    }

    private HSCategoryLocal() {
        threadPool = new HSCategoryLocalThreadPool();
        categoryLocalDatas = new ArrayList<>();
    }

    public HSCategoryLocalThreadPool getThreadPool() {
        return threadPool;
    }

    public void addCategoryData(HSCategoryLocalData categoryLocalData) {
        categoryLocalDatas.add(categoryLocalData);
    }

    public void removeTask() {
        // Pausing runs before clear, so each task is removed from the executor or told to stop
        // while it is still referenced.
        if (categoryLocalDatas.size() > 0) {
            for (HSCategoryLocalData categoryLocalData : categoryLocalDatas) {
                categoryLocalData.pause();
            }
            categoryLocalDatas.clear();
        }
    }
}
