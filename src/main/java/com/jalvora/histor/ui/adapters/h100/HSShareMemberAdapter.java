/*
 * Feeds a RecyclerView with share members followed by one or two action cells. getItemCount adds
 * one slot for the add cell, or two when isCreateAlbumMember is set and there is more than one
 * member, the second being a delete cell. getItemViewType maps each position to body, add or
 * delete by its distance from that count, and onCreateViewHolder picks the matching holder. All
 * three kinds inflate the same item_member layout and differ only in what bindData shows. Taps go
 * to one OnClickListener, and the setters only store flags that take effect when rows are next
 * bound.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.babyalbum.ShareMember;
import com.jalvora.histor.h100.UserInfoManager;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.util.List;

public class HSShareMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ADD = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_BODY = 2;

    private boolean isCreateAlbumMember = false;//是否是创建宝宝时，第一次添加成员的成员列表
    private boolean isEdit = false;
    private boolean isClick = true;
    private Context context;
    /**
     * Held by reference; setData swaps it, and member rows index into it by adapter position, so
     * its entries must line up with the leading body positions.
     */
    private List<ShareMember.ListBean> members;
    private OnClickListener onClickListener;

    public HSShareMemberAdapter(Context context, List<ShareMember.ListBean> members, boolean isCreateAlbumMember) {
        this.context = context;
        this.members = members;
        this.isCreateAlbumMember = isCreateAlbumMember;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setData(List<ShareMember.ListBean> members){
        this.members = members;
    }

    public void setCreateAlbumMember(boolean createAlbumMember) {
        isCreateAlbumMember = createAlbumMember;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout without attaching it; the add and delete
        // types hook the click on the whole row here, once per holder, while member rows wire
        // their delete control in bindData.
        View view = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        if (viewType == TYPE_BODY) {
            return new MemberViewHolder(view);
        } else if (viewType == TYPE_ADD) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null)
                        onClickListener.addOnClick();
                }
            });
            return new AddShareMemberViewHolder(view);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null)
                        onClickListener.editOnClick();
                }
            });
            return new EditShareMemberViewHolder(view);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Example: creating an album with 3 members gives a count of 5, so positions 0 to 2 are
        // bodies, 3 is the add cell and 4 the delete cell; with a single member the count is 2,
        // position 0 is a body and 1 the add cell.
        if (isCreateAlbumMember) {
            if (members.size() > 1) {
                if (position + 2 == getItemCount()) {
                    return TYPE_ADD;
                } else if (position + 1 == getItemCount()){
                    return TYPE_DELETE;
                }else {
                    return TYPE_BODY;
                }
            } else {
                if (position + 1 == getItemCount()) {
                    return TYPE_ADD;
                } else {
                    return TYPE_BODY;
                }
            }
        } else {
            if (position + 1 == getItemCount()) {
                return TYPE_ADD;
            } else {
                return TYPE_BODY;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A holder that is neither a member nor an add cell is treated as the edit cell, matching
        // the three holders onCreateViewHolder can return.
        if (holder instanceof MemberViewHolder) {
            ((MemberViewHolder) holder).bindData(position);
        } else if (holder instanceof AddShareMemberViewHolder) {
            ((AddShareMemberViewHolder) holder).bindData();
        } else {
            ((EditShareMemberViewHolder) holder).bindData();
        }
    }

    @Override
    public int getItemCount() {
        if (isCreateAlbumMember) {
            if (members.size() > 1) {//addbtn andedit btn
                return members.size() + 2;
            } else {//addbtn
                return members.size() + 1;
            }
        } else {//addbtn
            return members.size() + 1;
        }

    }

    //编辑显示
    public class EditShareMemberViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imgMember)
        ImageView imgMember;
        @BindView(R.id.tvMember)
        TextView tvMember;
        @BindView(R.id.imgDelete)
        ImageView imgDelete;

        public EditShareMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData() {
            // Clicks on this cell reach editOnClick through the row listener set in
            // onCreateViewHolder; here only its look is set.
            setImageMember(imgMember, true);
            tvMember.setVisibility(View.GONE);
            imgMember.setImageResource(R.mipmap.s_del);
        }
    }

    //添加显示
    public class AddShareMemberViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imgMember)
        ImageView imgMember;
        @BindView(R.id.tvMember)
        TextView tvMember;

        public AddShareMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData() {
            setImageMember(imgMember, true);
            tvMember.setVisibility(View.GONE);
            imgMember.setImageResource(R.mipmap.s_add);
        }
    }

    //家庭成员
    public class MemberViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imgMember)
        ImageView imgMember;
        @BindView(R.id.imgCreater)
        ImageView imgCreater;
        @BindView(R.id.tvMember)
        TextView tvMember;
        @BindView(R.id.imgDelete)
        View imgDelete;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(final int position) {
            // The position is within members because getItemViewType puts every body row before
            // the action cells.
            ShareMember.ListBean dataBean = members.get(position);
            imgCreater.setVisibility(dataBean.getCreater() == 1 ? View.VISIBLE : View.GONE);
            String relation = dataBean.getRelation();
            // The relation label wins; the user name is used only when ToolUtils.isEmpty reports
            // the relation empty.
            tvMember.setText(ToolUtils.isEmpty(relation) ? dataBean.getUser_name() : relation);
            // Delete shows only in edit mode, and the creator's row never offers it.
            imgDelete.setVisibility(isEdit && dataBean.getCreater() != 1 ? View.VISIBLE : View.GONE);
            // The listener captures the position this row was bound at and passes it to
            // deleteOnClick.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null)
                        onClickListener.deleteOnClick(position);
                }
            });
            // A null icon also makes this test true, since equals on the literal returns false for
            // null, so only an empty string gets the unpadded look.
            if (!("").equals(dataBean.getIcon())) {
                setImageMember(imgMember, false);
            } else {
                setImageMember(imgMember, true);
            }
            UserInfoManager.getInstance().showCircleUserIcon(context, dataBean.getIcon(), "user_name",
                    dataBean.getUser_name(), R.mipmap.c_member_def, imgMember);
        }
    }

    /**
     * Receives the adapter's taps: addOnClick from the add cell, editOnClick from the delete cell,
     * and deleteOnClick with the row position from a member's delete control.
     */
    public interface OnClickListener {
        void addOnClick();

        void editOnClick();

        void deleteOnClick(int position);
    }

    /**
     * True removes padding, used for action icons and empty avatars; false adds 7 dp, converted to
     * pixels by DensityUtil, on every side to inset a real avatar.
     */
    private void setImageMember(ImageView imageView, boolean defalt) {
        if (defalt) {
            imageView.setPadding(0, 0, 0, 0);
        } else {
            int padding = DensityUtil.dip2px(context, 7);
            imageView.setPadding(padding, padding, padding, padding);
        }
    }
}
