/*
 * Full-screen popup that lists the devices from HSDeviceManager in a paged grid, with an extra
 * "add device" cell at the end. The constructor copies the device list, initData appends the add
 * cell, and initView builds up to two grid pages of six cells, the page dots and the click
 * handlers. Tapping a device makes it the current device and notifies the toggle observers.
 * Tapping the add cell resets the connection state, then opens the capture activity or asks for
 * camera permission. Most close paths play animationOut, whose listener dismisses the popup and
 * clears the double-tap guard; onPageSelected keeps mCurrentPage in step so grid positions map
 * back to list indexes.
 */
package com.jalvora.histor.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.ConnectDevice;
import com.jalvora.histor.h100.contacts.manager.ContactsManager;
import com.jalvora.histor.interfaces.HSToggleDeviceListenerManager;
import com.jalvora.histor.login.HSCaptureV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.mqtt.HSMqttSocketServer;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.TruncateStringUtil;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

    /**
     * 选择设备的弹出窗口
     */
    public class ChooseDevicePopup extends PopupWindow implements ViewPager.OnPageChangeListener {

        /**
         * Request code passed to Activity.requestPermissions; the result comes back to that
         * Activity's onRequestPermissionsResult with this code.
         */
        private static final int PERMISSION_SCAN = 1; //摄像头权限
        private View popupView;
        private LayoutInflater mInflater;
        private List<View> mViewPageList;
        private ViewPager viewPager;
        private ViewGroup points;
        private DeviceViewPagerAdapter mViewPagerAdapter;
        private ImageView[] ivPoints;
        /**
         * Holds the device beans followed by one add-device entry, so after initData the last
         * index is always that entry.
         */
        private List<HSDeviceBean> mDeviceList = null;

        /**
         * Zero-based index of the visible pager page; starts at 0 and is updated only in
         * onPageSelected.
         */
        private int mCurrentPage;
        private int mTotalPage;
        private int width;
        private Animation animationIn;
        private Animation animationOut;
        private ImageView ivCloseChooseDevice;
        private RelativeLayout rvDevice;

        /**
         * Stored as the device name of the trailing add-device entry; the grid finds that entry by
         * its position, not by this name.
         */
        private static final String IDENTIFICATION = "0x010x030s";

        //可以添加设备
        private static final int ADD = 1;
        //已达上限，不能添加设备
        private static final int NOT_ADD = 2;
        /**
         * Limit, measured by DeviceNameUtils.getCharlength, above which setStarText shortens a
         * name to head + "**" + tail.
         */
        public static final int TOTAL_BYTE = 12;

        //6个设备一页
        private static final int MAX_PAGE_SIZE = 6;
        //设置最多支持10个
        private static final int MAX_SIZE = 10;
        //最多显示2页
        private static final int MAX_TOTAL_PAGE = 2;
        /**
         * Needed as an Activity (the constructor casts it) for startActivity and
         * requestPermissions.
         */
        private Activity mContext;
        /**
         * Set on the first grid tap and cleared when that tap finishes or when animationOut ends,
         * so taps that arrive meanwhile are ignored.
         */
        private boolean mClickProcessing = false;

        /**
         * The context must be an Activity, or the cast below throws ClassCastException.
         */
        public ChooseDevicePopup(Context context) {
            super(context);
            this.mContext = (Activity) context;
            //为了在本地放数据时可以根据SN进行更改。需要先获取当前设备的SN然后进行操作
            HSDeviceManager.getInstance().setCurrentDeviceBySn(HSDeviceInfo.CURRENT_SN);
            List<HSDeviceBean> list = HSDeviceManager.getInstance().getDeviceList();
            mDeviceList = new ArrayList<>();
            // Collections.copy needs the destination to be at least as long as the source, so the
            // list is padded with nulls first. Only references are copied, so the beans, and their
            // selected flags, are the same objects the manager holds.
            Collections.addAll(mDeviceList, new HSDeviceBean[list.size()]);//先填充数据，不然会报IndexOutOfBoundsException
            Collections.copy(mDeviceList, list);
            mInflater = LayoutInflater.from(context);

            // initData must run before initView, because the page count is computed from the list
            // size that includes the add entry.
            initData();
            initView();

        }

        /**
         * 初始化最后添加设备
         */
        private void initData() {
            HSDeviceBean bean = new HSDeviceBean();
            bean.setDeviceName(IDENTIFICATION);
            // Example: with 12 devices the list is cut to 10, and a NOT_ADD entry makes 11 items.
            // With 4 devices an ADD entry makes 5 items.
            if (mDeviceList.size() >= MAX_SIZE) {
                bean.setLastItemStatus(NOT_ADD);
                mDeviceList.subList(MAX_SIZE, mDeviceList.size()).clear();
                mDeviceList.add(bean);
            } else {
                bean.setLastItemStatus(ADD);
                mDeviceList.add(bean);
            }
        }

        //开始动画
        public void refreshDeviceView() {
            // Only the pager adapter is notified. The slide-in is replayed, and animationOut is
            // rebuilt with the listener so the next close still dismisses.
            mViewPagerAdapter.notifyDataSetChanged();
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.device_tanslate_in);
            rvDevice.startAnimation(animationIn);
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.device_translate_out);
            animationOut.setAnimationListener(animationListener);
        }

        private void initView() {
            popupView = mInflater.inflate(R.layout.switch_device_popup, null);
            viewPager = (ViewPager) popupView.findViewById(R.id.view_pager);
            points = (LinearLayout) popupView.findViewById(R.id.points);
            mViewPageList = new ArrayList<>();
            //初始化总页数
            mTotalPage = Math.min(MAX_TOTAL_PAGE, (int) Math.ceil(mDeviceList.size() * 1.0 / MAX_PAGE_SIZE));
            for (int i = 0; i < mTotalPage; i++) {
                // Inflated against viewPager so its layout params resolve, but not attached; the
                // pager adapter adds it later.
                LinearLayout viewPagerGrid = (LinearLayout) mInflater.inflate(R.layout.device_gridview_layout, viewPager, false);
                GridView gridView = (GridView) viewPagerGrid.findViewById(R.id.gv_device);
                gridView.setAdapter(new DeviceGridAdapter(i));
                //点击条目切换设备或添加设备
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //解决点击按钮的时候进行快速点击问题
                        if (mClickProcessing) {
                            return;
                        }
                        mClickProcessing = true;
                        // Converts a cell position to a list index. For example, position 2 on
                        // page 1 is 2 + 1 * 6 = 8. This relies on mCurrentPage matching the
                        // visible page.
                        int index = position + mCurrentPage * MAX_PAGE_SIZE;
                        // While contacts are syncing, no switch or add is allowed. A toast names
                        // the current device, or its SN when the name is empty, and the guard is
                        // released.
                        if (ContactsManager.isSysIng) {//正在同步
                            String deviceName = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getDeviceName();
                            if (deviceName == null || "".equals(deviceName)) {
                                deviceName = HSDeviceInfo.CURRENT_SN;
                            }
                            Toast.makeText(mContext, String.format(mContext.getString(R.string.device_synchronizing), deviceName), Toast.LENGTH_SHORT).show();
                            mClickProcessing = false;
                            return;
                        }
                        HSDeviceBean clickedDevice = mDeviceList.get(index);
                        // The last index is the add-device entry appended by initData.
                        if (index == mDeviceList.size() - 1) {
                            //最后的添加设备新增视图
                            if (clickedDevice.getLastItemStatus() == ADD) {
                                // Here the popup closes at once without the exit animation, so the
                                // guard is reset explicitly below.
                                dismiss();
                                if (HSApplication.getJobSchesuler() != null) {
                                    HSApplication.getJobSchesuler().suspend();
                                }
                                //设置之前已经被添加的wifi无效。
                                HSDeviceManager.getInstance().clearSaveGateway();
                                // The connect flag and connect mode are reset so the scan flow
                                // that follows starts from a fresh state.
                                ConnectDevice.getInstance().isSadpSuccess = false;

                                HSApplication.CONNECT_MODE = null;
                                // Runtime camera permission exists only from Android M. Below M
                                // the scanner opens directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (PermissionUtil.hasPermission(mContext, new String[]{Manifest.permission.CAMERA})) {
                                        mContext.startActivity(new Intent(mContext, HSCaptureV3Activity.class));
                                    } else {
                                        mContext.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_SCAN);
                                    }
                                } else {
                                    mContext.startActivity(new Intent(mContext, HSCaptureV3Activity.class));
                                }

                            } else {
                                Toast.makeText(mContext, R.string.add_device_limit, Toast.LENGTH_LONG).show();
                            }
                            mClickProcessing = false;
                        } else {
                            // Tapping the device that is already selected only closes the popup.
                            if (clickedDevice.isSelected()) {
                                mClickProcessing = false;
                                stopAnimation();
                                return;
                            }

                            KLog.e("jwftest", "kaishi");
                            // When the persisted "open_mqtt_server" flag is true, the MQTT sockets
                            // are cleared before the current device changes.
                            boolean openMqttServer = (boolean) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance(), "open_mqtt_server", false);
                            if (openMqttServer)
                                HSMqttSocketServer.getInstance().clearSockets();
                            // The current device is set before observers are notified, so
                            // listeners that read the manager see the new device.
                            HSDeviceManager.getInstance().setCurrentDevice(clickedDevice);
                            HSToggleDeviceListenerManager.getInstance().notigyAllObserver(clickedDevice);

                            KLog.e("jwftest", "jieshu");

                            // The guard stays set until animationOut ends, which blocks further
                            // taps while the popup slides out.
                            stopAnimation();
                        }
                    }
                });
                mViewPageList.add(viewPagerGrid);
            }

            mViewPagerAdapter = new DeviceViewPagerAdapter();
            viewPager.setAdapter(mViewPagerAdapter);
            // One indicator dot per page, so there are at most two.
            ivPoints = new ImageView[mTotalPage];
            for (int i = 0; i < ivPoints.length; i++) {
                ImageView imageView = new ImageView(mContext);
                //设置图片的尺寸
                imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                ivPoints[i] = imageView;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 20;
                layoutParams.rightMargin = 20;
                points.addView(imageView, layoutParams);
            }
            viewPager.addOnPageChangeListener(this);

            // Marks page 0 as selected; with a single page the dot row is hidden instead.
            setImageBackground(0);

            ivCloseChooseDevice = (ImageView) popupView.findViewById(R.id.iv_close_choose_device);
            rvDevice = (RelativeLayout) popupView.findViewById(R.id.rv_device);
            // PopupWindow Setting
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setTouchable(true);
            // Together with the backdrop drawable, this lets touches outside the popup content
            // reach the popup's outside-touch handling.
            this.setOutsideTouchable(true);
            this.setContentView(popupView);
            this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.c_665b5b5b)));
            // The content slides in as soon as the popup is built. animationOut gets the listener
            // that performs the actual dismiss.
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.device_tanslate_in);
            rvDevice.startAnimation(animationIn);
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.device_translate_out);
            animationOut.setAnimationListener(animationListener);
            popupView.setFocusableInTouchMode(true);
            popupView.setFocusable(true);
            // A tap on the dimmed backdrop, like the close icon below, closes the popup through
            // the exit animation.
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvDevice.startAnimation(animationOut);
                }
            });
            ivCloseChooseDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvDevice.startAnimation(animationOut);
                }
            });

        }

        //停止动画
        public void stopAnimation() {
            rvDevice.startAnimation(animationOut);
        }

        /**
         * If parent is GONE, the popup is shown at screen origin. Otherwise x = left/2 +
         * parentWidth/2 - width/6 and y = the parent's top; for example, left 100 and width 200
         * give 150 - width/6.
         */
        public void showAtDropDownCenter(View parent) {
            if (parent.getVisibility() == View.GONE) {
                this.showAtLocation(parent, 0, 0, 0);
            } else {
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                int xPos = location[0] / 2 + parent.getWidth() / 2 - width / 6;
                this.showAtLocation(parent, 0, xPos, location[1]);
            }
        }

        @Override
        public void onPageScrollStateChanged(int page) {

        }

        @Override
        public void onPageScrolled(int position, float offset,
                                   int offsetPixels) {

        }

        /**
         * The dots are updated first, then mCurrentPage, which the grid click handler uses to
         * compute list indexes.
         */
        @Override
        public void onPageSelected(int page) {
            setImageBackground(page);

            mCurrentPage = page;
        }

        /**
         * 改变点的背景
         *
         * @param selectItems
         */
        private void setImageBackground(int selectItems) {
            // The dot row is shown only when there is more than one page.
            if (ivPoints.length > 1) {
                points.setVisibility(View.VISIBLE);
                for (int i = 0; i < ivPoints.length; i++) {
                    if (i == selectItems) {
                        ivPoints[i].setBackgroundResource(R.drawable.page_selected_indicator);
                    } else {
                        ivPoints[i].setBackgroundResource(R.drawable.page_normal_indicator);
                    }
                }
            } else {
                points.setVisibility(View.GONE);
            }

        }

        /**
         * Grid adapter for one page; page mIndex shows list items mIndex*6 up to mIndex*6+5.
         */
        public class DeviceGridAdapter extends BaseAdapter {

            private int mIndex;
            public DeviceGridAdapter(int index) {
                mIndex = index;
            }
            @Override
            public int getCount() {
                // Page 0 holds at most six items and a later page holds the remainder. For
                // example, with 11 items page 0 shows 6 and page 1 shows 5.
                if (mDeviceList.size() > MAX_PAGE_SIZE * (mIndex + 1))
                    return MAX_PAGE_SIZE;
                else
                    return mDeviceList.size() - MAX_PAGE_SIZE * mIndex;
            }

            @Override
            public Object getItem(int position) {
                return mDeviceList.get(position + mIndex * MAX_PAGE_SIZE);
            }

            @Override
            public long getItemId(int position) {
                // The id is the item's index in mDeviceList, not its position within the page.
                return position + mIndex * MAX_PAGE_SIZE;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;

                // Item views are reused through a ViewHolder stored in the view's tag, so every
                // field below must be reset for each position.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.device_item, null);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.checked = (ImageView) convertView.findViewById(R.id.iv_checked);
                    holder.text = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                HSDeviceBean device = mDeviceList.get(mIndex * MAX_PAGE_SIZE + position);

                // The global last index is the add cell. Its colour and icon show whether more
                // devices can be added, and it never shows a check mark.
                if (position + mIndex * MAX_PAGE_SIZE == (mDeviceList.size() - 1)) {
                    holder.text.setText(R.string.add_device);
                    if (ADD == device.getLastItemStatus()) {
                        holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.c_60abff));
                        holder.image.setImageResource(R.drawable.bg_device_add_seletor);
                    } else {
                        holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.CD1D4DC));
                        holder.image.setImageResource(R.mipmap.add_dis);
                    }
                    holder.checked.setVisibility(View.GONE);
                } else {
                    if (device.isSelected()) {
                        holder.checked.setVisibility(View.VISIBLE);
                    } else {
                        holder.checked.setVisibility(View.GONE);
                    }
                    // The model is matched by substring in this order, and the first match wins.
                    // H90, H100 and H101 show the device's own name; W100 and UDISK show fixed
                    // labels.
                    if (device.getModel().contains("H90")) {
                        holder.image.setImageResource(R.drawable.bg_device_h90_seletor);
                        setStarText(holder, device);
                    } else if (device.getModel().contains("H100")) {
                        holder.image.setImageResource(R.drawable.bg_device_h100_seletor);
                        setStarText(holder, device);
                    } else if (device.getModel().contains("H101")) {
                        holder.image.setImageResource(R.drawable.bg_device_h101_selector);
                        setStarText(holder, device);
                    } else if (device.getModel().contains("W100")) {
                        holder.image.setImageResource(R.drawable.bg_device_w100_seletor);
                        holder.text.setText(R.string.w100);
                    } else if (device.getModel().contains("UDISK")) {
                        holder.image.setImageResource(R.drawable.bg_device_usb_seletor);
                        holder.text.setText(R.string.udisk);
                    }
                }
                return convertView;
            }

            /**
             * Shows the device name, or the SN when the name is empty. After the TextView is laid
             * out, the shown text is rewritten according to whether and where the last line was
             * ellipsized.
             */
            private void setStarText(final ViewHolder holder, final HSDeviceBean bean) {
                if (TextUtils.isEmpty(bean.getDeviceName())) {
                    holder.text.setText(bean.getSn());
                } else {
                    holder.text.setText(bean.getDeviceName());
                }

                // isFirstRunning turns false only after the ellipsized case is handled. When the
                // text fits, the method returns earlier, so the restyling runs again on later
                // layouts.
                holder.text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean isFirstRunning = true;

                    @Override
                    public void onGlobalLayout() {
                        if (!isFirstRunning) return;
                        Layout layout = holder.text.getLayout();
                        // getLayout returns null until the TextView has been laid out, so early
                        // layout passes are skipped.
                        if (holder.text != null && layout != null) {
                            int lines = layout.getLineCount();
                            if (lines < 1) return;
                            String name = holder.text.getText().toString();
                            // A zero ellipsis count on the last line means the whole text fits;
                            // the name is then only restyled through getSpecialStyleString.
                            int ellipsisCount = layout.getEllipsisCount(lines - 1);
                            if (ellipsisCount == 0) {
                                String str = DeviceNameUtils.getSpecialStyleString(name);
                                holder.text.setText(str);
                                return;
                            }
                            int left = layout.getEllipsisStart(lines - 1);
                            KLog.e("jwftext", "截取前: " + name + " ellipsisStart: " + left + " ellipsisCount: " + ellipsisCount);
                            String str;
                            // For long names, the tail is found by reversing the name, keeping a
                            // leading piece and reversing that back. The head is cut to 6 units,
                            // or to 4 when the 6-unit cut measures more than 6. Both pieces are
                            // joined with "**".
                            if (DeviceNameUtils.getCharlength(name) > TOTAL_BYTE) {
                                try {
                                    str = new StringBuilder(name).reverse().toString();
                                    //显示后面四位(汉字两位，数字字母一位)
                                    String postStr = TruncateStringUtil.truncateString(str, 4);
                                    postStr = new StringBuilder(postStr).reverse().toString();

                                    //前面显示6位(汉字两位，数字字母一位)(名字中都是汉字的话只显示4位)
                                    String preStr = TruncateStringUtil.truncateString(name, 6);
                                    if (DeviceNameUtils.getCharlength(preStr) > 6) {
                                        preStr = TruncateStringUtil.truncateString(name, 4);
                                    }
                                    str =  preStr + "**" + postStr;
                                    holder.text.setText(str);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Shorter names keep their text, and only the ellipsized range
                                // [left, left + ellipsisCount) is replaced with "**".
                                String subStr = name.substring(left, left + ellipsisCount);
                                StringBuilder strBuilder = new StringBuilder(name);
                                if (DeviceNameUtils.getCharlength(subStr) <= 2) {//显示是占一个字符，显示汉字的时候占两个字符
                                    try {
                                        // When the hidden part measures at most 2 units, one more
                                        // character is also covered. If this replace throws, the
                                        // exception is ignored and the replace below still runs on
                                        // the builder.
                                        strBuilder.replace(left, left + ellipsisCount + 1, "**");
                                    } catch (Exception e) {
                                        //遇到数组越界的时候忽略这个异常，走后面的逻辑
                                    }
                                }
                                strBuilder.replace(left, left + ellipsisCount, "**");
                                holder.text.setText(strBuilder.toString());
                            }
                            isFirstRunning = false;
                        }
                    }
                });
            }

            private class ViewHolder {
                private ImageView image;
                private TextView text;
                private ImageView checked;
            }
        }

        /**
         * Serves the page views built in initView; each page view is its own key, and pages are
         * added to and removed from the container on demand.
         */
        private class DeviceViewPagerAdapter extends PagerAdapter {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return mViewPageList != null ? mViewPageList.size() : 0;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewPageList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewPageList.get(position));
                return mViewPageList.get(position);
            }
        }

        /**
         * Attached to every animationOut. When the exit animation ends, the popup is dismissed and
         * the tap guard is released.
         */
        private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
                mClickProcessing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }
