/*
 * Receives search failures; every call shown in HSSearchManager passes 0.
 */
package com.jalvora.histor.ui.search.newSearch.interfaces;

public interface ISearchListener {
    void loadFail(int type);//type;0:连接失败，其它失败类型
}
