/*
 * Fallback call adapter that APICenter.init registers after all user factories. It accepts only
 * APICall return types and hands the MtopCall back unchanged, so the service method returns the
 * call itself.
 */
package com.tmall.campus.apicenter;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class DefaultCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, APICenter apiCenter) {
        if (getRawType(returnType) != APICall.class) {
            return null;
        }

        // A raw APICall carries no body type to convert to, so it is rejected rather than guessed.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("return type must be parameterized as APICall<Foo> or APICall<? extends Foo>");
        }
        // Takes the upper bound, so APICall<? extends Foo> and APICall<Foo> both resolve to Foo.
        final Type responseType = Utils.getParameterUpperBound(0, (ParameterizedType) returnType);

        return new CallAdapter<Object, APICall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public APICall<Object> adapt(APICall<Object> call) {
                return call;
            }
        };
    }
}
