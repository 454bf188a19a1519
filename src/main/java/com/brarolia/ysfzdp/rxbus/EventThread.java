/*
 * Thread choice for RxSubscribe methods; MAIN is its only value and the annotation's default.
 */
package com.brarolia.ysfzdp.rxbus;

/**
 * 订阅方法执行的线程
 */
public enum EventThread {
    MAIN
}
