/*
 * The fragment's arguments are copied into FileItemsViewModel (disk, export mode and diskPath),
 * and navigation works only through viewModel.currentPath. Its observer sets the title and loads
 * that folder, so setting the path is what opens a folder. The view model's LiveData drive the UI:
 * the item list, the selection count, edit mode, the per-action states and the decompress rows
 * each have an observer here. Copy and move hand the selection over through HSApplication's shared
 * item list before the place picker starts. Decompress answers arrive over EventBus while the
 * fragment is started.
 */
package com.jalvora.histor.mvvm.all

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalvora.histor.R
import com.jalvora.histor.bean.HSFileItemForOperation
import com.jalvora.histor.bean.h100.HSH100DiskList
import com.jalvora.histor.constants.Constants
import com.jalvora.histor.databinding.FileItemsFragmentBinding
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.filesmodel.HSDeleteManager
import com.jalvora.histor.filesmodel.HSFileManager
import com.jalvora.histor.mvvm.base.BaseFragment
import com.jalvora.histor.mvvm.base.getDeviceList
import com.jalvora.histor.mvvm.base.isAllImage
import com.jalvora.histor.mvvm.bean.OperateBean
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager
import com.jalvora.histor.ui.activities.HSFileSelectLocationActivity
import com.jalvora.histor.ui.adapters.h100.HSFileListAdapter
import com.jalvora.histor.ui.view.CustomDialog
import com.jalvora.histor.ui.view.HSDeleteDialog
import com.jalvora.histor.ui.view.HSDocDownloadDialog
import com.jalvora.histor.ui.view.RenameDialog
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout
import com.jalvora.histor.utils.DialogUtil
import com.jalvora.histor.utils.FileOperationUtil
import com.jalvora.histor.utils.SharedPreferencesUtil
import com.jalvora.histor.utils.StringUtil
import com.jalvora.histor.utils.ToastUtil
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The files of one folder of an H device disk in the "all files" screen: opened on a disk (its
 * root; "export" opens it to pick files to export from a read-only disk) or on a path. Taps open
 * folders and files, a long press selects, back goes up to the disk root and then back to the
 * disk list. The title bar makes a folder and sorts; a selection is copied or moved (to a place
 * chosen in HSFileSelectLocationActivity), downloaded, or, under More, shared, renamed, deleted
 * or shown in detail. The loading, the operations and the selection live in FileItemsViewModel.
 */
class HSFileItemsFragment : BaseFragment<FileItemsViewModel>() {

