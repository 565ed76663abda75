/*
 * Wraps an external AI agent SDK for speech-to-text through a lazily created singleton. The
 * singleton holds the Android context, the provider type and the reply language. initApi must run
 * first. It builds a device config from the connected Bluetooth device's address and the saved
 * watch-face resolution, picks credentials by provider type, and starts the SDK. On success, the
 * SDK's callback resets the shared SpeechTextControllerManager and sets its agent codes.
 * audio2TextByJson then reuses or rebuilds the manager's controller for the current language and
 * audio source, converts a PCM file to OGG, sends the bytes, and reports the text or an error to
 * the listener.
 */
package com.yc.nadalsdk.ble.open;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adf.oa.OTek;
import com.adf.oa.core.agent.AgentApi;
import com.adf.oa.core.agent.AgentCallback;
import com.adf.oa.core.agent.AgentFactory;
import com.adf.oa.core.agent.data.AgentConfig;
import com.adf.oa.core.agent.data.AgentError;
import com.adf.oa.core.agent.data.AgentRequest;
import com.adf.oa.core.agent.data.AgentResult;
import com.adf.oa.core.data.InputFormat;
import com.adf.oa.core.data.InputType;
import com.adf.oa.core.init.data.DeviceConfig;
import com.adf.oa.core.init.data.InitConfig;
import com.adf.oa.ffmpeg.FFmpegAudioConverter;
import com.google.gson.Gson;
import com.yc.nadalsdk.bean.Audio2TextBean;
import com.yc.nadalsdk.jx.LanguageCodeUtils;
import com.yc.nadalsdk.jx.SpeechTextControllerManager;
import com.yc.nadalsdk.listener.AiApiInitListener;
import com.yc.nadalsdk.listener.Audio2TextListener;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.SPUtil;
import com.yc.nadalsdk.watchface.bean.WatchFaceParams;

import java.io.File;
import java.io.FileInputStream;

import kotlin.Unit;

public class AiApiUtils {

    /**
     * Public and mutable. getInstance creates it on first use.
     */
    public static AiApiUtils instance;

    /**
     * Assigned only by initApi and null before then. onInitSuccess, reInitApi and audio2TextByJson
     * all read it, so initApi must have run first.
     */
    public Context context;

    /**
     * Audio source codes. audio2TextByJson uses naviAgentCode when the source equals
     * AUDIO_TYPE_WHATS_NAVI and agentCode for any other value. getAIProviderType returns
     * AUDIO_TYPE_GPT_WATCH as its fallback.
     */
    public static final int AUDIO_TYPE_GPT_WATCH = 0;
    public static final int AUDIO_TYPE_WHATS_NAVI = 1;

    /**
     * AI回复语言
     */
    public int outputLanguage = 1;

    /**
     * 大模型类型
     */
    public int aiProviderType;

    /**
     * 初始化
     *
     * @param aiProviderType 大模型类型
     * @param outputLanguage AI回复语言
     */
    public void initApi(Context context, int aiProviderType, int outputLanguage, AiApiInitListener listener) {
        LogUtils.i("AiApiUtils--", "initApi  t=" + aiProviderType + ",l=" + outputLanguage);
        // The settings are stored before the SDK call, so reInitApi can repeat the same
        // initialization later.
        this.context = context;
        setOutputLanguage(outputLanguage);
        setAIProviderType(aiProviderType);


        // The device MAC is lowercased only when present. A null or empty address goes into
        // DeviceConfig unchanged.
        String mac = UteBleClient.getUteBleClient().getDeviceAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toLowerCase();
        }
        DeviceConfig config = new DeviceConfig(mac);

        // The resolution is built as width*height from the saved watch-face params; for example,
        // 240 and 280 give "240*280". Without saved params the string stays empty and
        // setResolution is skipped.
        WatchFaceParams watchFaceParams = SPUtil.getInstance().getWatchFaceParams();
        String resolution = "";
        if (watchFaceParams != null) {
            int width = watchFaceParams.getWidth();
            int height = watchFaceParams.getHeight();
            watchFaceParams.getScreenType();
            resolution = width + "" + "*" + "" + height;
        }
        if (!TextUtils.isEmpty(resolution)) {
            config.setResolution(resolution);
        }
        LogUtils.i("AiApiUtils--", "初始化  deviceConfig =" + new Gson().toJson(config));


        // Provider type 2 selects its own key and signature pair. Every other value uses the
        // default pair.
        String appKey = this.aiProviderType == 2 ? "YOUR_APP_KEY_PROVIDER_2" : "YOUR_APP_KEY_DEFAULT";
        String appSecretSign = "YOUR_APP_SECRET_SIGN_DEFAULT";

