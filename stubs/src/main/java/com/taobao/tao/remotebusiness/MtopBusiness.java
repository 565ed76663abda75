// Stand-in for the mtop SDK's business layer: an MtopBuilder with listener callbacks. startRequest
// runs the call on a worker thread and delivers the result on the main thread; stream mode
// delivers each chunk of the answer ("stream" array of the response file, or the whole answer).
package com.taobao.tao.remotebusiness;

import android.os.Handler;
import android.os.Looper;

import com.taobao.tao.stream.IMtopStreamListener;
import com.taobao.tao.stream.MtopStreamErrorEvent;
import com.taobao.tao.stream.MtopStreamFinishEvent;
import com.taobao.tao.stream.MtopStreamResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class MtopBusiness extends MtopBuilder {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mtop-call");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private IRemoteListener listener;
    private IMtopStreamListener streamListener;
    private boolean showLoginUI = true;
    private boolean streamMode;
    private int requestType;
    private Class<?> outputClass;
    private volatile boolean taskStarted;

    protected MtopBusiness(Mtop mtop, MtopRequest request, String ttid) {
        super(mtop, request, ttid);
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request) {
        return new MtopBusiness(mtop, request, mtop == null ? null : mtop.getTtid());
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request, String ttid) {
        return new MtopBusiness(mtop, request, ttid);
    }

    public static MtopBusiness build(MtopRequest request) {
        return build(Mtop.instance(Mtop.Id.INNER, null, null), request);
    }

    public static MtopBusiness build(MtopRequest request, String ttid) {
        return build(Mtop.instance(Mtop.Id.INNER, null, ttid), request, ttid);
    }

    public MtopBusiness registerListener(IRemoteListener listener) {
        this.listener = listener;
        return this;
    }

    public MtopBusiness registerListener(IMtopStreamListener listener) {
        this.streamListener = listener;
        return this;
    }

    public MtopBusiness showLoginUI(boolean show) {
        this.showLoginUI = show;
        return this;
    }

    public boolean isShowLoginUI() {
        return showLoginUI;
    }

    public MtopBusiness streamMode(boolean stream) {
        this.streamMode = stream;
        mtopProp.streamMode = stream;
        return this;
    }

    public MtopBusiness setSocketTimeoutMilliSecond(int socketTimeout, int subStageTimeout) {
        mtopProp.socketTimeout = socketTimeout;
        return this;
    }

    @Override
    public MtopBusiness reqMethod(mtopsdk.mtop.domain.MethodEnum method) {
        super.reqMethod(method);
        return this;
    }

    /**
     * The biz id is dropped in this stub, whereas the mtop SDK keeps it with the request's
     * properties.
     */
    public MtopBusiness setBizId(int bizId) {
        return this;
    }

    public void startRequest() {
        startRequest(0, null);
    }

    public void startRequest(Class<?> outputClass) {
        startRequest(0, outputClass);
    }

    public void startRequest(int requestType, Class<?> outputClass) {
        this.requestType = requestType;
        this.outputClass = outputClass;
        this.taskStarted = true;
        WORKERS.execute(() -> {
            MtopResponse response = call();
            if (isTaskCanceled()) {
                return;
            }
            if (streamMode && streamListener != null) {
                deliverStream(response);
            } else {
                MAIN.post(() -> deliver(response));
            }
        });
    }

    @Override
    public MtopResponse syncRequest() {
        taskStarted = true;
        return super.syncRequest();
    }

    private void deliver(MtopResponse response) {
        if (listener == null || isTaskCanceled()) {
            return;
        }
        if (response.isApiSuccess()) {
            // The pojo argument is always null in this stub, because the outputClass stored by
            // startRequest is never used to parse the answer. The mtop SDK converts the response
            // data into that class before it calls onSuccess.
            listener.onSuccess(requestType, response, null, requestContext);
        } else if (listener instanceof IRemoteBaseListener
                && (response.isSystemError() || response.isSessionInvalid() || response.isNetworkError())) {
            ((IRemoteBaseListener) listener).onSystemError(requestType, response, requestContext);
        } else {
            listener.onError(requestType, response, requestContext);
        }
    }

    private void deliverStream(MtopResponse response) {
        if (!response.isApiSuccess()) {
            MtopStreamErrorEvent error = new MtopStreamErrorEvent();
            error.retCode = response.getRetCode();
            error.retMsg = response.getRetMsg();
            error.responseCode = response.getResponseCode();
            error.mtopResponse = response;
            MAIN.post(() -> streamListener.onError(error, requestType, requestContext));
            return;
        }
        for (byte[] chunk : chunks(response.getBytedata())) {
            MtopStreamResponse part = new MtopStreamResponse();
            part.bytedata = chunk;
            part.api = response.getApi();
            part.v = response.getV();
            part.retCode = response.getRetCode();
            part.responseCode = response.getResponseCode();
            MAIN.post(() -> streamListener.onReceiveData(part, null, requestType, requestContext));
        }
        MtopStreamFinishEvent finish = new MtopStreamFinishEvent();
        finish.retCode = response.getRetCode();
        finish.retMsg = response.getRetMsg();
        finish.mtopResponse = response;
        MAIN.post(() -> streamListener.onFinish(finish, requestType, requestContext));
    }

    /** The "stream" array of the answer, one chunk per element; else the whole answer as one chunk. */
    static List<byte[]> chunks(byte[] body) {
        List<byte[]> out = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONArray stream = root.optJSONArray("stream");
            if (stream != null) {
                for (int i = 0; i < stream.length(); i++) {
                    out.add(stream.get(i).toString().getBytes(StandardCharsets.UTF_8));
                }
                return out;
            }
        } catch (Exception ignored) {
            // not an object: hand on the bytes as they are
        }
        out.add(body);
        return out;
    }

    public void cancelRequest() {
        canceled = true;
    }

    public boolean isTaskCanceled() {
        return canceled;
    }

    public boolean isTaskStarted() {
        return taskStarted;
    }
}