    companion object {
        /**
         * Argument keys; a disk argument takes precedence over a path when both are present.
         */
        private const val ARG_PATH = "path"
        private const val ARG_DISK = "disk"
        private const val ARG_EXPORT = "export"

        /**
         * Opened on a bare path there is no disk, so export stays off, the title never shows a
         * disk name and the new-folder button is always shown.
         */
        fun newInstance(path: String): HSFileItemsFragment {
            val fragment = HSFileItemsFragment()
            fragment.arguments = Bundle().apply { putString(ARG_PATH, path) }
            return fragment
        }

        /**
         * The disk travels serialised in the arguments, and export defaults to off.
         */
        fun newInstance(disk: HSH100DiskList.DiskListBean, export: Boolean = false): HSFileItemsFragment {
            val fragment = HSFileItemsFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_DISK, disk)
                putBoolean(ARG_EXPORT, export)
            }
            return fragment
        }
    }

    /** The restore-conflict dialog of the data-protection replies, kept while it shows. */
    var restoreDiaog: CustomDialog.Builder? = null
    /**
     * DocDownloadObserver shows the progress, completion and failure of a document being opened in
     * this dialog.
     */
    lateinit var docDownloadDialog: HSDocDownloadDialog
    lateinit var adapter: HSFileListAdapter
    private lateinit var binding: FileItemsFragmentBinding
    /**
     * The folder where Back stops going up, and where the title shows the disk's name.
     */
    private var rootPath: String? = null

    override fun vmClass() = FileItemsViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FileItemsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val disk = arguments?.getSerializable(ARG_DISK) as HSH100DiskList.DiskListBean?
        if (disk != null) {
            viewModel.disk = disk
            // Export mode is read only when the fragment was opened on a disk.
            viewModel.isExport = arguments?.getBoolean(ARG_EXPORT) ?: false
            rootPath = disk.disk_path
        } else {
            rootPath = arguments?.getString(ARG_PATH)
        }
        viewModel.diskPath.value = rootPath

        // The adapter starts on the view model's own item list; later changes reach it through
        // refresh in the fileItemChanged observer.
        adapter = HSFileListAdapter(activity, viewModel.fileItems, false)
        adapter.setClickListener(FileItemClickListener(this))
        adapter.setLongClickListener(View.OnLongClickListener { v ->
            val position = binding.recyclerView.getChildAdapterPosition(v) - if (adapter.haveHeaderView()) 1 else 0
            // A long press only starts selecting; once in edit mode it does nothing, and taps
            // change the selection through FileItemClickListener.
            if (position >= 0 && viewModel.isEdit.value != true) {
                viewModel.isEdit.value = true
                viewModel.changeSelect(position)
            }
            // Returning true consumes the long press, so no click follows it.
            true
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.adapter = adapter
        binding.fastScroller.setRecyclerView(binding.recyclerView)
        binding.swipeRefreshLayout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                // Pull to refresh reloads the current folder.
                viewModel.loadPath()
            }

            override fun onPullDistance(distance: Int) {}

            override fun onPullEnable(enable: Boolean) {}
        })
        binding.back.setOnClickListener { onBackPress() }
        // On a read-only disk the new-folder button is hidden; without a disk the status is null,
        // so the button shows.
        binding.tvNewFolder.visibility = if (disk?.status == Constants.DISK_STATUS_ONLY_READ) View.GONE else View.VISIBLE
        binding.tvNewFolder.setOnClickListener { newFolderClicked() }
        binding.tvSort.setOnClickListener { sortClicked() }
        binding.tvCancel.setOnClickListener { viewModel.quitEdit() }
        binding.tvSelect.setOnClickListener { viewModel.selectAll() }
        binding.tvCopy.setOnClickListener { selectLocation(HSFileManager.FileOperationType.COPY) }
        binding.tvMove.setOnClickListener { moveClicked() }
        binding.tvDownload.setOnClickListener { downloadClicked() }
        binding.tvMore.setOnClickListener { moreClicked() }

        viewModel.uiState.observe(viewLifecycleOwner, StateObserver<Any>(this))
        viewModel.fileItemChanged.observe(viewLifecycleOwner, Observer {
            adapter.refresh(viewModel.fileItems, viewModel.isEdit.value == true)
            // A file that the device is still decompressing gets its progress from the long connection.
            if (viewModel.fileItems.any { it.fileItem.file_attr == 13 }) DecompressManager.getInstance().initLongConnect()
            // A non-negative selectPos restores the scroll to viewModel.position and offset, and
            // that row is animated once the list next draws.
            if (viewModel.selectPos >= 0) {
                binding.recyclerView.viewTreeObserver.addOnPreDrawListener(
                        ItemAnimPreDrawListener(binding.recyclerView, viewModel.selectPos))
                (binding.recyclerView.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(viewModel.position, viewModel.offset)
            }
        })
        viewModel.selectFileItemsChanged.observe(viewLifecycleOwner, Observer {
            adapter.notifyDataSetChanged()
            val count = viewModel.selectFileItems.size
            binding.tvSelectCount.text = getString(R.string.selected) + "(" + count + ")"
            // operateTag, set after this for a selection, then enables each action as it allows.
            for (operation in arrayOf(binding.tvCopy, binding.tvMove, binding.tvDownload, binding.tvMore)) {
                // With nothing selected, all four actions are disabled.
                operation.isEnabled = count > 0
            }
        })
        viewModel.isEdit.observe(viewLifecycleOwner, Observer { edit ->
            adapter.setEdit(edit == true)
            adapter.notifyDataSetChanged()
            binding.llTitleHeader.visibility = if (edit == true) View.GONE else View.VISIBLE
            binding.llSelectHeader.visibility = if (edit == true) View.VISIBLE else View.GONE
            binding.llOperation.visibility = if (edit == true) View.VISIBLE else View.GONE
            // In export mode, Copy is labelled Export; the action itself is the same copy to a
            // chosen place.
            binding.tvCopy.setText(if (viewModel.isExport) R.string.export else R.string.copy_to)
        })
        viewModel.operateTag.observe(viewLifecycleOwner, Observer { bean ->
            for ((operation, state) in bean.operateState) {
                val view = when (operation) {
                    OperateBean.OPERATE_BOTTOM.COPY -> binding.tvCopy
                    OperateBean.OPERATE_BOTTOM.MOVE -> binding.tvMove
                    OperateBean.OPERATE_BOTTOM.DOWNLOAD -> binding.tvDownload
                    else -> binding.tvMore
                }
                view.isEnabled = state != OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
                view.visibility = when (state) {
                    OperateBean.OPERATE_BOTTOM_VISIBLE.GONE -> View.GONE
                    OperateBean.OPERATE_BOTTOM_VISIBLE.INVISIBLE -> View.INVISIBLE
                    else -> View.VISIBLE
                }
            }
        })
        viewModel.currentPath.observe(viewLifecycleOwner, Observer { path ->
            binding.tvTitle.text = if (path == rootPath && viewModel.disk != null) StringUtil.getHDiskName(activity, viewModel.disk)
                    else StringUtil.covertSystemFileName(activity, path, File(path).name)
            // Every path change loads that folder, so assigning currentPath (here or in the view
            // model) is how the list changes folder.
            viewModel.loadPath(path)
        })
        // A new sort order reloads the current folder with it.
        viewModel.sortMode.observe(viewLifecycleOwner, Observer { viewModel.loadPath() })
        // The new folder is put first in the list (which has no header row).
        viewModel.newFileFolder.observe(viewLifecycleOwner, Observer {
            binding.recyclerView.scrollToPosition(0)
            binding.recyclerView.viewTreeObserver.addOnPreDrawListener(ItemAnimPreDrawListener(binding.recyclerView, 0))
        })
        // The view model counts rows from 1, as a list with a header row would.
        viewModel.operateTagDecompress.observe(viewLifecycleOwner, Observer { row ->
            adapter.notifyItemChanged(row - 1, HSFileListAdapter.ZIP_PARTLY_REFRESH_TAG)
        })
        viewModel.getDecompressProgress()
        viewModel.docMessage.observe(viewLifecycleOwner, DocDownloadObserver(this))
        // The path is set only when the view model has none, so a recreated view keeps its folder;
        // LiveData replays the existing path to the observer above, which reloads it.
        if (viewModel.currentPath.value == null) {
            viewModel.currentPath.value = rootPath
        }
    }

    override fun onStart() {
        super.onStart()
        // Decompress answers are received only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * What the device answered to a decompress started from this list (DecompressManager).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun decomperessTip(key: String) {
        // Only these keys are handled and any other string is ignored. A wrong password shows a
        // toast and asks again, while the automatic-password case asks without the toast.
        when (key) {
            DecompressManager.DECOMPRESS_STATUS_START -> ToastUtil.showShortToast(getString(R.string.decompress_start))
            DecompressManager.DECOMPRESS_STATUS_NOT_SUPPORT ->
                DialogUtil.showZipButtonDialog(activity, getString(R.string.decompress_size_file_error), "", 0)
            DecompressManager.DECOMPRESS_STATUS_ERROR_NOT_SPACE ->
                DialogUtil.showZipButtonDialog(activity, getString(R.string.decompress_error_201), "", 0)
            DecompressManager.DECOMPRESS_STATUS_OVERWEIGHT ->
                DialogUtil.showZipButtonDialog(activity, getString(R.string.decompress_task_overweight), "", 0)
            DecompressManager.DECOMPRESS_STATUS_ERROR_PASSWORD -> {
                ToastUtil.showShortToast(getString(R.string.incorrect_password))
                DialogUtil.zipEnterPassword(activity, DecompressManager.getInstance().fileItem)
            }
            DecompressManager.DECOMPRESS_STATUS_ERROR_PASSWORD_AUTO ->
                DialogUtil.zipEnterPassword(activity, DecompressManager.getInstance().fileItem)
        }
    }

    fun newFolderClicked() {
        // The confirm button closes the keyboard before dismissing the dialog; the new folder then
        // shows up through the newFileFolder observer.
        val dialog = RenameDialog(activity, RenameDialog.TYPE_NEW_FOLDER)
        dialog.setCancelBtnListener(CreateFolderCancelListener(dialog))
        dialog.setConfirmBtnListener(View.OnClickListener {
            dialog.closeSoftInput()
            dialog.dismiss()
            viewModel.createFolder(dialog.filename)
        })
        dialog.show()
    }

    /**
     * Each choice flips its order on a second pick (FileItemsViewModel.changeSortName/Time).
     */
    fun sortClicked() {
        // Sorting is not offered while items are selected.
        if (viewModel.isEdit.value == true) return
        DialogUtil.showOperateDialog(requireActivity(), arrayOf(getString(R.string.sort_by_name),
                getString(R.string.sort_by_time), getString(R.string.cancel))) { v ->
            DialogUtil.dialog.dismiss()
            // The tapped entry is matched by its text against the same strings; Cancel matches
            // none, so it only closes the dialog.
            when ((v as TextView).text.toString()) {
                getString(R.string.sort_by_name) -> viewModel.changeSortName()
                getString(R.string.sort_by_time) -> viewModel.changeSortTime()
            }
        }
    }

    /**
     * Copies (or moves) the selection to the place the user picks; HSFileSelectLocationActivity
     * takes it from HSApplication and starts the device's task. Started from this fragment (as
     * ToolUtils.gotoFileSelectLocation starts it from an activity) so that its return reaches
     * onActivityResult here.
     */
    fun selectLocation(type: HSFileManager.FileOperationType) {
        // The shared list is emptied first, so only the current selection is handed to the picker.
        HSApplication.getInstance().clearFileItem()
        HSApplication.getInstance().addAllFileItem(viewModel.selectFileItems)
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(Intent(activity, HSFileSelectLocationActivity::class.java).putExtra("type", type)
                .putIntegerArrayListExtra("mDeiviceList", getDeviceList()).putExtra("preItem", R.string.h100)
                .putExtra("currentItem", R.string.h100).putExtra("isRefresh", false), 1)
        // Edit mode is left once the items are handed over to HSApplication.
        viewModel.quitEdit()
    }

    /**
     * Back from the place picker (request 1): the folder is read again, without what was moved out.
     * The picker closes without a result once it has started the copy or move (RESULT_OK only comes
     * from Back at its root), so any return is read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) viewModel.loadPath()
    }

    /**
     * Items that may not be moved are dropped; protected ones are moved after the user agrees.
     */
    fun moveClicked() {
        // prepareSelectFileItem drops the items that may not be moved and reports whether
        // protected ones remain; when none remain, the user is told and edit mode ends.
        val hasProtected = viewModel.prepareSelectFileItem()
        if (viewModel.selectFileItems.isEmpty()) {
            ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip)
            viewModel.quitEdit()
        } else if (hasProtected) {
            CustomDialog.Builder(activity).setMessage(R.string.protect_file_move_message)
                    .setPositiveButton(R.string.keep_move) { dialog, _ ->
                        dialog.dismiss()
                        selectLocation(HSFileManager.FileOperationType.CUT)
                    }
                    .setNegativeButton(R.string.cancel, MoveCancelListener).create().show()
        } else {
            selectLocation(HSFileManager.FileOperationType.CUT)
        }
    }

    /**
     * Images may go to the phone's album; anything else goes to the downloaded files.
     */
    fun downloadClicked() {
        // The menu's tapped text is passed to download as the choice, so the texts here must match
        // what the view model compares.
        if (isAllImage(viewModel.selectFileItems)) {
            DialogUtil.showOperateDialog(requireActivity(), arrayOf(getString(R.string.download_to_loacal_album),
                    getString(R.string.add_to_downloaded), getString(R.string.cancel))) { v ->
                DialogUtil.dialog.dismiss()
                viewModel.download(activity, (v as TextView).text.toString())
            }
        } else {
            viewModel.download(activity, getString(R.string.add_to_downloaded))
        }
    }

    /**
     * The actions FileItemsViewModel offers for the selection (operateTag).
     */
    fun moreClicked() {
        // Without an operateTag nothing happens, and a list of fewer than two entries shows no
        // menu.
        val items = viewModel.operateTag.value?.operateText ?: return
        if (items.size < 2) return
        DialogUtil.showOperateDialog(requireActivity(), items) { v ->
            DialogUtil.dialog.dismiss()
            when ((v as TextView).text.toString()) {
                // Details are shown only for the first selected item.
                getString(R.string.view_details) -> FileOperationUtil.showDetails(activity, viewModel.selectFileItems[0].fileItem)
                getString(R.string.rename) -> renameClicked(null)
                getString(R.string.delete) -> deleteClicked()
                getString(R.string.shared) -> shareClicked()
                getString(R.string.protect_file_open) -> viewModel.sendProtectOneFileReq()
                getString(R.string.protect_file_close) -> viewModel.sendProtectCloseOneFileReq()
                getString(R.string.protect_file_restore) -> viewModel.sendProtectRestroeOneFileReq()
            }
        }
    }

    /**
     * With "Wi-Fi only" set, sharing over mobile data asks first.
     */
    fun shareClicked() {
        val network = (requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // The question is asked only when the Wi-Fi-only setting is on and the active network is
        // mobile; with no active network, sharing starts directly.
        if (SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload && network?.type == ConnectivityManager.TYPE_MOBILE) {
            CustomDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.transfer_net_tip)
                    .setPositiveButton(R.string.confirm) { dialog, _ ->
                        dialog.dismiss()
                        viewModel.share(activity)
                    }
                    .setNegativeButton(R.string.ok, ShareDismissListener).create().show()
        } else {
            viewModel.share(activity)
        }
    }

    /**
     * Items that may not be deleted are dropped (when none is left the user is told so); the rest
     * are deleted on the device one by one after the user confirms.
     */
    fun deleteClicked() {
        // The same filtering as for a move; when nothing is left, a notice shows and edit mode
        // ends without deleting.
        val hasProtected = viewModel.prepareSelectFileItem()
        if (viewModel.selectFileItems.isEmpty()) {
            CustomDialog.Builder(activity).setMessage(R.string.protect_file_cannot_delete_one_tip)
                    .setPositiveButton(R.string.confirm, DeleteConfirmListener).create().show()
            viewModel.quitEdit()
            return
        }
        CustomDialog.Builder(activity)
                .setMessage(if (hasProtected) R.string.protect_file_delete_message else R.string.delete_file_tip)
                .setPositiveButton(R.string.confirm) { dialog, _ ->
                    dialog.dismiss()
                    deleteSelection()
                }
                .setNegativeButton(R.string.cancel, DeleteCancelListener).create().show()
    }

    private fun deleteSelection() {
        val deleteDialog = HSDeleteDialog(activity)
        val deleteManager = HSDeleteManager(activity)
        deleteDialog.setCancelBtnListener(View.OnClickListener {
            // Cancelling flags the manager to stop, then reloads the folder to show what was
            // already deleted.
            deleteManager.setDelCancel(true)
            deleteDialog.dismiss()
            viewModel.quitEdit()
            viewModel.loadPath()
        })
        deleteManager.setDeleteListener(object : HSDeleteManager.IDeleteListener {
            override fun onDeleteListener(successCount: Int, totalCount: Int) {
                // The progress is a whole percentage; for example, 3 of 8 deleted gives 3 × 100 /
                // 8 = 37.
                deleteDialog.updateDelProgress(successCount * 100 / totalCount)
                deleteDialog.updateDelCount(successCount, totalCount)
            }

            override fun onDeleteFinish(deletedList: List<HSFileItemForOperation>, successCount: Int, failCount: Int, totalCount: Int) {
                deleteDialog.dismiss()
                // Only a full success lets the view model drop the items itself; any failure
                // reloads the folder from the device.
                if (successCount == totalCount) {
                    ToastUtil.showShortToast(R.string.delete_success)
                    viewModel.deleteSuc()
                } else {
                    ToastUtil.showShortToast(R.string.delete_fail)
                    viewModel.quitEdit()
                    viewModel.loadPath()
                }
            }
        })
        deleteDialog.show()
        deleteManager.deleteFile(R.string.h100, viewModel.selectFileItems)
    }

    /**
     * Asks for the new name of the item (null: the one selected) and renames it on the device.
     */
    fun renameClicked(hsFileItemForOperation: HSFileItemForOperation?) {
        // With null the first selected item is renamed, so a selection must exist in that case.
        val fileItem = (hsFileItemForOperation ?: viewModel.selectFileItems[0]).fileItem
        val dialog = RenameDialog(activity, fileItem.isDirectory, fileItem.fileName, RenameDialog.TYPE_RENAME)
        dialog.setCancelBtnListener(RenameCancelListener(dialog))
        dialog.setConfirmBtnListener(View.OnClickListener {
            dialog.closeSoftInput()
            dialog.dismiss()
            // The argument is passed on as given (possibly null), so the view model renames the
            // same item the dialog was opened for.
            viewModel.rename(hsFileItemForOperation, dialog.filename)
        })
        dialog.show()
    }

    /**
     * Uploads phone files to the device (the empty-folder button).
     */
    fun uploadClicked() {
        HSUploadFileManager.getInstance().startUploadFile(requireActivity(), null, getDeviceList(), R.string.h100)
    }

    override fun onBackPress() {
        // The checks run in order. Leave the selection first, then go up one folder until the
        // root, then return to the previous fragment (the disk list), and otherwise close the
        // activity.
        when {
            viewModel.isEdit.value == true -> viewModel.quitEdit()
            viewModel.currentPath.value != null && viewModel.currentPath.value != rootPath -> viewModel.loadBack()
            fragmentManager != null && fragmentManager!!.backStackEntryCount > 0 -> fragmentManager!!.popBackStack()
            else -> activity?.finish()
        }
    }
}
