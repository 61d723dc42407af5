/*
 * Keeps CacheData snapshots on a last-in, first-out stack and exposes three separate shared
 * instances, each with its own stack. popData and topData return null on an empty stack rather
 * than throwing, so callers must check for null.
 */
package com.jalvora.histor.h100.Cache;

import java.util.Stack;

public class CacheDataManager {
    private Stack<CacheData> dataStack=new Stack<>();

    public void pushData(CacheData data){
        this.dataStack.push(data);
    }
    public CacheData popData(){
        CacheData cacheData=null;
        if (!dataStack.empty()){
            cacheData=dataStack.pop();
        }
        return cacheData;
    }
    public CacheData topData(){
        CacheData cacheData=null;
        if (!dataStack.empty()){
            cacheData=dataStack.peek();
        }
        return cacheData;
    }
    /**
     * Returns the live stack, so pushes or clears made through it change this manager's contents.
     */
    public Stack<CacheData> getDataStack() {
        return dataStack;
    }

    public void setDataStack(Stack<CacheData> dataStack) {
        this.dataStack = dataStack;
    }
    public void clearData(){
        this.dataStack.clear();
    }
    public int getCacheCount(){
        return dataStack.size();
    }
    /**
     * Holder class idiom: the JVM creates INSTANCE when getAllIns first touches this class, so
     * creation is lazy and happens once; the other two holders work the same way.
     */
    private static class ALLHolder{ //全部选择缓存
        private static final CacheDataManager INSTANCE = new CacheDataManager();
    }

    public static CacheDataManager getAllIns() {
        return CacheDataManager.ALLHolder.INSTANCE;
    }
    private static class LocalHolder{ //本地文件缓存
        private static final CacheDataManager INSTANCE = new CacheDataManager();
    }

    public static CacheDataManager getLocalIns() {
        return CacheDataManager.LocalHolder.INSTANCE;
    }
    private static class CopyAndMoveHolder{ //复制和移动缓存
        private static final CacheDataManager INSTANCE = new CacheDataManager();
    }

    public static CacheDataManager getCopyAndMoveIns() {
        return CacheDataManager.CopyAndMoveHolder.INSTANCE;
    }
}
