/*
 * Combines several IPage objects into one IPage that forwards every setter, lifecycle, begin,
 * render and data call to each child page in list order. The children are copied into the group's
 * own list at construction. Each getter builds a fresh forwarding object that looks up the child's
 * matching handler anew on every event, so pages added to the public list later also receive later
 * calls. The group reports a fixed session and name rather than any child's. With an empty list
 * every forwarded call does nothing.
 */
package com.taobao.monitor.procedure;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageGroup implements IPage {

    /**
     * Live list read by every forwarding loop at call time; it is public and mutable, so adding or
     * removing pages changes who receives later calls, including through forwarding objects
     * already handed out.
     */
    public final List<IPage> pages = new ArrayList<>();

    public PageGroup(@NonNull List<IPage> pages) {
        // Copies the elements, so later changes to the caller's list do not affect the group.
        this.pages.addAll(pages);
    }

    @NonNull
    @Override
    public String getPageSession() {
        // Constant shared by every group instance, not derived from the children.
        return "PageGroupSession";
    }

    @Nullable
    @Override
    public String getPageName() {
        return "PageGroup";
    }

    @Override
    public void setFspBackCalculator(@NonNull View view, @NonNull IFspBackCalculator calculator) {
        // An exception thrown by one child ends the loop, so children after it do not receive the
        // call.
        for (IPage page : pages) {
            page.setFspBackCalculator(view, calculator);
        }
    }

    @Override
    public void setPageFrame(int top, int bottom, int left, int right) {
        for (IPage page : pages) {
            page.setPageFrame(top, bottom, left, right);
        }
    }

    @NonNull
    @Override
    public PageLifecycleCallback getPageLifecycleCallback() {
        // A new anonymous callback is built on each call; it holds no state of its own and fetches
        // each child's callback per event instead of caching it.
        return new PageLifecycleCallback() {
            @Override
            public void onPageCreate(String pageName, String pageSession, Map<String, Object> map) {
                for (IPage page : pages) {
                    page.getPageLifecycleCallback().onPageCreate(pageName, pageSession, map);
                }
            }

            @Override
            public void onPageAppear() {
                for (IPage page : pages) {
                    page.getPageLifecycleCallback().onPageAppear();
                }
            }

            @Override
            public void onPageDisappear() {
                for (IPage page : pages) {
                    page.getPageLifecycleCallback().onPageDisappear();
                }
            }

            @Override
            public void onPageDestroy() {
                for (IPage page : pages) {
                    page.getPageLifecycleCallback().onPageDestroy();
                }
            }
        };
    }

    @NonNull
    @Override
    public PageBeginStandard getPageBeginStandard() {
        return new PageBeginStandard() {
            @Override
            public void onPageClickTime(long time) {
                for (IPage page : pages) {
                    page.getPageBeginStandard().onPageClickTime(time);
                }
            }

            @Override
            public void onPageNavStartTime(long time) {
                for (IPage page : pages) {
                    page.getPageBeginStandard().onPageNavStartTime(time);
                }
            }
        };
    }

    @NonNull
    @Override
    public PageRenderStandard getPageRenderStandard() {
        return new PageRenderStandard() {
            @Override
            public void onPageRenderStart(long time) {
                for (IPage page : pages) {
                    page.getPageRenderStandard().onPageRenderStart(time);
                }
            }

            @Override
            public void onPageRenderPercent(float percent, long time) {
                for (IPage page : pages) {
                    page.getPageRenderStandard().onPageRenderPercent(percent, time);
                }
            }

            @Override
            public void onPageVisible(long time) {
                for (IPage page : pages) {
                    page.getPageRenderStandard().onPageVisible(time);
                }
                // After every child has received onPageVisible, the same time is also sent as
                // onPageInteractive to every child, so with pages A and B the order is A visible,
                // B visible, A interactive, B interactive.
                onPageInteractive(time);
            }

            @Override
            public void onPageInteractive(long time) {
                for (IPage page : pages) {
                    page.getPageRenderStandard().onPageInteractive(time);
                }
            }

            @Override
            public void onPageLoadError(int type) {
                for (IPage page : pages) {
                    page.getPageRenderStandard().onPageLoadError(type);
                }
            }
        };
    }

    public @NonNull
    PageDataSetter getPageDataSetter() {
        // Like the other getters, this returns a fresh forwarder each time; event names, stage
        // times, properties and biz data are passed unchanged to every child.
        return new PageDataSetter() {
            @Override
            public void onEvent(String eventName, Object value) {
                for (IPage page : pages) {
                    page.getPageDataSetter().onEvent(eventName, value);
                }
            }

            @Override
            public void onStage(String stageName, long time) {
                for (IPage page : pages) {
                    page.getPageDataSetter().onStage(stageName, time);
                }
            }

            @Override
            public void addProperty(String s, Object o) {
                for (IPage page : pages) {
                    page.getPageDataSetter().addProperty(s, o);
                }
            }

            @Override
            public void addStatisticListElement(String s, Object o) {
                for (IPage page : pages) {
                    page.getPageDataSetter().addStatisticListElement(s, o);
                }
            }

            @Override
            public void addBiz(String bizType, Map<String, Object> data) {
                for (IPage page : pages) {
                    page.getPageDataSetter().addBiz(bizType, data);
                }
            }
        };
    }
}
