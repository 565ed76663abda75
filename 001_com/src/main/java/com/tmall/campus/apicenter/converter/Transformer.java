/*
 * Converts data to a given type; returning null lets the next transformer try.
 */
package com.tmall.campus.apicenter.converter;

import com.tmall.campus.apicenter.ResponseException;

import java.lang.reflect.Type;

public interface Transformer<R, T> {
    R transform(Type type, T data) throws ResponseException;
}