        if (this.aiProviderType == 2) {
            appSecretSign = "YOUR_APP_SECRET_SIGN_PROVIDER_2";
        }
        // The SDK reports the outcome through two callbacks. Success goes to onInitSuccess.
        // Failure is logged and forwards its code and message to the listener when one was given.
        // Both callbacks return a value, which is why the failure lambda returns null, as
        // onInitSuccess does with its Unit result.
        OTek.INSTANCE.initialize(this.context, new InitConfig(appKey, appSecretSign, config),
                () -> onInitSuccess(listener),
                (code, message) -> {
                    LogUtils.i("AiApiUtils--", "onFailure code=" + code + ",message=" + message);
                    if (listener != null)
                        listener.onFail(code, message);
                    return null;
                });
    }

    /**
     * Runs after a successful SDK start. It makes sure the shared manager exists, clears its
     * language and destroys any current controller, so the next audio2TextByJson call must build a
     * new controller. It then sets the default and navigation agent codes and only after that
     * tells the listener. The listener can therefore start transcribing as soon as it is called.
     */
    public final Unit onInitSuccess(AiApiInitListener listener) {
        LogUtils.i("AiApiUtils--", "初始化 onSuccess");
        String address = UteBleClient.getUteBleClient().getDeviceAddress();
        if (!TextUtils.isEmpty(address)) {
            address = address.toLowerCase();
        }
        if (SpeechTextControllerManager.instance == null) {
            SpeechTextControllerManager.instance = new SpeechTextControllerManager(context);
        }
        SpeechTextControllerManager manager = SpeechTextControllerManager.instance;
        // 清空当前控制器，下次转写时重新创建
        manager.language = null;
        // destroy is called before the reference is cleared, because after clearing, nothing here
        // still holds the controller.
        AgentApi oldController = manager.speechTextController;
        if (oldController != null) {
            oldController.destroy();
            manager.speechTextController = null;
        }
        getInstance().getAIProviderTypeClass();
        // In this class the agent codes are assigned only here. audio2TextByJson reads
        // naviAgentCode for the navigation source and agentCode otherwise.
        manager.agentCode = "YOUR_STT_AGENT_CODE";
        manager.naviAgentCode = "YOUR_NAVI_STT_AGENT_CODE";
        if (listener != null)
            listener.onSuccess();
        return null;
    }

    /**
     * 重新初始化
     */
    public void reInitApi() {
        // Repeats initialization with the stored context, provider type and language but no
        // listener, so its outcome is only logged. It relies on an earlier initApi having set the
        // context.
        initApi(this.context, this.aiProviderType, this.outputLanguage, null);
    }

    /**
     * Lazily creates the shared instance under a class lock. It checks twice so that calls after
     * creation skip the lock.
     */
    public static AiApiUtils getInstance() {
        if (instance == null) {
            synchronized (AiApiUtils.class) {
                if (instance == null) {
                    instance = new AiApiUtils();
                }
            }
        }
        return instance;
    }

    public void setAIProviderType(int aiProviderType) {
        this.aiProviderType = aiProviderType;
    }


    /**
     * Collapses the provider type into an audio type code: 1 or 2 return 1, and anything else
     * returns 0. For example, 3 returns 0.
     */
    public int getAIProviderType() {
        int aiProviderType = this.aiProviderType;

        LogUtils.d("AiApiUtils--", "getAIProviderType providerType = " + aiProviderType);
        if (aiProviderType == 1 || aiProviderType == 2) {
            return 1;
        }
        return AUDIO_TYPE_GPT_WATCH;
    }

    public void setOutputLanguage(int outputLanguage) {
        this.outputLanguage = outputLanguage;
    }


    /**
     * Returns the raw stored provider type, unlike getAIProviderType, which collapses it to 0 or
     * 1.
     */
    public int getAIProviderTypeClass() {
        return aiProviderType;
    }

    public int getOutputLanguage() {
        return outputLanguage;
    }


    /**
     * Transcribes a PCM file. It selects or builds the speech controller, converts the audio to
     * OGG in the external cache, reads the OGG into memory, and runs an agent request. The
     * request's callback reports text or an error to the listener, tagged with isGoogle. If no
     * controller is available, the listener instead receives code 501 directly during this call.
     */
    public void audio2TextByJson(boolean isGoogle, File audio, int audioSource, @NonNull Audio2TextListener listener) {
        // The manager is created on demand here as well as in onInitSuccess, so both paths share
        // the same instance.
        if (SpeechTextControllerManager.instance == null) {
            SpeechTextControllerManager.instance = new SpeechTextControllerManager(context);
        }
        SpeechTextControllerManager manager = SpeechTextControllerManager.instance;
        // The controller language comes from the manager's languageType. The request's reply
        // language comes later from outputLanguage. Both are mapped through LanguageCodeUtils.
        String controllerLanguage = LanguageCodeUtils.getLanguageCode(manager.languageType);
        AgentApi speechTextController;
        // 语言和音频来源未变时复用已有控制器
        if (controllerLanguage.equals(manager.language) && audioSource == manager.audioSource
                && manager.speechTextController != null) {
            // A controller is reused only when it exists and both the language and the audio source
            // match the previous call. After onInitSuccess sets language to null, the rebuild path
            // below is always taken.
            speechTextController = manager.speechTextController;
        } else {
            // A changed language or source destroys the current controller before a new one is
            // made, so this manager keeps at most one controller at a time.
            AgentApi oldController = manager.speechTextController;
            if (oldController != null) {
                oldController.destroy();
                manager.speechTextController = null;
            }
            // These are recorded before creation is attempted, so they describe the requested
            // controller even if creation then fails.
            manager.language = controllerLanguage;
            manager.audioSource = audioSource;
            String code = manager.agentCode;
            if (audioSource == AUDIO_TYPE_WHATS_NAVI) {
                code = manager.naviAgentCode;
            }
            LogUtils.i("AdControllerUtils", "initSpeechTextController code=" + code);
            AgentConfig agentConfig = new AgentConfig(code, controllerLanguage);
            // Creation can throw. For the message "No initialized" a reinitialization is started,
            // but this call goes on with a null controller and returns 501 below.
            try {
                manager.speechTextController = AgentFactory.INSTANCE.create(manager.context, agentConfig);
            } catch (Exception e) {
                LogUtils.e("创建 speechTextController 异常 " + new Gson().toJson(e));
                if ("No initialized".equals(e.getMessage())) {
                    LogUtils.d("handlerException 执行 initApi");
                    getInstance().reInitApi();
                }
            }
            speechTextController = manager.speechTextController;
        }
        // Reached when creation failed. The listener gets code 501 and no audio is sent.
        if (speechTextController == null) {
            listener.onFail(isGoogle, 501, "AI服务器繁忙");
            return;
        }
        // The reply language for the request, separate from the controller language chosen above.
        String language = LanguageCodeUtils.getLanguageCode(getOutputLanguage());
        LogUtils.d("AiApiUtils--", "SpeechText file = " + audio.getPath() + ",audioSource=" + audioSource);
        // The converted file always goes to chat/tempVoice.ogg under the external cache directory
        // and replaces the previous call's output.
        String tempVoicePath = context.getExternalCacheDir() + "/chat/tempVoice.ogg";
        FFmpegAudioConverter.convertPcmToOgg(audio.getPath(), tempVoicePath, 16000, 1);

        byte[] buffer = null;

        FileInputStream inputStream;
        try {
            // The whole OGG file is read into one array sized by available(). On any exception the
            // error is logged and buffer stays null.
            inputStream = new FileInputStream(tempVoicePath);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            buffer = bytes;
        } catch (Exception e) {
            LogUtils.e("AiApiUtils--", "读取文件错误 e = " + new Gson().toJson(e));
        }

        // The request carries the OGG bytes as an audio-file input in OGG format, with the reply
        // language and an empty context id.
        AgentRequest request = AgentRequest.Companion.builder().setInputType(InputType.AUDIO_FILE_BYTES).setInputFormat(InputFormat.OGG).setData(buffer).setOutputLanguage(language).setContextId("").build();

        // The callback is set on the controller right before run. A reused controller is shared
        // between calls, so each call replaces the callback of the one before.
        speechTextController.setCallback(new AgentCallback() {
            @Override
            public void onResult(AgentResult speechTextResult) {
                LogUtils.d("AiApiUtils--", "SpeechText onResult " + new Gson().toJson(speechTextResult));
                String text = null;
                // Result bytes are decoded with the platform default charset. Null or empty text
                // counts as failure, with code 4 and an empty message.
                if (speechTextResult.getData() != null) {
                    text = new String(speechTextResult.getData());
                    LogUtils.d("AiApiUtils--", "SpeechText text = " + text);
                }
                if (TextUtils.isEmpty(text)) {
                    listener.onFail(isGoogle, 4, "");
                } else {
                    Audio2TextBean audio2TextBean = new Audio2TextBean();
                    audio2TextBean.setAudioMessage(text);
                    listener.onSuccess(isGoogle, audio2TextBean);
                }
            }

            @Override
            public void onError(AgentError speechTextError) {
                LogUtils.e("AiApiUtils--", "SpeechText onError " + new Gson().toJson(speechTextError));
                // SDK errors pass their own code and message straight to the listener.
                listener.onFail(isGoogle, speechTextError.getCode(), speechTextError.getMessage());
            }

            @Override
            public void onRecognitionStopped() {
                LogUtils.d("AiApiUtils--", "SpeechText onRecognitionStopped");
            }
        });
        // run returns a message id that is only logged. The transcription outcome reaches the
        // listener through the callback set above.
        String msgID = speechTextController.run(request);
        LogUtils.e("AiApiUtils--", "audio2TextByJson msgID =" + msgID);
    }

}
