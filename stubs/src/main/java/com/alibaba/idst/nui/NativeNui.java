// Stand-in for the speech (NUI) SDK. No recognizer runs offline: a file transcription answers with the
// transcript kept beside the audio file (<file>.txt) or reports an error; a streaming dialog pulls the
// audio from the app's callback until stopped or the source ends, then reports completion.
package com.alibaba.idst.nui;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NativeNui {
    private INativeNuiCallback nuiCallback;
    private INativeFileTransCallback fileCallback;
    private volatile boolean initialized;
    private volatile boolean dialogRunning;
    private volatile Thread dialogThread;
    private final Map<String, Thread> fileTasks = new ConcurrentHashMap<>();

    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        this.nuiCallback = callback;
        initialized = true;
        return 0;
    }

    public int initialize(INativeFileTransCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        this.fileCallback = callback;
        initialized = true;
        return 0;
    }

    public int setParams(String params) {
        return initialized ? 0 : -1;
    }

    public int startFileTranscriber(String params, byte[] taskId) {
        if (!initialized || fileCallback == null) return -1;
        String path;
        try {
            path = new JSONObject(params).optString("file_path", "");
        } catch (Exception e) {
            return -1;
        }
        byte[] idBytes = UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(idBytes, 0, taskId, 0, Math.min(idBytes.length, taskId.length));
        final String id = new String(taskId, StandardCharsets.US_ASCII);
        final String file = path;
        Thread t = new Thread(() -> {
            File transcript = new File(file + ".txt");
            if (!new File(file).exists() || !transcript.exists()) {
                fileCallback.onFileTransEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, 240068, 1, null, id);
                fileTasks.remove(id);
                return;
            }
            try {
                String text = new String(Files.readAllBytes(transcript.toPath()), StandardCharsets.UTF_8).trim();
                JSONArray sentences = new JSONArray();
                for (String line : text.split("\n")) {
                    if (!line.trim().isEmpty()) sentences.put(new JSONObject().put("text", line.trim()));
                }
                JSONObject inner = new JSONObject().put("flash_result", new JSONObject().put("sentences", sentences));
                JSONObject all = new JSONObject().put("header", new JSONObject().put("task_id", id)).put("payload", inner);
                if (fileTasks.remove(id) == null) return;
                fileCallback.onFileTransEventCallback(Constants.NuiEvent.EVENT_FILE_TRANS_RESULT, 0, 1,
                        new AsrResult(inner.toString(), all.toString(), true, 0), id);
            } catch (Exception e) {
                fileTasks.remove(id);
                fileCallback.onFileTransEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, 240068, 1, null, id);
            }
        }, "nui-file-trans");
        fileTasks.put(id, t);
        t.start();
        return 0;
    }

    public int cancelFileTranscriber(String taskId) {
        return fileTasks.remove(taskId) != null ? 0 : -1;
    }

    public int startDialog(Constants.VadMode mode, String params) {
        if (!initialized || nuiCallback == null || dialogRunning) return -1;
        dialogRunning = true;
        final String taskId = UUID.randomUUID().toString().replace("-", "");
        Thread t = new Thread(() -> {
            INativeNuiCallback cb = nuiCallback;
            String header;
            try {
                header = new JSONObject().put("header", new JSONObject().put("task_id", taskId)).toString();
            } catch (Exception e) {
                header = "{}";
            }
            cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
            cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED, 0, 0, null,
                    new AsrResult("", header, false, 0));
            byte[] buffer = new byte[640];
            // The audio pulled into the buffer is discarded here, whereas the SDK recognizes it;
            // this loop only keeps reading until the dialog is stopped, the source returns a
            // negative count or the thread is interrupted.
            while (dialogRunning) {
                int n = cb.onNuiNeedAudioData(buffer, buffer.length);
                if (n < 0) break;
                if (n == 0) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            dialogRunning = false;
            cb.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
            cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, 0, 0, null,
                    new AsrResult("", header, true, 0));
        }, "nui-dialog");
        dialogThread = t;
        t.start();
        return 0;
    }

    public int stopDialog() {
        if (!dialogRunning) return -1;
        dialogRunning = false;
        return 0;
    }

    public int release() {
        dialogRunning = false;
        fileTasks.clear();
        initialized = false;
        return 0;
    }
}
