// Stand-in for the AGenUI SDK: a function's registration (its name).
package com.amap.agenui.function;

public class FunctionConfig {
    private final String name;

    public FunctionConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
