/*
 * Provides a test screen whose buttons start speech recording, play a WAV file from a typed path,
 * show an in-app notification and open two routed assistant pages, plus an editor that
 * live-renders its text as Markdown. The single CampusASR instance is shared by the start button
 * and onDestroy, which releases it. Playback reports back through listener callbacks that update
 * the result text on the main thread.
 */
package com.tmall.campus.assistant

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.didi.drouter.api.DRouter
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.fluid.afm.styles.MarkdownStyles
import com.tmall.campus.asr.CampusASR
import com.tmall.campus.asr.player.MediaPlayer
import com.tmall.campus.asr.utils.ASRLogger
import com.tmall.campus.assistant.base.view.InnerNotification
import com.tmall.campus.logger.Logger

class ASRTestActivity : AppCompatActivity() {

    /**
     * Created lazily on first use, so if start was never tapped the instance is built in onDestroy
     * only to be released.
     */
    val campusASR by lazy { CampusASR() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asr_test)
        val startBtn = findViewById<View>(R.id.btn_start)
        val stopBtn = findViewById<View>(R.id.btn_stop)
        val playBtn = findViewById<View>(R.id.btn_play)
        val tvResult = findViewById<TextView>(R.id.tv_result)
        val convertBtn = findViewById<View>(R.id.btn_convert)
        val etPath = findViewById<TextView>(R.id.et_path)
        val aiChatBtn = findViewById<View>(R.id.btn_open_ai_chat)
        val openAiGuideBtn = findViewById<View>(R.id.btn_open_ai_guide)
        // Prefills a sample path under the app's external cache directory; the play button reads
        // whatever the field holds at tap time.
        etPath.setText("${getExternalCacheDir()}/voice_record/nls-sample-16k.wav")

        startBtn.setOnClickListener {
            campusASR.startRecord()
        }

        // Stop button has no action
        stopBtn.setOnClickListener {
        }

        playBtn.setOnClickListener {
            val path = etPath.text.toString()
            // Each tap builds a new player with its own listener.
            val player = MediaPlayer()
            player.setPlaybackListener(object : MediaPlayer.PlaybackListener {
                override fun onPlaybackStart() {
                    ASRLogger.d("播放开始")
                    // Callbacks switch to the UI thread before touching tvResult, since TextView
                    // updates must happen on the main thread.
                    runOnUiThread { tvResult.text = "播放开始: $path" }
                }

                override fun onPlaybackComplete() {
                    ASRLogger.d("播放完成")
                    runOnUiThread { tvResult.text = "播放完成" }
                }

                override fun onPlaybackError(error: String) {
                    ASRLogger.e("播放错误: $error")
                    runOnUiThread { tvResult.text = "播放错误: $error" }
                }

                override fun onPlaybackPause() {
                    ASRLogger.d("播放暂停")
                }

                override fun onPlaybackResume() {
                    ASRLogger.d("播放恢复")
                }
            })

            // On a false return the failure message is written directly, without going through the
            // listener.
            val playSuccess = player.playAudio(path)
            if (!playSuccess) {
                tvResult.text = "播放失败，请检查文件路径: $path"
            }
        }

        convertBtn.setOnClickListener {
            InnerNotification.show(this, "测试通知", null, 3000L)
        }

        aiChatBtn.setOnClickListener {
            // Opens the chat route with an initial topic passed as an extra.
            DRouter.build("/aiassistant/chat")
                .putExtra("initialTopic", "你好")
                .start(this)
        }

        openAiGuideBtn.setOnClickListener {
            DRouter.build("/ai/assistant/guide")
                .start(this)
        }

        val etMarkdownText = findViewById<EditText>(R.id.et_markdown_text)
        val markdownView = findViewById<PrinterMarkDownTextView>(R.id.markdown_view)
        // Set up with the default styles before the watcher below starts feeding it text.
        markdownView.init(MarkdownStyles.getDefaultStyles(), null)

        etMarkdownText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                Logger.d("originText", " $s")
                // The full current text is re-rendered on every keystroke, not just the changed
                // range.
                markdownView.setMarkdownText(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        campusASR.release()
    }
}
