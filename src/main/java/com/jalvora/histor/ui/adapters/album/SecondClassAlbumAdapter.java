/*
 * Binds one album tile per list entry and loads each cover through HSLoadCachePolicy. The
 * thumbnail URL is built from the HTTP gateway and H100 token, both read once at construction.
 * setData swaps the list, treating null as empty, and redraws. A tile's click opens
 * HSImageAlbumActivity with the album's id, its shown name and isCustomAlbum false. Only the
 * single-cover layout is used; the second layout and the delete icon are always hidden.
 */
package com.jalvora.histor.ui.adapters.album;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.SecondClassAlbumListBean;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.HSImageAlbumActivity;
import com.jalvora.histor.ui.view.RoundCornersTransformation;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The albums of one category (places, things, devices) on the H100, two a row, each with its
 * cover thumbnail, name and picture count. A tap opens the album's pictures.
 */
public class SecondClassAlbumAdapter extends RecyclerView.Adapter<SecondClassAlbumAdapter.ItemViewHolder> {
    private Context mContext;
    /**
     * Never null after construction, because setData replaces null with an empty list;
     * getItemCount and onBindViewHolder rely on that.
     */
    private List<SecondClassAlbumListBean.SecondStageAlbumList> data = new ArrayList<>();
    private String h100AccessToken;
    private String saveGateway;

    public SecondClassAlbumAdapter(Context context, List<SecondClassAlbumListBean.SecondStageAlbumList> data) {
        mContext = context;
        setData(data);
        // Read only once, so a token or gateway that changes later is not picked up until a new
        // adapter is built.
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    }

    /**
     * Stores the given list by reference and redraws every tile.
     */
    public void setData(List<SecondClassAlbumListBean.SecondStageAlbumList> data) {
        this.data = data == null ? new ArrayList<SecondClassAlbumListBean.SecondStageAlbumList>() : data;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindView(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView albumName;
        private TextView albumCount;
        private ImageView imageView;
        private LinearLayout grid;
        private LinearLayout root1;
        private LinearLayout root4;
        private ImageView imgDelete;
        /**
         * One rounded-corner transform per holder, radius 16 on all corners, reused for every
         * cover this holder loads.
         */
        private RoundCornersTransformation transformation = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.ALL);

        ItemViewHolder(View itemView) {
            super(itemView);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            albumCount = (TextView) itemView.findViewById(R.id.album_count);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            grid = (LinearLayout) itemView.findViewById(R.id.grid);
            root1 = (LinearLayout) itemView.findViewById(R.id.root1);
            root4 = (LinearLayout) itemView.findViewById(R.id.root4);
            imgDelete = (ImageView) itemView.findViewById(R.id.delete);
        }

        void bindView(final SecondClassAlbumListBean.SecondStageAlbumList bean) {
            // A null album name falls back to the generic album label, and that same text is what
            // the click passes as "album_name".
            final String name = bean.getName() == null ? mContext.getString(R.string.album) : bean.getName();
            albumName.setText(name);
            albumName.setEnabled(false);
            albumCount.setText(bean.getCount());
            imgDelete.setVisibility(View.GONE);
            // One large cover, fetched as a thumbnail of the picture's path under /drives/.
            root1.setVisibility(View.VISIBLE);
            root4.setVisibility(View.GONE);
            // With no picture path, no cover load is started for this tile.
            if (bean.getPic_url() != null) {
                try {
                    // The /drives/ prefix and the path are URL-encoded together, so pic_url "a
                    // b/c.jpg" becomes %2Fdrives%2Fa+b%2Fc.jpg. The encoded path also goes to the
                    // cache loader alongside the full URL.
                    String picUrl = URLEncoder.encode("/drives/" + bean.getPic_url(), "UTF-8");
                    // The query asks the gateway's file endpoint for a quality-1 thumbnail of that
                    // path, authorized by the token.
                    String url = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken
                            + "&action=get_thumbnail&quality=1&path=" + picUrl;
                    HSLoadCachePolicy.loadALbumCahe(mContext, url, imageView, transformation, picUrl, h100AccessToken);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The listener is set on every bind and captures this bean and name, so a recycled
            // tile opens the album it now shows.
            grid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, HSImageAlbumActivity.class);
                    intent.putExtra("album_id", bean.getAlbum_id());
                    intent.putExtra("album_name", name);
                    intent.putExtra("isCustomAlbum", false);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
