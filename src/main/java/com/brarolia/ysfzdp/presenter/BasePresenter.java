/*
 * Runs one POST per request call on a shared thread pool and reports the result on the main
 * thread. The server's code decides the outcome: only "0" is success, and only then is the parser
 * run. toBean and toList let subclasses turn the data field into beans by reflection, matching
 * field names to json keys.
 */
package com.brarolia.ysfzdp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.brarolia.ysfzdp.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在子线程请求后台，结果回到主线程：先 onRequestStart，再 onRequestSuccess 或 onRequestError，最后 onRequestEnd
 */
public class BasePresenter {
    /**
     * A cached pool creates threads as needed and is shared by every presenter, so requests from
     * different screens run in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    protected final String tag;
    protected final RequestView view;

    public BasePresenter(String tag, RequestView view) {
        this.tag = tag;
        this.view = view;
    }

    /**
     * 把返回的 data 转为回调结果，在子线程执行
     */
    protected interface Parser {
        Object parse(Object data) throws Exception;
    }

    protected void request(final String path, Map<String, String> params, final Parser parser) {
        // The caller's map is copied, so changes after this call do not affect the request body. A
        // null map becomes an empty body.
        final Map<String, String> body = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        // Bound to the main looper whatever thread calls request, so every callback after the
        // start is delivered on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Called synchronously before the work is queued, so a loading indicator appears before
        // any result can arrive.
        view.onRequestStart(tag);
        EXECUTOR.execute(() -> {
            String code;
            String msg;
            Object result = null;
            try {
                JSONObject json = HttpUtils.post(path, body);
                // optString returns "" when code is missing, and that counts as an error because
                // it is not "0".
                code = json.optString("code");
                msg = json.optString("msg");
                // The parser runs on the worker thread. If it throws, for example on a
                // ClassCastException, the catch below turns the request into error -1.
                if ("0".equals(code)) result = parser.parse(json.opt("data"));
            } catch (Exception e) {
                // Every failure, whether network, json or parser, reports code -1 with the same
                // message, and the server's own msg is dropped.
                code = "-1";
                msg = "网络异常，请稍后重试";
            }
            final String errorCode = code, errorMsg = msg;
            final Object data = result;
            handler.post(() -> {
                // For example, code "0" calls onRequestSuccess with the parsed data, while code
                // "-2" calls onRequestError with the server's msg.
                if ("0".equals(errorCode)) {
                    view.onRequestSuccess(tag, data);
                } else {
                    view.onRequestError(tag, errorCode, errorMsg);
                }
                // onRequestEnd always runs after either outcome, so start and end always come in
                // pairs.
                view.onRequestEnd(tag);
            });
        });
    }

    /**
     * 按字段名填充 bean，json 中没有的字段保持默认值
     */
    protected static <T> T toBean(JSONObject json, Class<T> cls) throws Exception {
        // cls needs an accessible no-argument constructor.
        T bean = cls.newInstance();
        for (Field field : cls.getDeclaredFields()) {
            // Static fields and missing keys are skipped, so those fields keep their initial
            // values.
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) continue;
            field.setAccessible(true);
            if (field.getType() == int.class) {
                field.setInt(bean, json.optInt(field.getName()));
            } else {
                field.set(bean, json.optString(field.getName()));
            }
        }
        return bean;
    }

    /**
     * data must be a JSONArray, or the cast throws and the request ends with -1. For example,
     * [{"id":"1","class_name":"A"}] with Goods.class yields a list of one Goods.
     */
    protected static <T> List<T> toList(Object data, Class<T> cls) throws Exception {
        List<T> list = new ArrayList<>();
        JSONArray array = (JSONArray) data;
        for (int i = 0; i < array.length(); i++) {
            list.add(toBean(array.getJSONObject(i), cls));
        }
        return list;
    }
}
