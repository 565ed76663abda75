// Stand-in for the FluidMarkdown (AFM) library: async result callback.
package com.fluid.afm.func;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail();
}
