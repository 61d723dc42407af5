/*
 * Receives the file item whose error entry the user tapped in a list.
 */
package com.jalvora.histor.interfaces;

import com.jalvora.histor.bean.HSFileItemForOperation;

public interface OnFileErrorItemClickListener {

    void onFileErrorClick(HSFileItemForOperation fileItem);
}
