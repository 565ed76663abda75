/*
 * Supplies response converters for two fixed return types: org.json.JSONObject, which yields the
 * response's data object, and Void, which discards the response. responseBodyConverter returns
 * null for any other type.
 */
package com.tmall.campus.apicenter.converter;

import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.apicenter.Converter;
import com.tmall.campus.apicenter.ResponseException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

public class BuiltInConverters extends Converter.Factory {

    @Override
    public Converter<MtopResponse, ?> responseBodyConverter(Type type, Annotation[] annotations, APICenter apiCenter) {
        // 返回类型是JSONObject ..
        if (type == org.json.JSONObject.class) {
            return JSONObjectResponseBodyConverter.INSTANCE;
        }

        if (type == Void.class) {
            return VoidResponseBodyConverter.INSTANCE;
        }

        return null;
    }

    public static final class JSONObjectResponseBodyConverter implements Converter<MtopResponse, JSONObject> {

        public static final JSONObjectResponseBodyConverter INSTANCE = new JSONObjectResponseBodyConverter();

        @Override
        public JSONObject convert(MtopResponse response) throws ResponseException {
            // A response without a data object becomes a ResponseException carrying its retCode
            // and retMsg.
            JSONObject data = response.getDataJsonObject();
            if (data == null) {
                throw new ResponseException(response);
            }

            return data;
        }
    }


    public static final class VoidResponseBodyConverter implements Converter<MtopResponse, Void> {

        public static final VoidResponseBodyConverter INSTANCE = new VoidResponseBodyConverter();

        @Override
        public Void convert(MtopResponse response) {
            return null;
        }
    }
}
