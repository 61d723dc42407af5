/*
 * Holds a lazily created singleton together with package and activity class names of external
 * apps' share screens, which can be set as explicit components on a share intent.
 */
package com.jalvora.histor.ui.thirdshare;

public class UMShareToOtherManager {

    //分享最多个数
    private static final int SHARE_NUM_MAX = 9;

    public final static String WX_PACKAGE = "com.tencent.mm";
    public final static String WX_SHARE_VIEW = "com.tencent.mm.ui.tools.ShareImgUI";
    public final static String WX_CIRCLE_SHARE_VIEW = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public final static String SINA_PACKAGE = "com.sina.weibo";
    public final static String SINA_SHARE_ACTIVITY = "com.sina.weibo.EditActivity";
    public final static String QZONE_SHARE_ACTIVITY = "com.qzone.ui.operation.QZonePublishMoodActivity";
    public final static String QQ_PACKAGE = "com.tencent.mobileqq";
    public final static String QQ_SHARE_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";

    private UMShareToOtherManager() {
    }

    public static final UMShareToOtherManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so INSTANCE is
     * built exactly once without explicit locking.
     */
    private static class LazyHolder {
        private static final UMShareToOtherManager INSTANCE = new UMShareToOtherManager();
    }

    //分享地址的类型
    public enum URLType {
        WEBURL,
        AUDIORURL,
        VIDEOURL
    }


}
