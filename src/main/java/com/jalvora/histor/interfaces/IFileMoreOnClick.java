/*
 * Receives the file item and an int value when its more action is tapped.
 */
package com.jalvora.histor.interfaces;

import com.jalvora.histor.bean.HSFileItemForOperation;

public interface IFileMoreOnClick {
    void moreFileOnClick(int res,HSFileItemForOperation file) ;
}
