/*
 * Scores how much of a page's width and height is covered by loaded content. calculate has a
 * ViewInfoCollector sort visible views into valid and invalid boxes, then projects each box onto
 * the x and y axes as Line intervals. The union length of the valid intervals, minus its overlap
 * with the merged invalid intervals, gives two cover rates, which become two capped scores that
 * are summed. Line objects come from a static pool, and every list filled during a call is
 * recycled before it returns, so the axis fields are empty between calls.
 */
package com.taobao.monitor.impl.data.calculator;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.taobao.monitor.impl.common.DynamicConstants;
import com.taobao.monitor.impl.processor.custom.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 影子计算方式
 */
public class ShadowCalculator implements ICalculator {
    /**
     * Width coverage above this fraction earns the full 0.4; at or below it the score is half the
     * rate, at most 0.3.
     */
    public static final float WIDTH_THRESHOLD = 0.6f;
    /**
     * Height coverage above this fraction earns 0.4; at or below it the score is half the rate, at
     * most 0.4, so the summed score stays within 0.8.
     */
    public static final float HEIGHT_THRESHOLD = 0.8f;
    public final Page page;
    /**
     * Used only as the heading of the debug log.
     */
    public final String pageName;
    /**
     * Set by updateView and null until then; calculate walks container and reports a root only if
     * the collector ends on a view other than rootView.
     */
    public View container;
    public View rootView;

    /**
     * Filled by doShadow and emptied by recycle within one calculate call.
     */
    public final List<Line> validXAxis = new ArrayList<>();
    public final List<Line> validYAxis = new ArrayList<>();
    public final List<Line> invalidXAxis = new ArrayList<>();
    public final List<Line> invalidYAxis = new ArrayList<>();

    public ShadowCalculator(Page page) {
        this.page = page;
        if (page.isActivityPage() || page.isFragmentPage()) {
            pageName = page.getFullPageName();
        } else {
            pageName = page.getPageName();
        }
    }

    @Override
    public void updateView(View container, View rootView) {
        this.container = container;
        this.rootView = rootView;
    }

    @Override
    public CalculateResult calculate() {

        ViewInfoCollector viewCollector = new ViewInfoCollector(container, rootView);

        List<ViewInfo> validViewList = new ArrayList<>();
        List<ViewInfo> invalidViewList = new ArrayList<>();
        viewCollector.collectAssorted(validViewList, invalidViewList);
        View newRootView = viewCollector.getRootView();

        doShadow(validViewList, validXAxis, validYAxis);
        doShadow(invalidViewList, invalidXAxis, invalidYAxis);

        // Merging makes the invalid runs disjoint, so calculateNeedMinusLen never subtracts the
        // same stretch twice.
        List<Line> mergedInvalidXAxis = mergeLine(invalidXAxis);
        List<Line> mergedInvalidYAxis = mergeLine(invalidYAxis);

        // Example: valid x intervals [0,100],[50,200],[300,400] with invalid [80,120] cover 200 -
        // 40 + 100 = 260; on a page 1000 wide the rate is 0.26, so the width score is 0.13.
        float widthCoverRate = (float) calculateCover(validXAxis, mergedInvalidXAxis) / page.getWidth();
        float heightCoverRate = (float) calculateCover(validYAxis, mergedInvalidYAxis) / page.getHeight();

        float widthScore;
        if (widthCoverRate > WIDTH_THRESHOLD) {
            widthScore = 0.4f;
        } else {
            widthScore = 0.5f * widthCoverRate;
        }

        float heightScore;
        if (heightCoverRate > HEIGHT_THRESHOLD) {
            heightScore = 0.4f;
        } else {
            heightScore = 0.5f * heightCoverRate;
        }

        if (DynamicConstants.outputDebugInfo) {
            outputDebugInfo(validViewList, invalidViewList, widthScore, heightScore, viewCollector.isEditFocus());
        }

        // Returns ViewInfo and Line objects to their pools; none of them may be used after this
        // point.
        recycle(validViewList, validXAxis, validYAxis);
        recycle(invalidViewList, invalidXAxis, invalidYAxis);

        recycle(mergedInvalidXAxis);
        recycle(mergedInvalidYAxis);

        viewCollector.releaseRes();
        float score = widthScore + heightScore;
        return new CalculateResult(
                ShadowCalculator.class, score, viewCollector.isEditFocus(), newRootView == rootView ? null : newRootView);
    }

    /**
     * Appends rather than replaces, so the target lists must start empty; the sort by start is
     * what mergeLine and calculateCover rely on.
     */
    public final void doShadow(List<ViewInfo> validViewList, List<Line> xAxis, List<Line> yAxis) {
        if (validViewList == null) {
            return;
        }

        for (ViewInfo info : validViewList) {
            Line x = Line.obtain(info.left, info.right);
            Line y = Line.obtain(info.top, info.bottom);

            xAxis.add(x);
            yAxis.add(y);
        }

        Collections.sort(xAxis);
        Collections.sort(yAxis);
    }

