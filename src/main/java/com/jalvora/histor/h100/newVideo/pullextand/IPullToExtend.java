/*
 * Contract for a container with enable flags for pull refresh and pull load, and getters for its
 * header and footer layouts.
 */
package com.jalvora.histor.h100.newVideo.pullextand;

public interface IPullToExtend {
    void setPullRefreshEnabled(boolean pullRefreshEnabled);

    void setPullLoadEnabled(boolean pullLoadEnabled);

    boolean isPullRefreshEnabled();

    boolean isPullLoadEnabled();

    ExtendLayout getHeaderExtendLayout();

    ExtendLayout getFooterExtendLayout();

}
