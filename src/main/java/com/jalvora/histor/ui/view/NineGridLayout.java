/*
 * Lays out album thumbnails as square cells in a 1 by 1 or 2 by 2 grid and loads each picture with
 * Glide, rounding the cell's outer corners. setImagesData records the list and device type, fixes
 * the grid shape, adds or removes ImageView children to match the list size, then requests layout.
 * Each onLayout pass walks the list and builds each image address: a gateway thumbnail URL for the
 * h100 device type, otherwise the stored address. It then positions the matching child by row and
 * column and starts a Glide load into it. The list and the child views are shared state that
 * setImagesData must keep in step before layout runs.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class NineGridLayout extends ViewGroup {

    /**
     * Number of columns the width is split into when there is more than one picture.
     */
    static final int numInOneLine = 2;
    /**
     * Pixel gap between cells, 0 by default.
     */
    private int gap = 0;
    private int mRows;
    private int mColumns;
    /**
     * Compared against the R.string.h100 resource id to choose how picture addresses are built.
     */
    private int mDevice;
    private Context mContext;

    private List<FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> mListData;


    public NineGridLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        setMeasuredDimension(width, width);
    }

    /**
     * These fields initialize after the ViewGroup constructor has run, so getContext() already
     * returns the view's context. All use radius 16 and differ only in which corners they round.
     */
    RoundCornersTransformation roundAllTransformation = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.ALL);
    RoundCornersTransformation leftTopTransformation = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.LEFT_TOP);
    RoundCornersTransformation rightTopTransformation = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.RIGHT_TOP);
    RoundCornersTransformation leftBottomTransformation = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.LEFT_BOTTOM);
    RoundCornersTransformation rightBottomTransformation = new RoundCornersTransformation(getContext(), 16, RoundCornersTransformation.CornerType.RIGHT_BOTTOM);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.e("wzy6", "NineGridLayout onLayout");
        // Images are requested from Glide again on every layout pass, not only when the data
        // changes.
        layoutChildrenView();
    }

    /**
     * Relies on child i being the ImageView for list entry i, which setImagesData keeps by
     * matching the child count to the list size. Example: width 400 and gap 10 with four pictures
     * gives singleWidth (400 - 10) / 2 = 195 and a step of 205, so child 3, at row 1 column 1,
     * spans 205 to 400 both across and down.
     */
    private void layoutChildrenView() {
        // Before the first non-empty setImagesData call there is nothing to place.
        if (mListData == null) {
            return;
        }
        int childrenCount = mListData.size();
        int singleWidth;
        // A single picture takes the full width minus one gap, e.g. 400 - 10 = 390, placed at 0,0.
        if (childrenCount == 1) {
            singleWidth = (getMeasuredWidth() - gap);
        } else {
            singleWidth = (getMeasuredWidth() - gap) / numInOneLine;
        }
        int width;
        int left;
        int top;
        int right;
        int bottom;
        // Token and gateway are read once per layout pass and shared by all children.
        String token = ToolUtils.getH100Token();
        String gatewayUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        for (int i = 0; i < childrenCount; i++) {
            ImageView childrenView = (ImageView) getChildAt(i);
            // A pic_url of "default" selects the bundled album image instead of the computed url.
            boolean isDefault = "default".equals(mListData.get(i).getPic_url()); //是否是默认图片地址
            String url = "";
            if (mDevice == R.string.h100) {//hid 100
                try {
                    // The whole path, slashes included, is form-encoded as one query value;
                    // pic_url "a b.jpg" becomes %2Fdrives%2Fa+b.jpg.
                    String pic_url_encode = URLEncoder.encode("/drives/" + mListData.get(i).getPic_url(), "UTF-8");
                    url = gatewayUrl + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=1&path=" + pic_url_encode;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Every Java platform must support UTF-8, so this is not expected to run; if
                    // it did, this child and all after it would be left unpositioned.
                    return;
                }
            } else {
                // Other devices store an address that is loaded as is.
                url = mListData.get(i).getPic_url();
            }
            // Row in element 0, column in element 1.
            int[] position = findPosition(i);
            //是否只有一张图片
            if (childrenCount == 1) {
                // Same geometry as the multi-picture branch; with one picture the position is
                // always 0,0.
                width = singleWidth;
                int wh = singleWidth + gap;
                left = wh * position[1];
                top = wh * position[0];
                right = left + width;
                bottom = top + width;
                // With a single picture, the default image and a real url are both rounded on all
                // four corners.
                if (isDefault) {//默认图片
                    Glide.with(getContext()).load(R.mipmap.pho_alb_def).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                            bitmapTransform(new CenterCrop(mContext), roundAllTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                } else {
                    Glide.with(getContext()).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                            bitmapTransform(new CenterCrop(mContext), roundAllTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                }
            } else {
                width = singleWidth;
                int wh = singleWidth + gap;
                left = wh * position[1];
                top = wh * position[0];
                right = left + width;
                bottom = top + width;
                // Each cell rounds only its own outer corner: index 0 left-top, 1 right-top, 2
                // left-bottom, 3 right-bottom. Default images in any cell get all corners rounded.
                // Indexes past 3 start no load here but are still positioned.
                switch (i) {
                    case 0:
                        if (isDefault) {//默认图片
                            Glide.with(getContext()).load(R.mipmap.pho_alb_def).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                    bitmapTransform(new CenterCrop(mContext), roundAllTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                        } else {
                            // The signature adds the URL plus the index to Glide's cache key, so
                            // the same picture shown in two cells with different corner transforms
                            // is cached separately.
                            Glide.with(getContext()).load(url).dontAnimate().signature(new StringSignature(url + i)).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                    bitmapTransform(new CenterCrop(mContext), leftTopTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                        }
                        break;
                    case 1:
                        if (isDefault) {//默认图片
                            Glide.with(getContext()).load(R.mipmap.pho_alb_def).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                    bitmapTransform(new CenterCrop(mContext), roundAllTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                        } else {
                            Glide.with(getContext()).load(url).dontAnimate().signature(new StringSignature(url + i)).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                    bitmapTransform(new CenterCrop(mContext), rightTopTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                        }
                        break;
                    case 2:
                        if (isDefault) {//默认图片
                            Glide.with(getContext()).load(R.mipmap.pho_alb_def).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                    bitmapTransform(new CenterCrop(mContext), roundAllTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                        } else {
                            Glide.with(getContext()).load(url).dontAnimate().signature(new StringSignature(url + i)).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                    bitmapTransform(new CenterCrop(mContext), leftBottomTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                        }
                        break;
                    case 3:
                        if (isDefault) {//默认图片
                            Glide.with(getContext()).load(R.mipmap.pho_alb_def).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                    bitmapTransform(new CenterCrop(mContext), roundAllTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                        } else {
                            Glide.with(getContext()).load(url).dontAnimate().signature(new StringSignature(url + i)).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                    bitmapTransform(new CenterCrop(mContext), rightBottomTransformation).placeholder(R.mipmap.g_pic_def).into(childrenView);
                        }
                        break;
                }
            }
            // Square cell: right and bottom lie the same width beyond left and top.
            childrenView.layout(left, top, right, bottom);
        }
    }

    /**
     * Scans the mRows by mColumns grid for the cell whose row-major index equals childNum; e.g.
     * child 2 in a 2 by 2 grid gives {1, 0}. The break leaves only the inner loop, and an index
     * with no matching cell leaves {0, 0}.
     */
    private int[] findPosition(int childNum) {
        int[] position = new int[2];
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                if ((i * mColumns + j) == childNum) {
                    position[0] = i;//行
                    position[1] = j;//列
                    break;
                }
            }
        }
        return position;
    }

    public int getGap() {
        return gap;
    }

    /**
     * 设置图片间的间隙
     */
    public void setGap(int gap) {
        // Takes effect on the next layout pass; it does not request one itself.
        this.gap = gap;
    }

    /**
     * 设置图片的地址
     *
     * @param imagesData
     */
    public void setImagesData(List<FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> imagesData, int device) {
        // The device is stored even when the list is null or empty, and in that case the children
        // and the previous list are left unchanged.
        this.mDevice = device;
        if (imagesData == null || imagesData.isEmpty()) {
            return;
        }
        // 确定行列数目
        generateChildrenLayout(imagesData.size());
        // 处理图片的add or delete
        if (mListData == null) {
            // First call: one fresh ImageView per picture.
            for (int i = 0; i < imagesData.size(); i++) {
                addView(generateImageView(), generateDefaultLayoutParams());
            }
        } else {
            // Later calls reuse the existing children and add or remove only the difference in
            // count.
            int oldViewCount = mListData.size();
            int newViewCount = imagesData.size();
            if (oldViewCount > newViewCount) {
                removeViews(newViewCount - 1, oldViewCount - newViewCount);
            } else if (oldViewCount < newViewCount) {
                for (int i = 0; i < newViewCount - oldViewCount; i++) {
                    addView(generateImageView(), generateDefaultLayoutParams());
                }
            }
        }
        // The list is kept by reference, so later changes the caller makes to it show up on the
        // next layout.
        mListData = imagesData;
        // Triggers onLayout, which is where images are loaded.
        requestLayout();
    }

    /**
     * One picture gets a 1 by 1 grid; any larger count gets 2 by 2.
     */
    private void generateChildrenLayout(int length) {
        if (length == 1) {
            mRows = 1;
            mColumns = 1;
        } else {
            mRows = 2;
            mColumns = 2;
        }
    }

    private ImageView generateImageView() {
        ImageView iv = new ImageView(getContext());
        // Each cell crops its picture to fill the square, over a fixed background color that shows
        // before the image arrives.
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setBackgroundColor(Color.parseColor("#e5ecf4"));
        return iv;
    }
}