    /**
     * Expects originList sorted by start. The sweep begins with the run [0,0], so with
     * non-negative starts the first interval flushes it and the result opens with a zero-length
     * Line. Example: [0,50],[40,90],[100,120] gives [0,0],[0,90],[100,120].
     */
    public final List<Line> mergeLine(List<Line> originList) {
        List<Line> result = new ArrayList<>();
        int currentStart = 0;
        int currentEnd = 0;
        for (int i = 0; i < originList.size(); i++) {
            Line line = originList.get(i);
            if (currentEnd <= line.start) {
                result.add(Line.obtain(currentStart, currentEnd));
                currentStart = line.start;
                currentEnd = line.end;
            } else {
                if (currentEnd < line.end) {
                    currentEnd = line.end;
                }
            }
        }

        // An empty input leaves start equal to end, so nothing is added.
        if (currentStart != currentEnd) {
            result.add(Line.obtain(currentStart, currentEnd));
        }
        return result;
    }

    /**
     * Same sweep as mergeLine over sorted valid intervals: each finished union run adds its length
     * minus its overlap with the sorted, disjoint invalid runs.
     */
    public final int calculateCover(List<Line> validLine, List<Line> invalidLine) {

        int result = 0;
        int currentLen = 0;
        int currentStart = 0;
        int currentEnd = 0;
        for (int i = 0; i < validLine.size(); i++) {
            Line line = validLine.get(i);
            if (currentEnd <= line.start) {
                result += (currentLen - calculateNeedMinusLen(currentStart, currentEnd, invalidLine));
                currentStart = line.start;
                currentEnd = line.end;
                currentLen = currentEnd - currentStart;
            } else {
                if (currentEnd < line.end) {
                    currentEnd = line.end;
                    currentLen = currentEnd - currentStart;
                }
            }
        }

        // Flushes the last run, which the loop never adds.
        return result + (currentLen - calculateNeedMinusLen(currentStart, currentEnd, invalidLine));
    }

    /**
     * Intervals ending before the range are skipped, and the loop stops at the first one starting
     * after it, which holds only because the list is sorted. Example: range [0,200] with [80,120]
     * gives 40.
     */
    public final int calculateNeedMinusLen(int currentStart, int currentEnd, List<Line> invalidLine) {
        int result = 0;
        if (invalidLine != null) {
            for (Line line : invalidLine) {
                if (line.end < currentStart) {
                    continue;
                }

                if (currentEnd < line.start) {
                    break;
                }

                int usefulStart = Math.max(line.start, currentStart);
                int usefulEnd = Math.min(line.end, currentEnd);
                result += (usefulEnd - usefulStart);
            }
        }
        return result;
    }

    public final void recycle(List<ViewInfo> viewList, List<Line> xAxis, List<Line> yAxis) {
        if (viewList != null) {
            for (ViewInfo info : viewList) {
                info.recycle();
            }
            viewList.clear();
        }

        recycle(xAxis);
        recycle(yAxis);
    }

    public final void recycle(List<Line> line) {
        if (line != null) {
            for (Line l : line) {
                l.recycle();
            }
            line.clear();
        }
    }


    /**
     * calculate passes the two scores here, so the values logged under the cover-rate labels are
     * scores.
     */
    public final void outputDebugInfo(List<ViewInfo> validViewList,
                                      List<ViewInfo> invalidViewList,
                                      float widthCoverRate,
                                      float heightCoverRate,
                                      boolean editFocus) {
        StringBuilder builder = new StringBuilder(pageName);
        builder.append("\nwidthCoverRate：").append(widthCoverRate);
        builder.append(" heightCoverRate：").append(heightCoverRate);
        builder.append("\neditFocus：" + editFocus).append("\n");

        if (invalidViewList.size() > 0) {
            builder.append("invalidViewList：");
            for (int i = 0; i < invalidViewList.size(); i++) {
                builder.append(invalidViewList.get(i)).append("\n");
            }
        }

        if (validViewList.size() > 0) {
            builder.append("validViewList：");
            for (int i = 0; i < validViewList.size(); i++) {
                builder.append(validViewList.get(i)).append("\n");
            }
        }

        Log.i("ShadowCalculator", builder.toString());
    }

    public static class Line implements Comparable<Line> {
        public int start;
        public int end;


        public static final int POOL_SIZE = 100;
        /**
         * Static and shared by every ShadowCalculator; holds at most POOL_SIZE spare Lines.
         */
        public static Queue<Line> queue = new LinkedList<>();

        public static Line obtain(int start, int end) {
            Line info = queue.poll();
            if (info == null) {
                info = new Line();
            }

            info.start = start;
            info.end = end;
            return info;
        }

        public void recycle() {
            if (queue.size() < POOL_SIZE) {
                queue.add(this);
            }

            start = 0;
            end = 0;
        }

        /**
         * Orders by start only; equal starts compare as 0, so the stable Collections.sort keeps
         * their input order.
         */
        @Override
        public int compareTo(@NonNull Line o) {
            if (this.start > o.start) {
                return 1;
            } else if (this.start == o.start) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
