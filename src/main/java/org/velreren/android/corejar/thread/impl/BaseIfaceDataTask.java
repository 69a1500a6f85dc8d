package org.velreren.android.corejar.thread.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.thread.IParamName;
import org.velreren.android.corejar.thread.IfaceResultCode;
import org.velreren.basecore.utils.ApkUtil;
import org.velreren.basecore.utils.DeviceUtil;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.context.QyContext;
import org.velreren.context.utils.DeviceUtils;
import org.velreren.net.HttpManager;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.convert.IResponseConvert;
import org.velreren.net.exception.HttpException;
import org.velreren.net.toolbox.ConvertTool;

@Deprecated
public abstract class BaseIfaceDataTask implements IDataTask, IfaceResultCode, IParamName {
    protected static final String TAG = "BaseIfaceDataTask";
    /**
     * Built on the first request in the process and shared by every instance, guarded by the class
     * lock; an empty value means it has not been built yet.
     */
    private static String sUserAgent = "";
    protected String requestUrl;

    /**
     * URLs of requests sent but not yet answered, which doubles as the cancel tags; every access
     * that changes it holds this instance's lock.
     */
    private List<String> mCurrentTaskUrls = new ArrayList<String>(3);
    /**
     * Ten seconds by default; setTimeout maps any value below 1000 back to this default.
     */
    private int mConnectionTimeout = 10 * 1000;
    private int mSocketTimeout = 10 * 1000;
    private int maxRetries = 0;
    private int retryInterval = 1000;
    /**
     * Only callBackOnWorkThread sets this, and nothing in this class resets it, so once set it
     * applies to every later request from this instance.
     */
    protected boolean callBackOnWork;
    /**
     * 5 × 60 × 1000 = 300000 ms, the cache life used only for ABORT requests that carry a
     * requestKey.
     */
    private final static long DEFAULT_CACHE_TIME = 5 * 60 * 1000; // 默认缓存5分钟
    private int mStrategy;
    //自动取消请求标识
    private Request.REPEATTYPE mRepeatType;

    /**
     * Cancels each listed request by using its URL as the tag, then empties the list so that late
     * answers find nothing to remove.
     */
    @Override
    public void resetCallback() {
        if (!mCurrentTaskUrls.isEmpty()) {
            synchronized (this) {
                for (String url : mCurrentTaskUrls) {
                    if (!TextUtils.isEmpty(url)) {
                        HttpManager.getInstance().cancelRequestByTag(url);
                    }
                }
                mCurrentTaskUrls.clear();
            }
        }
    }

    /**
     * Passes no parser, so ParserImp and paras take no part in requests sent this way.
     */
    @Override
    public boolean todo(Context context, String requestKey,
            AbsOnAnyTimeCallBack callback, Object... params) {
        return todo2(context, requestKey, null, callback, params);
    }

    /**
     * The check and assignment run inside the class lock so that concurrent first callers build
     * the string only once; if building it throws, the current value is returned, which may still
     * be empty.
     */
    private static String getIfaceUserAgent(Context context) {
        try {
            synchronized (BaseIfaceDataTask.class) {
                if (TextUtils.isEmpty(sUserAgent))
                    sUserAgent = "QIYIVideo/" + ApkUtil.getVersionName(context)
                            + " (Gphone;" + context.getPackageName() + ";Android "
                            + DeviceUtil.getOSVersionInfo() + ";" + Build.MANUFACTURER
                            + " " + Build.MODEL + ";aqyid"
                            + DeviceUtils.getOriginIds(context) + ")" + " Corejar";
            }
            DebugLog.v(TAG, "agentInfo = ", sUserAgent);
        } catch (Exception e) {
        }
        return sUserAgent;
    }

