/*
 * Builds converters that map response data to any requested type through an ordered list of
 * transformers. StandardTransformer is appended last, so custom transformers get the first chance.
 */
package com.tmall.campus.apicenter.converter;

import com.alibaba.fastjson.JSONObject;
import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.apicenter.Converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class FastJsonConverterFactory extends Converter.Factory {
    public List<Transformer<Object, JSONObject>> transformers;

    public static FastJsonConverterFactory create() {
        return create(null);
    }

    /**
     * The standard transformer is added to the caller's own list before wrapping, so that list
     * must support add and will contain it afterwards; a null argument starts a fresh list.
     */
    public static FastJsonConverterFactory create(List<Transformer<Object, JSONObject>> transformers) {
        FastJsonConverterFactory factory = new FastJsonConverterFactory();
        if (transformers == null) {
            transformers = new ArrayList<>();
        }

        // 默认生成标准实体对象
        transformers.add(new StandardTransformer());

        factory.transformers = Collections.unmodifiableList(transformers);
        return factory;
    }

    @Override
    public Converter<MtopResponse, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            APICenter apiCenter) {
        // Returns a converter for every type and never returns null.
        return new FastJsonResponseBodyConverter<>(type, transformers);
    }
}
