/*
 * Marks a method as an RxBus receiver. RUNTIME retention is required because RxBus reads the
 * annotation with getAnnotation while the app runs.
 */
package com.brarolia.ysfzdp.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接收 RxBus 事件的方法，code 为事件码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxSubscribe {
    int code();

    EventThread observeOnThread() default EventThread.MAIN;
}
