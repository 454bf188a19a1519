/*
 * Keeps registered objects and, for each post, looks up their annotated methods by reflection on
 * every dispatch. Dispatch always happens on the main looper, and registration must be undone with
 * unregister to stop delivery.
 */
package com.brarolia.ysfzdp.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件总线：post(code, arg) 在主线程调用每个已注册对象上 code 相同的 @RxSubscribe 方法
 */
public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    /**
     * A copy-on-write list lets subscribers register or unregister while a dispatch is looping,
     * without a ConcurrentModificationException. The loop sees a snapshot of the list.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    /**
     * 重复注册同一对象只算一次
     */
    public void register(Object subscriber) {
        // contains uses equals, so a second register call for the same object does not add it
        // again or deliver events to it twice.
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final int code, final Object arg) {
        // On the main thread, subscribers run before post returns. From any other thread, the
        // dispatch is queued on the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(code, arg);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> dispatch(code, arg));
        }
    }

    private void dispatch(int code, Object arg) {
        for (Object subscriber : subscribers) {
            // getMethods returns only public methods, including inherited ones, so subscriber
            // methods must be public to be found.
            for (Method method : subscriber.getClass().getMethods()) {
                RxSubscribe subscribe = method.getAnnotation(RxSubscribe.class);
                // A method must take exactly one parameter. A null arg matches any such method. A
                // non-null arg must be an instance of the parameter type, so post(23, "") reaches
                // logout(String) but post(23, 5) would skip it.
                if (subscribe == null || subscribe.code() != code || method.getParameterTypes().length != 1
                        || (arg != null && !method.getParameterTypes()[0].isInstance(arg))) continue;
                try {
                    method.invoke(subscriber, arg);
                } catch (ReflectiveOperationException e) {
                    // The cause is unwrapped so that an exception thrown inside a subscriber
                    // surfaces itself. The throw also stops delivery to the remaining subscribers.
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }
}
