/*
 * Collects a feedback report and uploads it with a renamed log file. The report has a problem type
 * picked from three choices, a text of 5 to 240 characters, a phone or email contact that is
 * optional or required, and attached pictures. Each text watcher and the problem picker update
 * boolean flags and then call refreshRightButtonStatus, which decides whether submit is active.
 * onTopBarClickRight either sends the report or, when inactive, lets checkContent say which check
 * failed. Pictures are held both in mPictureList and in FeedbackPictureManager's shared list:
 * onResume copies that list in, and the delete handler, recoverDefaultView and onDestroy keep the
 * two in step. Submitting zips the log and pictures on a worker thread, posts them through
 * HSFeedbackManager and, after a 200 reply, resets the form.
 */
package com.jalvora.histor.feedback

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalvora.histor.R
import com.jalvora.histor.constants.RequestConstans
import com.jalvora.histor.feedback.bean.FeedbackPictureBean
import com.jalvora.histor.feedback.bean.HSErrorType
import com.jalvora.histor.feedback.bean.HSFeedbackBean
import com.jalvora.histor.feedback.bean.HSLogType
import com.jalvora.histor.feedback.bean.HSProblemBean
import com.jalvora.histor.feedback.bean.getStringValue
import com.jalvora.histor.feedback.bean.getValue
import com.jalvora.histor.h100.ConnectHelper
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo
import com.jalvora.histor.login.deviceinfo.HSDeviceManager
import com.jalvora.histor.network.retrofit2.beans.ResultBean
import com.jalvora.histor.ui.activities.h100.UploadAlbumsActivity
import com.jalvora.histor.ui.core.base.EditBaseActivity
import com.jalvora.histor.ui.view.CustomDialog
import com.jalvora.histor.ui.view.GifLoadingDialog
import com.jalvora.histor.utils.FileUtil
import com.jalvora.histor.utils.HSEmojiFilter
import com.jalvora.histor.utils.HSH100Util
import com.jalvora.histor.utils.SharedPreferencesUtil
import com.jalvora.histor.utils.ToastUtil
import com.jalvora.histor.utils.ToolUtils
import com.jalvora.histor.utils.ZipUtils
import com.socks.library.KLog

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_feed_back.*

import java.io.File

import kotlin.concurrent.thread

/**
 * Character limit of the feedback text; the counter label hardcodes the same 240 in its "/240"
 * suffix, so both must change together.
 */
const val MAXNUM = 240

