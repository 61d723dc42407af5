/*
 * Plain holder for the first and last item of one request range; HSReqLocCalculator fills both
 * ends before reading their group indexes to mark groups requested.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

import com.jalvora.histor.bean.HSFileItemForOperation;

/**
 * Description :需要请求的位置
 */

public class HSReqLocBean {
    HSFileItemForOperation startItem;
    HSFileItemForOperation endItem;
    public HSFileItemForOperation getStartItem() {
        return startItem;
    }

    public void setStartItem(HSFileItemForOperation startItem) {
        this.startItem = startItem;
    }

    public HSFileItemForOperation getEndItem() {
        return endItem;
    }

    public void setEndItem(HSFileItemForOperation endItem) {
        this.endItem = endItem;
    }
}
