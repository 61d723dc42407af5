/*
 * Shows a list of BackupInfo records as RecyclerView rows, choosing one of two row layouts by each
 * record's type. getItemViewType sends types 0 and 4 to BackupingViewHolder (item_album_backup)
 * and every other type to AutoViewHolder (item_auto_backup); onCreateViewHolder inflates the
 * matching layout and onBindViewHolder hands the record to that holder's bindData. Each bindData
 * first resets the views a recycled row may have changed, then styles them by the record's numeric
 * state, and sets a click handler on the operate icon that pauses or resumes the task through a
 * manager singleton. The list passed to the constructor is kept by reference, so the caller and
 * the adapter read the same records.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.HSPhoneAlbumBackupManager;
import com.jalvora.histor.backup.WechatBackupDataManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.internalcopy.HSAutoImportManager;
import com.jalvora.histor.ui.view.CircleProgressView;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AutoBackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Kept by reference; view-type lookup, binding, item count and onClick all index into this
     * same list.
     */
    private List<BackupInfo> mData;
    /**
     * Callback fired by onClick; while it is null, clicks routed to this adapter do nothing.
     */
    private onOperateClick onClickListener;

    /**
     * VIEW_TYPE_1 marks album and WeChat backup rows (record types 0 and 4), VIEW_TYPE_2 marks all
     * other rows; both values are compared in onCreateViewHolder.
     */
    private int VIEW_TYPE_1 = 1;
    private int VIEW_TYPE_2 = 2;
    /**
     * Index of the row most recently bound, -1 before any bind; onClick reports the record at this
     * index.
     */
    private int position = -1;

    public AutoBackupAdapter(Context context, List<BackupInfo> data) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        mData = data;
    }

    /**
     * 创建View，被LayoutManager所用
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType, so any value other than VIEW_TYPE_1 falls
        // through to the auto-backup layout.
        if (viewType == VIEW_TYPE_1) {
            View view = inflater.inflate(R.layout.item_album_backup, parent, false);
            return new BackupingViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_auto_backup, parent, false);
            return new AutoViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a record of type 4 returns VIEW_TYPE_1 and is drawn by BackupingViewHolder,
        // while types 1 or 3 return VIEW_TYPE_2 and use AutoViewHolder.
        BackupInfo bean = mData.get(position);
        if (bean.getType() == 0 || bean.getType() == 4) {
            return VIEW_TYPE_1;
        }
        return VIEW_TYPE_2;
    }

    /**
     * 数据的绑定显示
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Overwritten on every bind, so onClick reads whichever row was bound last.
        position = pos;
        BackupInfo bean = mData.get(pos);
        // The holder class was fixed by the view type in onCreateViewHolder, so this check follows
        // the same type 0/4 split as getItemViewType.
        if (holder instanceof BackupingViewHolder) {
            ((BackupingViewHolder) holder).bindData(bean);
        } else {
            ((AutoViewHolder) holder).bindData(bean);
        }
    }

    /**
     * 多寡
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View v) {
        // Passes the view, the record at the stored position and that position to the listener.
        if (onClickListener != null) {
            onClickListener.onClick(v, mData.get(position), position);
        }
    }

    /**
     * Row for records whose type is neither 0 nor 4; it shows a folder icon, title, byte progress
     * and state text, and for type 3 records its operate icon pauses or resumes an
     * HSAutoImportManager task.
     */
    public class AutoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private ImageView imgOperate;
        private ImageView imgFinish;
        private TextView tvFromTo;
        private TextView tvDate;
        private TextView tvTaskSpeed;
        private TextView tvTaskProcess;
        private RelativeLayout rlOperate;
        private CircleProgressView circleProgressBar;
        /**
         * Rotation animation started for running type 1 records; it stays on the holder across
         * rebinds so a later error or completion bind can stop it.
         */
        private AnimationDrawable animaition;

        public AutoViewHolder(View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.img_file);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvTaskProcess = itemView.findViewById(R.id.tv_task_process);
            tvDate = itemView.findViewById(R.id.tv_date);
            imgOperate = itemView.findViewById(R.id.img_operate);
            tvTaskSpeed = itemView.findViewById(R.id.tv_task_speed);
            imgFinish = itemView.findViewById(R.id.img_finish);
            rlOperate = itemView.findViewById(R.id.rl_operate);
            circleProgressBar = itemView.findViewById(R.id.circle_progressbar);
        }

        public void bindData(final BackupInfo bean) {
            // The calls up to the state branch reset progress, date text, compound drawables,
            // finish icon and operate area, because a recycled holder would otherwise keep the
            // previous row's values.
            tvFromTo.setText(bean.getTitle());
            circleProgressBar.setProgress(bean.getProgress());
            circleProgressBar.setStatus(true);
            Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            tvDate.setText("");
            tvDate.setCompoundDrawables(null, null, null, null);
            imgFinish.setVisibility(View.GONE);
            rlOperate.setVisibility(View.VISIBLE);
            // State 0 shows a pause icon and completed/total size; states not handled below keep
            // only the reset values.
            if (bean.getState() == 0) {
                imgOperate.setImageResource(R.mipmap.l_pause_nor);
                // Type 1 swaps the pause icon for a transparent image over a looping rotation
                // background and appends file counts, e.g. completeCount 3 of totalCount 10 adds
                // "(3/10)" after the sizes.
                if (bean.getType() == 1) {
                    imgOperate.setImageResource(R.drawable.translucent);
                    imgOperate.setBackgroundResource(R.drawable.animation_rotate_list);
                    animaition = (AnimationDrawable) imgOperate.getBackground();
                    animaition.setOneShot(false);//循环
                    animaition.start();
                    tvTaskSpeed.setVisibility(View.GONE);
                    tvDate.setText(ToolUtils.formatSize(HSApplication.getInstance(), bean.getCompleteSize()) + "/" + ToolUtils.formatSize(HSApplication.getInstance(), bean.getFileSize())
                            + "(" + bean.getCompleteCount() + "/" + bean.getTotalCount() + ")");
                    tvTaskProcess.setText("");
                } else {
                    tvTaskSpeed.setVisibility(View.GONE);
                    tvDate.setText(ToolUtils.formatSize(HSApplication.getInstance(), bean.getCompleteSize()) + "/" + ToolUtils.formatSize(HSApplication.getInstance(), bean.getFileSize()));
                    tvTaskProcess.setText("");
                }
                tvTaskProcess.setVisibility(View.VISIBLE);
                imgFinish.setVisibility(View.GONE);
                rlOperate.setVisibility(View.VISIBLE);
                circleProgressBar.setProgress(bean.getProgress());
            } else if (bean.getState() == 3) {//等待
                tvTaskProcess.setText(mContext.getString(R.string.backup_wait));
                imgOperate.setImageResource(R.mipmap.l_pause_nor);
                tvTaskProcess.setVisibility(View.VISIBLE);
            } else if (bean.getState() == 2) {//停止
                tvTaskProcess.setText(mContext.getString(R.string.transfer_pause));
                imgOperate.setImageResource(R.mipmap.l_begin);
                tvTaskProcess.setVisibility(View.VISIBLE);
            } else if (bean.getState() == 5) {//错误
                // Clearing the background removes any rotation drawable from an earlier running
                // bind before the animation is stopped.
                imgOperate.setImageResource(R.mipmap.l_begin);
                imgOperate.setBackgroundResource(0);
                if (animaition != null) {
                    animaition.stop();
                }
                tvTaskProcess.setText(mContext.getString(R.string.back_error));
                tvTaskProcess.setVisibility(View.VISIBLE);
                circleProgressBar.setStatus(false);
            } else if (bean.getState() == 4) {//完成
                imgOperate.setImageResource(R.drawable.translucent);
                imgOperate.setBackgroundResource(0);
                if (animaition != null) {
                    animaition.stop();
                }
                tvTaskProcess.setVisibility(View.GONE);
                // The completion time must match "yyyy.MM.dd  HH:mm" with two spaces; it is shown
                // again as "yyyy-MM-dd HH:mm" after the task_recently_sys text, and if parsing
                // fails the date stays empty from the reset.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
                try {
                    Date parse = simpleDateFormat.parse(bean.getCompleteTime());
                    tvDate.setText(mContext.getString(R.string.task_recently_sys) + ToolUtils.dateToString(parse.getTime(), "yyyy-MM-dd HH:mm"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvTaskProcess.setText("    " + mContext.getString(R.string.backed_up));
                tvTaskSpeed.setVisibility(View.GONE);
                tvTaskProcess.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                imgFinish.setVisibility(View.VISIBLE);
                // Hiding the operate area leaves only the finish icon as the row's action
                // indicator.
                rlOperate.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            // A new listener is set on each bind and captures this record; only type 3 records
            // act: state 0 asks HSAutoImportManager for status 2, states 2, 3 and 5 ask for status
            // 0, and any other state does nothing.
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getType() == 3) {
                        Log.e("HSAutoImportManager", "onClick: " + bean.getTaskId());
                        if (bean.getState() == 0) {
                            HSAutoImportManager.getInstance().setTaskStatus(bean.getTaskId(), 2);
                        } else if (bean.getState() == 2) {
                            HSAutoImportManager.getInstance().setTaskStatus(bean.getTaskId(), 0);
                        } else if (bean.getState() == 3) {
                            HSAutoImportManager.getInstance().setTaskStatus(bean.getTaskId(), 0);
                        } else if (bean.getState() == 5) {
                            HSAutoImportManager.getInstance().setTaskStatus(bean.getTaskId(), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Row for album (type 0) and WeChat (type 4) backups, showing a thumbnail, title with
     * remaining count, size progress, speed and state text; its operate icon pauses or resumes the
     * matching backup manager.
     */
    public class BackupingViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private ImageView imgOperate;
        private ImageView imgFinish;
        private TextView tvTitle;
        private TextView tvFrom;
        private TextView tvDate;
        private TextView tvTaskSpeed;
        private RelativeLayout rlOperate;
        private CircleProgressView circleProgressBar;

        public BackupingViewHolder(View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.img_file);
            tvTitle = itemView.findViewById(R.id.tv_from_to);
            tvFrom = itemView.findViewById(R.id.tvFrom);
            tvDate = itemView.findViewById(R.id.tv_date);
            imgOperate = itemView.findViewById(R.id.img_operate);
            tvTaskSpeed = itemView.findViewById(R.id.tv_task_speed);
            imgFinish = itemView.findViewById(R.id.img_finish);
            rlOperate = itemView.findViewById(R.id.rl_operate);
            circleProgressBar = itemView.findViewById(R.id.circle_progressbar);
        }

        public void bindData(final BackupInfo bean) {
            // WeChat rows always use the wechat_backup string as their title instead of the
            // record's title.
            if (bean.getType() == 4) {
                tvTitle.setText(mContext.getString(R.string.wechat_backup));
            } else {
                tvTitle.setText(bean.getTitle());
            }
            tvFrom.setText("");
            circleProgressBar.setProgress(bean.getProgress());
            circleProgressBar.setStatus(true);
            tvDate.setText("");
            tvDate.setCompoundDrawables(null, null, null, null);
            imgFinish.setVisibility(View.GONE);
            rlOperate.setVisibility(View.VISIBLE);
            // Finished rows and all WeChat rows get a fixed folder icon; unfinished album rows
            // load the record's file path with Glide, using the current image as placeholder so
            // the old picture stays until the new one arrives, and folder_alb_backup if loading
            // fails.
            if (bean.getState() == 4) {
                imgFile.setVisibility(View.VISIBLE);
                if (bean.getType() == 4) {
                    imgFile.setImageResource(R.mipmap.folder_backup_weixin);
                } else {
                    imgFile.setImageResource(R.mipmap.folder_alb_backup);
                }
            } else {
                imgFile.setVisibility(View.VISIBLE);
                if (bean.getType() == 4) {
                    imgFile.setImageResource(R.mipmap.folder_backup_weixin);
                } else {
                    Glide.with(mContext).load(bean.getFilePath()).placeholder(imgFile.getDrawable()).skipMemoryCache(false).dontAnimate().error(R.mipmap.folder_alb_backup).into(imgFile);
                }
            }
            // Copied into a local so the click listener below acts on the state seen at bind time,
            // even if the record changes later.
            int state = bean.getState();
            if (bean.getState() == 0) {
                imgOperate.setImageResource(R.mipmap.l_pause_nor);
                if (bean.getType() == 4) {
                    // The remaining count is added only when it is nonzero, e.g. totalCount 12
                    // appends "(" plus the residue string formatted with 12 plus ")".
                    if (bean.getTotalCount() != 0) {
                        tvTitle.setText(mContext.getString(R.string.wechat_backup) + "(" + mContext.getString(R.string.residue, bean.getTotalCount()) + ")");
                    } else {
                        tvTitle.setText(mContext.getString(R.string.wechat_backup));
                    }
                } else {
                    if (bean.getTotalCount() != 0) {
                        tvTitle.setText(bean.getTitle() + "(" + mContext.getString(R.string.residue, bean.getTotalCount()) + ")");
                    } else {
                        tvTitle.setText(bean.getTitle());
                    }
                }
                tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                tvDate.setText(ToolUtils.formatSize(mContext, bean.getCompleteSize()) + "/" + (ToolUtils.formatSize(HSApplication.getInstance(), bean.getFileSize())));

                circleProgressBar.setProgress(bean.getProgress());
                tvTaskSpeed.setVisibility(View.VISIBLE);
                // Speed comes from getNetSpeed, formatted by HSFileUtil with "/s" appended.
                tvTaskSpeed.setText((HSFileUtil.formatFromSize(bean.getNetSpeed())) + "/s");
                imgFinish.setVisibility(View.GONE);
                rlOperate.setVisibility(View.VISIBLE);
                circleProgressBar.setProgress(bean.getProgress());
            } else if (bean.getState() == 3) {//比较中
                tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                tvDate.setText(mContext.getString(R.string.backup_checking));
                imgOperate.setImageResource(R.mipmap.l_pause_nor);
            } else if (bean.getState() == 2 || state == 6) {// 暂停或者等待
                tvTaskSpeed.setVisibility(View.GONE);
                if (bean.getType() == 4) {
                    tvTitle.setText(mContext.getString(R.string.wechat_backup) + "(" + mContext.getString(R.string.residue, bean.getTotalCount()) + ")");
                } else {
                    tvTitle.setText(bean.getTitle() + "(" + mContext.getString(R.string.residue, bean.getTotalCount()) + ")");
                }
                tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                tvDate.setText(mContext.getString(R.string.transfer_pause) + "/" + ToolUtils.formatSize(HSApplication.getInstance(), bean.getFileSize()));
                imgOperate.setImageResource(R.mipmap.l_begin);
            } else if (bean.getState() == 5) {//错误
                tvTaskSpeed.setVisibility(View.GONE);
                tvDate.setText(mContext.getString(R.string.back_error));
                tvDate.setTextColor(mContext.getResources().getColor(R.color.warning_text));
                // setCompoundDrawables draws a drawable only within bounds already set, so the
                // error icon is given half its minimum width and height first.
                Drawable d = mContext.getResources().getDrawable(R.mipmap.error);
                d.setBounds(0, 0, d.getMinimumWidth() / 2, d.getMinimumHeight() / 2);
                tvDate.setCompoundDrawables(d, null, null, null);
                circleProgressBar.setProgress(bean.getProgress());
                circleProgressBar.setStatus(false);
                imgOperate.setImageResource(R.mipmap.l_begin);
            } else if (bean.getState() == 4) {// 完成
                imgFile.setVisibility(View.VISIBLE);
                if (bean.getType() == 4) {
                    imgFile.setImageResource(R.mipmap.folder_backup_weixin);
                } else {
                    imgFile.setImageResource(R.mipmap.folder_alb_backup);
                }
                imgOperate.setImageResource(R.drawable.translucent);
                imgOperate.setBackgroundResource(0);
                tvTaskSpeed.setVisibility(View.GONE);
                tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                // Same completion-time format as in AutoViewHolder; this branch catches every
                // Exception, so any failure leaves the date text empty.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
                try {
                    Date parse = simpleDateFormat.parse(bean.getCompleteTime());
                    tvDate.setText(mContext.getString(R.string.task_recently_sys) + ToolUtils.dateToString(parse.getTime(), "yyyy-MM-dd HH:mm"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                imgFinish.setVisibility(View.VISIBLE);
                rlOperate.setVisibility(View.GONE);
            } else if (bean.getState() == 9) {//设备离线
                tvTaskSpeed.setVisibility(View.GONE);
                circleProgressBar.setProgress(bean.getProgress());
                circleProgressBar.setStatus(false);
                imgOperate.setImageResource(R.mipmap.l_begin);
                tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                tvDate.setText(mContext.getString(R.string.device_offline));
            } else if (state == 8) {// 仅Wifi备份
                tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                tvDate.setText(mContext.getString(R.string.auto_backup_only_wifi));
                imgOperate.setImageResource(R.mipmap.l_pause_nor);
            }

            // For types 0 and 4, a click while state 0 requests state 6 from the matching manager,
            // and a click in state 2, 3, 5, 6 or 9 requests state 0; states 4 and 8 do nothing.
            // Example: a paused album row (state 2) calls HSPhoneAlbumBackupManager
            // setBackupState(0).
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getType() == 0) {
                        if (state == 0) {
                            HSPhoneAlbumBackupManager.getInstance().setBackupState(6);
                        } else if (state == 2
                                || state == 3
                                || state == 6
                                || state == 5
                                || state == 9) {
                            HSPhoneAlbumBackupManager.getInstance().setBackupState(0);
                        }
                    }
                    if (bean.getType() == 4) {
                        if (state == 0) {
                            WechatBackupDataManager.getInstance().setBackupState(6);
                        } else if (state == 2
                                || state == 3
                                || state == 6
                                || state == 5
                                || state == 9) {
                            WechatBackupDataManager.getInstance().setBackupState(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the clicked view, its record and the position onClick looked it up by.
     */
    public interface onOperateClick {
        void onClick(View view, BackupInfo bean, int position);
    }
}
