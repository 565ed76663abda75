/*
 * Wraps a component class, building instances through a pluggable creator and exposing its
 * annotated public methods to script callers by name. The first query of any kind scans the public
 * methods once. Each method lands in one of four name-to-invoker maps according to its JSMethod,
 * WXComponentProp, JSSetter or JSGetter annotation. Every accessor checks the loaded flag first,
 * so callers need no setup call. Lookups prefer the JSMethod map, then take a setter when
 * arguments are present and a getter when not. Name lists come back as JSON array strings.
 */
package com.taobao.android.weex_framework.platform;

import android.content.Context;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class SimpleComponentHolder {

  private static final String TAG = "SimpleComponentHolder";
  private ComponentCreator mCreator;
  private Map<String, MethodInvoker> mPropertyInvokers;
  private Map<String, MethodInvoker> mMethodInvokers;
  private Map<String, MethodInvoker> mSetterInvokers;
  private Map<String, MethodInvoker> mGetterInvokers;
  private final Class<?> mClazz;
  /**
   * Volatile so the unlocked checks in the accessors see a completed scan; it turns true even when
   * the scan fails, so the scan is never retried.
   */
  private volatile boolean mHasLoaded = false;

  public SimpleComponentHolder(Class<?> clazz) {
    this(clazz, new DefaultComponentCreator(clazz));
  }

  public SimpleComponentHolder(Class<?> clazz, ComponentCreator creator) {
    this.mClazz = clazz;
    this.mCreator = creator;
    this.mPropertyInvokers = new HashMap<>();
    this.mMethodInvokers = new HashMap<>();
    this.mSetterInvokers = new HashMap<>();
    this.mGetterInvokers = new HashMap<>();
  }

  /**
   * Synchronized on the holder, which also serializes the default creator's unsynchronized lazy
   * constructor lookup.
   */
  public synchronized Object createInstance(Context context, int instanceId) {
    return mCreator.create(context, instanceId);
  }

  /**
   * The synchronized re-check lets concurrent first callers pass the unlocked flag test while only
   * one of them actually scans.
   */
  private synchronized void retrievalMethod() {
    if (this.mHasLoaded) {
      return;
    }
    try {
      // Public methods only, inherited ones included; their order decides which method wins when
      // two share a name, since a later put overwrites an earlier one.
      Method[] methods = mClazz.getMethods();
      for (Method method : methods) {
        try {
          // When its receiver's class file has been updated incompatible with current version
          // this may throw ArrayIndexOutOfBounds exception
          Annotation[] annotations = method.getDeclaredAnnotations();
          // The first recognized annotation on a method picks its single map and the loop breaks,
          // so a method carrying two of these annotations is registered only once.
          for (Annotation annotation : annotations) {
            if (annotation == null) {
              continue;
            }
            if (annotation instanceof JSMethod) {
              JSMethod jsMethod = (JSMethod) annotation;
              String methodName = jsMethod.alias();
              // An alias of "_" falls back to the Java name, so a method named focus with that
              // alias is registered as "focus".
              if ("_".equals(methodName)) {
                methodName = method.getName();
              }
              mMethodInvokers.put(methodName, new MethodInvoker(method, jsMethod.uiThread()));
              break;
            }

            if (annotation instanceof WXComponentProp) {
              WXComponentProp componentProp = (WXComponentProp) annotation;
              String prop = componentProp.name();
              // Properties, setters and getters are always marked for the UI thread; only JSMethod
              // entries take the flag from the annotation.
              mPropertyInvokers.put(prop, new MethodInvoker(method, true));
              break;
            }

            if (annotation instanceof JSSetter) {
              JSSetter jsSetter = (JSSetter) annotation;
              String prop = jsSetter.name();
              mSetterInvokers.put(prop, new MethodInvoker(method, true));
              break;
            }

            if (annotation instanceof JSGetter) {
              JSGetter jsGetter = (JSGetter) annotation;
              String prop = jsGetter.name();
              mGetterInvokers.put(prop, new MethodInvoker(method, true));
              break;
            }
          }
        } catch (ArrayIndexOutOfBoundsException | IncompatibleClassChangeError e) {
          // skip this method
        }
      }
      mHasLoaded = true;
    } catch (Exception e) {
      Log.e(TAG, "retrievalMethod", e);
      // Marked loaded even on failure, keeping whatever was filed before the error.
      mHasLoaded = true;
    }
  }

  public boolean isPropertyInvokersEmpty() {
    if (!this.mHasLoaded) {
      retrievalMethod();
    }
    return this.mPropertyInvokers.isEmpty();
  }

  public boolean isMethodInvokersEmpty() {
    if (!this.mHasLoaded) {
      retrievalMethod();
    }
    return this.mMethodInvokers.isEmpty();
  }

  public MethodInvoker getPropertyInvoker(String s) {
    if (!this.mHasLoaded) {
      retrievalMethod();
    }
    return this.mPropertyInvokers.get(s);
  }

  /**
   * args must be non-null since its length is read. Example: for "value" absent from the method
   * map, args [5] selects the setter and [] the getter, and either lookup gives null when nothing
   * is registered under that name.
   */
  public MethodInvoker getMethodInvoker(String name, JSONArray args) {
    if (!this.mHasLoaded) {
      retrievalMethod();
    }

    if (mMethodInvokers.containsKey(name)) {
      return mMethodInvokers.get(name);
    }
    return args.length() > 0 ? mSetterInvokers.get(name) : mGetterInvokers.get(name);
  }

  public MethodInvoker getMethodInvokerNG(String name, boolean hasArgs) {
    if (!this.mHasLoaded) {
      retrievalMethod();
    }

    if (mMethodInvokers.containsKey(name)) {
      return mMethodInvokers.get(name);
    }
    return hasArgs ? mSetterInvokers.get(name) : mGetterInvokers.get(name);
  }

  public String getDOMMethods() {
    if (!this.mHasLoaded) {
      retrievalMethod();
    }
    return setToJsonString(mMethodInvokers.keySet());
  }

  public String getSetterMethods() {
    if (!this.mHasLoaded) {
      retrievalMethod();
    }
    return setToJsonString(mSetterInvokers.keySet());
  }

  public String getGetterMethods() {
    if (!this.mHasLoaded) {
      retrievalMethod();
    }
    return setToJsonString(mGetterInvokers.keySet());
  }

  /**
   * An empty set yields "[]", and any serialization error falls back to the same string.
   */
  private String setToJsonString(Set<String> set) {
    try {
      com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray();
      jsonArray.addAll(set);
      return jsonArray.toJSONString();
    } catch (Exception e) {
    }
    return "[]";
  }

  /**
   * Finds the public (Context, int) constructor on first use and caches it; a class without one
   * makes create throw a RuntimeException, while reflective failures are logged and give null.
   */
  public static class DefaultComponentCreator implements ComponentCreator {
    private Constructor<?> mConstructor;
    private Class<?> mClazz;

    public DefaultComponentCreator(Class<?> clazz) {
      this.mClazz = clazz;
    }

    @Override
    public Object create(Context context, int id) {
      if (this.mConstructor == null) {
        loadConstructor();
      }
      try {
        return this.mConstructor.newInstance(context, id);
      } catch (IllegalAccessException e) {
        Log.e(TAG, "create", e);
      } catch (InstantiationException e2) {
        Log.e(TAG, "create", e2);
      } catch (InvocationTargetException e3) {
        Log.e(TAG, "create", e3);
      }
      return null;
    }

    private void loadConstructor() {
      Class<?> clazz = this.mClazz;
      try {
        this.mConstructor = clazz.getConstructor(Context.class, int.class);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException("Can't find constructor of component");
      }
    }
  }
}
