/*
 * Holds everything needed to turn one service interface method into calls: its request factory,
 * call adapter and response converter. parseAnnotations builds them in a fixed order. The call
 * adapter comes from the generic return type, the converter from that adapter's responseType, and
 * last the request factory. Each invoke wraps the arguments in a new MtopCall and passes it
 * through the adapter.
 */
package com.tmall.campus.apicenter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import mtopsdk.mtop.domain.MtopResponse;

public class APIMethod<ResponseT, ReturnT> {
    public final RequestFactory requestFactory;
    public final CallAdapter<ResponseT, ReturnT> callAdapter;
    public final Converter<MtopResponse, ResponseT> responseConverter;

    public APIMethod(
            RequestFactory requestFactory,
            CallAdapter<ResponseT, ReturnT> callAdapter,
            Converter<MtopResponse, ResponseT> responseConverter) {
        this.requestFactory = requestFactory;
        this.callAdapter = callAdapter;
        this.responseConverter = responseConverter;
    }

    public static <ResponseT, ReturnT> APIMethod<ResponseT, ReturnT> parseAnnotations(
            APICenter apiCenter, Method method) {
        // returnType
        Type returnType = method.getGenericReturnType();
        // A void method has no way to hand back a call, so it is rejected at parse time.
        if (returnType == void.class) {
            throw Utils.methodError(method, "Service methods cannot return void.");
        }
        Annotation[] annotations = method.getAnnotations();
        CallAdapter<ResponseT, ReturnT> callAdapter =
                createCallAdapter(apiCenter, method, returnType, annotations);
        // The body type the adapter expects. For APICall<Foo> handled by DefaultCallAdapterFactory
        // this is Foo, and it becomes the converter's target type.
        Type resultType = callAdapter.responseType();
        // A raw APIResponse gives the converter no body type to produce, so a type argument is
        // required.
        if (resultType == APIResponse.class) {
            throw Utils.methodError(method, "APIResponse must include generic type (e.g., APIResponse<String>)");
        }
        Converter<MtopResponse, ResponseT> responseConverter =
                createResponseConverter(apiCenter, method, resultType, annotations);
        RequestFactory requestFactory = RequestFactory.parseAnnotations(apiCenter, method);
        return new APIMethod<>(requestFactory, callAdapter, responseConverter);
    }

    public static <ResponseT, ReturnT> CallAdapter<ResponseT, ReturnT> createCallAdapter(
            APICenter apiCenter, Method method, Type returnType, Annotation[] annotations) {
        try {
            //noinspection unchecked
            return (CallAdapter<ResponseT, ReturnT>) apiCenter.callAdapter(returnType, annotations);
        } catch (RuntimeException e) {
            // Wraps the lookup failure with the method's identity, so the error names the service
            // method at fault.
            throw Utils.methodError(method, e, "Unable to create call adapter for %s", returnType);
        }
    }

    public static <ResponseT> Converter<MtopResponse, ResponseT> createResponseConverter(
            APICenter apiCenter, Method method, Type resultType, Annotation[] annotations) {
        try {
            return apiCenter.responseBodyConverter(resultType, annotations);
        } catch (RuntimeException e) {
            throw Utils.methodError(method, e, "Unable to create converter for %s", resultType);
        }
    }

    public ReturnT invoke(Object[] args) {
        // Each invocation creates a new MtopCall because a call may be executed only once. Calling
        // the same service method twice yields two independent calls.
        MtopCall<ResponseT> mtopCall = new MtopCall<>(requestFactory, args, responseConverter);
        return callAdapter.adapt(mtopCall);
    }
}
