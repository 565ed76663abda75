/*
 * Contract for loaders that append their Runnables to a caller-supplied list.
 */
package com.tmall.ighw.wireless.task.runtime;

import java.util.List;

public interface ITaskLoader {

    public void loadInto(List<Runnable> tasks);
}
