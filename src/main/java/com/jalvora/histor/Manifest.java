/*
 * Holds permission name strings as constants, so code can refer to each one by field instead of
 * repeating its literal text.
 */
package com.jalvora.histor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.videogo.open.permission.C2D_MESSAGE";

    public static final String JPUSH_MESSAGE="com.jalvora.histor.permission.JPUSH_MESSAGE";

    public static final String READ_MEDIA_STORAGE="android.permission.READ_MEDIA_STORAGE";

    public static final String WRITE_MEDIA_STORAGE="android.permission.WRITE_MEDIA_STORAGE";
  }
}
