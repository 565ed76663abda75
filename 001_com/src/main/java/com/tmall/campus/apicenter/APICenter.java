/*
 * Turns annotated service interfaces into dynamic proxies whose method calls become Mtop requests.
 * init builds the ordered, read-only lists of converter and call-adapter factories once on the
 * shared instance. Each proxy call goes through loadServiceMethod, which parses the interface
 * method once via APIMethod.parseAnnotations and caches the result. callAdapter and
 * responseBodyConverter each return the first factory result that is non-null. Both throw if init
 * has not run, so init must come before the first proxy method call.
 */
package com.tmall.campus.apicenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tmall.campus.apicenter.converter.BuiltInConverters;
import com.tmall.campus.apicenter.converter.FastJsonConverterFactory;
import com.tmall.campus.apicenter.converter.Transformer;
import com.tmall.campus.utils.AppInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.domain.MtopResponse;

public final class APICenter {
    public static final String TAG = "APICenter";
    /**
     * Shared instance created lazily by get(); init fills in its fields.
     */
    public static APICenter INSTANCE;
    public Context context;
    /**
     * Null until init runs; init treats either list being non-null as a sign it already ran.
     */
    public List<Converter.Factory> converterFactories;
    public List<CallAdapter.Factory> callAdapterFactories;
    /**
     * Keyed by the interface Method, so each method's annotations are parsed at most once and
     * reused by every later call.
     */
    public final Map<Method, APIMethod<?, ?>> serviceMethodCache = new ConcurrentHashMap<>();

    /**
     * 初始化
     *
     * @param config 配置信息
     */
    public static void init(APICenter.Config config) {
        // Uses the application context that AppInfo provides.
        init(AppInfo.getAppContext(), config);
    }

    /**
     * 初始化
     *
     * @param context 应用 Context 的实例，推荐使用 applicationContext
     * @param config  配置信息
     */
    @SuppressWarnings("ConstantConditions")
    public static void init(Context context, Config config) {
        Utils.checkNotNull(context, "context == null");
        Utils.checkNotNull(config, "config == null");
        // check duplicate init
        APICenter apiCenter = APICenter.get();
        // A second init throws ExceptionInInitializerError instead of replacing the factories
        // already in use.
        if (apiCenter.converterFactories != null || apiCenter.callAdapterFactories != null) {
            throw new ExceptionInInitializerError("duplicate set config");
        }
        // synchronized setter
        synchronized (APICenter.class) {
            // call factories
            List<CallAdapter.Factory> callFactories = new ArrayList<>(config.callAdapterFactories);
            // add default call factory
            callFactories.add(new DefaultCallAdapterFactory());
            // convert
            List<Converter.Factory> converters = new ArrayList<>(2 + config.converterFactories.size());
            // convert to T
            converters.add(new BuiltInConverters());
            // user input convert to T
            converters.addAll(config.converterFactories);
            // add default fastjson converter
            converters.add(FastJsonConverterFactory.create(config.transformers));
            // unmodifiable
            converters = Collections.unmodifiableList(converters);
            // Both lists are wrapped read-only. Call adapters are the user's in insertion order,
            // then DefaultCallAdapterFactory. Converters are BuiltInConverters first, then the
            // user's, then the FastJson factory built from the configured transformers. Lookup
            // takes the first non-null factory, so this order sets precedence: built-ins beat user
            // converters, and FastJson only handles types the others decline.
            callFactories = Collections.unmodifiableList(callFactories);
            //setter
            apiCenter.converterFactories = converters;
            // The fields are assigned only after both lists are fully built. Later additions to
            // the Config's factory lists therefore do not reach this instance, since the lists
            // were copied.
            apiCenter.callAdapterFactories = callFactories;
            apiCenter.context = context;
        }
    }

    /**
     * Double-checked lazy creation under the class lock; init calls this too, so both share one
     * instance.
     */
    public static APICenter get() {
        if (INSTANCE == null) {
            synchronized (APICenter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new APICenter();
                }
            }
        }
        return INSTANCE;
    }

    public Context getContext() {
        // Before init stores a context this is null, so the AppInfo application context is used
        // instead.
        return context != null ? context : AppInfo.getAppContext();
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Rejects a Class that is not a valid service interface before any proxy is built.
        Utils.validateServiceInterface(service);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object methods such as toString, equals and hashCode run on the handler itself
                // rather than becoming requests.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                APIMethod<?, ?> apiMethod = loadServiceMethod(method);
                // A method with no parameters gets null args from the proxy, so an empty array is
                // passed to keep APIMethod.invoke and MtopCall from seeing null.
                return apiMethod.invoke(args == null ? new Object[0] : args);
            }
        });
    }

    public final APIMethod<?, ?> loadServiceMethod(Method method) {
        // Lock-free fast path. The second lookup under the lock makes two threads that miss
        // together parse the same method only once.
        APIMethod<?, ?> result = serviceMethodCache.get(method);
        if (result != null) return result;
        synchronized (serviceMethodCache) {
            result = serviceMethodCache.get(method);
            if (result == null) {
                result = APIMethod.parseAnnotations(this, method);
                serviceMethodCache.put(method, result);
            }
        }
        return result;
    }

    @SuppressWarnings("ConstantConditions")
    public CallAdapter<?, ?> callAdapter(Type returnType, Annotation[] annotations) {
        Utils.checkNotNull(callAdapterFactories, "You Must Call init first.");
        Utils.checkNotNull(returnType, "type == null");
        Utils.checkNotNull(annotations, "annotations == null");
        // First non-null adapter wins. With DefaultCallAdapterFactory last, an APICall<Foo> return
        // type falls to it unless an earlier user factory claims it.
        for (CallAdapter.Factory adapter : callAdapterFactories) {
            CallAdapter<?, ?> callAdapter = adapter.get(returnType, annotations, this);
            if (callAdapter != null) {
                return callAdapter;
            }
        }
        // Reached when no factory accepts the type, e.g. a return type that is not APICall and is
        // not claimed by any user adapter.
        throw new IllegalArgumentException("Could not locate call adapter for " + returnType);
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public <T> Converter<MtopResponse, T> responseBodyConverter(Type mtopResponseType, Annotation[] annotations) {
        Utils.checkNotNull(converterFactories, "You Must Call init first.");
        Utils.checkNotNull(mtopResponseType, "type == null");
        Utils.checkNotNull(annotations, "annotations == null");
        // First non-null converter wins, in the order set by init.
        for (Converter.Factory factory : converterFactories) {
            Converter<MtopResponse, T> converter =
                    (Converter<MtopResponse, T>) factory.responseBodyConverter(mtopResponseType, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Could not locate MtopResponse converter for " + mtopResponseType);
    }

    /**
     * Builder for init. Each add rejects null and returns this, so calls can be chained.
     */
    public static class Config {
        public final List<Converter.Factory> converterFactories;
        public final List<CallAdapter.Factory> callAdapterFactories;
        public final List<Transformer<Object, JSONObject>> transformers;

        public Config() {
            converterFactories = new ArrayList<>();
            callAdapterFactories = new ArrayList<>();
            transformers = new ArrayList<>();
        }

        public Config addConverterFactory(Converter.Factory factory) {
            converterFactories.add(Utils.checkNotNull(factory, "factory == null"));
            return this;
        }

        public Config addCallAdapterFactory(CallAdapter.Factory factory) {
            callAdapterFactories.add(Utils.checkNotNull(factory, "factory == null"));
            return this;
        }

        public Config addJSONTransformer(Transformer<Object, JSONObject> transformer) {
            transformers.add(Utils.checkNotNull(transformer, "transformer == null"));
            return this;
        }
    }
}
