/*
 * Holds one listing of files and turns it into RecyclerView adapters for list and grid display,
 * while subclasses supply the concrete views, paths and navigation. Each load method registers
 * this object as the file manager's update listener and then starts a query that fills the shared
 * HSFileItemSet. The sort methods reorder that set and, for the grid, a second list grouped by
 * modification day, whose header ids come from a date-to-id map. After each reorder, toggleMode
 * asks the subclass to refresh the adapter for the current view mode. The remaining getters filter
 * loaded items by media type, building download URLs from a stored gateway and token for
 * device-hosted audio and video, or parsing plain maps for cloud entries.
 */
package com.jalvora.histor.ui.filebrowser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.HSLoadProgressBean;
import com.jalvora.histor.bean.HSSortordType;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileComparatorByTime;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.HSAddImageActivity;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageAlbumActivity;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.HSLocalFileActivity;
import com.jalvora.histor.ui.adapters.HSDownloadedAdapter;
import com.jalvora.histor.ui.adapters.HSFileAdapter;
import com.jalvora.histor.ui.adapters.HSPhoneAllFileGridAdapter;
import com.jalvora.histor.ui.adapters.HSTimeHeaderGridAdapter;
import com.jalvora.histor.ui.adapters.LocalRecyclerAdapter;
import com.jalvora.histor.ui.adapters.ezcloud.HSAllFileGridAdapter;
import com.jalvora.histor.ui.adapters.h100.HSFileListAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileGridAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileListAdapter;
import com.jalvora.histor.ui.adapters.w100.HSWDeviceFileGridAdapter;
import com.jalvora.histor.ui.adapters.w100.HSWDeviceFileListAdapter;
import com.jalvora.histor.ui.core.common.FileComparator;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Every field is protected, so subclasses read and replace the same data, adapters and modes that
 * this base class sorts and filters.
 */
public abstract class HSFileBrowser implements HSFileManager.OnFileSetUpdated {
    protected Context mContext;
    protected View mView;
    /**
     * Created in the constructor over mData, so the results of its queries land in the same set
     * that the adapters and getters read.
     */
    protected HSFileManager mFileManager;
    /**
     * The loaded items; list-view adapters are built on it, and the media getters read it in list
     * mode.
     */
    protected HSFileItemSet mData;
    protected LayoutInflater mInflater;
    protected HSFileAdapter mFileAdapter;
    protected HSTimeHeaderGridAdapter mMusicGridAdapter;
    protected HSAllFileGridAdapter mAllFileGridAdapter;
    protected HSPhoneAllFileGridAdapter mPhoneAllFileGridAdapter;
    protected LocalRecyclerAdapter adapter;
    protected HSWDeviceFileGridAdapter mWDeviceFileGridAdapter;
    protected HSWDeviceFileListAdapter mWDeviceFileListAdapter;
    protected HSH100FileGridAdapter mH100FileGridAdapter;
    protected HSH100FileListAdapter mH100FileListAdapter;
    /**
     * Chooses which adapter toggleMode refreshes and which collection getImages, getAudio and
     * getVideo read; it is null until setMode runs, and switching on a null enum throws
     * NullPointerException.
     */
    protected HSFileManager.ViewMode mViewMode;
    /**
     * Only stored by setSortMode and read by getCurrentSortordType; none of the sort methods here
     * update it.
     */
    protected HSFileManager.SortMode mSortMode;
    /**
     * False after construction; within this class only setAllSelected changes it, so the adapters
     * built in the constructor all receive false.
     */
    protected boolean isEdit;
    /**
     * Grid-view order of the loaded items, each tagged with a day header id; refreshData and
     * regenerateHasHeaderIdList rebuild it, and the sort methods reorder it in place.
     */
    protected List<HSFileItemForOperation> hasHeaderIdList;
    /**
     * Reused by getImages on every call, which returns this same instance, so a later call clears
     * the result an earlier caller still holds.
     */
    protected List<String> list=new ArrayList<>();
    /**
     * Shared by getAudio and getVideo, so calling either one empties the list the other returned.
     */
    protected List<HSFileItem> listItems=new ArrayList<>();
    /**
     * Keys are days formatted yyyy/MM/dd and values are header ids; insertion order is the group
     * order that sortTimeAndName follows, and sortMap replaces the map with a reordered copy.
     */
    protected Map<String, Integer> mHeaderIdMap = new LinkedHashMap<String, Integer>(); // 序号从1起，方便group来过滤头。
    /**
     * Handed to mFileListAdapter in the constructor; nothing in this class fills it.
     */
    protected List<HSFileItemForOperation> fileItems=new ArrayList<>();


    protected HSFileListAdapter mFileListAdapter;
    protected IViewChange callBackViewChange;
    protected int fromState;


