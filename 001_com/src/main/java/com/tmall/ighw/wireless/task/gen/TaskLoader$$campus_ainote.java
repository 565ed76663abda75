package com.tmall.ighw.wireless.task.gen;

import com.tmall.campus.ainote.init.AiNoteInitJob;
import com.tmall.ighw.wireless.task.runtime.ITaskLoader;

import java.util.List;

/**
 * Adds the single init job of the AI note module to the shared task list.
 */
public class TaskLoader$$campus_ainote implements ITaskLoader{

    @Override
    public void loadInto(List<Runnable> list){
        list.add(new AiNoteInitJob());
    }
}
