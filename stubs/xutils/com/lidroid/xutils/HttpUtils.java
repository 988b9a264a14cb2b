// Stand-in for xUtils 2 (no registry serves it): sends the request with HttpURLConnection on a background
// thread and calls back on the main thread. Nothing is cached, so the cache settings only keep their calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger PENDING = new AtomicInteger();

    /** Requests whose answer has not yet been handed to the main thread (for tests waiting on the screens). */
    public static int pending() {
        return PENDING.get();
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    /**
     * Returns nothing, where xUtils 2 returns an HttpHandler through which the request can be
     * cancelled.
     */
    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        PENDING.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    final int[] status = new int[1];
                    final String body = request(method, url, params == null ? new RequestParams() : params, status);
                    main.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        public void run() {
                            if (status[0] >= 200 && status[0] < 300) {
                                // The body is always handed over as a String cast to T, and the
                                // status code and headers are dropped, while the ResponseInfo of
                                // xUtils 2 also carries statusCode and headers.
                                callBack.onSuccess(new ResponseInfo<T>((T) body));
                            } else {
                                callBack.onFailure(new HttpException(body), body);
                            }
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    PENDING.decrementAndGet();
                }
            }
        });
    }

    private static String request(HttpMethod method, String url, RequestParams params, int[] status) throws IOException {
        String query = encode(params.getQueryStringParams());
        if (query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method.name());
        if (method == HttpMethod.POST) {
            conn.setDoOutput(true);
            byte[] data;
            if (params.getFileParams().isEmpty()) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                data = encode(params.getBodyParams()).getBytes("UTF-8");
            } else {
                String boundary = "----xutils" + System.nanoTime();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                data = multipart(params, boundary);
            }
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
        }
        status[0] = conn.getResponseCode();
        InputStream in = status[0] >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return in == null ? "" : new String(readAll(in), "UTF-8");
    }

    private static String encode(List<String[]> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(pair[1] == null ? "" : URLEncoder.encode(pair[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] multipart(RequestParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] pair : params.getBodyParams()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0] + "\"\r\n\r\n"
                    + (pair[1] == null ? "" : pair[1]) + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] part : params.getFileParams()) {
            File file = (File) part[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(readAll(new FileInputStream(file)));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
