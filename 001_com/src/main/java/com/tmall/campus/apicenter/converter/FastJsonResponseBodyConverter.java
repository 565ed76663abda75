/*
 * Converts an MTOP response's data into the target type. It copies the data from an org.json
 * object to a FastJson object, then offers it to each transformer in list order until one returns
 * non-null. Every failure leaves as a ResponseException tied to the response.
 */
package com.tmall.campus.apicenter.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.campus.apicenter.Converter;
import com.tmall.campus.apicenter.ResponseException;

import java.lang.reflect.Type;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public final class FastJsonResponseBodyConverter<T> implements Converter<MtopResponse, T> {
    public final Type type;
    public final List<Transformer<T, JSONObject>> transformers;

    public FastJsonResponseBodyConverter(Type type, List<Transformer<T, JSONObject>> transformers) {
        this.type = type;
        this.transformers = transformers;
    }

    @Override
    public T convert(MtopResponse response) throws ResponseException {
        try {
            org.json.JSONObject support = response.getDataJsonObject();
            if (support == null) {
                throw new ResponseException(response, new IllegalArgumentException("json data is null"));
            }

            if (transformers != null && !transformers.isEmpty()) {
                // Round-trips through text because the response exposes org.json while the
                // transformers expect FastJson objects.
                JSONObject data = JSON.parseObject(support.toString());
                for (Transformer<T, JSONObject> transformer : transformers) {
                    if (transformer == null) {
                        continue;
                    }

                    // A transformer that throws ends the loop, so later transformers are not
                    // tried.
                    T object = transformer.transform(type, data);
                    // 非null即成功
                    if (object != null) {
                        return object;
                    }
                }
            }

            // 遍历全部转换器后无结果 抛出错误
            throw new ResponseException(response, new IllegalArgumentException("can not transform " + type));
        } catch (Throwable e) {
            if (e instanceof ResponseException) {
                ResponseException exception = (ResponseException) e;
                // Exceptions raised by transformers, such as StandardTransformer's, are built
                // without a response, so it is attached here before rethrowing.
                if (exception.response() == null) {
                    exception.setResponse(response);
                }
                throw exception;
            }

            // Any other throwable, such as a FastJson parse error, is wrapped with the response
            // attached.
            throw new ResponseException(response, e);
        }
    }
}
