package com.jalvora.histor.h100.firwareupgrade.update.interfaces;

import java.io.File;

import okhttp3.Response;

/**
 * 描述：传入OkHttp3的response，并根据读者request中的任意参数
 * 将response中的内容写入到本地文件，并返回本地文件的全称
 */
public interface IFileDownloader {
    /**
     * 传入文件下载后，想要保存的名字s
     *
     * @return 下载后的本地文件的绝对路径
     */
    public File download(long stamp, long fileLen, Response response, File fullName);

    /**
     * 传入文件下载后，想要保存的名字s
     *
     * @return 下载后的本地文件的绝对路径
     */
    public File download(Response response, File fullName);
}
