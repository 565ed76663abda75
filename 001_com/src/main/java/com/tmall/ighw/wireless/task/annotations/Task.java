package com.tmall.ighw.wireless.task.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps these values readable by reflection on the annotated class; an empty
 * name or pattern is the default.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Task {
    /******
     * priority of task
     */
    int priority() default 0;

    /*****
     * name of task
     */
    String name() default "";

    /******
     * delay before the task is executed
     */
    long delay() default 0;


    /******
     * pattern of the process names this task may run in
     */
    String procNamePattern() default "";


    /**
     * Defaults to false when the annotated class does not set it.
     */
    boolean keyJob() default false;
}
