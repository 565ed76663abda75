/*
 * Single-use APICall backed by an MtopBusiness request. enqueue, enqueueStream and execute each
 * claim the call under the object lock through the executed flag, then build the MtopBusiness
 * lazily with createRawCall from the RequestFactory and args. After that they deliver the
 * converted result to a callback, forward raw stream events, or block for the result. Non-stream
 * responses pass through parseResponse, which applies the response converter. cancel and
 * isCanceled read rawCall under the same lock, and clone yields a fresh, unexecuted call with the
 * same inputs.
 */
package com.tmall.campus.apicenter;

import android.os.SystemClock;

import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;
import com.taobao.tao.stream.IMtopStreamListener;
import com.taobao.tao.stream.MtopStreamErrorEvent;
import com.taobao.tao.stream.MtopStreamFinishEvent;
import com.taobao.tao.stream.MtopStreamResponse;
import com.tmall.campus.utils.AppInfo;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public final class MtopCall<T> implements APICall<T> {
    public static final String TAG = "MtopCall";
    public final RequestFactory requestFactory;
    /**
     * Shared with clones, not copied.
     */
    public final Object[] args;
    public final Converter<MtopResponse, T> responseConverter;
    /**
     * Created on the first execution and guarded by this. It stays null before that, or if
     * building failed.
     */
    public MtopBusiness rawCall;
    /**
     * Volatile so a cancel from one thread is seen by isCanceled on another without taking the
     * lock.
     */
    public volatile boolean canceled;
    /**
     * Holds the elapsedRealtime timestamp taken just before the request starts, not a measured
     * length.
     */
    public long duration;
    public boolean executed;

    public MtopCall(RequestFactory requestFactory, Object[] args,
            Converter<MtopResponse, T> responseConverter) {
        this.requestFactory = requestFactory;
        this.args = args;
        this.responseConverter = responseConverter;
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public MtopCall<T> clone() {
        // Same request factory, args and converter with executed reset, so a used call can be
        // retried through its clone.
        return new MtopCall<>(requestFactory, args, responseConverter);
    }

    @Override
    public void enqueue(final APICallback<T> callback) {
        Utils.checkNotNull(callback, "callback == null");

        MtopBusiness call;

        synchronized (this) {
            // Any second execution, of any of the three kinds, throws.
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
            call = rawCall;
            if (call == null) {
                //创建请求
                call = createRawCall();
                rawCall = call;
            }
        }
        // A null call means createRawCall failed. The failure goes to the callback on the caller's
        // thread as a ResponseException with a synthesized MtopResponse, rather than being thrown.
        if (call == null) {
            MtopResponse mtopResponse = new MtopResponse("ANDROID_SYS_BUILD_PROTOCOL_PARAMS_ERROR",
                    "组装MTOP协议参数错误");
            if (requestFactory != null) {
                mtopResponse.setApi(requestFactory.apiName);
            }
            callback.onFailure(this, new ResponseException(mtopResponse));
            return;
        }
        duration = SystemClock.elapsedRealtime();
        // A success is converted and delivered. If conversion or onResponse itself throws, the
        // error is routed to onFailure, so a callback can see onResponse followed by onFailure.
        // System and business errors both become a ResponseException wrapping the raw response.
        call.registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int i, MtopResponse mtopResponse, BaseOutDo baseOutDo, Object o) {
                try {
                    APIResponse<T> response = parseResponse(mtopResponse);
                    callback.onResponse(MtopCall.this, response);
                } catch (Throwable e) {
                    callFailure(e);
                }
            }

            @Override
            public void onSystemError(int i, MtopResponse mtopResponse, Object o) {
                ResponseException exception = new ResponseException(mtopResponse);
                callFailure(exception);
            }

            @Override
            public void onError(int i, MtopResponse mtopResponse, Object o) {
                ResponseException exception = new ResponseException(mtopResponse);
                callFailure(exception);
            }

            private void callFailure(Throwable throwable) {
                try {
                    callback.onFailure(MtopCall.this, throwable);
                } catch (Throwable t) {
                    // If onFailure itself throws, the original failure's stack trace is printed
                    // and both errors are swallowed.
                    throwable.printStackTrace();
                }
            }
        });
        call.startRequest();
    }

    @Override
    public void enqueueStream(final APIStreamCallback<T> callback) {
        Utils.checkNotNull(callback, "callback == null");

        MtopBusiness call;

        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
            call = rawCall;
            if (call == null) {
                //创建请求
                call = createRawCall();
                rawCall = call;
            }
        }
        if (call == null) {
            MtopStreamErrorEvent errorEvent = new MtopStreamErrorEvent();
            errorEvent.retCode = "ANDROID_SYS_BUILD_PROTOCOL_PARAMS_ERROR";
            errorEvent.retMsg = "组装MTOP协议参数错误";
            callback.onFailure(this, errorEvent);
            return;
        }
        // Switches to stream mode and passes 90000 and 10000 ms to setSocketTimeoutMilliSecond
        // before the listener is registered.
        call.streamMode(true);
        call.setSocketTimeoutMilliSecond(1000 * 90, 1000 * 10);

        duration = SystemClock.elapsedRealtime();

        call.registerListener(new IMtopStreamListener() {

            @Override
            public void onReceiveData(MtopStreamResponse mtopStreamResponse, BaseOutDo baseOutDo, int i, Object o) {
                // Chunks are forwarded unconverted; responseConverter is not used in stream mode.
                callback.onReceiveData(MtopCall.this, mtopStreamResponse);
            }

            @Override
            public void onError(MtopStreamErrorEvent mtopStreamErrorEvent, int i, Object o) {
                callback.onFailure(MtopCall.this, mtopStreamErrorEvent);
            }

            @Override
            public void onFinish(MtopStreamFinishEvent mtopStreamFinishEvent, int i, Object o) {
                callback.onFinish(MtopCall.this, mtopStreamFinishEvent);
            }
        });
        call.startRequest();
    }

    @Override
    public APIResponse<T> execute() throws ResponseException {
        MtopBusiness call;
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
            call = rawCall;
            if (call == null) {
                //创建请求
                call = createRawCall();
                rawCall = call;
            }
        }
        // Unlike enqueue, a build failure here returns an APIResponse with a null body instead of
        // throwing.
        if (call == null) {
            MtopResponse mtopResponse = new MtopResponse("ANDROID_SYS_BUILD_PROTOCOL_PARAMS_ERROR",
                    "组装MTOP协议参数错误");
            if (requestFactory != null) {
                mtopResponse.setApi(requestFactory.apiName);
            }
            return new APIResponse<>(mtopResponse, null);
        }
        // Blocks until the request completes, which is why the interface forbids calling execute
        // on the main thread.
        MtopResponse mtopResponse = call.syncRequest();
        // A response without API success is thrown as a ResponseException and never reaches the
        // converter.
        if (!mtopResponse.isApiSuccess()) {
            throw new ResponseException(mtopResponse);
        }
        return parseResponse(mtopResponse);
    }

    public final MtopBusiness createRawCall() {
        MtopBusiness mtopBusiness = null;
        try {
            // Builds the request on the "INNER" Mtop instance with the APICenter context and TTID.
            // The HTTP method defaults to POST when the factory specifies none.
            mtopBusiness = MtopBusiness.build(
                    Mtop.instance("INNER", requestFactory.apiCenter.getContext(), AppInfo.getTTID()), requestFactory.create(args));

            MethodEnum method = requestFactory.methodEnum;
            mtopBusiness.reqMethod(method == null ? MethodEnum.POST : method);
        } catch (Throwable e) {
            // Errors that throwIfFatal lets through are swallowed and null is returned. Callers
            // turn that null into the protocol-params error.
            Utils.throwIfFatal(e);
        }
        return mtopBusiness;
    }

    public final APIResponse<T> parseResponse(MtopResponse response) throws ResponseException {
        try {
            T body = responseConverter.convert(response);
            return new APIResponse<>(response, body);
        } catch (Exception e) {
            // Logs the converter's message and rethrows, so enqueue turns it into onFailure and
            // execute passes it to its caller.
            APICenterLogger.error(e.getMessage());
            throw e;
        }
    }

    @Override
    public void cancel() {
        // Set before reading rawCall, so isCanceled reports true even when no request was built
        // yet.
        canceled = true;
        MtopBusiness rawCall;
        synchronized (this) {
            rawCall = this.rawCall;
        }
        if (rawCall != null) {
            //如果mtop在后台，BgFinishTime会大于0
            if (rawCall.onBgFinishTime == 0) {
                rawCall.cancelRequest();
            }
        }
    }

    @Override
    public boolean isCanceled() {
        // True after cancel(), or when the underlying Mtop task reports itself canceled.
        if (canceled) {
            return true;
        }

        synchronized (this) {
            MtopBusiness call = rawCall;
            return call != null && call.isTaskCanceled();
        }
    }
}
