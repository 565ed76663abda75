/*
 * Builds a custom post composer that gathers text, pictures or videos, topics, an optional vote
 * and an optional voice recording, then sends them as one post request. Deletable topics are typed
 * into the editor as coloured spans and tracked with index triples (start, inclusive end, length)
 * that the text watcher moves on every insert or delete. Undeletable topics and the config link
 * title stay outside the editor as a prefix, so composeTopics moves every triple by that prefix
 * before sending. A vote and a voice recording exclude each other through the activated and
 * selected flags on the vote and audio buttons. Keyboard callbacks, the emoji board and the audio
 * board share the isShowing flags that decide the bottom margins.
 */
package com.tmall.campus.community.post.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.margin100
import com.tmall.campus.community.margin16
import com.tmall.campus.community.margin20
import com.tmall.campus.community.margin56
import com.tmall.campus.community.post.PublishType
import com.tmall.campus.community.post.adapter.SelectPicAdapter
import com.tmall.campus.community.post.adapter.UndeletableTopicAdapter
import com.tmall.campus.community.post.bean.CustomPostLocalRequest
import com.tmall.campus.community.post.bean.CustomPostRequest
import com.tmall.campus.community.post.bean.SelectedTopic
import com.tmall.campus.community.post.config.ConfigInfo.TopicInfo
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.community.topic.SearchTopicBottomDialog
import com.tmall.campus.community.vote.VoteDialogFragment
import com.tmall.campus.community.vote.bean.VoteInfo
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.photoselector.MediaFile
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.expression.ExpressionBoard
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.CenterImageSpan
import com.tmall.campus.ui.widget.CustomLineHeightSpan
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.removeLineBreakAndSpace
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.common.community.MediaPlayer
import com.tmall.common.community.PostAudioBoard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.libpag.PAGView
import kotlin.math.min

