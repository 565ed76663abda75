/*
 * Static helpers for reducing reflected generic types to runtime classes and for failing fast on
 * bad input. getRawType and getParameterUpperBound turn generic signatures into something a caller
 * can inspect. validateServiceInterface checks the declared service type. methodError builds
 * exceptions that name the offending method. The class holds no state.
 */
package com.tmall.campus.apicenter;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Reflection and argument checks used while building service calls.
 */
final class Utils {
    private Utils() {
    }

    static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Reduces any reflect Type to a Class: parameterized types to their raw class, type variables
     * to Object, wildcards to their first upper bound, and generic arrays to the array class of
     * the reduced component, e.g. List<String>[] becomes List[].
     */
    static Class<?> getRawType(Type type) {
        checkNotNull(type, "type == null");
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            // Creates an empty array of the component class only to read its array Class, since
            // reflection has no direct lookup for it.
            return Array.newInstance(getRawType(component), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            return Object.class;
        }
        if (type instanceof WildcardType) {
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    static Type getParameterUpperBound(int index, ParameterizedType type) {
        Type[] types = type.getActualTypeArguments();
        // Gives a readable message instead of an index exception, e.g. index 2 on a two-argument
        // type reports range [0,2).
        if (index < 0 || index >= types.length) {
            throw new IllegalArgumentException("Index " + index + " not in range [0," + types.length + ") for " + type);
        }
        Type paramType = types[index];
        // A wildcard such as ? extends Foo yields Foo, while ? super Foo yields its upper bound,
        // Object.
        if (paramType instanceof WildcardType) {
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }

    static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Each service method is then declared directly on the service type itself.
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    static RuntimeException methodError(Method method, String message, Object... args) {
        return methodError(method, null, message, args);
    }

    /**
     * message is a String.format pattern filled with args, e.g. "bad %s" with "x" on Api.get gives
     * "bad x" plus a second line "for method Api.get"; the exception is returned, not thrown, so
     * callers write throw methodError(...).
     */
    static RuntimeException methodError(Method method, Throwable cause, String message, Object... args) {
        String text = String.format(message, args);
        return new IllegalArgumentException(text + "\n    for method "
                + method.getDeclaringClass().getSimpleName() + "." + method.getName(), cause);
    }

    /** Rethrows errors that must not be swallowed (the VM is in trouble). */
    static void throwIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
