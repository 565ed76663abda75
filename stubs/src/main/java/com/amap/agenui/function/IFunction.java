// Stand-in for the AGenUI SDK: a function that cards can call.
package com.amap.agenui.function;

public interface IFunction {
    FunctionResult execute(FunctionCallContext context, String functionCallArgs);

    FunctionConfig getConfig();
}
