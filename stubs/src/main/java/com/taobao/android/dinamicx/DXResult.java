// Stand-in for the DinamicX card renderer: a result with its value.
package com.taobao.android.dinamicx;

public class DXResult<T> {
    public T result;

    public DXResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public boolean hasError() {
        return result == null;
    }
}
