/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.jalvora.histor.dlna.util;

import java.util.Collection;

public class ListUtils {

    public static boolean isEmpty(Collection list) {
        return list == null || (list.size() == 0);
    }
}
