/*
 * Sends form posts to the sign-in server, whose base address comes from a string resource.
 */
package com.dradebex.hailiaosdk.util;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 登录服务器的HTTP请求。服务器地址取自字符串资源 sign_in_server。
 */
public class HttpUtil {

    /**
     * Posts the name/value pairs form-encoded to path on the sign-in server and returns the body,
     * or null on any failure. A null value is sent as an empty one.
     */
    public static String post(String path, String... params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Names and values alternate, and a trailing name with no value is skipped. For
            // example, ("name", "a b", "pwd", null) gives name=a+b&pwd=.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            // This is plain concatenation, so path must carry any slash that the resource value
            // lacks.
            URL url = new URL(MainApp.getInstance().getString(R.string.sign_in_server) + path);
            conn = (HttpURLConnection) url.openConnection();
            // Connecting and waiting for data each get 10 s. A timeout lands in the catch and
            // gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, yields null without the body
            // being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(buf.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // This runs on every path, including the early null returns.
                conn.disconnect();
            }
        }
    }
}
