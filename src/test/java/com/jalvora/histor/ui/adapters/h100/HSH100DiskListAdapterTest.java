/*
 * Binds an H100 disk list adapter to two disks, one internal with a quarter of its space used and
 * one external reporting no space at all. It checks each row's name, capacity text and progress.
 * It then clicks each row's more button. The listener records which of its two callbacks each
 * click reaches and which list it is handed.
 */
package com.jalvora.histor.ui.adapters.h100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.utils.HSFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The H100 disk list of the all-files page: each disk's name, space and usage, and its more
 * button, which offers formatting for an internal disk and ejecting for an external one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HSH100DiskListAdapterTest {

    /**
     * Any set-up activity will do as the adapter's context; the rows are inflated into a plain
     * FrameLayout parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every disk is reported as mounted; external is 0 for an internal disk and 1 for an external
     * one.
     */
    private static HSH100DiskList.DiskListBean disk(String type, int external, long used, long total) {
        HSH100DiskList.DiskListBean disk = new HSH100DiskList.DiskListBean();
        disk.setDisk_type(type);
        disk.setExternal_disk(external);
        disk.setStatus("mounted");
        disk.setUsed(used);
        disk.setTotal_space(total);
        return disk;
    }

    @Test
    public void bindsEachDiskAndSendsItsMoreButtonToFormatOrEject() {
        List<HSH100DiskList.DiskListBean> disks = new ArrayList<>();
        // With 250 of 1000 used, the bar reads 250 × 100 / 1000 = 25.
        disks.add(disk("disk_a", 0, 250, 1000));
        // An external disk with a total of 0 still gives progress 0, as asserted below.
        disks.add(disk("udisk_a", 1, 0, 0));
        HSH100DiskListAdapter adapter = new HSH100DiskListAdapter(activity, disks);
        final List<String> calls = new ArrayList<>();
        final List<Object> lists = new ArrayList<>();
        // diskMoreOnClick stands for formatting and sendDiskList for ejecting, so each click
        // leaves one recorded word.
        adapter.setDiskMoreOnClick(new IDiskMoreOnClick() {
            @Override
            public void diskMoreOnClick(DiskBean diskBean, View view) {
                calls.add("format " + diskBean.getDisk_type());
            }

            @Override
            public void sendDiskList(List<? extends DiskBean> diskList, DiskBean selectDiskInfo) {
                calls.add("eject " + selectDiskInfo.getDisk_type());
                lists.add(diskList);
            }
        });
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView makes the adapter inflate a fresh row.
        View internal = adapter.getView(0, null, parent);
        assertEquals(activity.getString(R.string.disk1), ((TextView) internal.findViewById(R.id.device_name)).getText().toString());
        // The capacity text is the used and total sizes, each formatted by HSFileUtil, joined by a
        // slash.
        assertEquals(HSFileUtil.formatFromSize(250) + "/" + HSFileUtil.formatFromSize(1000),
                ((TextView) internal.findViewById(R.id.device_capacity)).getText().toString());
        assertEquals(25, ((ProgressBar) internal.findViewById(R.id.progress)).getProgress());
        internal.findViewById(R.id.file_image).performClick();

        View external = adapter.getView(1, null, parent);
        assertEquals(activity.getString(R.string.usb_2), ((TextView) external.findViewById(R.id.device_name)).getText().toString());
        assertEquals(0, ((ProgressBar) external.findViewById(R.id.progress)).getProgress());
        external.findViewById(R.id.file_image).performClick();

        // The order shows the internal disk reached diskMoreOnClick and the external one reached
        // sendDiskList.
        assertEquals("[format disk_a, eject udisk_a]", calls.toString());
        // The eject callback receives the very list the adapter was built with, not a copy.
        assertSame(disks, lists.get(0));
    }
}
