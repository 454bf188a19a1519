/*
 * Sends form-encoded POST requests to the backend and parses each reply as one JSON object.
 * Relative paths are joined to a base URL that a saved preference can override. Every request
 * carries the saved token as a header.
 */
package com.brarolia.ysfzdp.utils;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 后台接口请求；地址取设置 KEY_BASE_URL，未设置时用 R.string.base_url（本机）
 */
public class HttpUtils {

    public static String getBaseUrl() {
        return (String) SpUtils.get("KEY_BASE_URL", AMTApplication.getInstance().getString(R.string.base_url));
    }

    /**
     * 相对地址补全为后台地址
     */
    public static String fullUrl(String path) {
        // Any path starting with "http", including https, is used unchanged. Others are appended
        // with no slash added, so the base and the path must agree on the separator.
        return path.startsWith("http") ? path : getBaseUrl() + path;
    }

    /**
     * 以表单 POST 参数，请求头带上保存的 token，返回响应 json；在子线程调用
     */
    public static JSONObject post(String path, Map<String, String> params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are left out. Example: {a:"1 2", b:null, c:"x"} becomes a=1+2&c=x, in
            // the map's iteration order.
            if (entry.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl(path)).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Sends an empty token when none has been saved.
            conn.setRequestProperty("token", (String) SpUtils.get("KEY_TOKEN", ""));
            // Closing the output stream here completes the request body before the response is
            // read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // A body that is not a JSON object throws JSONException; an HTTP error status makes
            // getInputStream throw IOException.
            return new JSONObject(new String(read(conn.getInputStream()), "UTF-8"));
        } finally {
            // disconnect runs both on success and after any exception.
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
