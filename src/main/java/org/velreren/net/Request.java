/*
 * Builds, sends and answers one HTTP request. The Builder gathers the URL, method, parameters,
 * headers, timeouts, retry count, cache settings and parser, and build fixes the final URL, which
 * also serves as the request's tag in HttpManager. sendRequest hands the request to HttpManager,
 * whose worker thread calls perform. perform reads the shared body cache or fetches over
 * HttpURLConnection, converts the bytes to T, and delivers either the result or the HttpException
 * to the callback, on the main thread unless set otherwise. A cancelled request still fetches;
 * only its callback is skipped.
 */
package org.velreren.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.context.QyContext;
import org.velreren.context.utils.UrlAppendCommonParamTool;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.convert.IResponseConvert;
import org.velreren.net.exception.HttpException;
import org.velreren.net.toolbox.ConvertTool;

/**
 * One HTTP request, run off the main thread by HttpManager and tagged by its URL.
 */
public class Request<T> {

    public enum Method {
        GET, POST
    }

    public enum CACHE_MODE {
        /** A cached body younger than the expiry answers; every body from the network is cached. */
        CACHE_AND_NET
    }

    public enum REPEATTYPE {
        /** Sending cancels an unfinished earlier request with the same URL. */
        ABORT
    }

    /**
     * Shared by every request and keyed by the caller's cache key, not by URL, so two requests
     * with the same key read and overwrite the same stored body.
     */
    private static final Map<String, Response> sCache = new ConcurrentHashMap<>();

    private final Builder<T> mBuilder;
    private final Class<T> mType;
    private final String mUrl;
    private IHttpCallback<T> mCallback;
    /**
     * Set by cancel on the caller's thread and read in the delivery runnable on another thread, so
     * volatile makes the change visible there.
     */
    private volatile boolean mCanceled;