    protected IFileNavi fileNavi;
    public void setFileNavi(IFileNavi fileNavi){
        this.fileNavi = fileNavi;
    }
    /**
     * The listener is registered before the query so that results reach this browser; the other
     * load methods follow the same two-step order.
     */
    protected void loadData(File currentPath, HSFileManager.FileTypeFilter typeFilter) {
        this.mFileManager.setmOnFileSetUpdated(this);
        this.mFileManager.query(currentPath.getAbsolutePath(),typeFilter);
        Log.d("jwfcurrentpath", "loadData:getAbsolutePath()  " + currentPath.getAbsolutePath() );
    }

    protected void loadDataByUri(DocumentFile DocPath, HSFileManager.FileTypeFilter typeFilter) {
        this.mFileManager.setmOnFileSetUpdated(this);
        this.mFileManager.queryByUri(DocPath,typeFilter);
    }

    /**
     * start and end are passed to the manager unchanged; their meaning is defined by
     * HSFileManager.
     */
    protected void loadDataByPage(int start,int end,String currentPath, HSFileManager.FileTypeFilter typeFilter) {
        this.mFileManager.setmOnFileSetUpdated(this);
        this.mFileManager.queryByPage(start,end,currentPath,typeFilter);
    }

    protected void loadDataByFrame(String currentPath, HSFileManager.FileTypeFilter typeFilter) {
        this.mFileManager.setmOnFileSetUpdated(this);
        this.mFileManager.queryByFrame(currentPath,typeFilter);
    }

    /**
     * The context must implement IViewChange, otherwise the cast below throws ClassCastException
     * during construction. The manager receives the application context, while the adapters
     * receive the context as given.
     */
    protected HSFileBrowser(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.callBackViewChange = (IViewChange) context;
        mData = new HSFileItemSet();
        hasHeaderIdList = new ArrayList<>();
        mFileManager = new HSFileManager(context.getApplicationContext(), mData);
        // A static flag on HSAllFileBrowser chooses a downloaded-files adapter with a footer in
        // place of the plain one; it is read only here, so changing it later does not swap the
        // adapter of an existing browser.
        if (HSAllFileBrowser.OFFLINE_SPACE) {
            mFileAdapter = new HSDownloadedAdapter(context, mData.getFileItems(), isEdit);
            ((HSDownloadedAdapter)mFileAdapter).setHasFooter(true);
        } else {
            mFileAdapter = new HSFileAdapter(context, mData.getFileItems(), isEdit, true);
        }
        // isEdit has not been assigned yet at this point, so every adapter built in the
        // constructor starts with edit mode off.
        mMusicGridAdapter = new HSTimeHeaderGridAdapter(context, hasHeaderIdList,isEdit);
        mAllFileGridAdapter=new HSAllFileGridAdapter(context,mData,isEdit);
        mPhoneAllFileGridAdapter=new HSPhoneAllFileGridAdapter(context,mData,isEdit);
        // A LocalRecyclerAdapter is created only for these five activity types; for any other
        // context the field stays null and getAdapter returns null. Each branch passes the same
        // hasHeaderIdList instance that refreshData and the sort methods mutate.
        if (mContext instanceof HSImageCategoryActivity) {
            adapter = new LocalRecyclerAdapter(((HSImageCategoryActivity) mContext), hasHeaderIdList);
        } else if (mContext instanceof HSFileActivity) {
            adapter = new LocalRecyclerAdapter(((HSFileActivity) mContext), hasHeaderIdList);
        } else if(mContext instanceof HSLocalFileActivity){
            adapter = new LocalRecyclerAdapter(((HSLocalFileActivity) mContext), hasHeaderIdList);
        }else if(mContext instanceof HSImageAlbumActivity){
            adapter = new LocalRecyclerAdapter(((HSImageAlbumActivity) mContext), hasHeaderIdList);
        }else if(mContext instanceof HSAddImageActivity){
            adapter = new LocalRecyclerAdapter(((HSAddImageActivity) mContext), hasHeaderIdList);
        }

        mWDeviceFileGridAdapter=new HSWDeviceFileGridAdapter(context,mData,isEdit);

        mWDeviceFileListAdapter=new HSWDeviceFileListAdapter(context,mData,isEdit);

        mH100FileGridAdapter=new HSH100FileGridAdapter(context,mData,isEdit);
        mH100FileListAdapter=new HSH100FileListAdapter(context,mData,isEdit);
        // Starts over the empty fileItems list with edit mode off.
        mFileListAdapter=new HSFileListAdapter(mContext,fileItems,false);

    }

