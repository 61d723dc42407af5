/*
 * Orders file-list entries held as maps, using the sort mode given at construction. Every mode
 * puts entries whose "menuFileType" is 1 before all other entries. Within each group it orders by
 * the "name" key, run through ToolUtils.getPingYin, or by the "time" key compared as strings,
 * ascending or descending. Modes other than these four compare as 0, so a stable sort keeps their
 * existing order.
 */
package com.jalvora.histor.ui.core.common;

import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.utils.ToolUtils;

import java.util.Comparator;
import java.util.Map;

public class CloudFileComparator implements Comparator<Map<String, Object>>
{
    protected HSFileManager.SortMode mSortMode;

    public CloudFileComparator(HSFileManager.SortMode sortMode) {
        mSortMode = sortMode;
    }

    @Override
    public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
        // A null mode makes this switch throw NullPointerException.
        switch(mSortMode){
            case SORT_TYPE_BY_NAME_UP:
                return sortByNameUp(lhs, rhs);

            case SORT_TYPE_BY_NAME_DOWN:
                return sortByNameDown(lhs, rhs);

            case SORT_TYPE_BY_TIME_UP:
                return sortByTimeUp(lhs, rhs);

            case SORT_TYPE_BY_TIME_DOWN:
                return sortByTimeDown(lhs, rhs);
        }

        return 0;
    }

    private int sortByTimeDown(Map<String, Object> lhs, Map<String, Object> rhs) {
        // Each map needs a numeric "menuFileType" and a "time" value; a missing key throws
        // NullPointerException, and non-numeric text throws NumberFormatException.
        int lhsType = Integer.valueOf(lhs.get("menuFileType").toString());
        int rhsType = Integer.valueOf(rhs.get("menuFileType").toString());
        // Times are compared as text, character by character; for example, "10" sorts before "9".
        int timeOrder = lhs.get("time").toString().compareTo(rhs.get("time").toString());

        // The cases are: both type 1 or both other gives the reversed time order; only lhs type 1
        // gives -1; only rhs type 1 gives 1.
        if(lhsType == 1){
            if(rhsType == 1) {
                if(timeOrder == 0){
                    return 0;
                }
                else if(timeOrder > 0){
                    return -1;
                }
                return 1;
            }else{
                return -1;
            }
        }else{
            if(rhsType == 1) {
                return 1;
            }else{
                if(timeOrder == 0){
                    return 0;
                }
                else if(timeOrder > 0){
                    return -1;
                }
                return 1;
            }
        }
    }

    private int sortByTimeUp(Map<String, Object> lhs, Map<String, Object> rhs) {
        int lhsType = Integer.valueOf(lhs.get("menuFileType").toString());
        int rhsType = Integer.valueOf(rhs.get("menuFileType").toString());
        int timeOrder = lhs.get("time").toString().compareTo(rhs.get("time").toString());

        // Same grouping as sortByTimeDown, but within a group the time order is kept rather than
        // reversed.
        if(lhsType == 1){
            if(rhsType == 1) {
                if(timeOrder == 0){
                    return 0;
                }
                else if(timeOrder > 0){
                    return 1;
                }
                return -1;
            }else{
                return -1;
            }
        }else{
            if(rhsType == 1) {
                return 1;
            }else{
                if(timeOrder == 0){
                    return 0;
                }
                else if(timeOrder > 0){
                    return 1;
                }
                return -1;
            }
        }
    }

    private int sortByNameDown(Map<String, Object> lhs, Map<String, Object> rhs) {
        int lhsType = Integer.valueOf(lhs.get("menuFileType").toString());
        int rhsType = Integer.valueOf(rhs.get("menuFileType").toString());
        String lhsPingyin = ToolUtils.getPingYin(lhs.get("name").toString());
        String rhsPingyin = ToolUtils.getPingYin(rhs.get("name").toString());
        // A case-sensitive String.compareTo of the converted names; a result of -3 means lhs sorts
        // first in ascending mode.
        int nameOrder = ToolUtils.getPingYin(lhsPingyin).compareTo(ToolUtils.getPingYin(rhsPingyin));

        if(lhsType == 1){
            if(rhsType == 1) {
                // Negating flips ascending to descending; for example, -3 becomes 3.
                return nameOrder * -1;
            }else{
                // Type-1 entries lead even in descending mode, because the group rule is applied
                // before the name order.
                return -1;
            }
        }else{
            if(rhsType == 1) {
                return 1;
            }else{
                return nameOrder * -1;
            }
        }
    }

    /**
     * Mirrors sortByNameDown without the negation, so names run ascending within each group.
     */
    private int sortByNameUp(Map<String, Object> lhs, Map<String, Object> rhs) {
        int lhsType = Integer.valueOf(lhs.get("menuFileType").toString());
        int rhsType = Integer.valueOf(rhs.get("menuFileType").toString());
        String lhsPingyin = ToolUtils.getPingYin(lhs.get("name").toString());
        String rhsPingyin = ToolUtils.getPingYin(rhs.get("name").toString());
        int nameOrder = ToolUtils.getPingYin(lhsPingyin).compareTo(ToolUtils.getPingYin(rhsPingyin));
        if(lhsType == 1){
            if(rhsType == 1) {
                return nameOrder;
            }else{
                return -1;
            }
        }else{
            if(rhsType == 1) {
                return 1;
            }else{
                return nameOrder;
            }
        }
    }
}
