/*
 * Shows a drop-down popup holding either a filter panel (duration, year and month rows) or a sort
 * panel, and turns the user's choice into FilterArgs. The three row adapters and the sort rows all
 * write into one SelectRecord. Each applying click calls onSelect, which converts the record with
 * toFilterArgs and hands the result to the OnSelectListener with a flag saying whether it differs
 * from the previous result. showWindow must be called to display a panel, and it rebuilds the
 * popup each time.
 */
package com.jalvora.histor.h100.newVideo.fiterwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import java.util.List;

public class VideoFilterWindow {
    /**
     * Values of showingWindow and of showWindow's position argument, naming which panel sits in
     * container.
     */
    public static final int FILTER = 0;
    public static final int SORT = 1;
    private SupportPopupWindow window;

    private Context context;
    private LayoutInflater inflater;
    private View root;
    private View sortView;
    private View filterView;

    private FrameLayout container;

    private TextView tvFilter;
    private TextView tvSortByTime;
    private TextView tvSortByName;

    private View llSortTime;
    private View llSortName;


    private RecyclerView rvTime;
    private RecyclerView rvYear;
    private RecyclerView rvMonth;

    private TimeAdapter timeAdapter;
    private YearAdapter yearAdapter;
    private MonthAdapter monthAdapter;

    private SelectRecord record;
    /**
     * Last FilterArgs produced by onSelect, used only to compute the changed flag passed to the
     * listener.
     */
    private FilterArgs filterArgs;

    private OnSelectListener listener;

    private int showingWindow;

    private RelativeLayout rlFilterSort;

    public VideoFilterWindow(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        record = new SelectRecord();
        filterArgs = new FilterArgs();
        //默认时间降序
        record.MODE = 0;
        initView();
        initWindow();
    }

    /**
     * Also copies mode into filterArgs, so the first onSelect compares against the same sort mode
     * and reports no change if nothing else was touched.
     */
    public VideoFilterWindow(Context context, int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        record = new SelectRecord();
        filterArgs = new FilterArgs();
        record.MODE = mode;
        filterArgs.mode = String.valueOf(mode);
        initView();
        initWindow();
    }

