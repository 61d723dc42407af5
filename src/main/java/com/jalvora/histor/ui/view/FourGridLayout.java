/*
 * Shows an album's cover thumbnails as one rounded image or as a grid of rounded cells, loaded
 * with Glide. Each constructor inflates the layout and caches the single image view, the four cell
 * views and their two containers. setImagesData then stores the list and the device flag and calls
 * layoutChildrenView, which builds each thumbnail URL and picks the layout. When the device flag
 * equals R.string.h100, URLs point at a gateway thumbnail endpoint carrying the saved access
 * token; otherwise the stored pic_url is loaded directly. Entries whose pic_url is "default" show
 * a bundled image instead of a network one.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.signature.StringSignature;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.FirstClassAlbumListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FourGridLayout extends LinearLayout {

    /**
     * Cell view ids in grid order; index i here matches imageViews[i], list entry i and case i of
     * the corner switch, and the array's length fixes COUNT at 4.
     */
    private int[] viewId = new int[]{
            R.id.img1, R.id.img2, R.id.img3, R.id.img4
    };

    private final int COUNT = viewId.length;

    private ImageView[] imageViews = new ImageView[COUNT];
    private LinearLayout root1;
    private LinearLayout root4;
    private ImageView imageView;
    private List<FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> mListData;

    /**
     * Field initializers run after the LinearLayout constructor, so getContext() already returns
     * the passed context here. The ALL variant rounds every corner and is used for the single
     * image and for default entries; the four others each round one corner and serve grid cells 0
     * to 3 in turn.
     */
    RoundCornersTransformation transformation = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.ALL);
    RoundCornersTransformation transformation0 = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.LEFT_TOP);
    RoundCornersTransformation transformation1 = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.RIGHT_TOP);
    RoundCornersTransformation transformation2 = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.LEFT_BOTTOM);
    RoundCornersTransformation transformation3 = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.RIGHT_BOTTOM);

    private Context mContext;

    /**
     * Compared against R.string.h100 to choose between gateway thumbnail URLs and raw pic_url
     * values; overwritten on every setImagesData call.
     */
    private int mDevice;

    public FourGridLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FourGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FourGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }



    /**
     * Called from every constructor, so the view lookups below are ready before setImagesData
     * runs; inflating with this view as parent attaches the layout's children directly to it.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_four_gird, this);
        for (int i = 0; i < COUNT; i++) {
            imageViews[i] = (ImageView) findViewById(viewId[i]);
        }
        root1 = (LinearLayout) findViewById(R.id.root1);
        root4 = (LinearLayout) findViewById(R.id.root4);

        imageView= (ImageView) findViewById(R.id.img);
    }


    /**
     * A null or empty list leaves the previous images and mListData in place, but mDevice is still
     * updated and takes effect on the next non-empty call.
     */
    public void setImagesData(List<FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> data, int device) {

        mDevice = device;

        if (data != null && !data.isEmpty()) {
            mListData = data;
            layoutChildrenView();
        }
    }



    private void layoutChildrenView() {
        if (mListData == null)
            return;

        int childCount = mListData.size();

        // Token and gateway are read once per layout pass and shared by every cell URL built
        // below.
        String accessToken = ToolUtils.getH100Token();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(
                HSDeviceManager.SaveGatewayType.HTTP);

        // Cells past the end of the list are emptied so they drop any earlier album's images.
        for (int i = childCount; i < COUNT; i++) {
            Glide.clear(imageViews[i]);
            imageViews[i].setImageDrawable(null);
        }

        for (int i = 0; i < childCount; i++) {
            final ImageView picUrlView = imageViews[i];
            // A pic_url of exactly "default" loads the bundled pho_alb_def image, so the URL built
            // below goes unused for that entry.
            boolean isDefault = "default".equals(mListData.get(i).getPic_url());
            String uri = "";
            if (mDevice == R.string.h100) {
                String path = "";
                try {
                    // For pic_url "a/b.jpg", path becomes "%2Fdrives%2Fa%2Fb.jpg" because
                    // URLEncoder escapes slashes, and uri becomes gateway +
                    // "/rest/1.1/file?access_token=" + token +
                    // "&action=get_thumbnail&quality=1&path=%2Fdrives%2Fa%2Fb.jpg".
                    path = URLEncoder.encode("/drives/" + mListData.get(i).getPic_url(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Returning ends the whole pass, so the cell at i and every later cell keep
                    // whatever they showed before.
                    return;
                }
                uri = gateway + "/rest/1.1/file?access_token="
                        + accessToken
                        + "&action=get_thumbnail&quality=1&path=" + path;
            } else {
                uri = mListData.get(i).getPic_url();
            }

            // Exactly one entry uses the single image view and hides the grid; any other count
            // uses the grid, and the visibility is set again on each iteration.
            if (childCount == 1) {
                root1.setVisibility(VISIBLE);
                root4.setVisibility(GONE);

                if (isDefault) {
                    Glide.with(getContext()).load(R.mipmap.pho_alb_def)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform(new CenterCrop(mContext), transformation)
                            .placeholder(R.mipmap.g_pic_def)
                            .into(imageView);
                } else {
                    // Glide center-crops first and then applies the rounding transform; SOURCE
                    // keeps the downloaded original in the disk cache, and g_pic_def shows until
                    // loading finishes.
                    Glide.with(getContext()).load(uri)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform(new CenterCrop(mContext), transformation)
                            .placeholder(R.mipmap.g_pic_def)
                            .into(imageView);
                }

            } else {
                root1.setVisibility(GONE);
                root4.setVisibility(VISIBLE);
                // each cell rounds only its outer corner
                switch (i) {
                    case 0:
                        // Default entries use the all-corner transform and no signature in every
                        // cell, unlike network entries.
                        if (isDefault) {
                            Glide.with(getContext()).load(R.mipmap.pho_alb_def)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .bitmapTransform(new CenterCrop(mContext), transformation)
                                    .placeholder(R.mipmap.g_pic_def)
                                    .into(picUrlView);
                        } else {
                            // The signature appends the cell index to the URL, so the same URL u
                            // shown in cell 0 and cell 1 gets the separate cache keys "u0" and
                            // "u1".
                            Glide.with(getContext()).load(uri)
                                    .dontAnimate()
                                    .signature(new StringSignature(uri+i))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .bitmapTransform(new CenterCrop(mContext),transformation0)
                                    .placeholder(R.mipmap.g_pic_def)
                                    .into(picUrlView);
                        }
                        break;
                    case 1:
                        if (isDefault) {
                            Glide.with(getContext()).load(R.mipmap.pho_alb_def)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .bitmapTransform(new CenterCrop(mContext), transformation)
                                    .placeholder(R.mipmap.g_pic_def)
                                    .into(picUrlView);
                        } else {
                            Glide.with(getContext()).load(uri)
                                    .dontAnimate()
                                    .signature(new StringSignature(uri+i))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .bitmapTransform(new CenterCrop(mContext),  transformation1)
                                    .placeholder(R.mipmap.g_pic_def)
                                    .into(picUrlView);
                        }
                        break;
                    case 2:
                        if (isDefault) {
                            Glide.with(getContext()).load(R.mipmap.pho_alb_def)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .bitmapTransform(new CenterCrop(mContext), transformation)
                                    .placeholder(R.mipmap.g_pic_def)
                                    .into(picUrlView);
                        } else {
                            Glide.with(getContext()).load(uri)
                                    .dontAnimate()
                                    .signature(new StringSignature(uri+i))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .bitmapTransform(new CenterCrop(mContext),  transformation2)
                                    .placeholder(R.mipmap.g_pic_def)
                                    .into(picUrlView);
                        }
                        break;
                    case 3:
                        if (isDefault) {
                            Glide.with(getContext()).load(R.mipmap.pho_alb_def)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .bitmapTransform(new CenterCrop(mContext), transformation)
                                    .placeholder(R.mipmap.g_pic_def)
                                    .into(picUrlView);
                        } else {
                            Glide.with(getContext()).load(uri)
                                    .dontAnimate()
                                    .signature(new StringSignature(uri+i))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .bitmapTransform(new CenterCrop(mContext),  transformation3)
                                    .placeholder(R.mipmap.g_pic_def)
                                    .into(picUrlView);
                        }
                        break;
                }
            }
        }
    }

}
