// Stand-in for the fastjson library: the gson set-up that the JSON stand-in hands its work to.
// It follows fastjson's rules where beans rely on them: @JSONField names and switches, Kotlin
// "isX" booleans named "x", Kotlin default values for keys the text lacks, lenient strings,
// booleans and numbers, and JSONObject/JSONArray trees.
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class GsonBridge {
    private GsonBridge() {
    }

    /**
     * Bean output here comes from fields, private ones included, and serializeNulls writes null
     * fields as "key":null; fastjson serializes through getters and leaves null fields out unless
     * WriteMapNullValue is set. On reading, gson sets fields directly where fastjson goes through
     * setters.
     */
    static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    return nameOf(f);
                }

                // used by gson versions that ask a naming strategy for alternate names
                public List<String> alternateNames(Field f) {
                    String name = nameOf(f);
                    List<String> names = new ArrayList<>();
                    JSONField jf = jsonField(f);
                    if (jf != null) {
                        names.addAll(Arrays.asList(jf.alternateNames()));
                    }
                    if (!f.getName().equals(name)) {
                        names.add(f.getName());
                    }
                    names.remove(name);
                    return names;
                }
            })
            .addSerializationExclusionStrategy(skipping(jf -> !jf.serialize()))
            .addDeserializationExclusionStrategy(skipping(jf -> !jf.deserialize()))
            .registerTypeAdapter(String.class, new LenientString().nullSafe())
            .registerTypeAdapter(Boolean.class, new LenientBoolean().nullSafe())
            .registerTypeAdapter(boolean.class, new LenientBoolean().nullSafe())
            .registerTypeAdapterFactory(new TreeFactory())
            .registerTypeAdapterFactory(new KotlinDefaultsFactory())
            .registerTypeAdapterFactory(new SkipUnmappableFactory())
            .create();

    /** Leaves out the fields whose @JSONField switches them off (off) and platform classes. */
    private static ExclusionStrategy skipping(Predicate<JSONField> off) {
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                JSONField jf = jsonField(declared(f));
                return jf != null && off.test(jf);
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return platform(clazz);
            }
        };
    }

    /** Platform objects (views, contexts, drawables...) a bean may hold: fastjson maps only the keys present, so they are left alone. */
    static boolean platform(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().startsWith("android.")) {
                return true;
            }
        }
        return false;
    }

    /** A type gson cannot build an adapter for is skipped (read as null) instead of failing the whole bean. */
    private static final class SkipUnmappableFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            try {
                return gson.getDelegateAdapter(this, type);
            } catch (RuntimeException e) {
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        out.nullValue();
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        in.skipValue();
                        return null;
                    }
                };
            }
        }
    }

    private static Field declared(FieldAttributes f) {
        try {
            return f.getDeclaringClass().getDeclaredField(f.getName());
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static final Map<Field, Object> FIELD_ANNOTATIONS = new ConcurrentHashMap<>();
    private static final Object NONE = new Object();

    /** The field's @JSONField, or the one Kotlin put on the matching primary-constructor parameter. */
    static JSONField jsonField(Field f) {
        if (f == null) {
            return null;
        }
        Object cached = FIELD_ANNOTATIONS.get(f);
        if (cached != null) {
            return cached == NONE ? null : (JSONField) cached;
        }
        JSONField found = f.getAnnotation(JSONField.class);
        if (found == null) {
            found = fromConstructorParameter(f);
        }
        FIELD_ANNOTATIONS.put(f, found == null ? NONE : found);
        return found;
    }

    private static JSONField fromConstructorParameter(Field f) {
        Class<?> owner = f.getDeclaringClass();
        List<Field> fields = new ArrayList<>();
        for (Field each : owner.getDeclaredFields()) {
            if (!Modifier.isStatic(each.getModifiers())) {
                fields.add(each);
            }
        }
        int index = fields.indexOf(f);
        if (index < 0) {
            return null;
        }
        for (Constructor<?> c : owner.getDeclaredConstructors()) {
            Class<?>[] params = c.getParameterTypes();
            if (c.isSynthetic() || params.length <= index || params.length > fields.size()) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < params.length; i++) {
                if (params[i] != fields.get(i).getType()) {
                    matches = false;
                    break;
                }
            }
            if (!matches) {
                continue;
            }
            for (Annotation a : c.getParameterAnnotations()[index]) {
                if (a instanceof JSONField) {
                    return (JSONField) a;
                }
            }
            return null;
        }
        return null;
    }

    static String nameOf(Field f) {
        JSONField jf = jsonField(f);
        if (jf != null && !jf.name().isEmpty()) {
            return jf.name();
        }
        String name = f.getName();
        // Kotlin "isX" boolean properties have the getter isX(), which fastjson names "x".
        if ((f.getType() == boolean.class || f.getType() == Boolean.class) && name.length() > 2
                && name.startsWith("is") && Character.isUpperCase(name.charAt(2))) {
            return Character.toLowerCase(name.charAt(2)) + name.substring(3);
        }
        return name;
    }

    // ---- tree conversion (JsonElement <-> JSONObject / JSONArray / plain values)

    static Object toFastjson(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                o.put(entry.getKey(), toFastjson(entry.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JSONArray a = new JSONArray();
            for (JsonElement each : e.getAsJsonArray()) {
                a.add(toFastjson(each));
            }
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            return number(p.getAsString());
        }
        return p.getAsString();
    }

    static Number number(String text) {
        if (text.contains(".") || text.contains("e") || text.contains("E")) {
            return new BigDecimal(text);
        }
        BigInteger big = new BigInteger(text);
        if (big.bitLength() < 32) {
            return big.intValue();
        }
        if (big.bitLength() < 64) {
            return big.longValue();
        }
        return big;
    }

    static JsonElement toTree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        return GSON.toJsonTree(value);
    }

    static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return toFastjson(JsonParser.parseString(text));
        } catch (RuntimeException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    private static final class TreeFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            if (raw != JSONObject.class && raw != JSONArray.class && raw != JSON.class) {
                return null;
            }
            final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    JsonElement tree;
                    if (value instanceof JSONObject) {
                        JsonObject o = new JsonObject();
                        for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
                            o.add(entry.getKey(), toTree(entry.getValue()));
                        }
                        tree = o;
                    } else {
                        JsonArray a = new JsonArray();
                        for (Object each : (JSONArray) value) {
                            a.add(toTree(each));
                        }
                        tree = a;
                    }
                    elements.write(out, tree);
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    Object value = toFastjson(elements.read(in));
                    if (value instanceof String && !((String) value).isEmpty()) {
                        value = parse((String) value);
                    }
                    return value;
                }
            };
        }
    }

    private static final class LenientString extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            switch (in.peek()) {
                case BOOLEAN:
                    return Boolean.toString(in.nextBoolean());
                case BEGIN_OBJECT:
                case BEGIN_ARRAY:
                    return JsonParser.parseReader(in).toString();
                default:
                    return in.nextString();
            }
        }
    }

    private static final class LenientBoolean extends TypeAdapter<Boolean> {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            switch (in.peek()) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NUMBER:
                    // Any nonzero number reads as true here, so 2 gives true; fastjson's boolean
                    // reader gives true only for 1.
                    return new LazilyParsedNumber(in.nextString()).intValue() != 0;
                default:
                    String s = in.nextString();
                    return "true".equalsIgnoreCase(s) || "1".equals(s) || "Y".equalsIgnoreCase(s);
            }
        }
    }

    /** Fills keys the text lacks with the Kotlin class's default values, as fastjson's Kotlin support does. */
    private static final class KotlinDefaultsFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            if (raw.isInterface() || raw.isEnum() || raw.isArray() || raw.isPrimitive()
                    || Modifier.isAbstract(raw.getModifiers()) || !isKotlin(raw) || hasNoArgConstructor(raw)) {
                return null;
            }
            final Constructor<?> defaults = defaultsConstructor(raw);
            if (defaults == null) {
                return null;
            }
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement tree = elements.read(in);
                    T value = delegate.fromJsonTree(tree);
                    if (value == null || !tree.isJsonObject()) {
                        return value;
                    }
                    Object template = newWithDefaults(defaults);
                    if (template == null) {
                        return value;
                    }
                    JsonObject object = tree.getAsJsonObject();
                    for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
                        for (Field f : c.getDeclaredFields()) {
                            int m = f.getModifiers();
                            if (Modifier.isStatic(m) || Modifier.isTransient(m)) {
                                continue;
                            }
                            if (object.has(nameOf(f)) || object.has(f.getName())) {
                                continue;
                            }
                            try {
                                f.setAccessible(true);
                                f.set(value, f.get(template));
                            } catch (Exception ignored) {
                                // a field that cannot be set keeps what gson gave it
                            }
                        }
                    }
                    return value;
                }
            };
        }

        private static boolean isKotlin(Class<?> c) {
            for (Annotation a : c.getDeclaredAnnotations()) {
                if (a.annotationType().getName().equals("kotlin.Metadata")) {
                    return true;
                }
            }
            return false;
        }

        private static boolean hasNoArgConstructor(Class<?> c) {
            try {
                c.getDeclaredConstructor();
                return true;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }

        private static Constructor<?> defaultsConstructor(Class<?> c) {
            for (Constructor<?> each : c.getDeclaredConstructors()) {
                Class<?>[] p = each.getParameterTypes();
                if (p.length > 0 && p[p.length - 1].getName().equals("kotlin.jvm.internal.DefaultConstructorMarker")) {
                    return each;
                }
            }
            return null;
        }

        private static Object newWithDefaults(Constructor<?> c) {
            Class<?>[] p = c.getParameterTypes();
            Object[] args = new Object[p.length];
            int total = p.length - 1;
            int real = -1;
            for (int masks = 1; masks <= total; masks++) {
                if ((total - masks + 31) / 32 == masks) {
                    real = total - masks;
                    break;
                }
            }
            if (real < 0) {
                return null;
            }
            for (int i = 0; i < real; i++) {
                args[i] = zero(p[i]);
            }
            for (int i = real; i < p.length - 1; i++) {
                args[i] = -1;
            }
            args[p.length - 1] = null;
            try {
                c.setAccessible(true);
                return c.newInstance(args);
            } catch (Throwable e) {
                return null;
            }
        }

        private static Object zero(Class<?> t) {
            if (!t.isPrimitive()) {
                return null;
            }
            if (t == boolean.class) {
                return false;
            }
            if (t == char.class) {
                return (char) 0;
            }
            if (t == long.class) {
                return 0L;
            }
            if (t == float.class) {
                return 0f;
            }
            if (t == double.class) {
                return 0d;
            }
            if (t == byte.class) {
                return (byte) 0;
            }
            if (t == short.class) {
                return (short) 0;
            }
            return 0;
        }
    }

    static List<Object> emptyList() {
        return Collections.emptyList();
    }
}