    private void initView() {
        // Both panels are inflated once here and only swapped in and out of container later. Their
        // adapters share record, so a panel's choices survive switching.
        root = inflater.inflate(R.layout.view_video_pop, null);

        //container
        tvFilter = root.findViewById(R.id.tv_filter);
        tvFilter.setOnClickListener(onClickListener);
        tvSortByTime = root.findViewById(R.id.tv_sort_time);
        tvSortByName = root.findViewById(R.id.tv_sort_name);

        container = root.findViewById(R.id.container);

        //filterview
        filterView = inflater.inflate(R.layout.view_filter, container, false);
        rvTime = filterView.findViewById(R.id.rv_time);
        timeAdapter = new TimeAdapter(context, record);
        timeAdapter.setOnClickListener(timeAdapterListener);
        rvTime.setAdapter(timeAdapter);
        rvTime.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        rvYear = filterView.findViewById(R.id.rv_year);
        yearAdapter = new YearAdapter(context, record);
        yearAdapter.setOnClickListener(yearAdapterListener);
        rvYear.setAdapter(yearAdapter);
        rvYear.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));


        rvMonth = filterView.findViewById(R.id.rv_month);
        monthAdapter = new MonthAdapter(context, record);
        monthAdapter.setOnClickListener(monthAdapterListener);
        rvMonth.setAdapter(monthAdapter);
        rvMonth.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        //sortview
        sortView = inflater.inflate(R.layout.popuwindow_sort, container, false);
        llSortName = sortView.findViewById(R.id.llSortName);
        llSortName.setOnClickListener(onClickListener);
        llSortTime = sortView.findViewById(R.id.llSortTime);
        llSortTime.setOnClickListener(onClickListener);
    }

    private void initWindow() {
        // showWindow builds a fresh popup around the same root on every call, so the touch
        // listeners below are attached again each time.
        window = new SupportPopupWindow(root, -1, -2);
        window.setAnimationStyle(R.style.video_filter_popup_window_style);

        window.setOutsideTouchable(false);
        window.setFocusable(false);
        // A touch reaches the root's own listener only when no child handles it, so taps on empty
        // parts of the panel close the popup. Returning false leaves the event unconsumed.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KLog.i("motion", "rootView: " + event.getAction() + " , (" + event.getX() + "," + event.getY() + ")");
                if (window.isShowing()) {
                    KLog.e("zyqvideoMVP", "dismiss");
                    window.dismiss();
                }
                return false;
            }
        });

        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KLog.i("motion", "window : " + event.getAction() + " , (" + event.getX() + "," + event.getY() + ")");
                // Events that the popup reports as outside its bounds close it; all others pass
                // through unconsumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    KLog.e("zyqvideoMVP", "dismiss");
                    window.dismiss();
                }
                return false;
            }
        });
    }

    private FilterAdapter.OnClickListener timeAdapterListener = new FilterAdapter.OnClickListener() {
        @Override
        public void OnClick(int position) {
            onSelect();
        }
    };

    private FilterAdapter.OnClickListener yearAdapterListener = new FilterAdapter.OnClickListener() {
        @Override
        public void OnClick(int position) {
            UmAppUtil.onVideoScreenTouch("dateSingle", "year");
            // Positions 0 ("all years") and the last one ("earlier") take no month, so MONTH is
            // cleared before the conversion.
            if (position == 0 | position == yearAdapter.getItemCount() - 1) {
                //不限时间 或者  更早
                record.MONTH = 0;
            }
            // The month row is redrawn on every year click, because its colors and selected item
            // depend on YEAR.
            monthAdapter.notifyDataSetChanged();
            onSelect();
        }
    };

    private FilterAdapter.OnClickListener monthAdapterListener = new FilterAdapter.OnClickListener() {
        @Override
        public void OnClick(int position) {
            UmAppUtil.onVideoScreenTouch("dateSingle", "month");
            // While the year is "all" or "earlier", a month click sets MONTH back to 0 and calls
            // no onSelect, so no selection is reported.
            if (record.YEAR == 0 | record.YEAR == yearAdapter.getItemCount() - 1) {
                record.MONTH = 0;
            } else {
                onSelect();
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_filter:
                    KLog.e("zyqvideoMVP", "tv_filter");
                    // tv_filter toggles: a second tap while the filter panel is current closes the
                    // popup; otherwise the filter panel replaces whatever container holds.
                    if (showingWindow == FILTER) {
                        tvFilter.setSelected(false);
                        KLog.e("zyqvideoMVP", "dismiss");
                        window.dismiss();
                    } else {
                        container.removeAllViews();
                        container.addView(filterView);
                        showingWindow = FILTER;
                        tvFilter.setSelected(true);
                    }
                    break;

                case R.id.llSortName:
                    KLog.e("zyqvideoMVP", "llSortName");
                    // Picking a sort row applies it and closes the popup at once. The name row
                    // sets MODE 1 and the time row sets MODE 0.
                    record.MODE = 1;
                    llSortName.setSelected(true);
                    llSortTime.setSelected(false);
                    onSelect();
                    window.dismiss();
                    break;
                case R.id.llSortTime:
                    KLog.e("zyqvideoMVP", "llSortTime");
                    record.MODE = 0;
                    llSortTime.setSelected(true);
                    llSortName.setSelected(false);
                    onSelect();
                    window.dismiss();
                    break;
                case R.id.tv_sort:
                    KLog.e("zyqvideoMVP", "tv_sort");
                    // Same toggle as tv_filter, but for the sort panel; tvFilter is cleared in
                    // both branches.
                    if (showingWindow == SORT) {
                        tvFilter.setSelected(false);
                        KLog.e("zyqvideoMVP", "dismiss");
                        window.dismiss();
                    } else {
                        container.removeAllViews();
                        container.addView(sortView);
                        showingWindow = SORT;
                        tvFilter.setSelected(false);
                    }
                    break;
            }
        }
    };

    /**
     * The listener gets noEquals true only when the new args differ from the previous ones.
     * filterArgs is updated even when no listener is set.
     */
    public void onSelect() {
        FilterArgs args = toFilterArgs(record);
        if (listener != null) {
            listener.onSelect(args, !filterArgs.equals(args));
        }
        filterArgs = args;
    }

    private FilterArgs toFilterArgs(SelectRecord record) {
        FilterArgs args = new FilterArgs();
        // Duration bounds are the minute figures of the TimeAdapter labels times 60. Position 1
        // gives 0 to 300, 2 gives 300 to 1800, 3 gives 1800 to 3600, 4 gives 3600 with et left at
        // -1, and 0 keeps 0 and -1.
        int st = 0;
        int et = -1;
        switch (record.TIME) {
            case 1:
                et = 5 * 60;
                break;
            case 2:
                st = 5 * 60;
                et = 30 * 60;
                break;
            case 3:
                st = 30 * 60;
                et = 60 * 60;
                break;
            case 4:
                st = 60 * 60;
                break;
        }
        args.st = "" + st;
        args.et = "" + et;

        List<String> list = yearAdapter.getList();
        // Dates are joined from a year string in YearAdapter's list, a two-digit month and a day,
        // and ed always uses day 31. With YEAR 0 and MONTH 3, list.get(1) is the current year
        // YYYY, so sd is YYYY0301 and ed is YYYY0331.
        if (record.YEAR == 0) {
            if (record.MONTH == 0) {
                args.sd = "-1";
                args.ed = "-1";
            } else {
                args.sd = list.get(1) + (record.MONTH < 10 ? "0" : "") + record.MONTH + "01";
                args.ed = list.get(1) + (record.MONTH < 10 ? "0" : "") + record.MONTH + "31";
            }
        } else if (record.YEAR > 0 && record.YEAR < 8) {
            if (record.MONTH == 0) {
                args.sd = list.get(record.YEAR) + "0101";
                args.ed = list.get(record.YEAR) + "1231";
            } else {
                args.sd = list.get(record.YEAR) + (record.MONTH < 10 ? "0" : "") + record.MONTH + "01";
                args.ed = list.get(record.YEAR) + (record.MONTH < 10 ? "0" : "") + record.MONTH + "31";
            }
        } else {
            // Any other YEAR, such as position 8 ("earlier"), leaves sd at -1 and ends ed at 0101
            // of list.get(7), the oldest listed year, six before the current one.
            args.sd = "-1";
            args.ed = list.get(7) + "0101";
        }

        args.mode = "" + record.MODE;
        return args;
    }

    float yForPop;

    public void showWindow(int position, View view) {
        container.removeAllViews();
        showingWindow = position;

        // tvFilter is selected only for the filter panel, and the sort header view matching
        // record.MODE is marked.
        if (showingWindow == SORT) {
            tvFilter.setSelected(false);
        } else {
            tvFilter.setSelected(true);
        }
        container.addView(position == FILTER ? filterView : sortView);

        if (record.MODE == 0) {
            tvSortByTime.setSelected(true);
            tvSortByName.setSelected(false);
        } else {
            tvSortByName.setSelected(true);
            tvSortByTime.setSelected(false);
        }

        container.removeAllViews();
        container.addView(position == FILTER ? filterView : sortView);
        // Any popup still showing is closed, and initWindow builds a new one before it is shown
        // again.
        if (window.isShowing()) {
            window.dismiss();
        }
        initWindow();

        // The new popup adopts root as its content, so root is first taken out of its old parent
        // by removing all of that parent's children.
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeAllViews();
        }
        // showAsDropDown places the popup below the anchor, and the -view.getHeight() y offset
        // lifts it so it starts at the anchor's top edge and covers it.
        window.showAsDropDown(view, 0, -view.getHeight());
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        KLog.e("zyqvideoMVP", "dismiss");
        window.dismiss();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only record.MODE. filterArgs keeps its old mode, so the next onSelect reports a
     * change if the two differ, and the sort header follows MODE on the next showWindow.
     */
    public void setRecordMode(int record) {
        this.record.MODE = record;

    }

    public interface OnSelectListener {
        void onSelect(FilterArgs args, boolean noEquals);
    }

}
