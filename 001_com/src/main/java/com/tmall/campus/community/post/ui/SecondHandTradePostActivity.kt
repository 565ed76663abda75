/*
 * Provides the screen for publishing a second-hand trade post: a title, a description that can
 * hold colored hashtag topics, up to nine pictures, up to five paid attachment files and a flower
 * price, with an optional same-campus visibility flag. initView wires the views and adapters, then
 * applyDraft restores any draft that initData loaded. Text watchers keep the character ranges in
 * selectedTopicList in step with edits to the description through onCharAdded and onCharDeleted.
 * Adapter callbacks update selectedPicSize and selectedFileSize, which set the picture grid
 * layout, the attachment limit and the publish button state. On publish the attachments are
 * zipped, a request goes to AsyncPublishHelper and the draft is cleared; leaving with unsaved
 * input offers to keep it through DraftManager.
 */
package com.tmall.campus.community.post.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.getMargin12
import com.tmall.campus.community.getMargin125
import com.tmall.campus.community.getMargin3
import com.tmall.campus.community.getMargin4
import com.tmall.campus.community.getMargin6
import com.tmall.campus.community.getMargin7
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.post.DraftManager
import com.tmall.campus.community.post.LocalStudentAuthInterceptor
import com.tmall.campus.community.post.PublishType
import com.tmall.campus.community.post.adapter.PostFileAdapter
import com.tmall.campus.community.post.adapter.SelectPicAdapter
import com.tmall.campus.community.post.bean.CustomPostLocalRequest
import com.tmall.campus.community.post.bean.CustomPostRequest
import com.tmall.campus.community.post.bean.PostPaidContent
import com.tmall.campus.community.post.bean.SelectedTopic
import com.tmall.campus.community.post.bean.TradePostDraft
import com.tmall.campus.community.post.config.ConfigInfo
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.community.topic.SearchTopicBottomDialog
import com.tmall.campus.logger.Logger
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.expression.ExpressionBoard
import com.tmall.campus.ui.inputfilter.NumberRangeInputFilter
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.intercepter.LocalLoginInterceptor
import com.tmall.campus.user.intercepter.LocalTBBindInterceptor
import com.tmall.campus.utils.CompressFileUtils
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.removeLineBreakAndSpace
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * 提卖
 */

@Router(
    path = "/publish/tradePost",
    interceptor = [
        LocalLoginInterceptor::class,
        LocalTBBindInterceptor::class,
        LocalStudentAuthInterceptor::class
    ]
)
/**
 * Acts as its own soft keyboard listener, so showing the keyboard can hide the expression board.
 */
