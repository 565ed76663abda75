// Stand-in for the libpag animation view (its native renderer cannot load under Robolectric):
// a plain view that keeps the file path, repeat count and progress, and reports start, repeat
// and end to its listeners as a finite animation would (an endless one, repeat count 0 or -1,
// stays playing until stopped).
package org.libpag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PAGView extends View {

    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        void onAnimationUpdate(PAGView view);
    }

    private final List<PAGViewListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private int repeatCount = 1;
    private double progress;
    private boolean playing;

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Keeps the path of the animation file; true when a path was given. */
    public boolean setPath(String path) {
        // Any non-empty path counts as loaded and no file is read, while libpag returns true only
        // when the file loads.
        this.path = path;
        this.progress = 0;
        return path != null && !path.isEmpty();
    }

    public String getPath() {
        return path;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int repeatCount() {
        return repeatCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    private int scaleMode = 2;

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
    }

    public double getProgress() {
        return progress;
    }

    public long duration() {
        // Always 0 here, while libpag reports the composition's duration in microseconds.
        return 0L;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void addListener(PAGViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PAGViewListener listener) {
        listeners.remove(listener);
    }

    public void play() {
        if (path == null) {
            return;
        }
        playing = true;
        for (PAGViewListener l : new ArrayList<>(listeners)) {
            l.onAnimationStart(this);
        }
        if (repeatCount > 0) {
            // All repeats and the end arrive in one main-thread message, with progress jumping to
            // 1, not over time as libpag plays.
            handler.post(() -> {
                if (!playing) {
                    return;
                }
                for (int i = 1; i < repeatCount; i++) {
                    for (PAGViewListener l : new ArrayList<>(listeners)) {
                        l.onAnimationRepeat(this);
                    }
                }
                progress = 1;
                playing = false;
                for (PAGViewListener l : new ArrayList<>(listeners)) {
                    l.onAnimationUpdate(this);
                    l.onAnimationEnd(this);
                }
            });
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        for (PAGViewListener l : new ArrayList<>(listeners)) {
            l.onAnimationCancel(this);
        }
    }

    public boolean flush() {
        invalidate();
        return path != null;
    }

    /**
     * Does nothing here, unlike libpag, which frees cached render data.
     */
    public void freeCache() {
    }
}
