package com.jalvora.histor.ui.imageloader;

/**
 * How ImageLoader shows a picture. The viewers keep a field of this type but set no option, so
 * the defaults (Glide's) apply.
 */
public class DisplayImageOptions {
}
