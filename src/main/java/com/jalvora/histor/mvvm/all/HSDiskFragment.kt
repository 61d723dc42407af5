/*
 * Shows the device's disks from DiskViewModel in a ListView. Tapping a disk opens
 * HSFileItemsFragment for it, and each row's more button offers eject or format through dialogs.
 * onActivityCreated sets things up in order: the adapter is seeded from any cached list, the
 * observers are registered, the listeners are set, and a load starts only when the view model
 * holds no list yet. Ejects, a successful format and the EventBus eject-refresh string all ask the
 * view model to reload, and the diskList observer pushes each result into the adapter. The view
 * model's selectPos remembers the tapped row across the trip to the file fragment, so that row can
 * be animated on return.
 */
package com.jalvora.histor.mvvm.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalvora.histor.R
import com.jalvora.histor.bean.h100.HSH100DiskList
import com.jalvora.histor.constants.Constants
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.filesmodel.h100.DiskManager
import com.jalvora.histor.interfaces.DiskBean
import com.jalvora.histor.interfaces.IDiskMoreOnClick
import com.jalvora.histor.mvvm.base.BaseFragment
import com.jalvora.histor.mvvm.base.UIState
import com.jalvora.histor.ui.adapters.h100.HSH100DiskListAdapter
import com.jalvora.histor.utils.DialogUtil
import com.jalvora.histor.utils.SharedPreferencesUtil
import com.jalvora.histor.utils.StringDeviceUitl
import com.jalvora.histor.utils.StringUtil
import com.jalvora.histor.utils.ToastUtil
import com.jalvora.histor.utils.ToolUtils
import com.jalvora.histor.utils.UmAppUtil
import kotlinx.android.synthetic.main.disk_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HSDiskFragment : BaseFragment<DiskViewModel>() {

    /**
     * Kept on the fragment instance rather than the view, so a view rebuilt when coming back from
     * the back stack reuses the same adapter.
     */
    private var adapter: HSH100DiskListAdapter? = null

    companion object {
        fun newInstance(): HSDiskFragment {
            return HSDiskFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.disk_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        header.setPadding(0, ToolUtils.getStatusBarHeight(HSApplication.getContext()), 0, 0)
        // The adapter is created only once; the first time it starts from the cached list, or from
        // an empty list that the observer later fills through refresh.
        if (null == adapter) {
            adapter = HSH100DiskListAdapter(activity, viewModel.diskList.value?.disk_list ?: mutableListOf())
        }
        diskList.adapter = adapter
        setObserver()
        setListener()
        // A cached list, for example after returning from the file fragment, is shown as is
        // without a new request.
        if(viewModel.diskList.value == null){
            viewModel.getDiskList()
        }
        doListViewAnim()
    }

    override fun vmClass() = DiskViewModel::class.java

    private fun setListener() {
        back.setOnClickListener { onBackPress() }
        search.setOnClickListener { _ ->
            ToolUtils.startSearchActivity(activity, SharedPreferencesUtil.getDeviceList(
                activity,
                "deviceList"
            ), "/", 4)
        }
        // The position indexes the view model's list, not the adapter's, so both must hold the
        // same order. Only mounted, read-only or "share" disks open; a tap on any other status
        // does nothing.
        diskList.setOnItemClickListener { _, _, position, _ ->
            val diskListBean = viewModel.diskList.value?.disk_list?.get(position)
            diskListBean?.let {
                if("share" == diskListBean.disk_type){
                    UmAppUtil.onUserClick("share_space")
                }
                if (Constants.DISK_STATUS_MOUNTED == diskListBean.status
                    || Constants.DISK_STATUS_ONLY_READ == diskListBean.status
                    || "share" == diskListBean.disk_type
                ) {
                    // Stored before the transaction so that doListViewAnim can find and highlight
                    // this row when the list view is rebuilt.
                    viewModel.selectPos = position
                    fragmentManager?.beginTransaction()?.replace(R.id.container,
                            HSFileItemsFragment.newInstance(diskListBean)
                    )?.addToBackStack(null)?.commit()
                }
            }
        }

        // Both callbacks come from a row's more button in the adapter.
        adapter?.setDiskMoreOnClick(object : IDiskMoreOnClick{
            override fun sendDiskList(listBeen: List<DiskBean>, diskListBean: DiskBean?) {
                val strings = arrayOf(
                    getString(R.string.safe_withdrawing),
                    getString(R.string.cancel)
                )

                DialogUtil.showOperateDialog(
                    activity,
                    strings
                ) { v: View ->
                    DialogUtil.dialog.dismiss()
                    val text = (v as TextView).text.toString()
                    if (getString(R.string.safe_withdrawing) == text) {
                        DialogUtil.confirmMessage(
                            activity, R.string.safe_withdrawing,
                            R.string.confirm_the_eject
                        ) { dialog, which ->
                            dialog.dismiss()
                            // eject every disk of the same type as the selected one
                            val diskType = diskListBean?.disk_type
                            // Collects every entry of listBeen whose disk_type equals the chosen
                            // one. For example, with rows usb A, usb B and sata C, choosing A
                            // ejects A and B but not C. A null diskListBean gives a null type,
                            // which matches entries whose disk_type is null.
                            val needReleaseList = ArrayList<DiskBean?>()
                            listBeen.forEach {
                                if (diskType == it.disk_type) {
                                    needReleaseList.add(it)
                                }
                            }
                            if (needReleaseList.size>0) {
                                for (diskWithdraw in needReleaseList) {
                                    DiskManager.getInstance()
                                        .ejectDevice(
                                            activity,
                                            diskWithdraw
                                        )
                                    // This runs once per ejected disk, so ejecting two disks asks
                                    // for two reloads.
                                    viewModel.getDiskList()
                                }
                            }
                        }
                    }
                }
            }

            override fun diskMoreOnClick(diskBean: DiskBean?, view: View?) {
                val status = diskBean?.status
                val isUExternalDisk: Boolean
                // Both branches build the same dialog message; only isUExternalDisk differs, and
                // it is true just when external_disk equals 0. A null diskBean gives a null
                // external_disk and so false.
                val diskName = if (diskBean?.external_disk == 0) {
                    isUExternalDisk = true
                    getString(R.string.format_message_for_format_string,
                        StringUtil.getHDiskName(HSApplication.getContext(), diskBean))
                } else {
                    isUExternalDisk = false
                    getString(R.string.format_message_for_format_string,
                        StringUtil.getHDiskName(HSApplication.getContext(), diskBean))
                }

                // Read-only disks get Export as the left button in place of Cancel.
                val leftButtonId = if (Constants.DISK_STATUS_ONLY_READ == status) {
                    R.string.export
                } else {
                    R.string.cancel
                }
                DialogUtil.DiskFormatDialog(
                    activity,
                    R.string.disk_format,
                    diskName,
                    leftButtonId,
                    R.string.format
                ) {
                    DialogUtil.dialog.dismiss()
                    // The pressed button is identified by comparing its text with the localized
                    // strings, so the labels must stay distinct.
                    val contentText = (it as TextView).text.toString()
                    if (getString(R.string.export) == contentText) {
                        exportData(diskBean as HSH100DiskList.DiskListBean?)
                    } else if (getString(R.string.format) == contentText) {
                        // The row's button shows the formatting label and stays disabled while the
                        // format runs. On success the list is only reloaded, while the failure
                        // branch below restores the button itself.
                        view?.findViewById<TextView>(R.id.tvMoreOperate)?.setText(R.string.formatting)
                        view?.isEnabled = false
                        DiskManager.getInstance().formatDisk(
                            activity,
                            isUExternalDisk,
                            diskBean,
                            object : DiskManager.FormatCallback {
                                override fun onFormatSuccess() {
                                    ToastUtil.showShortToast(R.string.formatting_success)
                                    viewModel.getDiskList()
                                }

                                override fun onFormatFail(code: Int) {
                                    // For -5018 only a toast is shown, and the button keeps its
                                    // formatting label and disabled state. Any other code
                                    // re-enables the button and restores the format label.
                                    if (-5018 == code) {
                                        ToastUtil.showShortToast(R.string.format_type_c)
                                    } else {
                                        view?.isEnabled = true
                                        view?.findViewById<TextView>(R.id.tvMoreOperate)?.setText(R.string.format)
                                        ToastUtil.showShortToast(
                                            StringDeviceUitl.getStringByDevice(
                                                R.string.formatting_fail_h100,
                                                -1
                                            )
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
            }
        })
    }

    /**
     * Opens the same file fragment as a normal tap, but passes true as the extra argument. A null
     * disk does nothing.
     */
    fun exportData(diskListBean: HSH100DiskList.DiskListBean?) {
        diskListBean?.let {
            fragmentManager?.beginTransaction()?.replace(R.id.container,
                    HSFileItemsFragment.newInstance(it, true)
            )?.addToBackStack(null)?.commit()
        }
    }

    /**
     * Registering in onStart and unregistering in onStop means refresh events arrive only while
     * the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * Every String posted on the default bus reaches this method on the main thread, but only
     * EJECT_SUCCESS_REFRESH triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(result: String) {
        if (HSApplication.EJECT_SUCCESS_REFRESH == result) {
            viewModel.getDiskList()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun setObserver() {
        viewModel.diskList.observe(this, Observer {
            // A null list value passes a null disk_list to refresh.
            adapter?.refresh(it?.disk_list)
        })
        // Maps each load state to the overlay views. LOADING shows the animated loading GIF.
        // FINISH hides both overlays and clears the image. FAIL shows the failure tip with a
        // reload action. EMPTY shows the no-disk tip.
        viewModel.uiState.observe(this, Observer {
            when (it) {
                UIState.LOADING -> {
                    load_data_tips_layout.visibility = View.GONE
                    load_layout.visibility = View.VISIBLE
                    load_img.visibility = View.VISIBLE
                    Glide.with(activity)
                            .load(R.mipmap.loading).asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(load_img)
                }
                UIState.FINISH -> {
                    load_data_tips_layout.visibility = View.GONE
                    load_layout.visibility = View.GONE
                    load_img.setImageResource(0)
                }
                UIState.FAIL -> {
                    load_data_tips_layout.visibility = View.VISIBLE
                    load_layout.visibility = View.GONE
                    img_load_tip.setImageResource(R.mipmap.load_fail)
                    tv_load_tip.text = getString(R.string.load_data_fail)
                    tv_reload.visibility = View.VISIBLE
                    // Each FAIL sets a new listener, replacing the previous one, and retries the
                    // same load.
                    tv_reload.setOnClickListener {viewModel.getDiskList()}
                }
                UIState.EMPTY -> {
                    load_layout.visibility = View.GONE
                    load_img.setImageResource(0)
                    load_data_tips_layout.visibility = View.VISIBLE
                    img_load_tip.setImageResource(R.mipmap.no_disk)
                    tv_load_tip.text = getString(R.string.no_disk)
                }
                else -> {}
            }
        })
    }

    /**
     * Back closes the hosting activity instead of popping a fragment.
     */
    override fun onBackPress() {
        activity?.finish()
    }

    /**
     * Installs a one-shot pre-draw listener so the item animation runs once the rebuilt list has
     * laid out its rows.
     */
    private fun doListViewAnim(){
        val view = requireView().findViewById<ListView>(R.id.diskList)
        view.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // diskList comes from the synthetic view binding and is checked because the view
                // can be gone by the time a draw happens.
                if (diskList != null) {
                    // The listener removes itself on the first pre-draw, so the check runs only
                    // once per call to doListViewAnim.
                    diskList!!.viewTreeObserver.removeOnPreDrawListener(this)

                    val view = ToolUtils.getListViewByPosition(viewModel.selectPos, diskList)
                    if(view != null) {
                        ToolUtils.itemBgAnim(view.findViewById(R.id.rl_disk))
                        // Resetting selectPos to -1 keeps the highlight from repeating on later
                        // visits. If no row view is found, selectPos keeps its value.
                        viewModel.selectPos = -1
                    }
                }
                // Returning true lets the current frame draw normally.
                return true
            }
        })
    }
}