    /**
     * Returns false only when getUrl yields an empty URL, after telling the callback. Otherwise it
     * returns true as soon as the request is handed over, whatever the later outcome.
     */
    public boolean todo2(final Context context, final String requestKey,
            ParserImp responseParser, final AbsOnAnyTimeCallBack callback, Object... params) {
        final String url = getUrl(context, params);

        if (TextUtils.isEmpty(url)) {
            if (null != callback) {
                callback.onNetWorkException();
            }
            DebugLog.v(TAG, "touchIfaceServer url is null, onNetWorkException ");
            return false;
        }

        // The parser holds the context and URL as fields, so sharing one parser across concurrent
        // calls lets the last call's values win.
        if (responseParser != null) {
            responseParser.setParserContext(context);
            responseParser.setUrl(url);
        }

        final Request.Builder<Object> builder = new Request.Builder<Object>().url(url)
                .autoAddNetSecurityParams()
                .method(isGet() ? Request.Method.GET : Request.Method.POST)
                .connectTimeOut(mConnectionTimeout).readTimeOut(mSocketTimeout)
                .maxRetry(maxRetries).repeatType(mRepeatType);

        if (callBackOnWork) {
            builder.callBackOnWorkThread();
        }

        // 开启ABORT模式时，添加缓存
        if (mRepeatType == Request.REPEATTYPE.ABORT && !TextUtils.isEmpty(requestKey)) {
            builder.cacheMode(Request.CACHE_MODE.CACHE_AND_NET, requestKey, DEFAULT_CACHE_TIME);
        }

        // getNameValue is consulted only when params are given, and its default null adds nothing.
        if (!StringUtils.isEmptyArray(params)) {
            List<? extends NameValuePair> nameValuePairs = getNameValue(context, params);
            if (nameValuePairs != null) {
                for (NameValuePair pair : nameValuePairs) {
                    if (pair != null) {
                        builder.addParam(pair.getName(), pair.getValue());
                    }
                }
            }
        }

        // Entries whose key or value is empty are skipped.
        Hashtable<String, String> headers = getRequestHeader();

        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> tmp = iterator.next();
                if (!TextUtils.isEmpty(tmp.getKey()) && !TextUtils.isEmpty(tmp.getValue())) {
                    builder.addHeader(tmp.getKey(), tmp.getValue());
                }
            }
        }

        builder.parser(responseParser);

        final Request<Object> request = builder.build(Object.class);

        // Added only when no User-Agent header exists, so one supplied through getRequestHeader
        // takes precedence.
        request.addHeaderIfNotExist("User-Agent", getIfaceUserAgent(context));

        // Recorded before sending, so an answer on a work thread finds the URL to remove.
        synchronized (this) {
            mCurrentTaskUrls.add(request.getUrl());
        }

        // Both paths remove the URL before invoking the callback. List.remove drops only the first
        // equal entry, so two concurrent calls for the same URL each add an entry and each remove
        // one.
        request.sendRequest(new IHttpCallback<Object>() {

            @Override
            public void onResponse(Object response) {

                synchronized (BaseIfaceDataTask.this) {
                    mCurrentTaskUrls.remove(request.getUrl());
                }

                // 有效保护，以免call返回时callback为null
                if (null != callback)
                    callback.onPostExecuteCallBack(response);
            }

            @Override
            public void onErrorResponse(HttpException error) {
                synchronized (BaseIfaceDataTask.this) {
                    mCurrentTaskUrls.remove(request.getUrl());
                }

                // 有效保护，以免call返回时callback为null
                if (null != callback)
                    callback.onNetWorkException(error);
            }
        });

        // 发送整个call表示成功
        return true;
    }

    protected String getDID() {
        return QyContext.getDid();
    }

    @Override
    public boolean todoWithoutAppendParam(Context context, String requestKey,
            final AbsOnAnyTimeCallBack callback, Object... params) {
        final String url = getUrl(context, params);

        if (TextUtils.isEmpty(url)) {
            if (null != callback) {
                callback.onNetWorkException();
            }
            DebugLog.v(TAG, "touchIfaceServer url is null, onNetWorkException ");
            return false;
        }

        final Request.Builder<Object> builder = new Request.Builder<Object>().url(url).
                method(isGet() ? Request.Method.GET : Request.Method.POST)
                .connectTimeOut(mConnectionTimeout).readTimeOut(mSocketTimeout)
                .maxRetry(maxRetries).repeatType(mRepeatType).disableAutoAddParams();

        if (callBackOnWork) {
            builder.callBackOnWorkThread();
        }

        if (mRepeatType == Request.REPEATTYPE.ABORT && !TextUtils.isEmpty(requestKey)) {
            builder.cacheMode(Request.CACHE_MODE.CACHE_AND_NET, requestKey, DEFAULT_CACHE_TIME);
        }

        if (!StringUtils.isEmptyArray(params)) {
            List<? extends NameValuePair> nameValuePairs = getNameValue(context, params);
            if (nameValuePairs != null) {
                for (NameValuePair pair : nameValuePairs) {
                    if (pair != null) {
                        builder.addParam(pair.getName(), pair.getValue());
                    }
                }
            }
        }

        Hashtable<String, String> headers = getRequestHeader();

        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> tmp = iterator.next();
                if (!TextUtils.isEmpty(tmp.getKey()) && !TextUtils.isEmpty(tmp.getValue())) {
                    builder.addHeader(tmp.getKey(), tmp.getValue());
                }
            }
        }

        final Request<Object> request = builder.build(Object.class);

        request.addHeaderIfNotExist("User-Agent", getIfaceUserAgent(context));

        synchronized (this) {
            mCurrentTaskUrls.add(request.getUrl());
        }

        request.sendRequest(new IHttpCallback<Object>() {

            @Override
            public void onResponse(Object response) {

                synchronized (BaseIfaceDataTask.this) {
                    mCurrentTaskUrls.remove(request.getUrl());
                }

                if (null != callback)
                    callback.onPostExecuteCallBack(response);
            }

            @Override
            public void onErrorResponse(HttpException error) {
                synchronized (BaseIfaceDataTask.this) {
                    mCurrentTaskUrls.remove(request.getUrl());
                }
                if (null != callback)
                    callback.onNetWorkException(error);
            }
        });

        // 发送整个call表示成功
        return true;
    }

    protected abstract String getUrl(Context context, Object... params);

    /**
     * Receives the response text from ParserImp.parse(String); whatever it returns is what
     * onPostExecuteCallBack gets.
     */
    public abstract Object paras(Context context, Object result);

    /**
     * Declared as an inner class so its parse can reach the enclosing task's paras.
     */
    public abstract class ParserImp implements IResponseConvert<Object> {
        Context mParserContext;
        private String mUrl;

        public void setParserContext(Context context) {
            mParserContext = context;
        }

        /**
         * convert never calls this overload; it exists for subclasses to override.
         */
        public Object parse(JSONObject jsonObject) {
            //Override me to use json object for json parser if needed
            return null;
        }

        protected Object parse(final String jsonStr) {
            long startTime = System.currentTimeMillis();
            Object data = paras(mParserContext, jsonStr);
            DebugLog.d(TAG, "ParserImp.parse takes: ", System.currentTimeMillis() - startTime, " ", mUrl);
            return data;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        /**
         * When the bytes cannot be turned into a string, null is returned without calling paras.
         */
        @Override
        public Object convert(byte[] data, String cacheEncoding) {
            String jsonStr = ConvertTool.convertToString(data, cacheEncoding);
            if (jsonStr != null) {
                return parse(jsonStr);
            }
            return null;
        }
    }

    protected List<? extends NameValuePair> getNameValue(Context context, Object... params) {
        return null;
    }

    protected boolean isGet() {
        return true;
    }

    protected Hashtable<String, String> getRequestHeader() {
        return null;
    }

    public void setRequestHeader(Hashtable<String, String> header) {
    }


    /**
     * For example, setTimeout(500, 20000) gives a 10000 ms connect timeout and a 20000 ms socket
     * timeout.
     */
    public void setTimeout(int connectionTimeout, int socketTimeout) {
        mConnectionTimeout = connectionTimeout < 1000 ? 10 * 1000 : connectionTimeout;
        mSocketTimeout = socketTimeout < 1000 ? 10 * 1000 : socketTimeout;
    }

    /**
     * Values are stored unchecked, and maxRetries takes effect on the next request that is built.
     */
    public void setMaxRetriesAndTimeout(int maxRetries, int retryInterval) {
        this.maxRetries = maxRetries;
        this.retryInterval = retryInterval;
    }

    protected int getMethod() {
        return -1;
    }

    public int getStrategy() {
        return mStrategy;
    }

    public void setStrategy(int strategy) {
        this.mStrategy = strategy;
    }

    /**
     * ABORT also enables five-minute CACHE_AND_NET caching for calls that pass a non-empty
     * requestKey.
     */
    public void setRepeatType(Request.REPEATTYPE requestType) {
        this.mRepeatType = requestType;
    }

    public void callBackOnWorkThread() {
        callBackOnWork = true;
    }
}
