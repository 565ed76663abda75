// Stand-in for the WindVane SDK: the error page and loading state shown over a container web view.
package android.taobao.windvane.webview;

import android.view.View;
import android.view.ViewGroup;

public class WVUIModel {
    private final ViewGroup host;
    private View errorView;
    private boolean errorShow;
    private boolean loadingShow;

    public WVUIModel(ViewGroup host) {
        this.host = host;
    }

    public void setErrorView(View view) {
        if (errorView != null && errorView != view && errorView.getParent() == host) {
            host.removeView(errorView);
        }
        errorView = view;
    }

    public View getErrorView() {
        return errorView;
    }

    public void loadErrorPage() {
        if (errorView == null) {
            return;
        }
        if (errorView.getParent() == null) {
            host.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.bringToFront();
        errorShow = true;
    }

    public void hideErrorPage() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        errorShow = false;
    }

    public boolean isErrorShow() {
        return errorShow;
    }

    public void showLoadingView() {
        loadingShow = true;
    }

    public void hideLoadingView() {
        loadingShow = false;
    }

    public boolean isLoadingShow() {
        return loadingShow;
    }
}
