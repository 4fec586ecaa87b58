/*
 * Sends form-encoded POST requests to the upgrade server and either returns the UTF-8 response
 * text or streams the body into a file. Both paths share open, which encodes the parameters and
 * writes them as the request body. During a download, msg holds a localized notice that other
 * threads can read.
 */
package com.quanetia.patch.utils;

import com.quanetia.patch.handler.LocaleHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Description: 升级服务器请求，表单方式 POST
 */
public class HttpUtils {

    /**
     * 升级服务器地址，attsite.ini [options] upgrade_server
     */
    public static String URI = ConfigUtils.getIniValue("options", "upgrade_server", "");

    /**
     * 下载补丁包时的提示文本，其余时间为空
     */
    public static volatile String msg = "";

    public static String post(String url, Map<String, String> params) {
        // try-with-resources closes the response stream once it has been read fully.
        try (InputStream in = open(url, params)) {
            return new String(FileUtils.readBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void download(String url, Map<String, String> params, String file) {
        try {
            InputStream in = open(url, params);
            // msg is set only after the connection opens, and the finally block clears it even
            // when saving fails.
            msg = LocaleHandler.get("app_msg_download");
            FileUtils.saveFile(file, in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            msg = "";
        }
    }

    private static InputStream open(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Null values are sent as empty strings; for example, a = "x y" and b = null give
            // a=x+y&b=. The pair order follows the map's iteration order.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For error status codes HttpURLConnection throws an IOException here, which callers
        // receive as UncheckedIOException.
        return conn.getInputStream();
    }
}
