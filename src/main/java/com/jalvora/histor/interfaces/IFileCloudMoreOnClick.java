/*
 * Receives a cloud file's data as a key-value map when more is tapped.
 */
package com.jalvora.histor.interfaces;

import java.util.Map;

public interface IFileCloudMoreOnClick {
    void moreFileOnClick(Map<String, Object> map);
}