    protected void h100LoadDataByFrame(boolean isShareSpace, String currentPath, HSFileManager.FileTypeFilter typeFilter) {
        this.mFileManager.setmOnFileSetUpdated(this);
        this.mFileManager.h100QueryByFrame(isShareSpace,currentPath,typeFilter);
    }
    /**
     * Unlike the other load methods, this one does not register the listener, so its results reach
     * this browser only if an earlier load call already did so.
     */
    protected void h100iLoadFrame(boolean isShareSpace, int type, String path,long page, HSFileManager.FileTypeFilter typeFilter) {
        this.mFileManager.getH100iFrame(isShareSpace,type,path,page,typeFilter);
    }
    /**
     * Empty hook; subclasses that load local frames override it.
     */
    protected void h100iLoadLocal(boolean isShareSpace, int type, String path,long page, HSFileManager.FileTypeFilter typeFilter) {}

    protected void h100iLoadData(int category, HSFileManager.FileTypeFilter typeFilter, String key, HSFileItemForOperation segmentItemForOperation, HSFileItemForOperation aliasItemForOperation) {
        this.mFileManager.setmOnFileSetUpdated(this);
        this.mFileManager.queryH100iData(category,typeFilter,key,segmentItemForOperation,aliasItemForOperation);
    }

    /**
     * mView is never assigned in this class, so this returns null until a subclass sets it.
     */
    public View getView() {
        return this.mView;
    }

    protected abstract void refreshGridAdapter();

    protected abstract void refreshListAdapter();

    public abstract int getDataCount();

    public abstract boolean isRoot();

    public abstract void goBack();

    /**
     * This and the following hooks (the onResume overloads, sendOperateData, setBackState,
     * showDiskView, hideDiskView) do nothing beyond logging here; subclasses override the ones
     * they need.
     */
    public void setLoadProgress(HSLoadProgressBean loadProgressBean) {
    }

    public void onResume() {
        Log.d("HSFileBrowser", "onResume: ");
    }

    public void onResume(String pathId, String alias) {
        Log.d("HSFileBrowser", "onResume: ");
    }

    public abstract void resetDataRefresh();

    public void sendOperateData(List<HSFileItemForOperation> fileItemForOperations, String desFilePath, HSFileManager.FileOperationType fileOperationType) {
    }

    /**
     * Only logs; isEdit is left unchanged, so a subclass that needs the flag must assign it
     * itself.
     */
    public void setEdit(boolean isEdit) {
        Log.d("HSFileBrowser", "setEdit: ");
    }

    /**
     * Returns the primitive field autoboxed, so the result is never null.
     */
    public Boolean getEdit() {
        KLog.d("HSFileBrowser", "getEdit: ");
        return isEdit;
    }

    public LocalRecyclerAdapter getAdapter() {
        return adapter;
    }


    public void setBackState() {

    }

    public void showDiskView() {
        KLog.d("HSFileBrowser", "showDiskView: ");
    }

    public void hideDiskView() {
        KLog.d("HSFileBrowser", "hideDiskView: ");
    }

