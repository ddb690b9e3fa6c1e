/*
 * Posts name/value pairs to a url as a UTF-8 form and returns the reply body as text, or null on
 * any failure. HttpPost builds the whole body before opening the connection. It then writes the
 * body, checks the status and reads the reply, and it disconnects in every case. Callers can tell
 * success from failure only by null versus a string, so an empty 200 reply comes back as an empty
 * string, not null.
 */
package com.obdelix.game.lib.net;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a form (application/x-www-form-urlencoded, UTF-8) and reads the reply.
 */
public class NetManager {

    /**
     * @param url 请求地址
     * @param list NameValuePair 键值对；值为 null 时只发送键名
     * @return 服务端返回的内容，请求失败或状态码不是200时为 null
     */
    public static String HttpPost(String url, List list) {
        HttpURLConnection conn = null;
        try {
            // Pairs are joined in list order, and a null value sends the bare name. For example,
            // (uid, "u 1") and (serverName, null) become uid=u+1&serverName. An item that is not a
            // NameValuePair throws at the cast, and the method then returns null.
            StringBuilder form = new StringBuilder();
            for (Object item : list) {
                NameValuePair pair = (NameValuePair) item;
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                if (pair.getValue() != null) {
                    form.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 yields null, and that response's body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The body is copied in 4096-byte chunks and decoded as UTF-8, whatever charset the
            // server declares.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
