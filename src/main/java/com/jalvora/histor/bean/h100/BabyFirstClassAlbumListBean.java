package com.jalvora.histor.bean.h100;

/**
 * get_add_album_list 的回复：可以加入图片的相册（含宝宝相册，type 为 share），每个相册带几张封面图；
 * same fields as get_all_album_list's reply.
 */
public class BabyFirstClassAlbumListBean extends FirstClassAlbumListBean {
}
