package com.tmall.campus.apicenter;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Turns an {@link APICall} of the response type into what a service method returns.
 */
public interface CallAdapter<R, T> {

    /** The body type the converter must produce, e.g. Foo for APICall&lt;Foo&gt;. */
    Type responseType();

    T adapt(APICall<R> call);

    abstract class Factory {
        /** An adapter for the return type, or null when this factory does not handle it. */
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, APICenter apiCenter);

        public static Type getParameterUpperBound(int index, ParameterizedType type) {
            return Utils.getParameterUpperBound(index, type);
        }

        public static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }
    }
}
