// Stand-in for LargeImageView's FileBitmapDecoderFactory (com.shizhefei.view.largeimage.factory), not served here:
// decodes an image file.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileBitmapDecoderFactory implements BitmapDecoderFactory {

    private final File file;

    public FileBitmapDecoderFactory(File file) {
        this.file = file;
    }

    @Override
    public Bitmap decode(int reqWidth, int reqHeight) {
        try {
            return new InputStreamBitmapDecoderFactory(new FileInputStream(file)).decode(reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
