// Stand-in for the fastjson library: the global parser config (the gson-backed stand-in needs
// no per-class warm-up, so getDeserializer only resolves and returns the type).
package com.alibaba.fastjson.parser;

import java.lang.reflect.Type;

public class ParserConfig {
    private static final ParserConfig GLOBAL = new ParserConfig();

    public static ParserConfig getGlobalInstance() {
        return GLOBAL;
    }

    public Object getDeserializer(Type type) {
        return type;
    }

    /** Prepares deserializers for the given classes; the gson-backed stand-in resolves each type. */
    public void initJavaBeanDeserializers(Type... types) {
        if (types == null) {
            return;
        }
        for (Type type : types) {
            getDeserializer(type);
        }
    }
}
