package com.jalvora.histor.h100.babyAlbum.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The baby albums to switch to in the album popup: every album but the one shown, with the baby's
 * photo and name. The popup reads the tapped row's album from getBabyAlbumBeanList.
 */
public class ChangeBabyPopupWindowRecyclerViewAdapter extends RecyclerView.Adapter<ChangeBabyPopupWindowRecyclerViewAdapter.ViewHolder> {
    private Context mContext;
    private List<BabyAlbumBean> babyAlbumBeanList = new ArrayList<>();
    private View.OnClickListener onClickListener;

    public ChangeBabyPopupWindowRecyclerViewAdapter(Context context, List<BabyAlbumBean> albums) {
        mContext = context;
        if (albums != null) {
            babyAlbumBeanList.addAll(albums);
        }
    }

    /**
     * Shows every album of albums except the one with currentAlbumId.
     */
    public void setBabyAlbumBeanList(List<BabyAlbumBean> albums, String currentAlbumId) {
        babyAlbumBeanList = new ArrayList<>();
        if (albums != null) {
            for (BabyAlbumBean album : albums) {
                if (currentAlbumId == null || !currentAlbumId.equals(album.getAlbumId())) {
                    babyAlbumBeanList.add(album);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<BabyAlbumBean> getBabyAlbumBeanList() {
        return babyAlbumBeanList;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return babyAlbumBeanList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_change_baby, parent, false);
        // The popup maps the row back with getChildAdapterPosition.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BabyAlbumBean album = babyAlbumBeanList.get(position);
        holder.name.setText(album.getName());
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String path = album.getProfilePhotoUrl() == null ? "" : album.getProfilePhotoUrl();
        try {
            path = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = gateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download"
                + "&album_id=" + album.getAlbumId() + "&path=" + path;
        HSLoadCachePolicy.loadBabyIcon(mContext, album, url, holder.profile);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView profile;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            profile = itemView.findViewById(R.id.iv_baby_profile);
            name = itemView.findViewById(R.id.tv_baby_name);
        }
    }
}
