// Stand-in for the DRouter library: one route request (uri, extras) and its interceptor chain.
package com.didi.drouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.didi.drouter.api.DRouter;
import com.didi.drouter.store.RouterMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Request {
    private final Uri uri;
    private final Bundle extra = new Bundle();
    private Context context;
    private RouterCallback callback;
    private final Result result = new Result(this);
    private final List<Class<?>> chain = new ArrayList<>();
    private int chainIndex;
    private final InterceptorHandle handle = new InterceptorHandle();
    private RouterMeta meta;

    private Request(Uri uri) {
        this.uri = uri;
        for (String key : uri.getQueryParameterNames()) {
            extra.putString(key, uri.getQueryParameter(key));
        }
    }

    public static Request create(String uri) {
        return new Request(Uri.parse(uri == null ? "" : uri));
    }

    public Uri getUri() { return uri; }
    public Bundle getExtra() { return extra; }
    public Context getContext() { return context; }
    public InterceptorHandle getInterceptor() { return handle; }
    public String getString(String key) { return extra.getString(key); }
    public java.io.Serializable getSerializable(String key) { return extra.getSerializable(key); }
    public <T extends android.os.Parcelable> T getParcelable(String key) { return extra.getParcelable(key); }

    public static Request build(String uri) { return create(uri); }

    public Request putExtras(Bundle bundle) {
        if (bundle != null) {
            extra.putAll(bundle);
        }
        return this;
    }

    public Request putExtra(String key, Object value) {
        if (value == null) extra.putString(key, null);
        else if (value instanceof String) extra.putString(key, (String) value);
        else if (value instanceof Integer) extra.putInt(key, (Integer) value);
        else if (value instanceof Long) extra.putLong(key, (Long) value);
        else if (value instanceof Boolean) extra.putBoolean(key, (Boolean) value);
        else if (value instanceof Double) extra.putDouble(key, (Double) value);
        else if (value instanceof Float) extra.putFloat(key, (Float) value);
        else if (value instanceof Bundle) extra.putBundle(key, (Bundle) value);
        else if (value instanceof Parcelable) extra.putParcelable(key, (Parcelable) value);
        else if (value instanceof CharSequence) extra.putCharSequence(key, (CharSequence) value);
        else if (value instanceof Serializable) extra.putSerializable(key, (Serializable) value);
        else extra.putString(key, value.toString());
        return this;
    }

    public void start() {
        start(null, null);
    }

    public void start(Context context) {
        start(context, null);
    }

    public void start(Context context, RouterCallback callback) {
        this.context = context != null ? context : DRouter.getContext();
        this.callback = callback;
        String path = uri.getPath() == null ? uri.toString() : uri.getPath();
        meta = DRouter.findRoute(path);
        if (meta == null) {
            Log.w("DRouter", "no route for " + uri);
            finish("no route");
            return;
        }
        chain.addAll(DRouter.globalInterceptors());
        if (meta.interceptors != null) {
            List<Class<?>> own = new ArrayList<>(Arrays.asList(meta.interceptors));
            own.sort((a, b) -> DRouter.priority(b) - DRouter.priority(a));
            chain.addAll(own);
        }
        next();
    }

    private void next() {
        if (chainIndex < chain.size()) {
            Class<?> c = chain.get(chainIndex++);
            try {
                ((IRouterInterceptor) DRouter.instanceOf(c)).handle(this);
            } catch (Exception e) {
                Log.e("DRouter", "interceptor failed: " + c.getName(), e);
                finish("interceptor error");
            }
            return;
        }
        launch();
    }

    /**
     * Only activity routes open here, each through an Intent; DRouter also routes to fragments,
     * views and handler classes.
     */
    private void launch() {
        try {
            Class<?> target = Class.forName(meta.className, false, DRouter.class.getClassLoader());
            Intent intent = new Intent(context, target);
            intent.putExtras(extra);
            intent.setData(uri);
            if (callback instanceof RouterCallback.ActivityCallback && context instanceof FragmentActivity) {
                ResultFragment.start((FragmentActivity) context, intent, (RouterCallback.ActivityCallback) callback);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            result.activityStarted = true;
            finish(null);
        } catch (Exception e) {
            Log.e("DRouter", "cannot start " + meta.className, e);
            finish(e.getMessage());
        }
    }

    private void finish(String reason) {
        result.reason = reason;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /** Sends this request on to another route: the interceptors go on, then that route opens. */
    public Request setRedirect(String path) {
        RouterMeta target = DRouter.findRoute(path);
        if (target != null) meta = target;
        return this;
    }

    public class InterceptorHandle {
        public void onContinue() {
            next();
        }

        public void onInterrupt() {
            finish("interrupted");
        }

        public void onInterrupt(int code) {
            finish("interrupted " + code);
        }
    }

    /** A view-less fragment that starts the activity for a result and hands the result on. */
    public static class ResultFragment extends Fragment {
        private RouterCallback.ActivityCallback callback;
        private Intent intent;

        static void start(FragmentActivity activity, Intent intent, RouterCallback.ActivityCallback callback) {
            ResultFragment f = new ResultFragment();
            f.callback = callback;
            f.intent = intent;
            activity.getSupportFragmentManager().beginTransaction().add(f, "drouter_result").commitNowAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent != null) {
                startActivityForResult(intent, 0x1d);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
