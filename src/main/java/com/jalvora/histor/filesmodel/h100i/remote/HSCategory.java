/*
 * Keeps one shared thread pool and a list of every HSCategoryData created, so that all pending
 * loads can be halted together. Each HSCategoryData constructor adds itself through
 * addCategoryData, and removeTask calls pause on each entry and then empties the list, so the next
 * batch of loads starts from an empty list.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * HSCategory单例持有任务线程池，每个HSCategoryData创建时会加入任务列表
 * 调用HSCategory.removeTask方法停止所有已加入任务的执行
 */
public class HSCategory {
    private HSCategoryThreadPool threadPool;
    private List<HSCategoryData> categoryDatas;

    /**
     * 单例
     */
    private static class HSCategoryHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that creation happen once.
         */
        private static final HSCategory mInstance = new HSCategory();
    }

    public static HSCategory getInstance() {
        return HSCategoryHolder.mInstance;
    }

    private HSCategory() {
        threadPool = new HSCategoryThreadPool();
        categoryDatas = new ArrayList<>();
    }

    public HSCategoryThreadPool getThreadPool() {
        return threadPool;
    }

    public void addCategoryData(HSCategoryData categoryData) {
        categoryDatas.add(categoryData);
    }

    /**
     *  停止并清除所有旧任务
     */
    public void removeTask() {
        if (categoryDatas.size() > 0) {
            Iterator<HSCategoryData> iterator = categoryDatas.iterator();
            while (iterator.hasNext()) {
                HSCategoryData categoryData = iterator.next();
                categoryData.pause();
            }
            categoryDatas.clear();
        }
    }
}