class HSFeedbackActivity : EditBaseActivity() {
    private lateinit var mProblemList: ArrayList<HSProblemBean>
    private var mProblemAdapter: HSProblemAdapter? = null
    /**
     * Set once any problem type is picked and cleared only by recoverDefaultView.
     */
    private var isProblemTypeRight = false
    /**
     * The has flags mean a field is non-empty and the is...Right flags mean it passes validation;
     * back navigation looks at the former, submit at the latter.
     */
    private var hasFeedbackContent = false
    private var isFeedbackContentRight = false
    private var hasContact = false
    private var isContactRight = false
    private var submitActive = false
    /**
     * True only while the first problem type is picked; a valid contact is then required instead
     * of optional.
     */
    private var needContact = false
    /**
     * Values for the picked problem type, copied into the request on submit; they stay 0 and empty
     * until a type is picked.
     */
    private var errorCode = 0
    private var sysModel: String = ""
    /**
     * Reason the feedback text is invalid, read only by checkContent, and only while
     * isFeedbackContentRight is false.
     */
    private var feedbackIllegal: FeedbackIllegal? = FeedbackIllegal.ZERO
    /**
     * Set by the contact watcher from whether the text is numeric; null until something is typed.
     */
    private var contactType: ContactType? = null
    internal lateinit var mPictureList: ArrayList<FeedbackPictureBean>
    private var mPictureAdapter: FeedbackPictureAdapter? = null
    /**
     * True after a successful upload and set back to false by any edit, so leaving right after a
     * submit skips the discard prompt.
     */
    internal var isSubmit = false
    /**
     * Overwritten in initData from the launching intent; when true, a successful submit also
     * closes the screen.
     */
    internal var fromScreenShot = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        initBaseActivity()
        setCenterTitle(getString(R.string.feedback))
        // initData must run before initView because the adapters are built from the lists it
        // creates.
        initData()
        initView()
    }

    private fun initView() {
        setLeftBtn(R.mipmap.back, 0)
        setRightBtn(0, R.string.submit)

        // Applies the dimmed submit colour and the "0/4" picture counter before any input.
        refreshRightButtonStatus()
        refreshPictureCount()

        // The data-protection tip shows only on the first visit; the flag is saved at once, so the
        // tip stays hidden next time even if close is never tapped.
        val hasFeedbackShow = SharedPreferencesUtil.getPersistentData(
            this, "key_feedback_first_tip",
            false
        ) as Boolean
        if (!hasFeedbackShow) {
            val rlTip: RelativeLayout = findViewById(R.id.rl_protect_data)
            rlTip.visibility = View.VISIBLE
            SharedPreferencesUtil.setPersistentData(
                this,
                "key_feedback_first_tip", true
            )
        }

        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            val rlTip: RelativeLayout = findViewById(R.id.rl_protect_data)
            rlTip.visibility = View.GONE
        }

        // Four-column grid of attached pictures; its adapter shares mPictureList, so every list
        // change needs a notify call.
        val layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_picture).layoutManager = layoutManager
        mPictureAdapter = FeedbackPictureAdapter(this, mPictureList)
        findViewById<RecyclerView>(R.id.rv_picture).adapter = mPictureAdapter
        mPictureAdapter!!.setClickListener(object :FeedbackPictureAdapter.OnClickListener {
            override fun addOnClick() {
                // Opens the picker with the same extra name initData reads; onResume later reloads
                // the pictures from FeedbackPictureManager's list.
                val mIntent = Intent(this@HSFeedbackActivity, UploadAlbumsActivity::class.java)
                mIntent.putExtra("ScreenShotPath", true)
                startActivity(mIntent)
            }

            override fun deleteOnClick(position: Int) {
                // Removes the same position from mPictureList and from the shared list, which
                // relies on both holding the same entries in the same order, as onResume copies
                // them; notifyItemRangeChanged rebinds the remaining items with their new
                // positions.
                mPictureList.removeAt(position)
                mPictureAdapter!!.notifyItemRemoved(position)
                mPictureAdapter!!.notifyItemRangeChanged(
                    0,
                    mPictureList.size
                )

                FeedbackPictureManager.getFeedList().removeAt(position)
                refreshPictureCount()
            }
        })

        // Three-column grid for the three problem types built in initData; positions follow the
        // order of mProblemList.
        val layoutManager2 = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvProblemList).layoutManager = layoutManager2
        mProblemAdapter = HSProblemAdapter(this, mProblemList)
        findViewById<RecyclerView>(R.id.rvProblemList).adapter = mProblemAdapter
        mProblemAdapter!!.setOnItemClickListener(object : HSProblemAdapter.IItemClickListener {
            override fun onItemClickListener(position: Int) {
                isProblemTypeRight = true
                // Position 0 makes a contact mandatory and shows imgStar3; positions 1 and 2 make
                // it optional. Example: picking position 0 with valid text but an empty contact
                // keeps submit inactive.
                when (position) {
                    0 -> {
                        errorCode = getValue(HSErrorType.FUNCTION)
                        sysModel = getStringValue(HSErrorType.FUNCTION)
                        findViewById<ImageView>(R.id.imgStar3).visibility = View.VISIBLE
                        needContact = true
                    }
                    1 -> {
                        needContact = false
                        errorCode = getValue(HSErrorType.ADVICE)
                        sysModel = getStringValue(HSErrorType.ADVICE)
                        findViewById<ImageView>(R.id.imgStar3).visibility = View.INVISIBLE
                    }
                    2 -> {
                        needContact = false
                        errorCode = getValue(HSErrorType.OTHER)
                        sysModel = getStringValue(HSErrorType.OTHER)
                        findViewById<ImageView>(R.id.imgStar3).visibility = View.INVISIBLE
                    }
                }
                // Any change of choice cancels the submitted state, so the back prompt applies
                // again.
                isSubmit = false
                refreshRightButtonStatus()
            }

        })

        findViewById<EditText>(R.id.etFeedBackContent).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Length 0 is invalid with reason ZERO, 1 to 4 is invalid with reason LESS, 5 to
                // 239 is valid, and exactly 240 is valid with the count shown in red. Example:
                // typing 3 characters shows "3/240" and sets LESS.
                hasFeedbackContent = s.isNotEmpty()
                isSubmit = false
                val length = s.length
                findViewById<TextView>(R.id.tvMaxNum).text = (s.length).toString() + "/240"
                if (length == 0) {
                    tvMaxNum.setTextColor(Color.parseColor("#8C8C8C"))
                    isFeedbackContentRight = false
                    feedbackIllegal = FeedbackIllegal.ZERO
                } else if (length == MAXNUM) {
                    // With "240/240", which is 7 characters, the span runs from 0 to 3 and colours
                    // only the count.
                    val s = tvMaxNum.text
                    val temp = SpannableString(s)
                    //创建改变字体颜色的对象
                    val span = ForegroundColorSpan(Color.parseColor("#FD6664"))
                    //设置颜色
                    temp.setSpan(span, 0, tvMaxNum.length() - 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    tvMaxNum.text = temp
                    isFeedbackContentRight = true
                } else {
                    val s = tvMaxNum.text
                    val temp = SpannableString(s)
                    //创建改变字体颜色的对象
                    val span = ForegroundColorSpan(Color.parseColor("#444444"))
                    //设置颜色
                    temp.setSpan(span, 0, tvMaxNum.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    tvMaxNum.text = temp
                    isFeedbackContentRight = length >= 5
                    if (!isFeedbackContentRight) {
                        feedbackIllegal = FeedbackIllegal.LESS
                    }
                }
                val selectionStart = findViewById<EditText>(R.id.etFeedBackContent).selectionStart
                val selectionEnd = findViewById<EditText>(R.id.etFeedBackContent).selectionEnd
                // tempChar holds the text as it was before this edit; if that was already longer
                // than MAXNUM, the character before the cursor is deleted and the text and cursor
                // position are set back.
                if (tempChar!!.length > MAXNUM) {
                    s.delete(selectionStart - 1, selectionEnd)
                    val tempSelection = findViewById<EditText>(R.id.etFeedBackContent).selectionStart//删除多余输入的字（不会显示出来）
                    findViewById<EditText>(R.id.etFeedBackContent).text = s
                    findViewById<EditText>(R.id.etFeedBackContent).setSelection(tempSelection)
                }

                refreshRightButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                tempChar = s
            }

            // A property of the anonymous watcher, so it keeps its value between beforeTextChanged
            // and afterTextChanged even though it is declared after its first use.
            private var tempChar: CharSequence? = null

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Emoji are filtered out before the contact watcher sees the text.
        findViewById<EditText>(R.id.etContactInfo).filters = arrayOf<InputFilter>(HSEmojiFilter())

        findViewById<EditText>(R.id.etContactInfo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                hasContact = s.isNotEmpty()
                isSubmit = false
                // Numeric text is checked as a mobile number and anything else as an email; the
                // chosen type decides which error checkContent shows. Example: "abc@x" is not
                // numeric, so isEmail decides.
                if (!HSCheckUtil.isNumeric(s.toString())) {
                    contactType = ContactType.EMAIL
                    isContactRight = HSCheckUtil.isEmail(s.toString())
                } else {
                    contactType = ContactType.MOBILE
                    isContactRight = HSCheckUtil.isMobile(s.toString())
                }

                refreshRightButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * The order of the three beans fixes the positions handled by the problem click listener.
     */
    private fun initData() {
        mPictureList = ArrayList()
        mProblemList = ArrayList()
        val bean1 = HSProblemBean(getString(R.string.functional_fault), false)
        val bean2 = HSProblemBean(getString(R.string.product_advice), false)
        val bean3 = HSProblemBean(getString(R.string.other), false)
        mProblemList.add(bean1)
        mProblemList.add(bean2)
        mProblemList.add(bean3)
        // Becomes false when the extra is absent, replacing the field's initial true.
        fromScreenShot = intent.getBooleanExtra("ScreenShotPath", false)
    }

    /**
     * Asks before discarding only when something was entered and not yet submitted; otherwise it
     * closes at once.
     */
    override fun onTopBarClickLeft() {
        if (isSubmit) {
            finish()
        } else {
            if (isProblemTypeRight || hasFeedbackContent || hasContact || mPictureList.size > 0) {
                notSubmitTip()
            } else {
                finish()
            }
        }
    }

    /**
     * Confirm finishes the activity; cancel only closes the dialog, so the input is kept.
     */
    private fun notSubmitTip(){
        CustomDialog.Builder(this).setMessage(getString(R.string.feedback_not_submit_tip))
            .setPositiveButton(getString(R.string.confirm)) { dialog, _ ->
                this@HSFeedbackActivity.finish()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    private fun refreshRightButtonStatus() {

        // Example: with a valid type and valid text but an invalid non-empty contact, submit stays
        // inactive in both branches; with an empty contact it is active only when needContact is
        // false.
        submitActive = if (needContact) {
            isProblemTypeRight && isFeedbackContentRight && isContactRight
        } else {
            isProblemTypeRight && isFeedbackContentRight && (isContactRight || !hasContact)
        }
        // An inactive submit is only recoloured, not disabled; a tap on it goes to checkContent.
        if (submitActive) {
            setRightBtnColor(R.color.white)
        } else {
            setRightBtnColor(R.color.C7Fffffff)
        }
    }

    @SuppressLint("CheckResult")
    override fun onTopBarClickRight() {


        if (submitActive) {
            // Builds the request from the current fields; sourceId is assigned only below API
            // level M or when the phone-state permission is already granted.
            val bean = HSFeedbackBean()
            bean.errorMsg = etFeedBackContent.text.toString()
            bean.contact = etContactInfo.text.toString()
            bean.sourceOsVersion = ToolUtils.getSystemVersion()
            bean.deviceModel = HSDeviceManager.getInstance().getDeviceType(HSDeviceInfo.CURRENT_SN)
                ?: ""
            bean.deviceVersion = ToolUtils.getFirmareVersion() ?: ""
            bean.logType = getValue(HSLogType.FEEDBACK)
            bean.errorCode = errorCode
            bean.sysModel = sysModel
            bean.envInfo =
                ("deviceMode:" + bean.deviceModel + ";deviceVersion:" + bean.deviceVersion + ";sourceOsVersion:"
                        + bean.sourceOsVersion)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // When the permission is missing it is requested, but the upload below still
                    // goes ahead at once without assigning sourceId.
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.READ_PHONE_STATE),
                        3
                    )
                } else {
                    bean.sourceId = ToolUtils.getUUID(this)
                }
            } else {
                bean.sourceId = ToolUtils.getUUID(this)
            }


            // The dialog is dismissed in both result callbacks.
            val loadingDialog = GifLoadingDialog(this)
            loadingDialog.show()

            FileUtil.saveConnectError2File(null, true, false)
            // standardFileName runs after saveConnectError2File and returns the renamed log, which
            // is always the first entry of fileList.
            val file = standardFileName()

            val fileList = java.util.ArrayList<FeedbackPictureBean>()
            val fileBean = FeedbackPictureBean()
            fileBean.path = file.path
            fileList.add(fileBean)
            fileList.addAll(mPictureList)
            // Zipping and subscribing run off the main thread; the callbacks run on the main
            // thread because HSFeedbackManager.submit observes there, so they may touch views.
            thread {
                // With pictures, the log and all pictures go into one zip; without pictures, only
                // the log file is uploaded.
                if (mPictureList.size > 0) {
                    ZipUtils.compressFeedbackPictures(FeedbackPictureManager.FEEDBACK_ZIP_PATH, fileList)
                    bean.file = File(FeedbackPictureManager.FEEDBACK_ZIP_PATH)
                } else {
                    bean.file = file
                }
                val handler = Handler(Looper.getMainLooper());

                HSFeedbackManager().submit(bean).subscribe(object : Consumer<ResultBean> {
                    @Throws(Exception::class)
                    override fun accept(result: ResultBean) {
                        KLog.e("jwfsubmit ", "成功: code " + result.code + " msg: " + result.msg)
                        // Temporary files are removed whatever the server code; only 200 marks the
                        // report as submitted and resets the form.
                        file.delete()
                        FeedbackPictureManager.deleteTempZipFile()
                        ConnectHelper.deleteAll(this@HSFeedbackActivity)
                        if (result.code == 200) {
                            isSubmit = true
                            recoverDefaultView()
                            ToastUtil.showShortToast(R.string.submit_success)
                            if (fromScreenShot) {
                                finish()
                            }
                        } else {
                            ToastUtil.showShortToast(R.string.server_error)
                        }
                        loadingDialog.dismiss()
                    }
                }, object : Consumer<Throwable?> {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable?) {
                        KLog.e("jwfsubmit", "失败: " + t!!.message)
                        file.delete()
                        FeedbackPictureManager.deleteTempZipFile()
                        ToastUtil.showShortToast(R.string.network_anomaly)
                        loadingDialog.dismiss()
                    }
                })
                // Runs right after subscribing, on this worker thread, without waiting for the
                // upload result.
                HSH100Util.getH100Log(bean)
            }
        } else {
            checkContent()
        }
    }


    /**
     * Renames the fixed FeedBackError.log in FileUtil.LOG_PATH to the name from
     * ToolUtils.getLogName and returns the new path; the result of renameTo is not checked, so the
     * returned File names the new path either way.
     */
    private fun standardFileName(): File {
        val fileName = FileUtil.LOG_PATH + "FeedBackError.log"
        //对fileName进行重命名
        val logFile = File(fileName)
        val filename = ToolUtils.getLogName(RequestConstans.ReportType.FEEDBACK)
        val renamedFile = File(logFile.parentFile.absolutePath + "/" + filename)
        logFile.renameTo(renamedFile)
        return renamedFile
    }

    /**
     * Clears every field after a successful upload; setting the texts to empty also fires their
     * watchers, which recompute the content and contact flags.
     */
    internal fun recoverDefaultView() {
        mProblemAdapter!!.setDefault()
        isProblemTypeRight = false
        findViewById<EditText>(R.id.etFeedBackContent).setText("")
        isFeedbackContentRight = false
        if (hasContact) {
            findViewById<EditText>(R.id.etContactInfo).setText("")
            hasContact = false
        }
        refreshRightButtonStatus()
        // Both picture lists are emptied so onResume does not bring the sent pictures back.
        mPictureList.clear()
        mPictureAdapter!!.notifyDataSetChanged()
        FeedbackPictureManager.getFeedList().clear()
        refreshPictureCount()
    }

    private fun refreshPictureCount() {
        findViewById<TextView>(R.id.tv_picture_count).text =  mPictureList.size.toString()+ "/4"
    }

    /**
     * Shows one toast for the first failing check, in this order: problem type, text, then
     * contact. Example: a type is picked, the text has 10 characters and a required contact is
     * empty, so the input_contact_tip toast is shown.
     */
    private fun checkContent() {
        if (!isProblemTypeRight) {
            //提示选择问题类型
            ToastUtil.showShortToast(R.string.problem_type_illegal)
        } else if (!isFeedbackContentRight) {
            //反馈内容异常
            when (feedbackIllegal) {
                FeedbackIllegal.ZERO -> ToastUtil.showShortToast(R.string.feedback_content_zero_illegal)
                FeedbackIllegal.LESS -> ToastUtil.showShortToast(R.string.feedback_content_less_illegal)
                else -> {}
            }
        } else if (!hasContact || isContactRight) {
            if (needContact && !isContactRight) {
                //还需要提醒联系方式
                ToastUtil.showShortToast(R.string.input_contact_tip)
            }
        } else {
            when (contactType) {
                ContactType.MOBILE -> ToastUtil.showShortToast(R.string.mobile_illegal)
                ContactType.EMAIL -> ToastUtil.showShortToast(R.string.email_illegal)
                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Syncs only when the shared list is non-empty; an empty shared list leaves mPictureList
        // unchanged.
        if (FeedbackPictureManager.getFeedList().size > 0) {
            val indexesToRemove = ArrayList<Int>()
            // Indexes are gathered from the end down, so removing them in that order never shifts
            // an index still waiting to be removed.
            for (i in (FeedbackPictureManager.getFeedList().size - 1) downTo 0) {
                val path = FeedbackPictureManager.getFeedList()[i].path
                val file = File(path)
                if (!file.exists()) {
                    indexesToRemove.add(i)
                }
            }

            for (index in indexesToRemove) {
                FeedbackPictureManager.getFeedList().removeAt(index)
            }

            mPictureList.clear()
            mPictureList.addAll(FeedbackPictureManager.getFeedList())
            mPictureAdapter!!.notifyDataSetChanged()
            refreshPictureCount()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the shared list so the next feedback screen starts without pictures.
        FeedbackPictureManager.getFeedList().clear()
    }

    internal enum class FeedbackIllegal {
        ZERO, LESS
    }

    enum class ContactType {
        MOBILE, EMAIL
    }

    /**
     * The back key follows the same discard prompt as the top-bar back button.
     */
    override fun onBackPressed() {
        onTopBarClickLeft()
    }
}