    /**
     * The final URL is fixed here: first the common parameters, then the security parameters, then
     * the GET parameters. Parameters added to the builder after build still reach a POST body but
     * not a GET URL.
     */
    private Request(Builder<T> builder, Class<T> type) {
        mBuilder = builder;
        mType = type;
        String url = builder.mUrl;
        if (builder.mAutoAddParams) {
            url = UrlAppendCommonParamTool.appendCommonParamsToUrl(QyContext.sAppContext, url, 0);
        }
        if (builder.mAutoAddNetSecurityParams) {
            url = UrlAppendCommonParamTool.appendNetworkSecurityParams(QyContext.sAppContext, url);
        }
        if (builder.mMethod == Method.GET) {
            url = UrlAppendCommonParamTool.appendUrlQueryParams(url, builder.mParams);
        }
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Header names are compared without case, so "content-type" counts as present when
     * "Content-Type" was added.
     */
    public void addHeaderIfNotExist(String name, String value) {
        if (!mBuilder.mHeaders.containsKey(name)) {
            mBuilder.mHeaders.put(name, value);
        }
    }

    public void sendRequest(IHttpCallback<T> callback) {
        mCallback = callback;
        // Earlier requests with this URL are cancelled before this one is registered, so the abort
        // never hits the new request.
        if (mBuilder.mRepeatType == REPEATTYPE.ABORT) {
            HttpManager.getInstance().cancelRequestByTag(mUrl);
        }
        HttpManager.getInstance().execute(this);
    }

    /**
     * Only marks the request, so a fetch already running still completes.
     */
    void cancel() {
        mCanceled = true;
    }

    /**
     * Runs on a worker thread.
     */
    void perform() {
        boolean cached = mBuilder.mCacheMode == CACHE_MODE.CACHE_AND_NET;
        Response response = cached ? sCache.get(mBuilder.mCacheKey) : null;
        try {
            // Fetches when there is no cached body or it is too old; with a 60000 ms expiry, a
            // body cached 30000 ms ago is reused. An expiry of 0 always fetches but still
            // refreshes the cache.
            if (response == null || System.currentTimeMillis() - response.time >= mBuilder.mCacheExpiry) {
                response = fetch();
                if (cached) {
                    sCache.put(mBuilder.mCacheKey, response);
                }
            }
            // Without a parser the body becomes a String, so the type given to build must accept a
            // String for the cast to pass.
            T result = mBuilder.mParser != null ? mBuilder.mParser.convert(response.body, response.charset)
                    : mType.cast(ConvertTool.convertToString(response.body, response.charset));
            deliver(result, null);
        } catch (HttpException e) {
            deliver(null, e);
        }
    }

    private void deliver(final T result, final HttpException error) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                // The request is removed from HttpManager before the cancel check, so cancelled
                // and finished requests alike leave its table.
                HttpManager.getInstance().finish(Request.this);
                if (mCanceled || mCallback == null) {
                    return;
                }
                if (error != null) {
                    mCallback.onErrorResponse(error);
                } else {
                    mCallback.onResponse(result);
                }
            }
        };
        // callBackOnWorkThread answers on the worker thread; otherwise the runnable is posted to
        // the main looper, so callers can update UI directly.
        if (mBuilder.mCallBackOnWorkThread) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }

    /**
     * Tries once, then again up to maxRetry times after an I/O failure.
     */
    private Response fetch() throws HttpException {
        // With maxRetry 2, attempts 0, 1 and 2 run, so at most three connections; the third I/O
        // failure is wrapped in HttpException.
        for (int attempt = 0; ; attempt++) {
            try {
                return connect();
            } catch (IOException e) {
                if (attempt >= mBuilder.mMaxRetry) {
                    throw new HttpException(e);
                }
            }
        }
    }

    private Response connect() throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(mBuilder.mConnectTimeOut);
            connection.setReadTimeout(mBuilder.mReadTimeOut);
            for (Map.Entry<String, String> header : mBuilder.mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mBuilder.mMethod == Method.POST) {
                // POST parameters go into a form-encoded body built by Uri.Builder; an empty map
                // sends an empty body.
                Uri.Builder form = new Uri.Builder();
                for (Map.Entry<String, String> param : mBuilder.mParams.entrySet()) {
                    form.appendQueryParameter(param.getKey(), param.getValue());
                }
                String query = form.build().getEncodedQuery();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // This is set after the caller's headers, so it replaces any Content-Type they
                // gave.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((query == null ? "" : query).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above fail before the body is read; redirects and other lower
            // statuses go on to read the body.
            if (status >= 400) {
                throw new HttpException(status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            String type = connection.getContentType();
            // The search is done on a lower-cased copy but the cut is taken from the original; for
            // "text/html; Charset=UTF-8; x" the value is "UTF-8", and without a charset it is "".
            int at = type == null ? -1 : type.toLowerCase(Locale.US).indexOf("charset=");
            String charset = at < 0 ? "" : type.substring(at + "charset=".length()).split(";")[0].trim();
            return new Response(body.toByteArray(), charset);
        } finally {
            connection.disconnect();
        }
    }

    private static class Response {
        final byte[] body;
        final String charset;
        /**
         * Taken when the body arrives, so cache age runs from the fetch and not from its later
         * use.
         */
        final long time = System.currentTimeMillis();

        Response(byte[] body, String charset) {
            this.body = body;
            this.charset = charset;
        }
    }

    public static class Builder<T> {
        private String mUrl;
        private Method mMethod = Method.GET;
        /**
         * Both timeouts default to 10000 ms.
         */
        private int mConnectTimeOut = 10 * 1000;
        private int mReadTimeOut = 10 * 1000;
        /**
         * Defaults to 0, so there is one attempt and no retry.
         */
        private int mMaxRetry;
        /**
         * Left null, so sending cancels nothing unless ABORT is set.
         */
        private REPEATTYPE mRepeatType;
        private boolean mCallBackOnWorkThread;
        private CACHE_MODE mCacheMode;
        private String mCacheKey;
        private long mCacheExpiry;
        private final Map<String, String> mParams = new LinkedHashMap<>();
        /**
         * A TreeMap ordered without case keeps one entry per header name, whatever its case.
         */
        private final Map<String, String> mHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private IResponseConvert<T> mParser;
        private boolean mAutoAddNetSecurityParams;
        /**
         * Common parameters are added by default, and disableAutoAddParams turns this off.
         */
        private boolean mAutoAddParams = true;

        public Builder<T> url(String url) {
            mUrl = url;
            return this;
        }

        public Builder<T> method(Method method) {
            mMethod = method;
            return this;
        }

        public Builder<T> connectTimeOut(int millis) {
            mConnectTimeOut = millis;
            return this;
        }

        public Builder<T> readTimeOut(int millis) {
            mReadTimeOut = millis;
            return this;
        }

        public Builder<T> maxRetry(int maxRetry) {
            mMaxRetry = maxRetry;
            return this;
        }

        public Builder<T> repeatType(REPEATTYPE repeatType) {
            mRepeatType = repeatType;
            return this;
        }

        public Builder<T> callBackOnWorkThread() {
            mCallBackOnWorkThread = true;
            return this;
        }

        /**
         * The key and expiry are used only in CACHE_AND_NET mode.
         */
        public Builder<T> cacheMode(CACHE_MODE mode, String key, long expiryMillis) {
            mCacheMode = mode;
            mCacheKey = key;
            mCacheExpiry = expiryMillis;
            return this;
        }

        public Builder<T> addParam(String name, String value) {
            mParams.put(name, value);
            return this;
        }

        public Builder<T> addHeader(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }

        public Builder<T> parser(IResponseConvert<T> parser) {
            mParser = parser;
            return this;
        }

        public Builder<T> autoAddNetSecurityParams() {
            mAutoAddNetSecurityParams = true;
            return this;
        }

        public Builder<T> disableAutoAddParams() {
            mAutoAddParams = false;
            return this;
        }

        public Request<T> build(Class<T> type) {
            return new Request<T>(this, type);
        }
    }
}
