/*
 * Builds a downsized, size-limited and upright Bitmap from an image file. process first reads the
 * EXIF rotation angle. It then calls getBmpByMaxSize, which decodes the file with an integer
 * sample factor and hands the result to compressBmp together with the file's byte length.
 * compressBmp picks a starting JPEG quality from that length, lowers it until the encoded bytes
 * fit the kilobyte limit, and decodes the bytes back. Last, rotaingImageView turns the bitmap if
 * the angle is nonzero. Each step recycles the bitmap it was given once it has produced a new one,
 * so callers must not keep using an input bitmap after passing it in.
 */
package com.jalvora.histor.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.socks.library.KLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CompressUtil {

    public static Bitmap process(String path, int width, float size) {
        int degree = readPictureDegree(path);//获取相片拍摄角度
        // Returns null when the file is already smaller than the kilobyte limit, and that null is
        // what flows into the rotation step.
        Bitmap mBitmap = getBmpByMaxSize(path,width, size);
        if (degree != 0){// 旋转照片角度
            return rotaingImageView(degree, mBitmap);
        }
        return mBitmap;
    }

    /**
     * 读取照片exif信息中的旋转角度
     * @param path 照片路径
     * @return 角度
     */
    @SuppressLint("NewApi")
    public static int readPictureDegree(String path){
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation tags map to an angle; any other orientation value, and
            // any IOException or StackOverflowError while reading, leaves the result at 0, so
            // process skips rotation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException|StackOverflowError e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     * @param degree 旋转的角度
     * @param bitmap 需要旋转的图片
     * @return 旋转后的图片
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // postRotate turns about the origin; createBitmap then shifts the transformed result back
        // into positive coordinates, so the output has width and height swapped for 90 and 270.
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try {
                // The source is recycled only after the rotated copy exists, so on success the
                // caller's original reference is no longer usable.
                bitmap.recycle();
                System.gc();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            // 内存不足时返回原图
            e.printStackTrace();
            // On OutOfMemoryError the unrotated, unrecycled input comes back; any other exception
            // yields null.
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return returnBm;
    }

    /**
     * 压缩bitmap
     *
     * @param maxByte 最大内存 单位kb
     */
    public static Bitmap compressBmp(Bitmap bitmap, int maxByte, long bmpSize) {
        Bitmap rBitmap = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream isBm = null;
        int quality;//压缩质量
        // bmpSize is the original file length in bytes, so a 3 MB file (above 2 MiB, not above 4
        // MiB) starts at quality 80, while anything up to 800 KiB starts at full quality.
        if (bmpSize > 1024 * 1024 * 4) {//图片太大质量压缩30%
            quality = 70;
        } else if (bmpSize > 1024 * 1024 * 2) {//图片大质量压缩20%
            quality = 80;
        } else if (bmpSize > 1024 * 800) {//图片较大质量压缩10%
            quality = 90;
        } else {//图片小不压缩质量
            quality = 100;
        }
        try {
            baos = new ByteArrayOutputStream();
            // Set before encoding so that any exception caught below returns the caller's bitmap
            // unchanged rather than null.
            rBitmap = bitmap;
            //压缩图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            //计算最大值
            float max = maxByte * 1024;
            baos.flush();
            //对压缩后图片进行大于判断
            while (baos.size() > max) {
                // The quality step grows with how far the output overshoots: with max 204800 and
                // 614400 encoded bytes the ratio rounds to 3, so quality drops by 6; a 1.3x
                // overshoot rounds to 1 and drops it by 2.
                int size = Math.round(baos.size() / max);
                if (size < 1) size = 1;
                //根据超出大小占最大值的占比调整压缩比（0~1比重小，2~3比重适中，4Max比重大）
                quality -= size * 2;//减少压缩质量
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                baos.flush();
            }
            KLog.d("compressTag", "压缩后大小：" + baos.size() / 1024);
            isBm = new ByteArrayInputStream(baos.toByteArray());
            baos.flush();
            rBitmap = BitmapFactory.decodeStream(isBm);
            // The input is recycled only after the compressed copy has been decoded, so the
            // returned bitmap is a different object from the argument on this path.
            bitmap.recycle();
            System.gc();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            //出现内存不足错误时再次压缩图片
            if (null != bitmap && !bitmap.isRecycled()) {
                try {
                    baos = new ByteArrayOutputStream();
                    // Retries once at half the quality reached so far, only while the source is
                    // still usable; if this also fails, rBitmap keeps whatever it held before.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality / 2, baos);
                    isBm = new ByteArrayInputStream(baos.toByteArray());
                    baos.flush();
                    rBitmap = BitmapFactory.decodeStream(isBm);
                } catch (OutOfMemoryError f) {
                    f.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (isBm != null) {
                    isBm.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rBitmap;
    }

    /**
     * 通过给定最大占内存量获取bitmap
     * （运行在子线程中执行速度快）
     * @param path    图片路径
     * @param maxByte 最大占内存
     * @return 返回连个参数均带时返回过程中的bitmap，否则不返回
     */
    public static Bitmap getBmpByMaxSize(String path,int maxSize,float maxByte){
        //找到指定路径下的file文件
        File file = new File(path);
        long blockSize =  file.length();
        if (blockSize < maxByte*1024){//获取图片文件内存大小
            //若原图内存小于最大限制，不再处理直接返回null
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//为true时表示不解析图片对象，不生成图片占用内存，只解析图片边沿
        BitmapFactory.decodeFile(path, options);//获取图片尺寸
        int w = options.outWidth < options.outHeight ? options.outWidth : options.outHeight;
        // maxSize is the target for the shorter side in pixels: a 3000x4000 photo with maxSize 800
        // gives 3000/800 = 3.75, rounded to a sample size of 4; a smaller image rounds to 0 and is
        // clamped to 1.
        int size = (int) Math.round((w / ((double)(maxSize))));//计算缩放比例
        if (size < 1) size = 1;
        //设置解析图片属性
        options.inPurgeable = true;
        options.inInputShareable = true;
        //设置缩放比例
        options.inSampleSize = size;
        options.inJustDecodeBounds = false;//设置为false，生成图片对象
        Bitmap bitmap = null;
        try {
            //尝试解析图片
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            //解析图片异常（图片太大）时改变缩放比例重新解析
            e.printStackTrace();
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
            // Doubling the sample factor quarters the pixel count on the retry; this second decode
            // is not guarded, so another OutOfMemoryError propagates to the caller.
            options.inSampleSize *= 2;
            //再次解析图片
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        // The file length rather than the bitmap size is passed, so the starting quality reflects
        // how large the original file was.
        return compressBmp(bitmap,(int) maxByte,blockSize);//返回经过质量压缩的图片
    }
}
