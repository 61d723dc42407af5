package com.jalvora.histor.mvvm.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalvora.histor.R
import com.jalvora.histor.bean.HSFileItemForOperation
import com.jalvora.histor.bean.h100.HSH100DiskList
import com.jalvora.histor.databinding.FileItemsFragmentBinding
import com.jalvora.histor.mvvm.base.BaseFragment
import com.jalvora.histor.mvvm.base.getDeviceList
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager
import com.jalvora.histor.ui.adapters.h100.HSFileListAdapter
import com.jalvora.histor.ui.view.CustomDialog
import com.jalvora.histor.ui.view.HSDocDownloadDialog
import com.jalvora.histor.ui.view.RenameDialog
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout

/**
 * The files of one folder of an H device disk in the "all files" screen: opened on a disk (its
 * root; "export" opens it to pick files to export from a read-only disk) or on a path. Taps open
 * folders and files, a long press selects, back goes up to the disk root and then back to the
 * disk list. The loading, the operations and the selection live in FileItemsViewModel.
 */
class HSFileItemsFragment : BaseFragment<FileItemsViewModel>() {

    companion object {
        private const val ARG_PATH = "path"
        private const val ARG_DISK = "disk"
        private const val ARG_EXPORT = "export"

        fun newInstance(path: String): HSFileItemsFragment {
            val fragment = HSFileItemsFragment()
            fragment.arguments = Bundle().apply { putString(ARG_PATH, path) }
            return fragment
        }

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
    lateinit var docDownloadDialog: HSDocDownloadDialog
    lateinit var adapter: HSFileListAdapter
    private lateinit var binding: FileItemsFragmentBinding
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
            viewModel.isExport = arguments?.getBoolean(ARG_EXPORT) ?: false
            rootPath = disk.disk_path
        } else {
            rootPath = arguments?.getString(ARG_PATH)
        }
        viewModel.diskPath.value = rootPath

        adapter = HSFileListAdapter(activity, viewModel.fileItems, false)
        adapter.setClickListener(FileItemClickListener(this))
        adapter.setLongClickListener(View.OnLongClickListener { v ->
            val position = binding.recyclerView.getChildAdapterPosition(v) - if (adapter.haveHeaderView()) 1 else 0
            if (position >= 0 && viewModel.isEdit.value != true) {
                viewModel.isEdit.value = true
                viewModel.changeSelect(position)
            }
            true
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.adapter = adapter
        binding.fastScroller.setRecyclerView(binding.recyclerView)
        binding.swipeRefreshLayout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                viewModel.loadPath()
            }

            override fun onPullDistance(distance: Int) {}

            override fun onPullEnable(enable: Boolean) {}
        })

        viewModel.uiState.observe(viewLifecycleOwner, StateObserver<Any>(this))
        viewModel.fileItemChanged.observe(viewLifecycleOwner, Observer {
            adapter.refresh(viewModel.fileItems, viewModel.isEdit.value == true)
            if (viewModel.selectPos >= 0) {
                binding.recyclerView.viewTreeObserver.addOnPreDrawListener(
                        ItemAnimPreDrawListener(binding.recyclerView, viewModel.selectPos))
                (binding.recyclerView.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(viewModel.position, viewModel.offset)
            }
        })
        viewModel.selectFileItemsChanged.observe(viewLifecycleOwner, Observer {
            adapter.notifyDataSetChanged()
        })
        viewModel.isEdit.observe(viewLifecycleOwner, Observer { edit ->
            adapter.setEdit(edit == true)
            adapter.notifyDataSetChanged()
        })
        viewModel.currentPath.observe(viewLifecycleOwner, Observer { path ->
            viewModel.loadPath(path)
        })
        viewModel.docMessage.observe(viewLifecycleOwner, SetListenerTwelve(this))
        if (viewModel.currentPath.value == null) {
            viewModel.currentPath.value = rootPath
        }
    }

    /**
     * Asks for the new name of the item and renames it on the device.
     */
    fun renameClicked(hsFileItemForOperation: HSFileItemForOperation) {
        val fileItem = hsFileItemForOperation.fileItem
        val dialog = RenameDialog(activity, fileItem.isDirectory, fileItem.fileName, RenameDialog.TYPE_RENAME)
        dialog.setCancelBtnListener(RenameCancelListener(dialog))
        dialog.setConfirmBtnListener(View.OnClickListener {
            dialog.closeSoftInput()
            dialog.dismiss()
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
        when {
            viewModel.isEdit.value == true -> viewModel.quitEdit()
            viewModel.currentPath.value != null && viewModel.currentPath.value != rootPath -> viewModel.loadBack()
            fragmentManager != null && fragmentManager!!.backStackEntryCount > 0 -> fragmentManager!!.popBackStack()
            else -> activity?.finish()
        }
    }
}
