/*
 * Appends twelve job instances to the caller's Runnable list, one for each job class imported
 * above, and keeps no state between calls.
 */
package com.tmall.ighw.wireless.task.gen;

import com.tmall.campus.launcher.job.AdInitJob;
import com.tmall.campus.launcher.job.AiAnswerInitJob;
import com.tmall.campus.launcher.job.ConfigInitJob;
import com.tmall.campus.launcher.job.CrashReporterInitJob;
import com.tmall.campus.launcher.job.ExpressionInitJob;
import com.tmall.campus.launcher.job.LatestVersionInitJob;
import com.tmall.campus.launcher.job.LoggerInitJob;
import com.tmall.campus.launcher.job.MtopInitJob;
import com.tmall.campus.launcher.job.OrangeInitJob;
import com.tmall.campus.launcher.job.SecurityInitJob;
import com.tmall.campus.launcher.job.StorageCheckJob;
import com.tmall.campus.launcher.job.UTInitJob;
import com.tmall.ighw.wireless.task.runtime.ITaskLoader;

import java.util.List;

public class TaskLoader$$campus_launcher implements ITaskLoader{

    /**
     * Only appends, never clears, so entries already in the list stay in front and calling this
     * twice yields twenty-four new jobs.
     */
    @Override
    public void loadInto(List<Runnable> list){
        // Jobs land in the exact order of these lines, OrangeInitJob first and SecurityInitJob
        // last; moving a line changes where that job sits in the list.
        list.add(new OrangeInitJob());
        list.add(new LoggerInitJob());
        list.add(new LatestVersionInitJob());
        list.add(new MtopInitJob());
        list.add(new AiAnswerInitJob());
        list.add(new AdInitJob());
        list.add(new CrashReporterInitJob());
        list.add(new StorageCheckJob());
        list.add(new UTInitJob());
        list.add(new ConfigInitJob());
        list.add(new ExpressionInitJob());
        list.add(new SecurityInitJob());
    }
}
