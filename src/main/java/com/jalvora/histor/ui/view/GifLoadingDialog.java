/*
 * A dialog that cannot be cancelled and shows an animated loading GIF, starting the Glide load
 * into its image view each time it is shown.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;

public class GifLoadingDialog extends Dialog {

    private ImageView mLoadImg;

    private Context mContext;
    public GifLoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        mContext = context;
        initView();
    }

    public void initView(){
        setContentView(R.layout.dialog_gif_loading);
        mLoadImg = (ImageView)findViewById(R.id.loadImg);
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // The GIF load starts after super.show() on every show call, and its source data is kept
        // in Glide's disk cache.
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
