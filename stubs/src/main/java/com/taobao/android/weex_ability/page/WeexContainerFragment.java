// Stand-in for the Weex ability bundle: the page fragment. With no Weex engine here the page is
// downgraded: the fragment shows the URL in the web container (WindVane stand-in), tells the
// downgrade listener, and hands the instance listener an instance whose global events go to the page
// and which takes the page's module calls. The engine starts (the app's auto-init) before the first page.
package com.taobao.android.weex_ability.page;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taobao.android.weex.WeexEngineInit;
import com.taobao.android.weex.WeexInstanceImpl;
import com.taobao.android.weex.WeexInstanceListener;
import com.taobao.android.weex.ext.WeexInstanceLegacyExt;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WeexContainerFragment extends Fragment {
    public interface OnDowngradeListener {
        void onDowngrade();
    }

    private String bundleUrl;
    private String renderUrl;
    private OnDowngradeListener downgradeListener;
    private WeexInstanceListener instanceListener;
    private WVUCWebView webView;
    private PageInstance instance;

    /**
     * initData and options are accepted but ignored in this stub, and params only go into the
     * arguments bundle, which nothing here reads back, whereas the real fragment hands these to
     * the page it renders.
     */
    public static WeexContainerFragment newInstance(String bundleUrl, String renderUrl, Object initData,
                                                    Object options, Map<String, String> params) {
        WeexContainerFragment f = new WeexContainerFragment();
        f.bundleUrl = bundleUrl;
        f.renderUrl = renderUrl;
        Bundle args = new Bundle();
        args.putString("bundleUrl", bundleUrl);
        args.putString("renderUrl", renderUrl);
        if (params != null) {
            args.putSerializable("params", new HashMap<>(params));
        }
        f.setArguments(args);
        return f;
    }

    public void setOnDowngradeListener(OnDowngradeListener listener) {
        downgradeListener = listener;
    }

    public void setWeexInstanceListener(WeexInstanceListener listener) {
        instanceListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (bundleUrl == null && getArguments() != null) {
            bundleUrl = getArguments().getString("bundleUrl");
            renderUrl = getArguments().getString("renderUrl");
        }
        WeexEngineInit.autoInit((Application) inflater.getContext().getApplicationContext());
        webView = new WVUCWebView(inflater.getContext());
        String url = renderUrl != null ? renderUrl : bundleUrl;
        if (url != null) {
            webView.loadUrl(url);
        }
        instance = new PageInstance();
        if (downgradeListener != null) {
            downgradeListener.onDowngrade();
        }
        if (instanceListener != null) {
            instanceListener.onInitSuccess(instance, false);
        }
        return webView;
    }

    public WVUCWebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instanceListener != null && instance != null) {
            instanceListener.onDestroyed(instance);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private final class PageInstance extends WeexInstanceImpl implements WeexInstanceLegacyExt {
        PageInstance() {
            super(null, bundleUrl);
        }

        @Override
        public Context getContext() {
            return WeexContainerFragment.this.getActivity();
        }

        @Override
        public String getBundleUrl() {
            return bundleUrl;
        }

        @Override
        public void fireGlobalEvent(String event, Object data) {
            if (webView == null) {
                return;
            }
            String json;
            if (data instanceof Map) {
                json = new JSONObject((Map<?, ?>) data).toString();
            } else {
                json = data == null ? "{}" : data.toString();
            }
            webView.fireEvent(event, json);
        }
    }
}
