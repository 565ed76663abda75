package com.tmall.campus.apicenter;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 数据转换器
 *
 * @param <F> 需要转换的 MtopResponse 类型
 * @param <T> 转换结果的类型
 */
public interface Converter<F, T> {

    /**
     * 转换
     */
    T convert(F value) throws ResponseException;

    /**
     * 转换器工厂，用于创建对应的数据转换器
     */
    abstract class Factory {
        /**
         * 创建一个数据转换器
         *
         * @param type        响应 MtopResponse 的类型
         * @param annotations 注解
         * @param apiCenter   APICenter
         */
        public Converter<MtopResponse, ?> responseBodyConverter(Type type, Annotation[] annotations,
                APICenter apiCenter) {
            // The default returns null, meaning "not handled", so APICenter moves on to the next
            // factory.
            return null;
        }

        /**
         * Helpers for subclasses, for example getting Foo from a type such as APICall<? extends
         * Foo>.
         */
        public static Type getParameterUpperBound(int index, ParameterizedType type) {
            return Utils.getParameterUpperBound(index, type);
        }

        public static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }
    }
}
