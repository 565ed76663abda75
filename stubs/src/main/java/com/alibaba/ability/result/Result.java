// Stand-in for the Mega ability framework: a synchronous typed answer: data or error.
package com.alibaba.ability.result;

public class Result<T, E> {
    private final T data;
    private final E error;

    public Result(@androidx.annotation.Nullable T data, @androidx.annotation.Nullable E error) {
        this.data = data;
        this.error = error;
    }

    @androidx.annotation.Nullable
    public T getData() {
        return data;
    }

    @androidx.annotation.Nullable
    public E getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
