/*
 * Turns one annotated interface method into a reusable MTOP request template and then into
 * concrete requests. parseAnnotations reads @API, @Encode, @Session and each parameter's @Field
 * once, and stores the API name, version, flags and keys in this object. create must only run
 * after that, because it copies those fields into every new MtopRequest and pairs call arguments
 * with the stored keys by position.
 */
package com.tmall.campus.apicenter;

import android.text.TextUtils;

import com.tmall.campus.apicenter.http.API;
import com.tmall.campus.apicenter.http.Encode;
import com.tmall.campus.apicenter.http.Field;
import com.tmall.campus.apicenter.http.Session;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.util.ReflectUtil;

public final class RequestFactory {
    public final APICenter apiCenter;
    public final Method method;
    public final Annotation[] methodAnnotations;
    public final Type[] parameterTypes;
    public final Annotation[][] parameterAnnotationsArray;

    public MethodEnum methodEnum;
    public String apiName;
    public String version;
    public boolean needSession;
    public boolean needEncode;
    public ArrayList<String> paramsKeys = new ArrayList<>();

    public RequestFactory(APICenter apiCenter, Method method) {
        this.apiCenter = apiCenter;
        this.method = method;
        this.methodAnnotations = method.getAnnotations();
        this.parameterTypes = method.getGenericParameterTypes();
        this.parameterAnnotationsArray = method.getParameterAnnotations();
    }

    public static RequestFactory parseAnnotations(APICenter apiCenter, Method method) {
        RequestFactory requestFactory = new RequestFactory(apiCenter, method);

        API api = method.getAnnotation(API.class);
        if (api == null) {
            throw new IllegalArgumentException("NOT FOUND @API");
        }
        requestFactory.apiName = api.value();
        requestFactory.version = api.version();
        // The comparison is exact and case-sensitive, so only "POST" selects POST; the default
        // "GET", "post" or any other string all fall back to GET.
        if ("POST".equals(api.method())) {
            requestFactory.methodEnum = MethodEnum.POST;
        } else {
            requestFactory.methodEnum = MethodEnum.GET;
        }
        requestFactory.needEncode = method.isAnnotationPresent(Encode.class);
        requestFactory.needSession = method.isAnnotationPresent(Session.class);

        // check @field
        Annotation[][] annotations = method.getParameterAnnotations();
        // Keys are appended in parameter order, which create relies on to line them up with args
        // by index.
        for (int i = 0, count = annotations.length; i < count; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Field) {
                    String value = ((Field) annotation).value();
                    if (!TextUtils.isEmpty(value)) {
                        requestFactory.paramsKeys.add(value);
                    } else {
                        throw new IllegalArgumentException("invalid @Field: " + value);
                    }
                }
            }
        }

        return requestFactory;
    }

    public MtopRequest create(Object[] args) throws IllegalArgumentException{
        MtopRequest request = new MtopRequest();
        request.setApiName(apiName);
        request.setVersion(version);
        request.setNeedSession(needSession);
        request.setNeedEcode(needEncode);

        try {
            Map<String, String> paramsMap = new HashMap<>();
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) {
                    paramsMap.put(paramsKeys.get(i), String.valueOf(args[i]));
                }
            }
            request.setData(ReflectUtil.convertMapToDataStr(paramsMap));
            return request;
        } catch (Throwable throwable) {
            throw new IllegalArgumentException("create call failed", throwable);
        }
    }
}
