/*
 * Checks how HSDuplicateFileFinderAdapter lays its groups out in flat positions: each group's
 * copies come first, then one footer per group, and there is no header row. Two small groups are
 * built by hand, the types at all five positions are compared, and one copy row and one footer row
 * are bound directly through the adapter. Tapping the last footer must pass that footer's group
 * index to the listener.
 */
package com.jalvora.histor.h100.filefinder.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileGroupBean;
import com.jalvora.histor.h100.filefinder.ui.holder.BaseViewHolder;
import com.jalvora.histor.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The duplicate-file list: each group's copies, then the group's footer, whose tap reports the
 * group whose selected copies are to be deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HSApplication.class)
public class DuplicateFileGroupsTest {

    /**
     * A plain set-up Activity supplies the context for inflating rows and for the file-name
     * formatting.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every copy gets a path under the same admin folder and the extra name "txt"; no size or date
     * is set.
     */
    private static HSDuplicateFileGroupBean group(String... names) {
        ArrayList<HSDuplicateFileBean> copies = new ArrayList<>();
        for (String name : names) {
            HSDuplicateFileBean copy = new HSDuplicateFileBean();
            copy.setFileName(name);
            copy.setFilePath("/drives/disk_a1/Users/admin/" + name);
            copy.setExtraName("txt");
            copies.add(copy);
        }
        HSDuplicateFileGroupBean group = new HSDuplicateFileGroupBean();
        group.setmDuplicateFileBeen(copies);
        return group;
    }

    @Test
    public void copiesAndFootersFollowTheirGroupsAndAFooterTapNamesItsGroup() {
        ArrayList<HSDuplicateFileGroupBean> groups = new ArrayList<>();
        groups.add(group("a.txt", "b.txt"));
        groups.add(group("c.txt"));
        HSDuplicateFileFinderAdapter adapter = new HSDuplicateFileFinderAdapter(activity, groups);
        // A one-element array lets the anonymous listener record the index; -1 means no footer was
        // tapped.
        final int[] tapped = {-1};
        adapter.setOnFooterClickListener(new GroupedRecyclerViewAdapter.OnFooterClickListener() {
            @Override
            public void onFooterClick(GroupedRecyclerViewAdapter a, BaseViewHolder holder, int groupPosition) {
                tapped[0] = groupPosition;
            }
        });

        // 5 positions = 2 copies + 1 footer for the first group, plus 1 copy + 1 footer for the
        // second.
        assertEquals(5, adapter.getItemCount());
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        int child = GroupedRecyclerViewAdapter.TYPE_CHILD;
        int footer = GroupedRecyclerViewAdapter.TYPE_FOOTER;
        // Compared as strings so that a failure prints the full sequence of types.
        assertEquals(Arrays.toString(new int[]{child, child, footer, child, footer}), Arrays.toString(types));

        FrameLayout parent = new FrameLayout(activity);
        BaseViewHolder copy = adapter.onCreateViewHolder(parent, child);
        // Position 3 is the second group's only copy, c.txt.
        adapter.onBindViewHolder(copy, 3);
        // The expected text comes from the same StringUtil call the row is expected to use, so the
        // test does not depend on how names are formatted.
        assertEquals(StringUtil.covertSystemFileName(activity, "/drives/disk_a1/Users/admin/c.txt", "c.txt"),
                ((TextView) copy.get(R.id.file_name)).getText().toString());

        BaseViewHolder lastFooter = adapter.onCreateViewHolder(parent, footer);
        // Position 4 is the second group's footer, so the click should report group index 1.
        adapter.onBindViewHolder(lastFooter, 4);
        lastFooter.itemView.performClick();
        assertEquals(1, tapped[0]);
    }
}