//自定义发布页面
class NormalPostView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(
    context, attributeSet, defStyle
), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    /**
     * TAG_VOTE_DIALOG is the fragment tag used when the vote dialog is shown, and TAG prefixes the
     * playback log lines.
     */
    companion object {
        const val TAG_VOTE_DIALOG = "create_vote"
        const val TAG = "NormalPostView"
    }

    /**
     * Inflated with attachToRoot true, so inflate returns this view and every findViewById below
     * searches this composer's own children.
     */
    private lateinit var mRootView: View

    lateinit var etPost: EditText
    private lateinit var tvTextCount: TextView
    lateinit var rvMediaFiles: RecyclerView
    lateinit var btnPost: ConstraintLayout
    private lateinit var scrollView: ScrollView
    lateinit var flTopic: FrameLayout
    lateinit var cbSameSchool: CheckBox
    lateinit var llSameSchool: LinearLayout
    lateinit var flCreateVote: FrameLayout
    private lateinit var llVote: LinearLayout
    private lateinit var tvVote: TextView
    private lateinit var flDeleteVote: FrameLayout
    lateinit var flEmoji: FrameLayout
    private lateinit var ivEmoji: ImageView
    private lateinit var rvUndeletableTopic: RecyclerView
    lateinit var expressionBoard: ExpressionBoard

    lateinit var llSystemPost: LinearLayout

    lateinit var flAudio: FrameLayout
    private lateinit var ivAudio: ImageView
    private lateinit var pagAudioGuide: PAGView
    private lateinit var llAudio: LinearLayout
    private lateinit var pagAudioWave: PAGView
    private lateinit var ivFileWave: ImageView
    private lateinit var tvAudioTime: TextView
    lateinit var audioBoard: PostAudioBoard
    private lateinit var flDeleteAudio: FrameLayout
    /**
     * Path of the finished recording. While it is set, the post button is enabled whatever the
     * text length, the audio button stays selected and an audio file with this path goes into the
     * request.
     */
    private var voiceFile: String? = null
    private lateinit var clPost: ConstraintLayout

    /**
     * Remembered only so combineRequestAndExecute can check whether the AI photo is still among
     * the selected files before it sends the style id.
     */
    private var aiPhotoPath: MediaFile? = null
    private var aiPhotoStyleId: String? = null

    /**
     * Mirrors the count reported by the picture adapter. It drives the minimum picture check and
     * the number of free slots, 9 minus this value, offered to the picker.
     */
    private var selectedMediaFileSize = 0
    private val selectedMediaFiles = mutableListOf<MediaFile>()
    /**
     * Rebuilt by composeTopics on every publish, so its indices refer to the composeContent string
     * and not to the editor.
     */
    var selectedTopicList = mutableListOf<SelectedTopic>()

    // ----- 不可删除的topic -----
    // 最多10个
    private val undeletableTopics = mutableListOf<TopicInfo>()
    /**
     * Concatenation of "#name " for each undeletable topic with a non-blank id. It is put in front
     * of the editor text when the content is built.
     */
    private var undeletableTopicStr = StringBuilder("")

    // ----- 可删除的topic -----
    private val deletableTopicList = mutableListOf<SelectedTopic>()
    /**
     * Non-null while the topic search sheet is open, so a second trailing '#' or button tap cannot
     * open a second sheet. The sheet's dismiss listener clears it.
     */
    private var searchTopicDialog: SearchTopicBottomDialog? = null
    /**
     * Set through setPublishConfig. Until then it is null and buildViewByConfig only clears the
     * editor and the topic lists.
     */
    private var publishConfig: PublishConfig? = null

    private var keyboardHelper: SoftKeyBoardHelper? = null

    /**
     * Reads the shared player instance on every access. onDetachedFromWindow releases that same
     * instance.
     */
    private val mediaPlayer: MediaPlayer
        get() = MediaPlayer.getInstance()

    /**
     * Defaults used until a config arrives: no pictures required, and at least 5 characters of
     * content unless a voice recording exists.
     */
    private var minPicSize = 0
    private var minContentNumber = 5

    /**
     * Link from the config. A non-empty linkTitle plus a space becomes the very first part of the
     * content, and it shifts every topic index.
     */
    private var hyperLink: PostInfo.LinkTag? = null
    private var voteInfo: VoteInfo? = null
    private var enableScrollHide = false
    private var isShowingExpression = false
    private var isShowingAudio = false
    private var isAudioPlaying = false

    /**
     * Copied from the config. True means waiting for the server result in a coroutine; false means
     * handing the request to the async helper and leaving at once.
     */
    private var syncMode: Boolean = false
    private var picAdapter: SelectPicAdapter? = null

    /**
     * After a successful publish, true returns to the main page and false only finishes the
     * hosting activity.
     */
    private var backToMainPage = false

    /**
     * Kept so that only one sync publish runs at a time and so onBackPressed can cancel it.
     */
    private var publishJob: Job? = null
    /**
     * Set from the last sync publish result. onBackPressed uses it to pick between the
     * publish-failed and user-cancel codes.
     */
    private var hasFailed = false

    /**
     * Remote switch read once at construction with a default of true. The system post entry shows
     * only when this and the config flag are both true.
     */
    private val enableSystemPost = ConfigUtils.readBoolConfig("enable_post_flow", true)
    /**
     * Pixel sizes converted on first use. 90, 120 and 200 dp are the widths of the audio bubble,
     * and 92 and 32 dp are how far the bottom bar is pushed down.
     */
    private val dp90 by lazy { DeviceUtils.dip2px(90f) }
    private val dp120 by lazy { DeviceUtils.dip2px(120f) }
    private val dp200 by lazy { DeviceUtils.dip2px(200f) }
    private val dp92 by lazy { DeviceUtils.dip2px(92f) }
    private val dp32 by lazy { DeviceUtils.dip2px(32f) }

    /**
     * Everything is bound and wired at construction, before any config is set.
     */
    init {
        initView(context)
    }

    /**
     * Views are looked up first because every later step touches them. buildViewByConfig runs here
     * with a null config, so it only resets the topic state.
     */
    private fun initView(context: Context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_normal_post, this, true)
        etPost = mRootView.findViewById(R.id.et_post)
        tvTextCount = mRootView.findViewById(R.id.tv_text_count)
        rvMediaFiles = mRootView.findViewById(R.id.rv_pics)
        btnPost = mRootView.findViewById(R.id.btn_post)
        scrollView = mRootView.findViewById(R.id.scrollView)
        flTopic = mRootView.findViewById(R.id.fl_topic)
        cbSameSchool = mRootView.findViewById(R.id.cb_same_school_visible)
        llSameSchool = mRootView.findViewById(R.id.ll_same_school)
        flCreateVote = mRootView.findViewById(R.id.fl_vote)
        llVote = mRootView.findViewById(R.id.ll_vote)
        tvVote = mRootView.findViewById(R.id.tv_vote)
        flDeleteVote = mRootView.findViewById(R.id.fl_delete_vote)
        flEmoji = mRootView.findViewById(R.id.fl_emoji)
        ivEmoji = mRootView.findViewById(R.id.iv_emoji)
        rvUndeletableTopic = mRootView.findViewById(R.id.rv_undeletable_topic)
        expressionBoard = mRootView.findViewById(R.id.expression_board)

        llSystemPost = mRootView.findViewById(R.id.ll_system_post)

        flAudio = mRootView.findViewById(R.id.fl_audio)
        ivAudio = mRootView.findViewById(R.id.iv_audio)
        pagAudioGuide = mRootView.findViewById(R.id.pag_audio_guide)
        llAudio = mRootView.findViewById(R.id.ll_audio)
        pagAudioWave = mRootView.findViewById(R.id.pag_audio_wave)
        ivFileWave = mRootView.findViewById(R.id.iv_file_wave)
        tvAudioTime = mRootView.findViewById(R.id.tv_audio_time)
        audioBoard = mRootView.findViewById(R.id.audio_board)
        flDeleteAudio = mRootView.findViewById(R.id.fl_delete_audio)
        clPost = mRootView.findViewById(R.id.cl_post)
        // Keeps the vote title from growing past the screen width minus the side margins.
        tvVote.maxWidth = DeviceUtils.getScreenWidth() - margin56

        (context as? Activity)?.let { keyboardHelper = SoftKeyBoardHelper(it) }
        // With no Activity context the helper stays null, so keyBoardShow and keyBoardHide are
        // never called and keyboard show and hide requests do nothing.
        keyboardHelper?.setListener(this)
        if (PostUtils.enableCreateVote()) {
            visible(flCreateVote)
        } else {
            gone(flCreateVote)
        }
        // Activated means a vote may be created. showAudioFile clears it and onDeleteAudioClick
        // sets it again.
        flCreateVote.isActivated = true
        initAudioGuide()
        initAudioBoard()
        initPicRecyclerView(context)
        registerListener()
        registerTextWatcher()
        registerFocusChange()
        // Runs with an empty editor and no recording, so the button starts disabled unless the
        // minimum content length is 0.
        enablePostBtn()
        buildViewByConfig()
        expressionBoard.bindEditText(etPost)
    }

    /**
     * A finished recording is stored, shown as a bubble and the board is closed. A failed
     * recording changes nothing.
     */
    fun initAudioBoard() {
        audioBoard.setRecordListener(object : PostAudioBoard.RecordListener {
            override fun onRecordSuccess(file: String) {
                voiceFile = file
                showAudioFile(file)
                hideAudioBoard()
            }

            override fun onRecordFailed() {
            }
        })
    }

    /**
     * The guide animation plays once, in place of the microphone icon, until the guide has been
     * marked as shown. The guide click handler records that flag.
     */
    fun initAudioGuide() {
        //语音提示引导
        pagAudioGuide.setPath("assets://pag/post_audio_guide.pag")
        pagAudioGuide.setRepeatCount(1)
        if (!CommunityUtils.hasShownAudioGuide()) {
            visible(pagAudioGuide)
            gone(ivAudio)
            pagAudioGuide.safePlay()
        } else {
            visible(ivAudio)
            gone(pagAudioGuide)
        }
    }

    /**
     * A repeat count of -1 loops the wave without end. It only starts playing in
     * showAudioPlayState.
     */
    fun initRecordingFileWave() {
        pagAudioWave.setPath("assets://pag/audio_play_wave.pag")
        pagAudioWave.setRepeatCount(-1)
    }

    @SuppressLint("SetTextI18n")
    fun showAudioFile(filePath: String) {
        // 成功录制后，投票不可选
        flCreateVote.isActivated = false
        enablePostBtn()
        val duration = MediaPlayer.getAudioDuration(filePath)
        visible(llAudio)
        tvAudioTime.text = "${duration}s"
        // 根据时长调整view宽度
        val location = llAudio.layoutParams as LayoutParams
        location.width =
            if (duration in 2..10) dp90
            else if (duration in 11..30) dp120
            else dp200
        llAudio.layoutParams = location
        initRecordingFileWave()
    }

    /**
     * fillTopic runs first and empties the editor, so applying a config discards any text already
     * typed. Only after that are the config values copied over the defaults.
     */
    private fun buildViewByConfig() {
        fillTopic()
        publishConfig?.apply {
            this@NormalPostView.minPicSize = this.minPicSize
            // The hint shows the configured minimum length, so it is set from the same value that
            // enablePostBtn checks.
            etPost.hint = Resource.getString(R.string.normal_post_hint, this.minContentNumber.toString())
            this@NormalPostView.minContentNumber = this.minContentNumber
            if (this.onlySameSchool) {
                visible(llSameSchool)
            } else {
                gone(llSameSchool)
            }
            linkTag?.let { hyperLink = it }
            switchSystemPost(this.supportSystemPost)
            syncMode = this.sync
            this@NormalPostView.backToMainPage = this.backToMainPage
        }
    }

    /**
     * Entry point for the host. It replaces the config and rebuilds topics, limits and toggles
     * from it.
     */
    fun setPublishConfig(publishConfig: PublishConfig) {
        this.publishConfig = publishConfig
        buildViewByConfig()
    }

    /**
     * Both the argument and the remote switch must be true for the system post entry to show.
     */
    fun switchSystemPost(enable: Boolean) {
        if (enable && enableSystemPost) {
            visible(llSystemPost)
        } else {
            gone(llSystemPost)
        }
    }

    /**
     * Splits the config topics by topicDeletable, and a null value counts as undeletable. For
     * example, [A(null), B(true), C(false)] gives undeletable A and C and deletable B. The editor
     * text is cleared before the deletable ones are appended.
     */
    fun fillTopic() {
        etPost.setText("")
        selectedTopicList.clear()
        undeletableTopics.clear()
        val topics = publishConfig?.topicList
        val deletableTopics = mutableListOf<TopicInfo>()
        val topicInfoList = if ((topics?.size ?: 0) >= PostUtils.maxTopicSize) {
            topics?.subList(0, 10)
        } else {
            topics
        }
        topicInfoList?.filter { item -> item.topicDeletable != true }?.let {
            undeletableTopics.addAll(it)
        }
        topicInfoList?.filter { item -> item.topicDeletable == true }?.let {
            deletableTopics.addAll(it)
        }
        fillUndeletableTopics(undeletableTopics)
        fillDeletableTopics(deletableTopics)
    }

    // 这些topic不能删改
    fun fillUndeletableTopics(topics: MutableList<TopicInfo>) {
        if (topics.isNotEmpty()) {
            visible(rvUndeletableTopic)
            undeletableTopicStr.clear()
            topics.forEach { topic ->
                val topicId = topic.topicId ?: return@forEach
                if (topicId.isBlank()) return@forEach
                val str = "#${topic.topicName} "
                undeletableTopicStr.append(str)
            }
            rvUndeletableTopic.run {
                this.layoutManager = LinearLayoutManager(context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                adapter = UndeletableTopicAdapter().apply {
                    setData(topics)
                }
                // This return leaves fillUndeletableTopics itself, because run is inline. It is
                // harmless only because nothing follows the run block.
                if (this.itemDecorationCount == 1) return
                addItemDecoration(UndeletableTopicItemDecoration())
            }
        } else {
            gone(rvUndeletableTopic)
        }
    }

    // 这些topic可以删改
    fun fillDeletableTopics(topics: MutableList<TopicInfo>?) {
        topics?.forEach { topic ->
            handleTopicText(topic)
        }
    }

    /**
     * Three-column grid that starts empty. The adapter shows its own add tile.
     */
    fun initPicRecyclerView(context: Context) {
        initMediaFileAdapter(context)
        rvMediaFiles.addItemDecoration(PicItemDecoration())
        rvMediaFiles.layoutManager = GridLayoutManager(context, 3)
        picAdapter?.setData(emptyList())
    }

    /**
     * The adapter is the source of truth for the picked media. onItemSizeChanged copies its data
     * into selectedMediaFiles and refreshes the post button, and any non-empty selection marks the
     * video guide as seen.
     */
    fun initMediaFileAdapter(context: Context) {
        val adapter = SelectPicAdapter(context, true, PublishType.CUSTOM_POST)
        adapter.onAddItemClicked = {
            Logger.viewClick("Page_post_exact", BlockEnum.POST_ALBUM.block)
            toSelectMediaFiles(9 - selectedMediaFileSize, context)
        }
        adapter.onItemSizeChanged = { size, data ->
            if (size > 0) {
                KVPreferences.put("publish_video_guide", true)
            }
            selectedMediaFileSize = size
            selectedMediaFiles.clear()
            data?.let { selectedMediaFiles.addAll(it) }

            enablePostBtn()
        }
        picAdapter = adapter
        rvMediaFiles.adapter = adapter
    }

    /**
     * The picker runs in a main-thread coroutine tied to the context, because it suspends until
     * the user returns.
     */
    private fun toSelectMediaFiles(max: Int, context: Context) {
        launch(context, Dispatchers.Main) {
            toSelectMediaFilesCoroutine(max, context, this@NormalPostView)
        }
    }

    /**
     * Replaces the whole selection with the single AI photo and pushes it to the adapter.
     */
    fun setAIPhotoPath(file: MediaFile) {
        selectedMediaFiles.clear()
        aiPhotoPath = file
        selectedMediaFiles.add(file)
        selectedMediaFileSize = selectedMediaFiles.size
        updatePicRecyclerView()
    }

    fun setAIPhotoStyleId(styleId: String) {
        aiPhotoStyleId = styleId
    }

    /**
     * An empty selection is not pushed, so the adapter keeps whatever it already shows.
     */
    private fun updatePicRecyclerView() {
        if (selectedMediaFileSize > 0) {
            picAdapter?.setData(selectedMediaFiles)
        }
    }

    /**
     * Every button uses the throttled click listener, so fast double taps do not open dialogs or
     * publish twice.
     */
    fun registerListener() {
        btnPost.setOnThrottleClickListener {
            //发布
            onPublishClick()
        }

        flTopic.setOnThrottleClickListener {
            // 参与话题
            Logger.viewClick("Page_post_exact", BlockEnum.POST_TOPIC_BUTTON.block)
            onParticipateTopicClick()
        }

        // Only a change to checked is logged; unchecking is silent.
        cbSameSchool.setOnCheckedChangeListener { _, b ->
            if (b) {
                //只有选中时才打点
                Logger.viewClick("Page_post_exact", BlockEnum.POST_SAME_CAMPUS_BUTTON.block)
            }
        }

        // The whole row toggles the checkbox, and that in turn fires the listener above.
        llSameSchool.setOnThrottleClickListener {
            cbSameSchool.isChecked = !cbSameSchool.isChecked
        }

        flCreateVote.setOnThrottleClickListener {
            //创建投票
            Logger.viewClick("Page_post_exact", BlockEnum.CREATE_VOTE.block)
            onCreateVoteClick()
        }

        flDeleteVote.setOnThrottleClickListener {
            onDeleteVoteClick(context)
        }

        llVote.setOnThrottleClickListener {
            onCreateVoteClick()
        }

        flEmoji.setOnThrottleClickListener {
            //表情
            switchExpressionBoard()
        }

        llSystemPost.setOnThrottleClickListener {
            //系统贴
            openSystemPost()
        }

        // Tapping the guide ends it for good: the animation stops, the static icon returns, the
        // flag is saved and the audio board opens.
        pagAudioGuide.setOnThrottleClickListener {
            pagAudioGuide.stop()
            gone(pagAudioGuide)
            visible(ivAudio)
            KVPreferences.put("publish_audio_guide", true)
            switchAudioBoard()
        }

        // A voice note cannot be added while a vote exists.
        flAudio.setOnThrottleClickListener {
            if (voteInfo != null) {
                ToastUtils.showToast(Resource.getString(R.string.unable_to_add))
                return@setOnThrottleClickListener
            }
            switchAudioBoard()
        }

        // isAudioPlaying is set by the playback callbacks, so this tap toggles according to what
        // the player last reported.
        llAudio.setOnThrottleClickListener {
            if (isAudioPlaying) {
                stopPlayAudioFile()
            } else {
                playAudioFile()
            }
        }

        flDeleteAudio.setOnThrottleClickListener {
            onDeleteAudioClick()
        }
    }

    /**
     * Checks run in order: the minimum picture count, then the picture dimension check, then
     * logging and sending. For example, with minPicSize 1 and no media, only the first toast is
     * shown.
     */
    private fun onPublishClick() {
        if (selectedMediaFileSize < minPicSize) {
            ToastUtils.showToast(
                Resource.getString(
                    R.string.min_pics_tip, minPicSize.toString()
                )
            )
            return
        }
        if (picAdapter?.isPicWHInvalid() == true) {
            ToastUtils.showToast(
                Resource.getString(
                    R.string.pic_incorrect_size_tip
                )
            )
            return
        }
        Logger.viewClick("Page_post_exact", BlockEnum.POST_FIND_NOW.block)
        combineRequestAndExecute()
    }

    /**
     * Needs an AppCompatActivity for the fragment manager. Only a true result from the dialog
     * clears the vote, and it also unselects the audio button so recording is possible again.
     */
    fun onDeleteVoteClick(context: Context) {
        val currentActivity = context as? AppCompatActivity ?: return
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(R.string.vote_confirm_delete),
            Resource.getString(R.string.vote_delete_content),
            Resource.getString(com.tmall.campus.ui.R.string.btn_positive_text),
            Resource.getString(com.tmall.campus.ui.R.string.btn_negative_text)
        )
        dialog.setContentGravity(Gravity.START)
        dialog.setOnDismissListener {
            if (it) {
                gone(llVote)
                voteInfo = null
                flCreateVote.isSelected = false
                flAudio.isSelected = false
            }
        }
        dialog.show(currentActivity.supportFragmentManager, null)
    }

    /**
     * onTextChanged keeps the topic triples in line with the text, and afterTextChanged refreshes
     * the counter and the post button.
     */
    private fun registerTextWatcher() {
        etPost.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = etPost.text
                val textStr = text.toString()
                // #自动添加话题
                if (textStr.isNotEmpty() && PostUtils.isHashTag(textStr[textStr.length - 1])) {
                    onParticipateTopicClick()
                }

                // 字符删除，根据删除字符是否在话题中，决定是否删除整个话题
                if (before > 0 && count == 0) {
                    onCharDeleted(start, before)
                }

                // 字符添加
                if (before == 0 && count > 0) {
                    onCharAdded(start, count)
                }

                // 超过500字时截断，并保持光标位置
                if (text.length > 500) {
                    val lastIndex = Selection.getSelectionEnd(text)
                    val handledString = textStr.substring(0, 500)
                    etPost.setText(handledString)
                    val newText = etPost.text
                    Selection.setSelection(newText, if (lastIndex > newText.length) newText.length else lastIndex)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                // The counter never shows more than 500.
                val length = when {
                    (editable?.length ?: 0) >= 500 -> 500
                    else -> editable?.length
                }
                tvTextCount.text = Resource.getString(R.string.input_text_count, length.toString())

                enablePostBtn()
            }
        })
    }

    /**
     * Deletable and undeletable topics together must stay below the limit. The sheet's selection
     * goes to onTopicSelected.
     */
    private fun onParticipateTopicClick() {
        val topicSize = deletableTopicList.size + undeletableTopics.size
        if (topicSize >= PostUtils.maxTopicSize) {
            ToastUtils.showToast(Resource.getString(R.string.max_topic_tip, PostUtils.maxTopicSize.toString()))
            return
        }
        val currentActivity = context as? FragmentActivity ?: return
        if (searchTopicDialog != null) return
        val dialog = SearchTopicBottomDialog()
        dialog.onItemSelected = { topicInfo ->
            onTopicSelected(topicInfo)
        }
        dialog.onDismissListener = {
            searchTopicDialog = null
        }
        searchTopicDialog = dialog
        dialog.show(currentActivity.supportFragmentManager, null)
    }

    // 输入框中根据topicInfo生成文案，插入到输入框，并且记录到deletableTopicList中
    fun handleTopicText(topic: TopicInfo) {
        topic.topicId ?: return
        topic.topicName ?: return

        val lastIndex = etPost.text.length
        val topicStr = "#${topic.topicName} "
        val spannableStr = SpannableString(topicStr)
        spannableStr.setSpan(
            ForegroundColorSpan(Resource.getColor(com.tmall.campus.ui.R.color.ct_ai_warning)),
            0,
            spannableStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        etPost.append(spannableStr)
        deletableTopicList.add(SelectedTopic(topic, Triple(lastIndex, lastIndex + spannableStr.length - 1, spannableStr.length)))
    }

    // 删除话题中的某个字符时，需要删除整个话题 && 更新其他话题的 index
    // start：字符起始位置 count：字符数
    private fun onCharDeleted(start: Int, count: Int) {
        try {
            val iterator = deletableTopicList.iterator()
            while (iterator.hasNext()) {
                val topic = iterator.next()
                val triple = topic.indexTriple
                val first = triple.first
                val second = triple.second
                // 删除的字符在某个topic中，删除整个topic
                if (start in first..second) {
                    val text = etPost.text
                    // A topic widened by onCharAdded reaches this branch: its end goes back down
                    // by the re-deleted count and it stays in the list.
                    if (second - first + 1 != triple.third) { // 说明这个话题已经被破坏了，千万不要再删它
                        topic.indexTriple = Triple(first, second - count, triple.third)
                        continue
                    }
                    iterator.remove() // 这里必须使用iterator删除，否则会有异常
                    deletableTopicList.forEach {
                        val indexTriple = it.indexTriple
                        if (start < indexTriple.first) {
                            it.indexTriple = Triple(
                                indexTriple.first - count, indexTriple.second - count, indexTriple.third
                            )
                        }
                    }
                    // The upper bound is clamped to the text length so the delete stays in range
                    // when the topic sat at the very end.
                    text.delete(first, min(maxOf(start, second - count + 1), text.length))
                    return
                }
                // A deletion before a topic moves that topic left by the deleted count.
                if (start < first) {
                    topic.indexTriple = Triple(first - count, second - count, triple.third)
                }
            }
        } catch (e: Exception) {
        }
    }

    // start：字符起始位置 count：字符数
    private fun onCharAdded(start: Int, count: Int) {
        try {
            val list = deletableTopicList.map { triple -> triple.indexTriple }.toMutableList()
            var injectedInTopic = false
            // 是否插入在某个话题中
            for (triple in list) {
                if (start in (triple.first + 1)..triple.second) {
                    injectedInTopic = true
                }
            }
            if (injectedInTopic) {
                val text = etPost.text
                var index = 0
                for (topic in deletableTopicList) {
                    val indexTriple = topic.indexTriple
                    if (start in (indexTriple.first + 1)..indexTriple.second) {
                        // The end is widened, and later topics moved right, before the inserted
                        // text is deleted, because the delete call re-enters onCharDeleted and
                        // shrinks the end back and moves later topics left by count.
                        deletableTopicList[index].indexTriple = Triple(indexTriple.first, indexTriple.second + count, indexTriple.third)
                    } else if (start < indexTriple.first) {
                        deletableTopicList[index].indexTriple = Triple(indexTriple.first + count, indexTriple.second + count, indexTriple.third)
                    }
                    index += 1
                }
                // Removing the inserted text re-enters the watcher as a deletion, and that
                // deletion restores the triples.
                text.delete(start, start + count)
            } else {
                var index = 0
                for (topic in deletableTopicList) {
                    val indexTriple = topic.indexTriple
                    if (start <= indexTriple.first) {
                        deletableTopicList[index].indexTriple = Triple(indexTriple.first + count, indexTriple.second + count, indexTriple.third)
                    }
                    index += 1
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Topics with a blank id are ignored. The '#' that opened the search is removed first, so the
     * topic starts where it stood. The triple is recorded after append, so onCharAdded does not
     * move the new topic.
     */
    private fun onTopicSelected(topic: TopicInfo?) {
        if (topic == null || topic.topicId.isNullOrBlank()) return
        val text = etPost.text
        val textStr = text.toString()
        if (text.isNotEmpty() && PostUtils.isHashTag(textStr[textStr.length - 1])) {
            text.delete(text.length - 1, text.length)
        }
        val lastIndex = etPost.text.toString().length
        val topicStr = "#${topic.topicName} "
        val spannableStr = SpannableString(topicStr)
        spannableStr.setSpan(
            ForegroundColorSpan(Resource.getColor(com.tmall.campus.ui.R.color.ct_ai_warning)),
            0,
            spannableStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        etPost.append(spannableStr)
        deletableTopicList.add(SelectedTopic(topic, Triple(lastIndex, lastIndex + topicStr.length - 1, topicStr.length)))
    }

    /**
     * The current config, which may be null, is passed to the system post screen.
     */
    fun openSystemPost() {
        SystemPostActivity.start(context, publishConfig)
    }

    /**
     * The counter shows while the editor has focus. On losing focus it hides only when the editor
     * is empty.
     */
    fun registerFocusChange() {
        etPost.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                visible(tvTextCount)
            } else {
                if (etPost.text.isEmpty()) {
                    gone(tvTextCount)
                }
            }
        }
    }

    /**
     * Refused once a voice note is recorded. The dialog opens with the current vote, and a null
     * result keeps the existing vote.
     */
    fun onCreateVoteClick() {
        val activated = flCreateVote.isActivated
        if (!activated) {
            ToastUtils.showToast(Resource.getString(R.string.unable_to_add))
            return
        }
        val currentActivity = context as? AppCompatActivity ?: return
        val dialog = VoteDialogFragment.newInstance(voteInfo)
        dialog.onDismissListener = { voteInfo ->
            if (voteInfo != null) {
                this.voteInfo = voteInfo
                showVoteInfo()
            }
        }
        dialog.show(currentActivity.supportFragmentManager, TAG_VOTE_DIALOG)
    }

    /**
     * The leading space is replaced by a 16 px vote icon through an image span. Selecting the
     * audio button makes switchAudioBoard refuse to record while the vote exists.
     */
    fun showVoteInfo() {
        voteInfo?.let {
            visible(llVote)
            flAudio.isSelected = true
            val voteTitle = it.voteTitle
            val spannableString = SpannableStringBuilder(voteTitle)
            spannableString.insert(0, SpannableString(" "))
            val spannableText = spannableString
            val vote = BitmapFactory.decodeResource(context.resources, R.drawable.ic_post_vote)
            val newVote = Bitmap.createScaledBitmap(vote, margin16, margin16, false)
            spannableText.setSpan(
                CenterImageSpan(context, newVote),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableText.setSpan(
                CustomLineHeightSpan(60), 0, spannableText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvVote.text = spannableText
            flCreateVote.isSelected = true
        }
    }

    /**
     * composeTopics must run before the content is sent, because it remaps the triples into the
     * composed content. The content length includes the link title and the undeletable prefix.
     * When the content is too short and there is no recording, nothing happens and no toast is
     * shown.
     */
    fun combineRequestAndExecute() {
        try {
            // 组装topic信息，需要更新 start, end index
            composeTopics()
            val content = composeContent()
            // Only the list returned here is serialized into topicList. It is also appended to
            // selectedTopicList, which composeTopics clears again on the next publish.
            val newSelectedTopicInfo = PostUtils.handleLineBreakAndSpace(content, selectedTopicList)
            selectedTopicList.addAll(newSelectedTopicInfo)
            if (content.length < minContentNumber && voiceFile.isNullOrBlank()) return

            // The fixed title is a literal followed by the separator string and a space.
            val handledTitle = "其他 ${Resource.getString(R.string.post_title_separator)} "
            val contentInfo = content.removeLineBreakAndSpace()
            val districtId = SchoolUtils.campusId?.toLongOrNull()
            val topicList = JSON.toJSONString(PostUtils.transformTopicRequest(newSelectedTopicInfo.toMutableList()))
            val isOnlyCurrentSchool = cbSameSchool.isChecked
            val voteInfo = JSON.toJSONString(this.voteInfo)
            val linkTag = JSON.toJSONString(
                hyperLink?.run { PostUtils.transformLinkRequest(this) }
            )
            // The style id is sent only while the AI photo is still selected and the id parses as
            // an Int; otherwise the value is null.
            val imageEffectId = aiPhotoStyleId?.takeIf { selectedMediaFiles.contains(aiPhotoPath) }?.toIntOrNull()
            val serverExtra = publishConfig?.serverExtra
            // Arguments are positional in CustomPostRequest's order. The last one says whether a
            // voice recording is attached.
            val request = CustomPostRequest(
                1,
                9L,
                null,
                null,
                handledTitle,
                contentInfo,
                null,
                districtId,
                topicList,
                isOnlyCurrentSchool,
                voteInfo,
                linkTag,
                imageEffectId,
                serverExtra,
                null,
                !voiceFile.isNullOrBlank()
            )
            val localRequest = CustomPostLocalRequest(request, null, null)
            // 图片、视频列表
            selectedMediaFiles.onEachIndexed { index, it ->
                it.index = index
            }
            // Each file is given its position as index, and at most 9 are sent. The audio entry is
            // always attached, indexed after the media, and its path is null when there is no
            // recording.
            localRequest.mediaFiles = if (selectedMediaFiles.size <= 9) selectedMediaFiles else selectedMediaFiles.subList(0, 9)
            localRequest.audioFile = MediaFile(voiceFile, "audio", selectedMediaFiles.size)
            // 执行发送
            val currentActivity = context as? BaseActivity
            // A new sync publish starts only when no earlier job is still running. If the context
            // is not a BaseActivity, publishJob stays null and nothing is sent.
            if (syncMode) {
                if (publishJob == null || publishJob?.isCompleted == true || publishJob?.isCancelled == true) {
                    publishJob =
                        currentActivity?.let { activity ->
                            launch(activity, Dispatchers.Main) {
                                combineRequestAndExecuteCoroutine(activity, localRequest, this@NormalPostView)
                            }
                        }
                }
            } else {
                // The async path hands the request over and leaves the screen at once, without
                // waiting for a result.
                AsyncPublishHelper.publishPost(PublishType.CUSTOM_POST, localRequest)
                if (backToMainPage) {
                    PostUtils.backToMainPage(context)
                } else {
                    currentActivity?.finish()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Files that fail verifyAndCompressFile are dropped. An empty result changes nothing, and
     * otherwise the files replace an empty selection or are appended to an existing one.
     */
    private suspend fun toSelectMediaFilesCoroutine(max: Int, context: Context, view: NormalPostView) {
        val mediaFiles = PostUtils.openCameraAndGallery(max, context, true)
            .mapNotNull { com.tmall.campus.photoselector.PhotoSelector.verifyAndCompressFile(context, it, true) }
        if (mediaFiles.isEmpty()) return
        if (view.selectedMediaFileSize == 0) view.picAdapter?.setData(mediaFiles) else view.picAdapter?.addData(mediaFiles)
    }

    /**
     * The loading indicator wraps the server call. Success means the success string equals "true",
     * ignoring case. A null result counts as a failure with no toast, while a success passes the
     * postId back through the activity intent before leaving.
     */
    private suspend fun combineRequestAndExecuteCoroutine(activity: BaseActivity, request: CustomPostLocalRequest, view: NormalPostView) {
        activity.showLoading()
        val result = com.tmall.campus.community.publish.SyncPublishHelper.publishPost(PublishType.CUSTOM_POST, request)
        activity.hideLoading()
        view.hasFailed = result?.success?.toBoolean() != true
        if (view.hasFailed) {
            result?.message?.let { ToastUtils.showToast(it) }
            return
        }
        WVCallbackManager.callbackSuccess(activity.intent, org.json.JSONObject().put("postId", result?.postId))
        if (view.backToMainPage) PostUtils.backToMainPage(activity) else activity.finish()
    }

    /**
     * The content is built in this order: link title plus a space, then the undeletable prefix,
     * then the editor text. For example, link "L", prefix "#a " and editor "hi #b " give "L #a hi
     * #b ".
     */
    fun composeContent(): String {
        return StringBuilder()
            .apply {
                //最先插入协议topic
                hyperLink?.linkTitle?.takeIf { it.isNotEmpty() }?.run {
                    append("$this ")
                }
                // 插入不可删除的topic
                append(undeletableTopicStr)
                // 可删除topic已经直接添加到输入里了
                append(etPost.text)
            }
            .toString()
    }

    // 重新生成selectedTopicList，index区间和content一致
    fun composeTopics() {
        selectedTopicList.clear()
        val immutableIndexShift = undeletableTopicStr.length
        val hyperLinkIndexShift = hyperLink?.linkTitle?.takeIf { it.isNotEmpty() }?.run { length + 1 } ?: 0
        // 输入框中的topic index区间重新映射，可删除topic已经直接添加到输入里了
        deletableTopicList.forEach { topic ->
            val indexTriple = topic.indexTriple
            selectedTopicList.add(
                SelectedTopic(
                    topic.topic,
                    Triple(
                        indexTriple.first + immutableIndexShift,
                        indexTriple.second + immutableIndexShift,
                        indexTriple.third
                    )
                )
            )
        }
        // Each undeletable topic is inserted at position 0, so these end up in reverse order ahead
        // of the deletable ones.
        var index = 0
        undeletableTopics.forEach {
            val textIndex = index
            val topicStr = "#${it.topicName} "
            val indexTriple = Triple(textIndex, index + topicStr.length - 1, topicStr.length)
            SelectedTopic(it, indexTriple).run {
                selectedTopicList.add(0, this)
            }
            index += topicStr.length
        }
        //参与协议topic
        selectedTopicList.forEach { topic ->
            val indexTriple = topic.indexTriple
            topic.indexTriple = Triple(
                indexTriple.first + hyperLinkIndexShift,
                indexTriple.second + hyperLinkIndexShift,
                indexTriple.third
            )
        }
    }

    /**
     * The raw editor length is compared, so inserted topic text counts. A recording enables the
     * button whatever the length. For example, with a minimum of 5, "#ab " alone (4 characters)
     * keeps the button disabled.
     */
    private fun enablePostBtn() {
        btnPost.isEnabled = etPost.text.length >= minContentNumber || voiceFile != null
    }

    /**
     * isShowingExpression is set before the delay, so a keyboard-hide callback arriving in that
     * window does not restore the bottom layout. The 100 ms delay lets the keyboard start closing
     * before the bottom bar moves and the board appears.
     */
    private fun showExpressionBoard(anim: Boolean = false) {
        Logger.viewClick("Page_post_exact", BlockEnum.POST_EMOJI_BUTTON.block)
        hideAudioBoard()
        keyboardHelper?.hideKeyboard(etPost.windowToken)
        modifyTopMargin(margin20)
        ivEmoji.setImageResource(R.drawable.ic_keyboard_small)
        isShowingExpression = true
        launch(context, Dispatchers.Main) {
            // 延时100ms后再下移底部布局并显示表情面板
            delay(100L)
            moveBottomLayoutDown()
            if (anim) {
                expressionBoard.animateShow()
            } else {
                expressionBoard.show()
            }
        }
    }

    /**
     * Only the board and its icon change here. Callers restore the bottom layout themselves when
     * needed.
     */
    private fun hideExpressionBoard() {
        isShowingExpression = false
        ivEmoji.setImageResource(R.drawable.ic_emoji_small)
        expressionBoard.hide()
    }

    /**
     * isShowingAudio is set first, so moveBottomLayoutDown picks the larger dp92 shift for the
     * audio board.
     */
    fun showAudioBoard() {
        isShowingAudio = true
        keyboardHelper?.hideKeyboard(etPost.windowToken)
        hideExpressionBoard()
        modifyTopMargin(margin20)
        ivAudio.setImageResource(R.drawable.ic_keyboard_small)
        launch(context, Dispatchers.Main) {
            // 延时100ms后再下移底部布局并显示语音面板
            delay(100L)
            moveBottomLayoutDown()
            audioBoard.show()
        }
    }

    /**
     * The audio button stays selected while a recording exists, which blocks a second recording.
     * The bottom layout comes back only when the emoji board is also closed.
     */
    fun hideAudioBoard() {
        audioBoard.hide()
        isShowingAudio = false
        ivAudio.setImageResource(com.tmall.campus.ui.R.drawable.selector_audio)
        flAudio.isSelected = !voiceFile.isNullOrBlank()
        if (!isShowingAudio && !isShowingExpression) {
            restoreBottomLayout()
        }
    }

    /**
     * The listener on the shared player is replaced on each play. Its callbacks are the only place
     * that switch between the playing and idle looks.
     */
    fun playAudioFile() {
        if (voiceFile.isNullOrBlank()) return
        mediaPlayer.setPlaybackListener(object : MediaPlayer.PlaybackListener {
            override fun onPlaybackStart() {
                Log.d(TAG, "onPlaybackStart: ")
                showAudioPlayState()
            }

            override fun onPlaybackPause() {
                Log.d(TAG, "onPlaybackPause: ")
                showAudioIdleState()
            }

            override fun onPlaybackResume() {
                Log.d(TAG, "onPlaybackResume: ")
                showAudioPlayState()
            }

            override fun onPlaybackComplete() {
                Log.d(TAG, "onPlaybackComplete: ")
                showAudioIdleState()
            }

            override fun onPlaybackError(error: String) {
                Log.d(TAG, "onPlaybackError: ")
                showAudioIdleState()
            }
        })
        voiceFile?.run { mediaPlayer.playAudio(this) }
    }

    /**
     * The idle look is set directly, without waiting for a callback, so the bubble stops animating
     * right away.
     */
    fun stopPlayAudioFile() {
        mediaPlayer.stop()
        showAudioIdleState()
    }

    /**
     * The static wave replaces the looping animation, and isAudioPlaying is cleared for the
     * bubble's toggle.
     */
    fun showAudioIdleState() {
        isAudioPlaying = false
        visible(ivFileWave)
        pagAudioWave.stop()
        gone(pagAudioWave)
    }

    /**
     * Starts the looping wave set up by initRecordingFileWave.
     */
    fun showAudioPlayState() {
        isAudioPlaying = true
        gone(ivFileWave)
        visible(pagAudioWave)
        pagAudioWave.safePlay()
    }

    /**
     * Stops playback before removing the file, then allows votes and recording again and checks
     * again whether posting is allowed.
     */
    fun onDeleteAudioClick() {
        stopPlayAudioFile()
        gone(llAudio)
        voiceFile = null
        // 取消语音录制后，可选中投票
        flCreateVote.isActivated = true
        flAudio.isSelected = false
        // 删除录制后，重新判断能否发布
        enablePostBtn()
    }

    /**
     * Gives the scroll view back its weight of 1 after 100 ms, so it fills the space again once
     * the keyboard or board has settled.
     */
    private fun unlockView() {
        launch(context, Dispatchers.Main) {
            (scrollView.layoutParams as? LinearLayout.LayoutParams)?.let {
                // 这里需要延迟，确保高度更新
                delay(100L)
                it.weight = 1F
                scrollView.layoutParams = it
            }
        }
    }

    /**
     * Pins the scroll view to its current pixel height with weight 0, so the content does not jump
     * while the keyboard and the emoji board swap.
     */
    private fun lockView() {
        (scrollView.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.height = scrollView.height
            it.weight = 0F
            scrollView.layoutParams = it
        }
    }

    /**
     * There are three cases: board open leads to keyboard, keyboard open leads to board with the
     * height pinned, and neither open shows the board with animation.
     */
    private fun switchExpressionBoard() {
        if (expressionBoard.isShowingBoard()) {
            // 正在显示表情，关闭表情框，弹出键盘
            lockView()
            hideExpressionBoard()
            etPost.requestFocus()
            keyboardHelper?.showKeyboard(etPost)
            unlockView()
        } else {
            // 表情没有显示
            if (keyboardHelper?.isKeyBoardShow == true) {
                // 键盘正在显示，需要关闭键盘，显示表情
                lockView()
                showExpressionBoard()
                unlockView()
            } else {
                // 键盘没有弹起
                showExpressionBoard(true)

            }
        }
    }

    // OnSoftKeyBoardChangeListener接口方法键盘弹起时回调此方法  View被显示出来
    override fun keyBoardShow(height: Int) {
        if (visibility != View.VISIBLE) return
        hideExpressionBoard()
        hideAudioBoard()
        etPost.requestFocus()
        modifyTopMargin(margin20)
        enableScrollHide = true
        moveBottomLayoutDown()
    }

    // OnSoftKeyBoardChangeListener接口方法键盘隐藏时回调此方法 View被隐藏
    override fun keyBoardHide(height: Int) {
        if (visibility != View.VISIBLE) return
        modifyTopMargin(margin100)
        enableScrollHide = false
        restoreBottomLayout()
    }

    /**
     * A selected audio button means a recording or a vote exists, so only a toast is shown instead
     * of the board.
     */
    fun switchAudioBoard() {
        if (audioBoard.isShowing()) {
            // 语音面板正在显示，关闭面板，弹出键盘
            hideAudioBoard()
            etPost.requestFocus()
            keyboardHelper?.showKeyboard(etPost)
        } else {
            if (!flAudio.isSelected) {
                showAudioBoard()
            } else {
                ToastUtils.showToast(Resource.getString(com.tmall.common.community.R.string.only_one_voice_record))
            }
        }
    }

    /**
     * Only the media grid's top margin changes. It uses margin20 while the keyboard or a board is
     * open and margin100 otherwise.
     */
    fun modifyTopMargin(marginTop: Int) {
        val params = rvMediaFiles.layoutParams as LayoutParams
        params.topMargin = marginTop
        rvMediaFiles.layoutParams = params
    }

    // 把底部布局往下平移，让内容区域延伸到屏幕底部
    fun moveBottomLayoutDown() {
        llSystemPost.invisible()
        val margin = if (isShowingAudio) dp92 else dp32
        val lp = clPost.layoutParams as? MarginLayoutParams ?: return
        lp.bottomMargin = -margin
        clPost.layoutParams = lp
    }

    /**
     * Skipped while either board is marked as showing, so closing one board does not undo the
     * shift the other still needs.
     */
    fun restoreBottomLayout() {
        if (isShowingExpression || isShowingAudio) return
        visible(llSystemPost)
        val lp = clPost.layoutParams as? MarginLayoutParams ?: return
        lp.bottomMargin = 0
        clPost.layoutParams = lp
    }

    /**
     * Cancels any sync publish in progress and reports an error through the activity intent, using
     * the publish-failed code after a failed sync result and the user-cancel code otherwise.
     */
    fun onBackPressed() {
        publishJob?.cancel()
        val activity = context as? AppCompatActivity
        if (hasFailed) {
            activity?.intent?.run {
                WVCallbackManager.callbackError(this, "HY_FAILED", null, "PUBLISH_FAILED")
            }
        } else {
            activity?.intent?.run {
                WVCallbackManager.callbackError(this, "HY_FAILED", null, "USER_CANCEL")
            }
        }
    }

    /**
     * Releases the shared player once the composer leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaPlayer.release()
    }

}