    /**
     * isSelect is inverted into isEdit, and isChenck is the selection state written to every item.
     * List mode walks mData and grid mode walks hasHeaderIdList. In edit mode each item is added
     * to the application-wide operation set; otherwise that set is cleared once per item, so with
     * zero items it is not cleared at all. For example, setAllSelected(false, true) on a grid of
     * three items sets isEdit true, marks all three selected and adds all three.
     */
    public void setAllSelected(boolean isSelect,boolean isChenck) {
        isEdit=!isSelect;
        if(mViewMode==HSFileManager.ViewMode.LISTVIEW){
            if (mData!=null){
                for (int i=0;i<mData.getFileItems().size();i++){
                    mData.getFileItems().get(i).getFileItem().setSelected(isChenck);
                    if (isEdit){
                        HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
                    }else {
                        HSApplication.getInstance().clearFileItem();
                    }
                }
            }
                // Passes the new flag so the rows redraw with or without their selection controls.
                mFileAdapter.refresh(mData.getFileItems(),isEdit);
        }
        else {
            if (hasHeaderIdList!=null){
                for (int i=0;i<hasHeaderIdList.size();i++){
                    hasHeaderIdList.get(i).getFileItem().setSelected(isChenck);
                    if (isEdit){
                        HSApplication.getInstance().addFileItem(hasHeaderIdList.get(i));
                    }else {
                        HSApplication.getInstance().clearFileItem();
                    }
                }
            }
            mMusicGridAdapter.refresh(hasHeaderIdList, isEdit);
        }
        // Sends the size of the application-wide set rather than this listing's count, so items
        // added from other screens are included.
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Delegates to the subclass; any other enum value leaves the display as it is.
     */
    protected void toggleMode() {
        switch (mViewMode) {
            case LISTVIEW:
                refreshListAdapter();
                break;
            case GRIDVIEW:
                refreshGridAdapter();
                break;
            default:
                break;
        }
    }
    /**
     * Default for browsers without a RecyclerView; subclasses that have one override this.
     */
    public RecyclerView getRecyclerView(){
        return null;
    }
    /**
     * Unlike regenerateHasHeaderIdList, this always clears mHeaderIdMap's entries, so every date
     * gets a fresh id and numbering restarts at 1.
     */
    protected void refreshData(){
        if(hasHeaderIdList.size()!=0){
            hasHeaderIdList.clear();
        }
        // Header ids are assigned in the order the iterator walks after sorting, and they are set
        // on the item objects themselves, so mData and hasHeaderIdList, which hold the same
        // objects, report the same ids. For example, items on days A, A, B get ids 1, 1, 2.
        List<HSFileItemForOperation> items = mData.getFileItems();
        Collections.sort(mData.getFileItems() , new HSFileComparatorByTime());
        Collections.sort(mData.getFileItems(), new HSFileComparatorByTime());
        mHeaderIdMap.clear();
        int headerId = 1;
        ListIterator<HSFileItemForOperation> iterator = items.listIterator();
        while (iterator.hasNext()){
            HSFileItemForOperation item = iterator.next();
            // Only the calendar day is kept, so items modified at different times on the same day
            // share one header id.
            String date = ToolUtils.dateToString(item.getFileItem().getModifyDate(),"yyyy/MM/dd");
            if(!mHeaderIdMap.containsKey(date)){
                item.getFileItem().setHeaderId(headerId);
                mHeaderIdMap.put(date,headerId);
                headerId++;
            }else {
                item.getFileItem().setHeaderId(mHeaderIdMap.get(date));
            }
            hasHeaderIdList.add(item);
        }
    }
    /**
     * Numbers days in whatever order mData currently has, so after a name sort items on days B, A,
     * B get ids 1, 2, 1 and the ids no longer follow date order. The map is cleared only when the
     * list had entries, so on a first build any days already in the map keep their earlier ids.
     */
    private void regenerateHasHeaderIdList() {
        if(hasHeaderIdList.size()!=0){
            hasHeaderIdList.clear();
            mHeaderIdMap.clear();
        }
        int headerId = 1;
        for(HSFileItemForOperation item : mData.getFileItems()){
            String date = ToolUtils.dateToString(item.getFileItem().getModifyDate(),"yyyy/MM/dd");
            if(!mHeaderIdMap.containsKey(date)){
                item.getFileItem().setHeaderId(headerId);
                mHeaderIdMap.put(date,headerId);
                headerId++;
            }else {
                item.getFileItem().setHeaderId(mHeaderIdMap.get(date));
            }
            hasHeaderIdList.add(item);
        }

    }

    /**
     * Reorders only mData; hasHeaderIdList and mHeaderIdMap are left as they are.
     */
    private void reSortData(HSFileManager.SortMode mode) {
        Collections.sort(mData.getFileItems(), new FileComparator(mode));

    }
    /**
     * The order matters: sort mData first, regenerate so the grid list and its header ids follow
     * the new order, and only then refresh the adapter.
     */
    public void sortByName() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP));
        regenerateHasHeaderIdList();
        toggleMode();
    }
    public void sortByNameZ() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN));
        regenerateHasHeaderIdList();
        toggleMode();
    }
    /**
     * Uses TIME_DOWN, while sortByTimeZ uses TIME_UP; in each pair the Z variant is the reverse of
     * the unsuffixed method.
     */
    public void sortByTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        regenerateHasHeaderIdList();
        toggleMode();
    }
    public void sortByTimeZ() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        regenerateHasHeaderIdList();
        toggleMode();

    }

    /**
     * Sorts the grid list and mData separately and reorders the map by descending header id
     * without reassigning any id, so groups keep their numbers. For example, a map {A=1, B=2, C=3}
     * becomes the order C, B, A.
     */
    public void sortReverseTime() {
        Collections.sort(hasHeaderIdList, new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        reSortData(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP);
        mHeaderIdMap = sortMap(mHeaderIdMap,true);
        KLog.d("jwf","sortReverseTime hasHeaderIdList: "+hasHeaderIdList);
        toggleMode();
    }

    /**
     * Mirror of sortReverseTime: TIME_DOWN for both lists and the map in ascending header id
     * order.
     */
    public void sortTime() {
        Collections.sort(hasHeaderIdList, new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        reSortData(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
        mHeaderIdMap = sortMap(mHeaderIdMap,false);
        toggleMode();
    }


    /**
     * For each map entry in order, this gathers the items with that header id, sorts them by name
     * and appends them, so day groups keep their sequence. For example, map order A=1, B=2 with
     * items x(1), b(2), a(1) gives a, x, b. It relies on ids and map from the last refreshData or
     * regenerate; an item whose id has no map entry is not copied back. The list is scanned once
     * per day.
     */
    public void sortTimeAndName() {
        List<HSFileItemForOperation> sortedList = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : mHeaderIdMap.entrySet()) {
            Integer headerIdTmp = entry.getValue();
            List<HSFileItemForOperation> tempList = new ArrayList<>();
            for (int i = 0; i < hasHeaderIdList.size();i++) {
                if (headerIdTmp == hasHeaderIdList.get(i).getFileItem().getHeaderId()) {
                    tempList.add(hasHeaderIdList.get(i));
                }
            }
            Collections.sort(tempList, new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP));
            sortedList.addAll(tempList);
            KLog.d("jwf","sortTimeAndName: "+tempList);
        }
        // Clearing and refilling the same instance, rather than replacing it, keeps the adapters
        // that were given this list in the constructor seeing the new order.
        if (hasHeaderIdList.size()!=0){
            hasHeaderIdList.clear();
        }
        hasHeaderIdList.addAll(sortedList);
        // mData gets a flat name order, so list view shows no day grouping while the grid keeps
        // it.
        reSortData(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
        toggleMode();
    }
    /**
     * Returns a new LinkedHashMap whose iteration order follows the values: larger header ids come
     * first when isDesc is true and smaller ones first otherwise. For example, {A=1, B=2} with
     * isDesc true iterates B, A.
     */
    private static LinkedHashMap<String, Integer> sortMap(Map<String, Integer> map, boolean isDesc) {

        Set<Map.Entry<String, Integer>> mapEntries = map.entrySet();
        List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(mapEntries);
        Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                if (isDesc) {
                    return o2.getValue() - o1.getValue();
                } else {
                    return o1.getValue() - o2.getValue();
                }
            }
        });
        LinkedHashMap<String, Integer> linkedHashMap = new LinkedHashMap<>();
        for (int i = 0; i < entryList.size(); i++) {
            Map.Entry<String, Integer> entry = entryList.get(i);
            linkedHashMap.put(entry.getKey(),entry.getValue());
        }
        return linkedHashMap;
    }
    /**
     * Same grouping as sortTimeAndName, but with NAME_DOWN inside each day and for mData.
     */
    public void sortTimeAndNameZ() {
        List<HSFileItemForOperation> sortedList = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : mHeaderIdMap.entrySet()) {
            Integer headerIdTmp = entry.getValue();
            List<HSFileItemForOperation> tempList = new ArrayList<>();
            for (int i = 0; i < hasHeaderIdList.size();i++) {
                if (headerIdTmp == hasHeaderIdList.get(i).getFileItem().getHeaderId()) {
                    tempList.add(hasHeaderIdList.get(i));
                }
            }
            Collections.sort(tempList, new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN));
            sortedList.addAll(tempList);
            KLog.d("jwf","sortTimeAndName: "+tempList);
        }
        if (hasHeaderIdList.size()!=0){
            hasHeaderIdList.clear();
        }
        hasHeaderIdList.addAll(sortedList);
        reSortData(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN);
        toggleMode();
    }


    /**
     * Refreshes the matching adapter immediately, so calling this with the current mode still
     * redraws.
     */
    public void setMode(HSFileManager.ViewMode mode) {
        this.mViewMode = mode;
        toggleMode();
    }

    public HSFileManager.ViewMode getViewMode()
    {
        return this.mViewMode;
    }

    /**
     * Only records the mode; nothing is reordered until one of the sort methods is called.
     */
    public void setSortMode(HSFileManager.SortMode mode) {
        this.mSortMode = mode;

    }

    public HSFileManager.SortMode getSortMode() {
        return mSortMode;
    }

    /**
     * 获取当前排序类型
     * @return 排序类型
     */
    public String getCurrentSortordType(HSFileManager.FileTypeFilter typeFilter){
        // Maps mSortMode to an HSSortordType string. Time sorts use the Ctime variants for the
        // W_PICTURE and H_PICTURE filters and the Mtime variants for all others, and any unmatched
        // mode falls back to Mtime1_0. A null mSortMode throws NullPointerException at the switch.
        String sortordType ;
        switch (mSortMode){
            case SORT_TYPE_BY_NAME_UP:
                sortordType=HSSortordType.SortordNameA_Z.getSortordType();
                break;
            case SORT_TYPE_BY_NAME_DOWN:
                sortordType=HSSortordType.SortordNameZ_A.getSortordType();
                break;
            case SORT_TYPE_BY_TIME_DOWN:
                if(typeFilter== HSFileManager.FileTypeFilter.W_PICTURE||typeFilter== HSFileManager.FileTypeFilter.H_PICTURE){
                    sortordType=HSSortordType.SortordCtime1_0.getSortordType();
                }else {
                    sortordType=HSSortordType.SortordMtime1_0.getSortordType();
                }

                break;
            case SORT_TYPE_BY_TIME_UP:
                if(typeFilter== HSFileManager.FileTypeFilter.W_PICTURE||typeFilter== HSFileManager.FileTypeFilter.H_PICTURE){
                    sortordType=HSSortordType.SortordCtime0_1.getSortordType();
                }else {
                    sortordType=HSSortordType.SortordMtime0_1.getSortordType();
                }
                break;
            default:sortordType=HSSortordType.SortordMtime1_0.getSortordType();
                break;
        }
        return sortordType;
    }

    /**
     * Returns the paths of items whose extension HSTypeResource classes as an image, taken in the
     * order of the collection the current view mode shows.
     */
    public List<String> getImages(){
        if(list!=null){
            list.clear();
        }
        if(mViewMode == HSFileManager.ViewMode.LISTVIEW){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItem item = mData.getFileItems().get(i).getFileItem();
                if(HSTypeResource.get().isImageFile(item.getExtraName())){
                    list.add(item.getFilePath());
                }
            }
        }else {
            for (int i = 0; i < hasHeaderIdList.size(); i++) {
                HSFileItem item = hasHeaderIdList.get(i).getFileItem();
                if(HSTypeResource.get().isImageFile(item.getExtraName())){
                    list.add(item.getFilePath());
                }
            }
        }
        return list;
    }
    /**
     * Returns the listing's own HSFileItem objects rather than copies, so changes made by the
     * caller show up in the listing.
     */
    public List<HSFileItem> getAudio(){
        if(listItems!=null){
            listItems.clear();
        }
        if(mViewMode == HSFileManager.ViewMode.LISTVIEW){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItem item = mData.getFileItems().get(i).getFileItem();
                if(HSTypeResource.get().isAudioFile(item.getExtraName())){
                    listItems.add(item);
                }
            }
        }else {
            for (int i = 0; i < hasHeaderIdList.size(); i++) {
                HSFileItem item = hasHeaderIdList.get(i).getFileItem();
                if(HSTypeResource.get().isAudioFile(item.getExtraName())){
                    listItems.add(item);
                }
            }
        }
        return listItems;
    }
    /**
     * Same selection as getAudio but for video extensions; the two share listItems.
     */
    public List<HSFileItem> getVideo(){
        if(listItems!=null){
            listItems.clear();
        }
        if(mViewMode == HSFileManager.ViewMode.LISTVIEW){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItem item = mData.getFileItems().get(i).getFileItem();
                if(HSTypeResource.get().isVideoFile(item.getExtraName())){
                    listItems.add(item);
                }
            }
        }else {
            for (int i = 0; i < hasHeaderIdList.size(); i++) {
                HSFileItem item = hasHeaderIdList.get(i).getFileItem();
                if(HSTypeResource.get().isVideoFile(item.getExtraName())){
                    listItems.add(item);
                }
            }
        }
        return listItems;
    }

    /**
     * For each image item, this builds a new HSFileItem carrying only name, path, extension and
     * modify date and installs it in the existing wrapper. The returned wrappers are therefore the
     * listing's own objects, and the replaced item's other fields, such as header id and selection
     * flag, are not carried over.
     */
    public List<HSFileItemForOperation> getWImages(){
        List<HSFileItemForOperation> items = new ArrayList<>();
        if(mViewMode == HSFileManager.ViewMode.LISTVIEW){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItemForOperation itemForOperation = mData.getFileItems().get(i);
                HSFileItem item = itemForOperation.getFileItem();
                if(HSTypeResource.get().isImageFile(item.getExtraName())){
                    // Any exception while copying is logged and that one item is skipped, so the
                    // remaining images are still returned.
                    try {
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFileName(item.getFileName());
                        fileItem.setFilePath(item.getFilePath());
                        fileItem.setExtraName(item.getExtraName());
                        fileItem.setModifyDate(item.getModifyDate());
                        itemForOperation.setFileItem(fileItem);
                        items.add(itemForOperation);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }else {
            for (int i = 0; i < hasHeaderIdList.size(); i++) {
                HSFileItemForOperation itemForOperation = hasHeaderIdList.get(i);
                HSFileItem item = itemForOperation.getFileItem();
                if(HSTypeResource.get().isImageFile(itemForOperation.getFileItem().getExtraName())){
                    try {
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFileName(item.getFileName());
                        fileItem.setFilePath(item.getFilePath());
                        fileItem.setExtraName(item.getExtraName());
                        // Setting the date after installing the copy still works, because the
                        // wrapper now holds this same object.
                        itemForOperation.setFileItem(fileItem);
                        fileItem.setModifyDate(item.getModifyDate());
                        items.add(itemForOperation);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return items;
    }

    /**
     * Reads mData regardless of view mode. The gateway comes from the "saveGatewayHttp"
     * preference, and a missing or empty value yields an empty list. Each audio item becomes a new
     * HSFileItem holding only a download URL and the name.
     */
    public List<HSFileItem> getWAudio(){
        List<HSFileItem> fileItems=new ArrayList<>();
        String gatewayHttp = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
        if (gatewayHttp!=null&&gatewayHttp.length()>0){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItem item = mData.getFileItems().get(i).getFileItem();
                String extraName = item.getExtraName();
                if(HSTypeResource.get().isAudioFile(extraName)){
                    try {
                        // The token comes from the "w100AccessToken" preference, and the path is
                        // form-encoded, so "/music/a b.mp3" becomes "%2Fmusic%2Fa+b.mp3". An
                        // exception logs and skips only that item.
                        String audioUrl = gatewayHttp + "/rest/1.0/file?access_token=" +
                                SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "") + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFilePath(audioUrl);
                        fileItem.setFileName(item.getFileName());
                        fileItems.add(fileItem);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileItems;
    }

    /**
     * Same URL building as getWAudio, but each result also carries size and modify date.
     */
    public List<HSFileItem> getWVideo(){
        List<HSFileItem> fileItems=new ArrayList<>();
        String gatewayHttp = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
        if (gatewayHttp!=null&&gatewayHttp.length()>0){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItem item = mData.getFileItems().get(i).getFileItem();
                String extraName = item.getExtraName();
                if(HSTypeResource.get().isVideoFile(extraName)){
                    try {
                        String videoUrl = gatewayHttp + "/rest/1.0/file?access_token=" +
                                SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "") + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFilePath(videoUrl);
                        fileItem.setFileName(item.getFileName());
                        fileItem.setFileSize(item.getFileSize());
                        fileItem.setModifyDate(item.getModifyDate());
                        fileItems.add(fileItem);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileItems;
    }

    /**
     * Same body as getWImages: the matching wrappers are returned, and their file items are
     * replaced by four-field copies.
     */
    public List<HSFileItemForOperation> getHImages(){
        List<HSFileItemForOperation> items = new ArrayList<>();
        if(mViewMode == HSFileManager.ViewMode.LISTVIEW){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItemForOperation itemForOperation = mData.getFileItems().get(i);
                HSFileItem item = itemForOperation.getFileItem();
                if(HSTypeResource.get().isImageFile(item.getExtraName())){
                    try {
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFileName(item.getFileName());
                        fileItem.setFilePath(item.getFilePath());
                        fileItem.setExtraName(item.getExtraName());
                        fileItem.setModifyDate(item.getModifyDate());
                        itemForOperation.setFileItem(fileItem);
                        items.add(itemForOperation);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }else {
            for (int i = 0; i < hasHeaderIdList.size(); i++) {
                HSFileItemForOperation itemForOperation = hasHeaderIdList.get(i);
                HSFileItem item = itemForOperation.getFileItem();
                if(HSTypeResource.get().isImageFile(itemForOperation.getFileItem().getExtraName())){
                    try {
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFileName(item.getFileName());
                        fileItem.setFilePath(item.getFilePath());
                        fileItem.setExtraName(item.getExtraName());
                        itemForOperation.setFileItem(fileItem);
                        fileItem.setModifyDate(item.getModifyDate());
                        items.add(itemForOperation);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return items;
    }

    /**
     * Like getWAudio, but the gateway comes from HSDeviceManager's HTTP entry and the token from
     * ToolUtils.getH100Token.
     */
    public List<HSFileItem> getHAudio(){
        List<HSFileItem> fileItems=new ArrayList<>();
        String gatewayHttp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (gatewayHttp!=null&&gatewayHttp.length()>0){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItem item = mData.getFileItems().get(i).getFileItem();
                String extraName = item.getExtraName();
                if(HSTypeResource.get().isAudioFile(extraName)){
                    try {
                        String audioUrl = gatewayHttp + "/rest/1.0/file?access_token=" +
                                ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFilePath(audioUrl);
                        fileItem.setFileName(item.getFileName());
                        fileItems.add(fileItem);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileItems;
    }

    /**
     * Same sources as getHAudio; each result also carries size and modify date.
     */
    public List<HSFileItem> getHVideo(){
        List<HSFileItem> fileItems=new ArrayList<>();
        String gatewayHttp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (gatewayHttp!=null&&gatewayHttp.length()>0){
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItem item = mData.getFileItems().get(i).getFileItem();
                String extraName = item.getExtraName();
                if(HSTypeResource.get().isVideoFile(extraName)){
                    try {
                        String videoUrl = gatewayHttp + "/rest/1.0/file?access_token=" +
                                ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFilePath(videoUrl);
                        fileItem.setFileName(item.getFileName());
                        fileItem.setFileSize(item.getFileSize());
                        fileItem.setModifyDate(item.getModifyDate());
                        fileItems.add(fileItem);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileItems;
    }
    /**
     * Every entry has all eight keys read and parsed before the image check. A missing key throws
     * NullPointerException from toString and a non-numeric value throws NumberFormatException, and
     * since neither is caught, one bad entry of any type ends the whole call. "fileUrl" is stored
     * as the file path and "pathlist" as the file URL.
     */
    public List<HSFileItemForOperation> getEImages(List<Map<String,Object>> infolist){
        List<HSFileItemForOperation> items = new ArrayList<>();
        for (int i = 0; i < infolist.size(); i++) {
            Map<String, Object> infoMap = infolist.get(i);
            String name = infoMap.get("name").toString();
            long id = Long.valueOf(infoMap.get("id").toString());
            String fileUrl = infoMap.get("fileUrl").toString();
            String pathlist = infoMap.get("pathlist").toString();
            int menuFileType = Integer.valueOf(infoMap.get("menuFileType").toString());
            long parentMenuId = Long.valueOf(infoMap.get("parentMenuId").toString());
            long time = Long.valueOf(infoMap.get("updateTime").toString());
            long size = Long.valueOf(infoMap.get("size").toString());
            // The extension is the text after the last dot, lowercased, so "Photo.JPG" gives
            // "jpg"; a name with no dot yields the whole name.
            String extraName = name.substring(name.lastIndexOf(".")+1).toLowerCase();

            if(HSTypeResource.get().isImageFile(extraName)){
                HSFileItem item = new HSFileItem();
                item.setId(id);
                item.setFilePath(fileUrl);
                item.setFileUrl(pathlist);
                item.setMenuFileType(menuFileType);
                item.setParentMenuId(parentMenuId);
                item.setFileName(name);
                item.setFileSize(size);
                item.setModifyDate(time);
                HSFileItemForOperation operation = new HSFileItemForOperation();
                operation.setFileItem(item);
                items.add(operation);
            }
        }

        return items;
    }


    /**
     * Reads only name, pathlist and fileUrl, so entries need no numeric fields; the results carry
     * path, URL and name.
     */
    public List<HSFileItem> getEAudio(List<Map<String,Object>> infolist){
        List<HSFileItem> fileItems=new ArrayList<>();
        for (int i=0;i<infolist.size();i++){
            Map<String, Object> infoMap = infolist.get(i);
            String name = infoMap.get("name").toString();//文件名
            String pathlist = infoMap.get("pathlist").toString();
            String fileUrl = infoMap.get("fileUrl").toString();

            String extraName = name.substring(name.lastIndexOf(".")+1).toLowerCase();
            if(HSTypeResource.get().isAudioFile(extraName)){
                HSFileItem fileItem = new HSFileItem();
                fileItem.setFilePath(fileUrl);
                fileItem.setFileUrl(pathlist);
                fileItem.setFileName(name);
                fileItems.add(fileItem);
            }
        }
        return fileItems;
    }

    /**
     * Only "name" is read before filtering, so the other keys need to be present and numeric only
     * on video entries. The modify date comes from "time", whereas getEImages reads "updateTime".
     */
    public List<HSFileItem> getEVideo(List<Map<String,Object>> infolist){
        List<HSFileItem> fileItems=new ArrayList<>();
        for (int i = 0; i < infolist.size(); i++) {
            Map<String, Object> infoMap = infolist.get(i);
            String name = infoMap.get("name").toString();
            String extraName = name.substring(name.lastIndexOf(".")+1).toLowerCase();
            if(HSTypeResource.get().isVideoFile(extraName)){
                HSFileItem item = new HSFileItem();
                item.setId(Long.valueOf(infoMap.get("id").toString()));
                item.setFilePath(infoMap.get("fileUrl").toString());
                item.setFileUrl(infoMap.get("pathlist").toString());
                item.setFileName(infoMap.get("name").toString());
                item.setFileSize(Long.valueOf(infoMap.get("size").toString()));
                item.setModifyDate(Long.valueOf(infoMap.get("time").toString()));
                fileItems.add(item);
            }
        }
        return fileItems;
    }

    /**
     * Stored only; this class never attaches it to a view, so subclasses fetch it through
     * getUploadClickListener.
     */
    public void setUploadClickListener(View.OnClickListener uploadClickListener) {
        this.uploadClickListener = uploadClickListener;
    }
    View.OnClickListener uploadClickListener;
    public View.OnClickListener getUploadClickListener(){
        return uploadClickListener;
    }

    /**
     * Default status for browsers that do not override it.
     */
    public int getShowFileStatus() {
        return 0;
    }
}