class SecondHandTradePostActivity : BaseActivity(),
    SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    companion object {
        /**
         * Builds an explicit Intent with no extras; nothing in this class reads extras, because
         * all state comes from the draft and from user input.
         */
        fun start(context: Context) {
            val intent = Intent(context, SecondHandTradePostActivity::class.java)
            context.startActivity(intent)
        }
    }

    lateinit var rvMediaFiles: RecyclerView
    var picAdapter: SelectPicAdapter? = null

    lateinit var rvPayFiles: RecyclerView
    var fileAdapter: PostFileAdapter? = null

    lateinit var etGoodsTitle: EditText
    lateinit var etGoodsContent: EditText
    lateinit var tvTradeWarning: TextView
    lateinit var etFlowerNum: EditText

    lateinit var tvAddFile: TextView // 添加附件提示文案
    lateinit var flAddFile: FrameLayout // 添加附件容器

    lateinit var btnPublish: PublishPostButton

    lateinit var llSameSchool: LinearLayout
    lateinit var cbSameSchool: CheckBox

    lateinit var flEmoji: FrameLayout
    lateinit var flTopic: FrameLayout
    lateinit var expressionBoard: ExpressionBoard
    lateinit var ivEmoji: ImageView
    lateinit var ivTopic: ImageView

    lateinit var scrollView: NestedScrollView

    /**
     * Item counts last reported by the picture and file adapters. The picture count sets the grid
     * column count and how many more pictures may be picked; the file count enforces the five-file
     * limit and gates publishing.
     */
    var selectedPicSize: Int = 0
    var selectedFileSize: Int = 0

    /**
     * One instance is both the input filter of etFlowerNum and, in that field's afterTextChanged
     * watcher, the corrector for values above 100.
     */
    val numberRangeInputFilter = NumberRangeInputFilter(1, 100)

    /**
     * Each entry's indexTriple is (head, tail, length): head is the index of the topic's '#' in
     * etGoodsContent, tail is the inclusive index of its last character, and length is the length
     * of the text as inserted. While a topic is intact, tail - head + 1 equals length.
     */
    val selectedTopicList = mutableListOf<SelectedTopic>() // 已选择的话题

    /**
     * Non-null only while a topic sheet is showing. onParticipateTopicClick uses it to refuse a
     * second sheet, and the sheet's dismiss listener clears it.
     */
    var searchTopicDialog: SearchTopicBottomDialog? = null // 选择话题的弹框
    var keyboardHelper: SoftKeyBoardHelper? = null

    var draft: TradePostDraft? = null
    /**
     * Set by applyDraft when the draft has topics. onCharAdded then appends the draft topics to
     * selectedTopicList once and clears the flag.
     */
    var needToFillTopic = false

    /**
     * Kept so that a new attachment popup can dismiss the previous one, and so that each menu
     * action can close it.
     */
    var choosePostFilePopup: PopupWindow? = null

    override fun getTrackPageName(): String {
        return "page_post_make_money"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_second_hand_trade
    }

    /**
     * Order matters here. The adapters must exist before applyDraft fills them, and
     * registerListeners runs before applyDraft, so the description watcher sees the restored text
     * that needToFillTopic depends on.
     */
    override fun initView() {
        rvMediaFiles = findViewById(R.id.rv_pics)
        rvPayFiles = findViewById(R.id.rv_files)
        etGoodsTitle = findViewById(R.id.et_goods_title)
        etGoodsContent = findViewById(R.id.et_goods_content)
        tvTradeWarning = findViewById(R.id.tv_warning)
        etFlowerNum = findViewById(R.id.et_flower_num)
        tvAddFile = findViewById(R.id.tv_add_file)
        flAddFile = findViewById(R.id.fl_add_file)
        btnPublish = findViewById(R.id.btn_post)
        llSameSchool = findViewById(R.id.ll_same_school)
        cbSameSchool = findViewById(R.id.cb_same_school_visible)
        flEmoji = findViewById(R.id.fl_emoji)
        flTopic = findViewById(R.id.fl_topic)
        expressionBoard = findViewById(R.id.expression_board)
        ivEmoji = findViewById(R.id.iv_emoji)
        ivTopic = findViewById(R.id.iv_topic_symbol)
        scrollView = findViewById(R.id.scroll_view)

        tvTradeWarning.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trade_warning, 0, 0, 0)
        tvTradeWarning.compoundDrawablePadding = getMargin4()
        tvAddFile.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_post_file_label, 0, 0, 0
        )
        tvAddFile.compoundDrawablePadding = getMargin4()
        // Limits typed input to the range 1..100; the afterTextChanged watcher handles any value
        // that still exceeds 100.
        etFlowerNum.filters = arrayOf(numberRangeInputFilter)

        initPicsRV()
        initEditText()
        initFileRV()
        registerListeners()
        // Sets the initial disabled state, since every field is empty at this point.
        enablePublishButton()

        keyboardHelper = SoftKeyBoardHelper(this@SecondHandTradePostActivity).also {
            it.setListener(this@SecondHandTradePostActivity)
        }
        expressionBoard.bindEditText(etGoodsContent)
        expressionBoard.bindEditText(etGoodsTitle)
        applyDraft()
    }

    /**
     * Leaving with no title, no description, no picture and no file discards any stored draft and
     * exits at once; otherwise a confirm dialog decides. A flower count on its own does not count
     * as input here.
     */
    override fun onBackPressed() {
        if (etGoodsTitle.text.isNullOrBlank() &&
            etGoodsContent.text.isNullOrBlank() &&
            (picAdapter == null || picAdapter?.data.isNullOrEmpty()) &&
            (fileAdapter == null || fileAdapter?.data.isNullOrEmpty())
        ) {
            DraftManager.cleanDraft()

            super.onBackPressed()
            return
        }

        val dialog: NormalConfirmDialog = NormalConfirmDialog.newInstance(
            title = Resource.getString(R.string.second_hand_draft_title),
            content = Resource.getString(R.string.second_hand_draft_content),
            positiveBtnText = Resource.getString(R.string.second_hand_keep),
            negativeBtnText = Resource.getString(R.string.second_hand_not_keep)
        )

        // The Boolean passed to the dismiss callback is taken as the choice. True keeps a snapshot
        // of every field, including topics, pictures, files, flower count and the same-campus
        // flag; false clears the stored draft. Either way the activity then closes.
        dialog.setOnDismissListener {
            if (it) {
                DraftManager.keepDraft(
                    TradePostDraft(
                        etGoodsTitle.text.toString(),
                        etGoodsContent.text.toString(),
                        selectedTopicList,
                        picAdapter?.data,
                        fileAdapter?.data,
                        etFlowerNum.text.toString(),
                        cbSameSchool.isChecked
                    )
                )
            } else {
                DraftManager.cleanDraft()
            }

            super.onBackPressed()
        }

        dialog.show(supportFragmentManager, "draft_dialog")
    }

    /**
     * Reading the draft is allowed to fail. Any exception leaves draft null, so applyDraft
     * restores nothing.
     */
    override fun initData() {
        try {
            this.draft = DraftManager.applyDraft(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns at once when there is no draft. The flower count is restored only when the draft has
     * paid files. Topics are not added to the list directly: DraftManager.applyEditText receives
     * the description with the topic list, and needToFillTopic defers adding the topics to
     * onCharAdded.
     */
    fun applyDraft() {
        val localDraft = draft ?: return

        localDraft.goodsTitle?.apply { etGoodsTitle.setText(this) }
        picAdapter?.setData(localDraft.mediaFiles)
        localDraft.paidFiles?.forEach {
            fileAdapter?.addData(it)
        }
        // A null sameSchool in the draft leaves the box unchecked.
        cbSameSchool.isChecked = localDraft.sameSchool == true

        if (!localDraft.paidFiles.isNullOrEmpty()) {
            localDraft.flowerNum?.apply { etFlowerNum.setText(this) }
        }


        if (!localDraft.topicList.isNullOrEmpty()) {
            needToFillTopic = true
        }
        localDraft.goodsContent?.apply {
            DraftManager.applyEditText(this, localDraft.topicList, etGoodsContent)
        }
    }

    fun initPicsRV() {
        // With nested scrolling off, the grid moves with the surrounding NestedScrollView instead
        // of scrolling on its own.
        rvMediaFiles.isNestedScrollingEnabled = false

        val adapter = SelectPicAdapter(this, true, PublishType.SECOND_HAND_TRADE)

        // Allows up to nine pictures in total. The picker is asked for 9 minus the count last
        // reported, for example 4 more when 5 are already chosen.
        adapter.onAddItemClicked = {
            toSelectPics(9 - selectedPicSize, adapter.context)
        }

        // The grid is rebuilt only when the new count is at least 2 and differs from the previous
        // count, so counts of 0 and 1 keep the current column count. The rebuild is posted so it
        // runs after the adapter's current update. Example: going from 2 to 3 pictures switches
        // the grid from 3 columns to 5.
        adapter.onItemSizeChanged = { size, _ ->

            if ((size == 2 || size >= 3) && size != selectedPicSize) {
                rvMediaFiles.post {
                    updateLayoutManager(size)
                }
            }
            selectedPicSize = size
        }

        picAdapter = adapter
        rvMediaFiles.adapter = adapter
        // Starts with the 3-column layout before any picture exists.
        updateLayoutManager(0)
        picAdapter?.setData(emptyList())
    }

    fun toSelectPics(maxSelectSize: Int, context: Context) {
        // Launches on the main dispatcher through the context extension, because selectPics is a
        // suspend function.
        context.launch(Dispatchers.Main) {
            selectPics(
                maxPostPicsCount = maxSelectSize,
                context = context
            )
        }
    }

    /** Picked pictures (camera or album) join the picture grid, checked and compressed as the post screen does. */
    suspend fun selectPics(maxPostPicsCount: Int, context: Context) {
        // Every returned item goes through verifyAndCompressFile. Items for which it returns null
        // are dropped, and nothing is added when none remain.
        val mediaFiles = PostUtils.openCameraAndGallery(maxPostPicsCount, context)
            .mapNotNull { PhotoSelector.verifyAndCompressFile(context, it, true) }
        if (mediaFiles.isNotEmpty()) picAdapter?.addData(mediaFiles)
    }

    fun initEditText() {
        // Caps the title at 12 characters, pasted text included.
        etGoodsTitle.filters = arrayOf(InputFilter.LengthFilter(12))

        val hint = Resource.getString(R.string.second_hand_input_flower_hint)
        val span = SpannableString(hint)
        // Converts 14sp to pixels for the current display. The hint then keeps that size and a
        // normal weight, independent of the field's own text size and style.
        val px: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            14f,
            resources.displayMetrics
        ).toInt()

        span.setSpan(AbsoluteSizeSpan(px, false), 0, hint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(StyleSpan(Typeface.NORMAL), 0, hint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        etFlowerNum.hint = span
    }

    fun initFileRV() {
        // Clicks are ignored once five files are attached. Otherwise the keyboard of the focused
        // field is hidden first, then the source popup opens.
        flAddFile.setOnThrottleClickListener {
            if (selectedFileSize >= 5) return@setOnThrottleClickListener

            findFocusedEditText()?.apply {
                keyboardHelper?.hideKeyboard(windowToken)
            }
            onAddFileClick()
        }

        val adapter = PostFileAdapter(this)

        // Each change of the file count refreshes the publish button. It hides the add container
        // at five files and shows it again below five.
        adapter.onFileSizeChanged = {
            this.selectedFileSize = it
            enablePublishButton()

            if (selectedFileSize >= 5) {
                flAddFile.gone()
            } else {
                flAddFile.visible()
            }
        }

        fileAdapter = adapter
        rvPayFiles.adapter = adapter
        rvPayFiles.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Returns the first focused field in the order title, description, flower count, or null when
     * none has focus. Callers use it to hide or re-show the keyboard for the right window.
     */
    fun findFocusedEditText(): EditText? {
        return when {
            etGoodsTitle.hasFocus() -> etGoodsTitle
            etGoodsContent.hasFocus() -> etGoodsContent
            etFlowerNum.hasFocus() -> etFlowerNum
            else -> null
        }
    }

    /**
     * Replaces the layout manager and the single item decoration: 5 columns for three or more
     * pictures, 3 columns otherwise. Only decoration index 0 is removed, which keeps exactly one
     * decoration as long as this method is the only one that adds them.
     */
    fun updateLayoutManager(picSize: Int) {
        val spanCount = if (picSize >= 3) 5 else 3
        val layoutManager = GridLayoutManager(this, spanCount)
        rvMediaFiles.layoutManager = layoutManager

        if (rvMediaFiles.itemDecorationCount > 0) {
            rvMediaFiles.removeItemDecorationAt(0)
        }

        if (spanCount == 3) {
            rvMediaFiles.addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State,
                    ) {
                        // The column is the adapter position modulo 3. The left column has no left
                        // offset and the right column no right offset, so the grid sits flush with
                        // the list edges. Each gap between neighbors is getMargin6 plus getMargin3
                        // on both sides, and every row gets getMargin12 below it.
                        val index = parent.getChildAdapterPosition(view)
                        with(outRect) {
                            when {
                                index % 3 == 0 -> {
                                    left = 0
                                    right = getMargin6()
                                }
                                index % 3 == 2 -> {
                                    left = getMargin6()
                                    right = 0
                                }
                                else -> {
                                    left = getMargin3()
                                    right = getMargin3()
                                }
                            }
                            bottom = getMargin12()
                        }
                    }
                }
            )
        } else {
            rvMediaFiles.addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State,
                    ) {
                        // Same scheme for five columns: the outer edges get zero and every inner
                        // edge gets getMargin3, so all gaps between columns are equal.
                        val index = parent.getChildAdapterPosition(view)
                        with(outRect) {
                            when {
                                index % 5 == 0 -> {
                                    left = 0
                                    right = getMargin3()
                                }
                                index % 5 == 4 -> {
                                    left = getMargin3()
                                    right = 0
                                }
                                else -> {
                                    left = getMargin3()
                                    right = getMargin3()
                                }
                            }
                            bottom = getMargin12()
                        }
                    }
                }
            )
        }
    }

    fun onParticipateTopicClick() {
        // Opens the topic search sheet unless the topic limit is reached, in which case a toast
        // shows the limit, or a sheet is already open.
        if (selectedTopicList.size >= PostUtils.maxTopicSize) {
            ToastUtils.showToast(
                Resource.getString(
                    R.string.max_topic_tip,
                    PostUtils.maxTopicSize.toString()
                )
            )
            return
        }

        // Prevents a second sheet while one is open, for example when the watcher fires again on a
        // description that still ends in a hashtag character.
        if (searchTopicDialog != null) return

        SearchTopicBottomDialog().also { dialog ->
            dialog.onItemSelected = {
                onTopicSelected(it)
            }
            dialog.onDismissListener = {
                searchTopicDialog = null
            }
            searchTopicDialog = dialog
            dialog.show(supportFragmentManager, null)
        }
    }

    fun onTopicSelected(topic: ConfigInfo.TopicInfo?) {
        val topicId = topic?.topicId
        // A null topic or a blank id is ignored. A trailing hashtag character is removed first, so
        // a typed '#' is replaced by the full topic. The topic is always appended at the end of
        // the description, not at the cursor.
        if (topic == null || topicId.isNullOrBlank()) {
            return
        }
        val editable = etGoodsContent.text
        val curText = editable.toString()
        if (editable.isNotEmpty() && PostUtils.isHashTag(curText[curText.length - 1])) {
            editable.delete(editable.length - 1, editable.length)
        }
        // Example: the description "abc" gives index 3, and appending "#ab " then records (3, 6,
        // 4).
        val index = etGoodsContent.text?.toString()?.length ?: 0

        val insertedText = "#${topic.topicName} "
        val span = SpannableString(insertedText).apply {
            setSpan(
                ForegroundColorSpan(
                    Resource.getColor(
                        com.tmall.campus.ui.R.color.ct_ai_warning
                    )
                ),
                0,
                insertedText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Appending fires onCharAdded before the topic is in the list. Existing topics all end
        // before index, so they are not shifted, and the new topic is not shifted by its own
        // insertion.
        etGoodsContent.append(span)

        selectedTopicList.add(
            SelectedTopic(
                topic = topic,
                indexTriple = Triple(index, index + insertedText.length - 1, insertedText.length)
            )
        )
    }

    fun onAddFileClick() {
        // Builds a fresh popup on each call, after dismissing any earlier one, offering album,
        // camera and local file as attachment sources. The content root must be a ViewGroup so the
        // popup layout can be inflated with that root's layout params without being attached to
        // it.
        val contentView = findViewById<View>(android.R.id.content)

        if (contentView !is ViewGroup) return

        choosePostFilePopup?.dismiss()

        val popupView = LayoutInflater.from(this).inflate(
            R.layout.popup_add_post_file,
            contentView,
            false
        )

        // Created focusable. The transparent background together with isOutsideTouchable lets a
        // touch outside the popup close it.
        val popupWindow = PopupWindow(
            popupView,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        choosePostFilePopup = popupWindow

        choosePostFilePopup?.isOutsideTouchable = true

        val tvAlbum: TextView = popupView.findViewById(R.id.tv_album)
        val tvCamera: TextView = popupView.findViewById(R.id.tv_camera)
        val tvLocalFile: TextView = popupView.findViewById(R.id.tv_local_file)

        tvAlbum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_album_label, 0, 0, 0)
        tvCamera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_camera_label, 0, 0, 0)
        tvLocalFile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local_file_label, 0, 0, 0)
        tvAlbum.setCompoundDrawablePadding(getMargin4())
        tvCamera.setCompoundDrawablePadding(getMargin4())
        tvLocalFile.setCompoundDrawablePadding(getMargin4())

        tvAlbum.setOnThrottleClickListener {
            openAlbum(this@SecondHandTradePostActivity)
            choosePostFilePopup?.dismiss()
        }
        tvCamera.setOnThrottleClickListener {
            openCamera(this@SecondHandTradePostActivity)
            choosePostFilePopup?.dismiss()
        }
        tvLocalFile.setOnThrottleClickListener {
            chooseLocalFile()
            choosePostFilePopup?.dismiss()
        }

        // Anchored under the add-file container, aligned to its end, shifted left by getMargin125
        // and down by getMargin7.
        choosePostFilePopup?.showAsDropDown(
            flAddFile,
            -getMargin125(),
            getMargin7(),
            Gravity.END
        )
    }

    fun chooseLocalFile() {
        openSystemFileChooser()
    }

    // 使用系统文件管理器打开/选择文件
    fun openSystemFileChooser() {
        // Lists any openable document of any type and allows picking several at once.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*" // 显示所有文件
            // 是否允许多选
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }

        selectMultipleFilesLauncher.launch(intent)
    }

    /**
     * Registered in a property initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires. Cancelled or failed
     * results are ignored.
     */
    val selectMultipleFilesLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            launch(Dispatchers.Main) {
                handleSelectedResult(result, this@SecondHandTradePostActivity)
            }
        }
    }

    /** Documents picked in the system file picker (one or several) become attached files. */
    fun handleSelectedResult(result: ActivityResult, context: Context) {
        val data = result.data ?: return
        // Multiple picks arrive in clipData; a single pick may only set data, and listOfNotNull
        // gives an empty list when neither is present. Each URI is added as a string. The adapter
        // holds these strings alongside the file paths from handleSelectedMedia, and all of them
        // are passed to compressFile on publish.
        val clip = data.clipData
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
        uris.forEach { fileAdapter?.addData(it.toString()) }
    }

    /** Photos taken or picked for the attachment become attached files (by their local paths). */
    fun handleSelectedMedia(result: List<LocalMedia>, context: Context) {
        // Converts the selected media to absolute paths and adds each one as an attachment.
        PhotoSelector.getRealAbsolutePath(context, result).forEach { fileAdapter?.addData(it) }
    }

    fun openCamera(context: Context) {
        // The camera takes a single shot. Cancelling and denying permission do nothing.
        val listener = object : PhotoSelector.OnSelectResultListener {
            override fun onResult(result: List<LocalMedia>) {
                launch {
                    handleSelectedMedia(result, this@SecondHandTradePostActivity)
                }
            }

            override fun onCancel() {}
        }

        val permissionListener = object : PhotoSelector.OnPermissionResultListener {
            override fun onDenied() {
            }
        }

        PhotoSelector.openCamera(
            context = context,
            maxCount = 1,
            listener = listener,
            permissionListener = permissionListener
        )
    }

    fun openAlbum(context: Context) {
        val listener = object : PhotoSelector.OnSelectResultListener {
            override fun onResult(result: List<LocalMedia>) {
                launch {
                    handleSelectedMedia(result, this@SecondHandTradePostActivity)
                }
            }

            override fun onCancel() {
            }
        }

        val permissionListener = object : PhotoSelector.OnPermissionResultListener {
            override fun onDenied() {
            }
        }

        // Asks for pictures only, up to the remaining slots: 5 minus the current file count, for
        // example 3 when two files are attached.
        PhotoSelector.openGallery(
            context = context,
            maxCount = 5 - selectedFileSize,
            isSupportVideo = false,
            listener = listener,
            permissionListener = permissionListener
        )
    }

    /**
     * Updates topic ranges after the watcher reports delta characters removed at start. A deletion
     * that touches an intact topic removes the whole topic: its entry is dropped, later topics
     * shift left by delta, and the topic's remaining characters are deleted. A topic whose range
     * is wider than its length, as onCharAdded leaves it, only has its tail pulled in by delta.
     * Topics lying wholly to the right of start shift left by delta.
     */
    fun onCharDeleted(start: Int, delta: Int) {
        try {
            val iterator = selectedTopicList.iterator()
            while (iterator.hasNext()) {
                val topic = iterator.next()

                val (topicHeadIndex, topicTailIndex, topicLength) = topic.indexTriple
                // Example: the topic "#ab " is recorded as (0, 3, 4). Backspacing its space gives
                // start 3 and delta 1. The range still spans 4 characters, so the else branch
                // removes the topic and deletes [0, 3), which leaves nothing of it.
                if (start in topicHeadIndex..topicTailIndex) {
                    // 删除的处在一个topic中间
                    // 判断右边界删除后
                    if (topicTailIndex - topicHeadIndex + 1 != topicLength) {
                        // 还是完整的topic，可以直接更新索引区间
                        topic.indexTriple = Triple(topicHeadIndex, topicTailIndex - delta, topicLength)
                    } else {
                        // 已经删除的不成样子了
                        iterator.remove() // 删掉这个无效的话题
                        selectedTopicList.forEach {

                            val (windowIndexHead, windowIndexTail, windowLength) = it.indexTriple

                            if (start < windowIndexHead) {
                                // 后面的话题需要向左边平移
                                it.indexTriple = Triple(
                                    windowIndexHead - delta,
                                    windowIndexTail - delta,
                                    windowLength
                                )
                            }
                        }
                        // The end index is at least start and never past the current length. The
                        // text from head up to the shrunken tail is what remains of the topic.
                        // This deletion runs this method again, which shifts the later topics left
                        // a second time, by the length of the remnant.
                        etGoodsContent.text.delete(
                            topicHeadIndex,
                            min(maxOf(start, topicTailIndex - delta + 1), etGoodsContent.text.length)
                        ) // 把残留的成分去掉
                        // Stops after handling one broken topic; the follow-up deletion above
                        // reruns this method for the topics that remain.
                        return
                    }
                } else if (start < topicHeadIndex) {
                    // 删除的不在话题中间，并且在话题左边
                    // 话题需要向左平移，向左平移不会导致进入到一个topic内部。
                    // 意味着，如果只剩一个topic被分割了，也是在边界
                    topic.indexTriple = Triple(
                        topicHeadIndex - delta,
                        topicTailIndex - delta,
                        topicLength
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Text inserted strictly inside a topic, after its '#' and up to its tail, is not kept. The
     * ranges are first widened as though the text stayed, then the inserted text is deleted again.
     * Text inserted at or before a topic's head shifts that topic right by delta; text inserted
     * after a tail leaves the topic alone.
     */
    fun onCharAdded(start: Int, delta: Int) {
        try {
            // Example: with a topic at (0, 3, 4), pasting "xy" at 2 gives start 2 and delta 2,
            // which is inside. The range becomes (0, 5, 4) and later topics move right by 2.
            // Deleting [2, 4) then lets onCharDeleted pull the tail back to 3 and move later
            // topics left by 2, restoring the original text and ranges.
            val needToDeleteAtMiddle: Boolean = selectedTopicList.any {
                val (topicHeadIndex, topicTailIndex, _) = it.indexTriple
                start in (topicHeadIndex + 1)..topicTailIndex
            }

            if (needToDeleteAtMiddle) {
                // 用户可能在复制字符的时候粘贴到中间，导致粘贴的文字出现在topic内部，需要删掉防止破开topic
                val editable = etGoodsContent.text
                selectedTopicList.forEachIndexed { index, topic ->
                    val (topicHeadIndex, topicTailIndex, topicLength) = topic.indexTriple

                    if (start in (topicHeadIndex + 1)..topicTailIndex) {
                        selectedTopicList[index].indexTriple =
                            Triple(topicHeadIndex, topicTailIndex + delta, topicLength)
                    } else if (start < topicHeadIndex) {
                        selectedTopicList[index].indexTriple = Triple(
                            topicHeadIndex + delta,
                            topicTailIndex + delta,
                            topicLength
                        )
                    }
                }
                // This delete fires the TextWatcher's deletion path, which shifts the tail back
                // and moves later topics left. That is why the tail is widened and later topics
                // are moved right by delta first.
                editable.delete(start, start + delta)
            } else {
                // 检测到添加字符在topic左侧边界上，或者根本不在topic上，那就把后面的tag都往后移
                selectedTopicList.forEachIndexed { index, topic ->
                    val (topicHeadIndex, topicTailIndex, topicLength) = topic.indexTriple

                    // Uses <= so that text typed just before a '#' pushes that topic right instead
                    // of entering it.
                    if (start <= topicHeadIndex) {
                        selectedTopicList[index].indexTriple = Triple(
                            topicHeadIndex + delta,
                            topicTailIndex + delta,
                            topicLength
                        )
                    }
                }
            }

            // Draft topics join after the shifting above, so the insertion that restored the text
            // does not move them; the flag makes this happen only once.
            if (needToFillTopic) {
                draft?.topicList?.apply { selectedTopicList.addAll(this) }

                needToFillTopic = false
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Keeps the keyboard and the expression board from showing at the same time.
     */
    override fun keyBoardShow(height: Int) {
        hideExpressionBoard()
    }

    override fun keyBoardHide(height: Int) {
    }

    private fun registerListeners() {
        llSameSchool.setOnThrottleClickListener {
            cbSameSchool.isChecked = !cbSameSchool.isChecked
        }
        flTopic.setOnThrottleClickListener {
            onParticipateTopicClick()
        }
        // Checks run in the order title, description, attachment, flower count. The first failed
        // check shows its toast and stops publishing.
        btnPublish.setOnThrottleClickListener {
            if (etGoodsTitle.text.isNullOrBlank()) {
                ToastUtils.showToast(Resource.getString(R.string.second_hand_input_goods_tip))
                return@setOnThrottleClickListener
            }

            if (etGoodsContent.text.isNullOrBlank()) {
                ToastUtils.showToast(Resource.getString(R.string.second_hand_input_content_tip))
                return@setOnThrottleClickListener
            }

            if (selectedFileSize == 0) {
                ToastUtils.showToast(Resource.getString(R.string.second_hand_upload_file_tip))
                return@setOnThrottleClickListener
            }

            if (selectedFileSize > 0 && etFlowerNum.text.isNullOrBlank()) {
                ToastUtils.showToast(Resource.getString(R.string.second_hand_input_flower_tip))
                return@setOnThrottleClickListener
            }

            onPublishClick()
        }

        etGoodsTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                enablePublishButton()
            }
        })

        etGoodsContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every change to the description. A description ending in a hashtag character
            // opens the topic sheet, deletions and insertions update topic ranges, and text over
            // 500 characters is cut back.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val editable = etGoodsContent.text
                val curText = editable.toString()
                if (curText.isNotEmpty() && PostUtils.isHashTag(curText[curText.length - 1])) {
                    onParticipateTopicClick()
                }
                /** 计算删除差异  before > 0 && count = 0 代表删除了字符
                 * 被删除的区间为 [start, start + before) */
                if (before > 0 && count == 0) {
                    onCharDeleted(start, before)
                }

                /** 计算插入差异  before = 0 && count > 0 代表添加了新字符
                 * 新字符的区间为 [start, start + count) */
                if (before == 0 && count > 0) {
                    onCharAdded(start, count)
                }

                // The cut uses setText, which replaces the whole text; the watcher reports that
                // with both before and count nonzero, so neither range branch runs for it. The
                // cursor goes back to its old place, or to the end if that is now past it.
                // Example: 503 characters with the cursor at 502 leave 500 characters with the
                // cursor at 500.
                if (editable.length > 500) {
                    val selectionEnd = Selection.getSelectionEnd(editable)
                    val newText = curText.substring(0, 500)
                    etGoodsContent.setText(newText)
                    // 替换的过程中会重定位光标到尾部，需要把光标还原回去
                    val newEditable = etGoodsContent.text
                    Selection.setSelection(
                        newEditable, min(selectionEnd, newEditable.length)
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {
                enablePublishButton()
            }
        })

        etFlowerNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A value above 100 shows a toast and is replaced by the filter's corrected value.
                // That setText runs this watcher again with the corrected text.
                val flowerNum = s?.toString()?.toIntOrNull()
                if (flowerNum != null && flowerNum > 100) {
                    val toast = Resource.getString(R.string.second_hand_exceed_flower)
                    ToastUtils.showToast(toast)

                    etFlowerNum.setText(numberRangeInputFilter.correctValue(s.toString()))
                }
                enablePublishButton()
            }
        })

        flEmoji.setOnThrottleClickListener {
            switchExpressionBoard()
        }

        // 输入标题时不可输入话题，因此获得焦点的同时，也要将按钮置灰
        etGoodsTitle.setOnFocusChangeListener { _, hasFocus ->
            if (expressionBoard.isShowingBoard()) {
                hideExpressionBoard()
            }

            ivTopic.isEnabled = !hasFocus
            flTopic.isEnabled = !hasFocus
        }

        // 输入悬赏花时不可输入话题或表情，因此获得焦点的同时，也要将按钮置灰
        etFlowerNum.setOnFocusChangeListener { _, hasFocus ->
            ivEmoji.isEnabled = !hasFocus
            // While the flower count has focus, the emoji and topic buttons are disabled and the
            // emoji icon shows its disabled form.
            flEmoji.isEnabled = !hasFocus
            ivTopic.isEnabled = !hasFocus
            flTopic.isEnabled = !hasFocus

            ivEmoji.setImageResource(
                if (ivEmoji.isEnabled) R.drawable.ic_emoji_small
                else R.drawable.ic_emoji_small_disabled
            )
        }
    }

    /**
     * Toggles between the keyboard and the expression board. When one replaces the other, lockView
     * freezes the scroll view's height during the swap and unlockView restores its weight
     * afterwards. When no keyboard is up, the board is shown with showDelay set.
     */
    private fun switchExpressionBoard() {
        if (expressionBoard.isShowingBoard()) {
            lockView() // 锁定view，使键盘的“弹出前”不影响输入框的大小
            hideExpressionBoard()
            findFocusedEditText()?.apply { keyboardHelper?.showKeyboard(this) }
            unlockView()
        } else {
            if (keyboardHelper?.isKeyBoardShow == true) {
                lockView() // 锁定view，使键盘的“弹出前”不影响输入框的大小
                showExpressionBoard(false)
                unlockView()
            } else {
                // 键盘未弹出
                showExpressionBoard(true)
            }
        }
    }

    fun lockView() {
        // Fixes the scroll view at its current pixel height with zero weight. Does nothing if its
        // params are not LinearLayout params.
        val layoutParams = scrollView.layoutParams as? LinearLayout.LayoutParams ?: return
        layoutParams.height = scrollView.height
        layoutParams.weight = 0f
        scrollView.setLayoutParams(layoutParams)
    }

    fun unlockView() {
        // Restores weight 1 on the main thread after a 100 ms delay; the height set by lockView is
        // left in the params.
        launch(Dispatchers.Main) {
            val layoutParams =
                scrollView.layoutParams as? LinearLayout.LayoutParams ?: return@launch

            delay(100)

            layoutParams.weight = 1f
            scrollView.setLayoutParams(layoutParams)
        }
    }

    private fun showExpressionBoard(showDelay: Boolean = false) {
        Logger.viewClick("Page_post_exact", BlockEnum.POST_EMOJI_BUTTON.block)
        // Hides the keyboard and puts the keyboard icon on the emoji button. The next tap calls
        // switchExpressionBoard, which sees the board showing and brings the keyboard back.
        keyboardHelper?.hideKeyboard(etGoodsContent.windowToken)
        ivEmoji.setImageResource(R.drawable.ic_keyboard_small)

        launch(Dispatchers.Main) {
            showExpressionBoardAnimated(showDelay, context = this@SecondHandTradePostActivity)
        }
    }

    /** Waits for the keyboard to go (when asked), then slides the expression board in. */
    suspend fun showExpressionBoardAnimated(showDelay: Boolean, context: Context) {
        // With showDelay set, the board animates in after a 100 ms wait.
        if (showDelay) delay(100)
        expressionBoard.animateShow()
    }

    fun hideExpressionBoard() {
        // The icon follows the emoji button's enabled state, so hiding the board while the flower
        // field has focus keeps the disabled icon.
        ivEmoji.setImageResource(
            if (ivEmoji.isEnabled) R.drawable.ic_emoji_small
            else R.drawable.ic_emoji_small_disabled
        )
        expressionBoard.hide()
    }

    /**
     * Runs in a coroutine. It builds the post request from the description and topics, zips the
     * attachments into a file named after the title, hands everything to AsyncPublishHelper, then
     * clears the draft and closes. Publishing goes ahead even when zipping fails, with no zip path
     * and no paid content.
     */
    private fun onPublishClick() {
        Logger.viewClick("page_post_make_money", BlockEnum.COMMUNITY_POST_BUTTON.block)

        // 先压缩出来
        launch {
            val contentWithTag = etGoodsContent.text.toString()
            // Receives the raw description together with the topic list, whose indices refer to
            // that raw text, before line breaks and spaces are removed below.
            val contentProcessedList = PostUtils.handleLineBreakAndSpace(
                contentWithTag,
                selectedTopicList
            )
            val content = contentWithTag.removeLineBreakAndSpace()

            // A missing or non-numeric campus id becomes null.
            val customRequest = CustomPostRequest(
                category = 9, subCategory = null, threeLevelClassification = null, title = null,
                content = content, ossKeys = null,
                campusAreaId = SchoolUtils.getCampusId()?.toLongOrNull(),
                sameCampusVisible = cbSameSchool.isChecked,
                topicTags = JSON.toJSONString(PostUtils.transformTopicRequest(contentProcessedList.toMutableList())),
                vote = null, linkTags = null, aiPhotoStyleId = null, extra = null, paidContent = null
            )

            val titleWithTag = etGoodsTitle.text.toString()
            // Example: the title "Desk" gives "Desk.zip". The path below is built from
            // externalCacheDir and this same name.
            val localFileName = "$titleWithTag.zip"
            val zipSucceed = CompressFileUtils.compressFile(
                context = this@SecondHandTradePostActivity,
                inputUris = fileAdapter?.data,
                fileName = localFileName
            )

            val localRequest = CustomPostLocalRequest(
                paidFileZipPath = if (zipSucceed) File(externalCacheDir, localFileName).absolutePath
                else null,
                paidContent = if (zipSucceed) {
                    PostPaidContent(
                        itemName = titleWithTag,
                        pointAmount = etFlowerNum.text.toString(),
                        content = mutableListOf()
                    )
                } else {
                    null
                },
                customPostRequest = customRequest
            ).apply {
                // Pictures travel with the local request; ossKeys in the server request stays null
                // here.
                mediaFiles = picAdapter?.data
            }

            AsyncPublishHelper.publishPost(
                type = PublishType.SECOND_HAND_TRADE,
                postRequest = localRequest
            )

            // The draft is cleared and the activity closes as soon as publishPost returns.
            DraftManager.cleanDraft()
            finish()
        }
    }

    /**
     * Enabled only when the title is not blank, the description has at least 5 characters, at
     * least one file is attached and a flower count is entered. For example, a 4-character
     * description keeps the button disabled even when everything else is filled in.
     */
    fun enablePublishButton() {
        val enable =
            (!etGoodsTitle.text.isNullOrBlank() && etGoodsContent.text.length >= 5 && selectedFileSize > 0 &&
                !etFlowerNum.text.isNullOrBlank())

        btnPublish.setEnable(enable)
    }
}
