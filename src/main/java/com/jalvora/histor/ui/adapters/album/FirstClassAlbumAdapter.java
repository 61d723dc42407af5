/*
 * Feeds a two-section RecyclerView grid of albums. generateData splits the incoming beans into
 * non-empty system albums and custom albums, puts a shared header bean before each group, and
 * fills totalData, the one list that positions, view types and binding all read. Item rows show
 * either one cover or a 2x2 mosaic of thumbnails, built as gateway URLs with the access token when
 * the device is the h100 tag, and loaded through Glide or HSLoadCachePolicy. showEdit turns on
 * edit mode, where custom albums can be renamed or deleted and system albums are dimmed, and
 * onItemMoveComplete posts the custom order to the device. Rename and delete results go back to a
 * FirstClassAlbumFragment so it can reload or stop loading; outside edit mode a tap opens a
 * second-level or third-level album screen.
 */
package com.jalvora.histor.ui.adapters.album;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.AlbumSortBean;
import com.jalvora.histor.bean.h100.FirstClassAlbumListBean;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSImageAlbumActivity;
import com.jalvora.histor.ui.activities.h100.HSSecondClassAlbumActivity;
import com.jalvora.histor.ui.fragments.album.FirstClassAlbumFragment;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;
import com.jalvora.histor.ui.view.RoundCornersTransformation;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FirstClassAlbumAdapter extends RecyclerView.Adapter {
    /**
     * Non-empty system albums in input order, rebuilt on every generateData call.
     */
    private List<FirstClassAlbumListBean.AllAlbumListBean> systemData = new ArrayList<>();
    /**
     * Every album whose type is not "system", in input order.
     */
    private List<FirstClassAlbumListBean.AllAlbumListBean> customData = new ArrayList<>();
    /**
     * The displayed list: optional system header, system albums, optional custom header, custom
     * albums. RecyclerView positions index into it, and getTotalData hands out this same instance.
     */
    private List<FirstClassAlbumListBean.AllAlbumListBean> totalData = new ArrayList<>();

    /**
     * True when at least one system album survived filtering; it decides whether position 0 is a
     * header and shifts the custom header by one.
     */
    private boolean hasSystemData;
    /**
     * Header sentinel beans of type "header", built once on the first generateData call and reused
     * on every later call.
     */
    private FirstClassAlbumListBean.AllAlbumListBean systemAlbumHeader;
    private FirstClassAlbumListBean.AllAlbumListBean customAlbumHeader;

    /**
     * Device tag set by the constructors and again by setImagesData; rows build gateway thumbnail
     * URLs only when it equals R.string.h100.
     */
    private int mDevice;
    /**
     * Edit-mode flag, true between showEdit and showEditDone; bindView reads it to pick edit or
     * browse behaviour.
     */
    private boolean canDrag;
    private Context mContext;
    /**
     * Set only by the four-argument constructor; every callback into the fragment is skipped when
     * it is null or not a FirstClassAlbumFragment.
     */
    private Fragment mFragment;
    /**
     * View type of ordinary album rows; it must differ from HEADER so onCreateViewHolder inflates
     * the right layout.
     */
    private final static int ITEM = 2;


    /**
     * Token and gateway are read once in the four-argument constructor and used to build thumbnail
     * URLs; the three-argument constructor leaves both null.
     */
    private String h100AccessToken;
    private String saveGateway;


    /**
     * 系统相册与自定义相册之间有分隔相册 Header
     */
    public final static int SPAN_COUNT_GRID = 2; //网格2列
    /**
     * Returned by getItemViewType for both section headers; every other row is ITEM.
     */
    public final static int HEADER = 1; //分隔相册


    /**
     * Light constructor: keeps no fragment, token or gateway, so any fragment refresh after delete
     * or rename is skipped.
     */
    public FirstClassAlbumAdapter(Context context, List<FirstClassAlbumListBean.AllAlbumListBean> resources, int device) {
        mContext = context;
        mDevice = device;
        generateData(resources);
    }

    /**
     * Full constructor: the token and HTTP gateway are read here once and are not re-read when
     * rows are bound.
     */
    public FirstClassAlbumAdapter(Context context, List<FirstClassAlbumListBean.AllAlbumListBean> resources, int device, Fragment fragment) {
        mContext = context;
        mDevice = device;
        mFragment = fragment;
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        generateData(resources);
    }

    /**
     * Rebuilds the sections from the new list and redraws every row; the beans' picture lists are
     * padded in place.
     */
    public void setData(List<FirstClassAlbumListBean.AllAlbumListBean> resources) {
        generateData(resources);
        notifyDataSetChanged();
    }

    /**
     * Package-level read of the edit-mode flag.
     */
    boolean isCanDrag() {
        return canDrag;
    }




    /**
     * Returns the live list, not a copy, so reordering it changes both what is displayed and what
     * uploadToDeviceAnyWay sends.
     */
    public List<FirstClassAlbumListBean.AllAlbumListBean> getTotalData() {
        return totalData;
    }



    /**
     * Index of the custom header in totalData. Example: three system albums give system header 0,
     * albums 1 to 3 and custom header 4 (3 + 1); with no system albums it is 0. With no custom
     * albums it equals totalData.size() and points past the end.
     */
    public int getCustomHeaderPosition() {
        return systemData.size() + (hasSystemData ? 1 : 0);
    }

    /**
     * Enters edit mode and rebinds every row so each one picks up the edit listeners and enabled
     * state.
     */
    public void showEdit() {
        canDrag = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves edit mode without notifyDataSetChanged, so bound rows keep their edit look until they
     * are rebound; the fragment reload is the only refresh started here.
     */
    public void showEditDone() {
        canDrag = false;
        if (mFragment != null) {
            if (mFragment instanceof FirstClassAlbumFragment) {
                ((FirstClassAlbumFragment) mFragment).loadData();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers get the title-only layout; every other view type gets the full album layout.
        if (viewType == HEADER) {
            View headerItem = LayoutInflater.from(mContext).inflate(R.layout.album_grid_header_item, parent, false);
            return new HeaderViewHolder(headerItem);
        } else {
            View item = LayoutInflater.from(mContext).inflate(R.layout.album_item, parent, false);
            return new ItemViewHolder(item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers only need the bean, while items need the position because bindView compares it
        // with getCustomHeaderPosition.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindView(totalData.get(position));
        } else {
            ((ItemViewHolder) holder).bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        return totalData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is a header only when system albums exist; the custom header comes right
        // after the last system album. Example: two system albums make positions 0 and 3 headers
        // (2 + 1). Without system albums only position 0 is a header.
        if ((hasSystemData && (position == 0)) || (position == (systemData.size() + (hasSystemData ? 1 : 0)))) {
            return HEADER; //系统相册与自定义相册中间有分隔
        }

        return ITEM;
    }

    private void generateData(List<FirstClassAlbumListBean.AllAlbumListBean> resources) {
        // All three lists are cleared first so that repeated calls don't keep albums from earlier
        // data.
        totalData.clear();
        systemData.clear();
        customData.clear();

        // Each bean's picture list is changed in place: an empty list gets one blank entry, so the
        // row uses the single-cover layout, and a list of two or three is padded with blanks to
        // four for the mosaic. A one-entry list stays as is, and a padded list doesn't grow again
        // on a later call.
        for (FirstClassAlbumListBean.AllAlbumListBean item : resources) {

            //处理数据url不满足 4个的情况
            if (item.getPic_url_list().size() == 0) {
                item.getPic_url_list().add(new FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean());
            } else if (item.getPic_url_list().size() > 1) {
                // Example: a list of 2 pictures gets blank entries at indexes 2 and 3, ending at
                // size 4.
                for (int i = item.getPic_url_list().size(); i < 4 ; i++) {
                    item.getPic_url_list().add(new FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean());
                }
            }

            // System albums whose count is the string "0" are dropped; custom albums are kept even
            // when empty.
            if ("system".equals(item.getType())) {
                if (!"0".equals(item.getCount())) {
                    systemData.add(item);
                }
            } else {
                customData.add(item);
            }
        }
        // Both headers are built together, so testing one of them is enough.
        if (systemAlbumHeader == null) {
            systemAlbumHeader = new FirstClassAlbumListBean.AllAlbumListBean();
            systemAlbumHeader.setType("header");
            systemAlbumHeader.setName(mContext.getString(R.string.system_album));
            customAlbumHeader = new FirstClassAlbumListBean.AllAlbumListBean();
            customAlbumHeader.setType("header");
            customAlbumHeader.setName(mContext.getString(R.string.custom_album));
        }

        // A section and its header are added only when the section has albums, so an empty section
        // shows no header.
        if (systemData.size() != 0) {
            totalData.add(systemAlbumHeader);
            totalData.addAll(systemData);
        }
        if (customData.size() != 0) {
            totalData.add(customAlbumHeader);
            totalData.addAll(customData);
        }

        // Set after filtering so getItemViewType and getCustomHeaderPosition match the current
        // lists.
        hasSystemData = systemData.size() != 0;
    }

    void onItemMoveComplete() {
        // Runs when a drag ends and always sends the whole custom order, changed or not.
        uploadToDeviceAnyWay();
    }

    private void uploadToDeviceAnyWay() {
        List<FirstClassAlbumListBean.AllAlbumListBean> totalData = getTotalData();
        // The custom albums are the rows after the custom header up to the end of the live list,
        // in their current on-screen order. Example: custom header at 4 and 7 rows give subList(5,
        // 7), sending the ids at rows 5 and 6.
        AlbumSortBean regionOderBean = getAlbumId(totalData.subList(getCustomHeaderPosition() + 1, totalData.size()));

        Type type = new TypeToken<AlbumSortBean>() {
        }.getType();
        // The JSON body holds one entry per custom album id, in display order.
        String json = new Gson().toJson(regionOderBean, type);

        // Token and gateway are read again here, not taken from the constructor's copies; with no
        // gateway the order is not sent at all.
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String access_token = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateWay)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("action", "sort_custom_album");
        String url = saveGateWay + "/rest/1.1/album";
        // The response is only logged, so the on-screen order stays as dragged even when the
        // request fails.
        HSH100OKHttp.getInstance().post(mContext, url, params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("albumLog sort_album", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error) {
                KLog.e("albumLog sort_album", error);
            }
        });
    }

    private AlbumSortBean getAlbumId(List<FirstClassAlbumListBean.AllAlbumListBean> list) {
        // Copies only the album ids, in list order, into a fresh AlbumSortBean.
        AlbumSortBean bean = new AlbumSortBean();
        for (int i = 0; i < list.size(); i++) {
            AlbumSortBean.ListBean item = new AlbumSortBean.ListBean();
            item.setAlbum_id(list.get(i).getAlbum_id());
            bean.getList().add(item);
        }
        return bean;
    }

    /**
     * Draws a resource drawable into an ARGB_8888 bitmap at its minimum size, runs a Glide bitmap
     * transformation on it and wraps the result as a drawable, used below as a rounded
     * placeholder.
     */
    private BitmapDrawable transformDrawable(Context context, int drawableId, Transformation<Bitmap> transformation) {
        Drawable source = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(
                source.getMinimumWidth(), source.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, source.getMinimumWidth(), source.getMinimumHeight());
        source.draw(canvas);
        // The bitmap is wrapped as a Glide resource tied to the bitmap pool so the transformation
        // can take and return pooled bitmaps.
        Resource<Bitmap> resource = BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
        Resource<Bitmap> transformResource =
                transformation.transform(resource, bitmap.getWidth(), bitmap.getHeight());
        // When the transformation made a new resource, the untransformed one is returned to the
        // pool; when it gave back the same one, recycling it would free the bitmap being returned.
        if (!resource.equals(transformResource)) {
            resource.recycle();
        }

        return new BitmapDrawable(context.getResources(), transformResource.get());
    }

    /**
     * 日志输出前隐藏 url 中的 access_token
     */
    private String hideToken(String url) {
        // The empty-token guard matters: String.replace with an empty target would insert the mask
        // between every character.
        if (url == null || TextUtils.isEmpty(h100AccessToken)) {
            return url;
        }
        return url.replace(h100AccessToken, "***");
    }

    /**
     * Section title row, bound with a header sentinel bean.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_header);
        }

        public void bindView(FirstClassAlbumListBean.AllAlbumListBean bean) {
            title.setText(bean.getName());
        }
    }

    /**
     * Album row with a single-cover layout (root1) and a four-cell mosaic (root4);
     * layoutChildrenView shows one and hides the other.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View cover;
        private TextView albumName;
        private TextView albumCount;
        private ImageView imgDelete;
        private EditText edit;
        private ImageView imageView;
        private LinearLayout grid;
        private LinearLayout root1;
        private LinearLayout root4;


        /**
         * Cell i gets one rounded corner below: 0 left-top, 1 right-top, 2 left-bottom, 3
         * right-bottom.
         */
        private int[] viewId = new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4};
        private final int COUNT = viewId.length;
        private ImageView[] imageViews = new ImageView[COUNT];

        /**
         * Radius 16 rounding: all corners for the single cover, one outer corner for each mosaic
         * cell.
         */
        RoundCornersTransformation transformation = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.ALL);
        RoundCornersTransformation transformationLeftTop = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.LEFT_TOP);
        RoundCornersTransformation transformationRightTop = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.RIGHT_TOP);
        RoundCornersTransformation transformationLeftBottom = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.LEFT_BOTTOM);
        RoundCornersTransformation transformationRightBottom = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.RIGHT_BOTTOM);


        ItemViewHolder(View itemView) {
            super(itemView);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            edit = (EditText) itemView.findViewById(R.id.edit);
            albumCount = (TextView) itemView.findViewById(R.id.album_count);
            cover = itemView.findViewById(R.id.cover);
            imgDelete = (ImageView) itemView.findViewById(R.id.delete);
            grid = (LinearLayout) itemView.findViewById(R.id.grid);
            for (int i = 0; i < COUNT; i++) {
                imageViews[i] = (ImageView) itemView.findViewById(viewId[i]);
            }
            root1 = (LinearLayout) itemView.findViewById(R.id.root1);
            root4 = (LinearLayout) itemView.findViewById(R.id.root4);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }

        public LinearLayout getGrid() {
            return grid;
        }

        public void bindView(final int position) {
            // Rows are recycled, so both branches below set listeners, enabled state, alpha and
            // visibility; leaving one out would keep an earlier row's state.
            final FirstClassAlbumListBean.AllAlbumListBean bean = totalData.get(position);
            // The delete listener is set in both modes, but the icon is only visible for custom
            // albums in edit mode.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteAlbumDialog(bean.getAlbum_id(), bean.getName());
                }
            });

            // System album keys are shown as localized strings; any other name, such as a custom
            // album's, is shown as stored, and a missing name falls back to the generic album
            // label.
            String name = bean.getName();
            if (name != null) {
                switch (name) {
                    //系统相册
                    case "people":
                        name = mContext.getString(R.string.people);
                        break;
                    case "address":
                        name = mContext.getString(R.string.address);
                        break;
                    case "thing":
                        name = mContext.getString(R.string.thing);
                        break;
                    case "screenshot":
                        name = mContext.getString(R.string.screenshot);
                        break;
                    case "selfie":
                        name = mContext.getString(R.string.selfie);
                        break;
                    case "addtime":
                        name = mContext.getString(R.string.addtime);
                        break;
                    case "dev":
                        name = mContext.getString(R.string.dev);
                        break;
                    case "collection":
                        name = mContext.getString(R.string.collection);
                        break;
                }
                albumName.setText(name);
            } else {
                albumName.setText(R.string.album);
            }
            albumCount.setText(bean.getCount());

            // Covers are loaded in both modes, before the mode-specific setup.
            setImagesData(bean.getPic_url_list(), mDevice);
            if (canDrag) {
                // In edit mode tapping the covers does nothing, and tapping the name opens rename
                // with the raw stored name, not the localized one.
                grid.setOnClickListener(null);
                albumName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReNameDialog(bean.getName(), bean.getAlbum_id());
                    }
                });
                // Rows before the custom header are system albums: they can't be renamed or
                // deleted and are dimmed to half opacity.
                if (position < getCustomHeaderPosition()) {
                    setDisabled();
                    albumName.setEnabled(false);
                    itemView.setAlpha(0.5f);
                } else {
                    setEnabled();
                    albumName.setEnabled(true);
                    itemView.setAlpha(1f);
                }
            } else {
                // Browse mode: a tap on the covers opens the album, keyed by the raw stored name.
                grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedName = bean.getName();
                        if (clickedName == null) {
                            clickedName = mContext.getString(R.string.album);
                        }
                        String album_id = bean.getAlbum_id();


                        // Only "dev", "address" and "thing" open the second-level screen; every
                        // other name opens the image list with the album id and a flag that is
                        // true only for type "custom".
                        if (clickedName.equals("dev")
                                || clickedName.equals("address") || clickedName.equals("thing")) {
                            goToSecondClassAlbum(clickedName);
                        } else {
                            goToThirdClassAlbum(clickedName, album_id, bean.getType().equals("custom"));
                        }
                    }
                });
                // The name is not tappable and delete is hidden; alpha is reset because the row
                // may have been dimmed in edit mode.
                albumName.setEnabled(false);
                albumName.setOnClickListener(null);
                setDisabled();
                itemView.setAlpha(1f);
                imgDelete.setVisibility(View.GONE);
            }
        }



        public void setImagesData(List<FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> data, int device) {
            // Assigns the adapter's device field, which every row shares; a null or empty list
            // leaves the earlier images in place.
            mDevice = device;
            if (data != null && !data.isEmpty()) {
                layoutChildrenView(data);
            }
        }

        private void layoutChildrenView(List<FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> data) {
            String didReplaceQuality1To3;
            // Builds one URL per picture and picks the layout by list size: size 1 uses the single
            // cover and any other size the mosaic, with picture i in cell i.
            int size = data.size();

            ImageView imgView;
            String picUrl = null;
            for (int i = 0; i < size; i++) {
                imgView = imageViews[i];
                boolean picUrlIsDefault = "default".equals(data.get(i).getPic_url());

                // For the h100 device the bean value is a drive path: "/drives/" plus the value is
                // URL-encoded and sent as the path of a gateway thumbnail request at quality=1
                // with the token. Other devices use the bean value as the image URL directly.
                if (mDevice == R.string.h100) {
                    try {
                        picUrl = URLEncoder.encode("/drives/" + data.get(i).getPic_url(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // On encoding failure the loop stops, leaving this cell and every later
                        // cell unchanged.
                        return;
                    }
                    didReplaceQuality1To3 = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1&path=" + picUrl;
                } else {
                    didReplaceQuality1To3 = data.get(i).getPic_url();
                }


                if (size == 1) {

                    root1.setVisibility(View.VISIBLE);
                    root4.setVisibility(View.GONE);
                    // A picture whose value is "default" shows the built-in empty-album image,
                    // with the rounded default picture as placeholder, instead of loading from the
                    // network.
                    if (picUrlIsDefault) {
                        // 自定义相册为空图片
                        Glide.with(mContext)
                                .load(R.mipmap.pho_alb_def)
                                .dontAnimate()
                                .signature(new StringSignature("1000"))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(transformDrawable(mContext, R.mipmap.g_pic_def, transformation))
                                .bitmapTransform(new CenterCrop(mContext), transformation)
                                .into(imageView);
                    } else {
                        // The single cover uses the quality=1 URL, and the encoded path goes in as
                        // the fifth argument.
                        HSLoadCachePolicy.loadALbumCahe(mContext, didReplaceQuality1To3, imageView, transformation, picUrl, h100AccessToken);
                    }

                } else {
                    // The mosaic URL is logged with the token masked.
                    KLog.d("firstclass", hideToken(didReplaceQuality1To3.replace("quality=1", "quality=3")));
                    root1.setVisibility(View.GONE);
                    // Mosaic cells ask for quality=3 in place of quality=1; the replace only
                    // changes URLs that contain that text.
                    root4.setVisibility(View.VISIBLE);
                    switch (i) {
                        case 0:
                            // Each default cell uses its own signature string, so Glide caches it
                            // apart from the other cells and from the single cover's "1000".
                            if (picUrlIsDefault) {
                                // 自定义相册为空图片
                                Glide.with(mContext)
                                        .load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .signature(new StringSignature("0"))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .placeholder(transformDrawable(mContext, R.mipmap.g_pic_def, transformationLeftTop))
                                        .bitmapTransform(new CenterCrop(mContext), transformation)
                                        .into(imgView);
                            } else {
                                // The fifth argument is the encoded path with the cell index
                                // appended, so the same picture in different cells gets separate
                                // keys.
                                HSLoadCachePolicy.loadALbumCahe(mContext, didReplaceQuality1To3.replace("quality=1", "quality=3"), imgView, transformationLeftTop, picUrl + i, h100AccessToken);


                            }
                            break;
                        case 1:
                            if (picUrlIsDefault) {
                                // 自定义相册为空图片
                                Glide.with(mContext)
                                        .load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .signature(new StringSignature("1"))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .placeholder(transformDrawable(mContext, R.mipmap.g_pic_def, transformationRightTop))
                                        .bitmapTransform(new CenterCrop(mContext), transformation)
                                        .into(imgView);
                            } else {
                                HSLoadCachePolicy.loadALbumCahe(mContext, didReplaceQuality1To3.replace("quality=1", "quality=3"), imgView, transformationRightTop, picUrl + i, h100AccessToken);

                            }
                            break;
                        case 2:
                            if (picUrlIsDefault) {
                                // 自定义相册为空图片
                                Glide.with(mContext)
                                        .load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .signature(new StringSignature("2"))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .placeholder(transformDrawable(mContext, R.mipmap.g_pic_def, transformationLeftBottom))
                                        .bitmapTransform(new CenterCrop(mContext), transformation)
                                        .into(imgView);
                            } else {
                                HSLoadCachePolicy.loadALbumCahe(mContext, didReplaceQuality1To3.replace("quality=1", "quality=3"), imgView, transformationLeftBottom, picUrl + i, h100AccessToken);

                            }
                            break;
                        case 3:
                            if (picUrlIsDefault) {
                                // 自定义相册为空图片
                                Glide.with(mContext)
                                        .load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .signature(new StringSignature("3"))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .placeholder(transformDrawable(mContext, R.mipmap.g_pic_def, transformationRightBottom))
                                        .bitmapTransform(new CenterCrop(mContext), transformation)
                                        .into(imgView);
                            } else {
                                HSLoadCachePolicy.loadALbumCahe(mContext, didReplaceQuality1To3.replace("quality=1", "quality=3"), imgView, transformationRightBottom, picUrl + i, h100AccessToken);

                            }
                            break;
                    }
                }
            }
        }

        /**
         * 禁用部分UI
         */
        private void setDisabled() {
            // Hides the edit overlay and delete icon; used for system albums in edit mode and for
            // every row in browse mode.
            cover.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
        }

        /**
         * 恢复部分UI
         */
        private void setEnabled() {
            // Shows the overlay and delete icon again, only for custom albums in edit mode.
            cover.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);
        }

        private void loadOriginal(String didReplace, Target<Drawable> drawableTarget) {
            // Turns a quality=1 thumbnail URL into a download URL by swapping the 1.1
            // get_thumbnail prefix for the 1.0 download one, then loads it into the target's
            // ImageView. Only a URL holding exactly that prefix is changed, and the target must be
            // an ImageViewTarget for the cast to work.
            KLog.d("imgLog", "加载原图 ：" + hideToken(didReplace));
            String replace = (saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download");
            String orignalUrl = didReplace.replace(saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1", replace);
            Glide.with(mContext).load(orignalUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false)
                    .placeholder(transformDrawable(mContext, R.mipmap.g_pic_def, transformation))
                    .into(((ImageViewTarget<Drawable>) drawableTarget).getView());
        }
    }


    private void showDeleteAlbumDialog(final String album_id, final String albumName) {
        // Records a click event, then asks for confirmation with the album name filled into the
        // message.
        UmAppUtil.onAlbunmClick("delete");
        DialogUtil.AlertDialog(mContext, 0, String.format(mContext.getString(R.string.delete_album_confirm), albumName), R.string.delete, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request is asynchronous, so loadStartWithRecyclerView runs
                        // right away, before the server answers; the response handler then reloads
                        // or ends loading.
                        deleteAlbum(album_id);
                        dialog.dismiss();
                        if (mFragment instanceof FirstClassAlbumFragment) {
                            ((FirstClassAlbumFragment) mFragment).loadStartWithRecyclerView();
                        }
                    }
                });
    }

    private void deleteAlbum(final String album_id) {
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String access_token = ToolUtils.getH100Token();
        // Without a gateway nothing is sent and neither response callback runs.
        if (TextUtils.isEmpty(saveGateWay)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("action", "delete_custom_album");
        params.put("album_id", album_id);
        String url = saveGateWay + "/rest/1.1/album";
        // Sent as a GET with the album id as a query parameter; the first argument is null, unlike
        // the sort request, which passes the context.
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("albumLog delete_album", response.toString());
                // The fragment is only called while it is attached, since the response can arrive
                // after it has left the screen.
                if (mFragment != null && mFragment.isAdded() && !mFragment.isDetached()) {
                    if (mFragment != null) {
                        if (mFragment instanceof FirstClassAlbumFragment) {
                            ((FirstClassAlbumFragment) mFragment).loadData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                KLog.e("albumLog delete_album", error);
                // 请求失败
                ToastUtil.showShortToast(mContext.getString(R.string.delete_album_fail));
                // On failure a toast is shown and loading is ended instead of reloading.
                if (mFragment != null && mFragment.isAdded() && !mFragment.isDetached()) {
                    if (mFragment != null) {
                        if (mFragment instanceof FirstClassAlbumFragment) {
                            ((FirstClassAlbumFragment) mFragment).loadFinish();
                        }
                    }
                }
            }
        });
    }

    private void showReNameDialog(final String name, final String album_id) {
        // Shows the rename dialog filled with the stored name; it closes only after a name passes
        // ToolUtils.checkNameValid.
        final DialogCanDetectTouchOutside dialog = new DialogCanDetectTouchOutside(mContext, R.style.Dialog);

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_create_album, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(R.string.rename);
        final EditText editText = (EditText) dialogView.findViewById(R.id.edit);

        final TextView positiveButton = (TextView) dialogView.findViewById(R.id.positiveButton);
        final TextView negativeButton = (TextView) dialogView.findViewById(R.id.negativeButton);
        editText.setText(name);
        // The cursor is placed at the end of the current name, which may be null.
        editText.setSelection(editText.getText().length());
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new name is trimmed before validation, so surrounding spaces are never sent.
                String name = editText.getText().toString().trim();
                // 验证文件名合法性
                boolean result = ToolUtils.checkNameValid(name);
                // An invalid name leaves the dialog open for another try.
                if (result) {
                    renameAlbum(name, album_id);
                    dialog.dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // 延迟弹出键盘
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms later because dialog.show() is only called at the end of this
                // method, so the field is not on screen yet; the keyboard is then forced open.
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, used here as a clear
                // button.
                Drawable drawable = editText.getCompoundDrawables()[2];
                if (null == drawable) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Hit test on release: the tap counts when x lies within the drawable's width just
                // inside the right padding. Example: width 300, right padding 10 and a 24-wide
                // drawable mean x above 266 clears the text and removes the icon.
                if (event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    editText.setText("");
                    editText.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText handle the touch as usual, such as moving the
                // cursor.
                return false;
            }
        });

        dialog.setContentView(dialogView);

        // The window wraps its content and is centred, and outside touches don't dismiss it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void renameAlbum(String name, String album_id) {
        // Same album endpoint as delete, with action rename_custom_album and the new name; success
        // reloads the fragment, failure shows a toast and ends loading.
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String access_token = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateWay)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("action", "rename_custom_album");
        params.put("album_id", album_id);
        params.put("album_new_name", name);
        String url = saveGateWay + "/rest/1.1/album";
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("albumLog rename_album", response.toString());
                if (mFragment != null && mFragment.isAdded() && !mFragment.isDetached()) {
                    if (mFragment != null) {
                        if (mFragment instanceof FirstClassAlbumFragment) {
                            ((FirstClassAlbumFragment) mFragment).loadData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                KLog.e("albumLog rename_album", error);
                // 请求失败
                ToastUtil.showShortToast(mContext.getString(R.string.get_info_error));
                if (mFragment != null && mFragment.isAdded() && !mFragment.isDetached()) {
                    if (mFragment != null) {
                        if (mFragment instanceof FirstClassAlbumFragment) {
                            ((FirstClassAlbumFragment) mFragment).loadFinish();
                        }
                    }
                }
            }
        });
    }


    private void goToThirdClassAlbum(String albumType, String albumId, boolean isCustomAlbum) {
        // Opens the image list for one album. System keys become localized titles; any other
        // value, such as a custom album's name, is used as the title unchanged.
        Intent intent = new Intent(mContext, HSImageAlbumActivity.class);
        String albumName;
        switch (albumType) {
            case "people":
                albumName = mContext.getString(R.string.people);
                break;
            case "address":
                albumName = mContext.getString(R.string.address);
                break;
            case "screenshot":
                albumName = mContext.getString(R.string.screenshot);
                break;
            case "selfie":
                albumName = mContext.getString(R.string.selfie);
                break;
            case "addtime":
                albumName = mContext.getString(R.string.addtime);
                break;
            case "dev":
                albumName = mContext.getString(R.string.dev);
                break;
            case "collection":
                albumName = mContext.getString(R.string.collection);
                break;
            default:
                albumName = albumType;
        }
        intent.putExtra("album_id", albumId);
        intent.putExtra("album_name", albumName);
        intent.putExtra("isCustomAlbum", isCustomAlbum);

        mContext.startActivity(intent);
    }



    private void goToSecondClassAlbum(String albumType) {
        // Opens the second-level screen, passing the raw album key as "type".
        Intent intent = new Intent(mContext, HSSecondClassAlbumActivity.class);
        intent.putExtra("type", albumType);
        mContext.startActivity(intent);
    }
}
