package org.velreren.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests on worker threads and keeps the unfinished ones by tag, their URL.
 */
public class HttpManager {
    private static final HttpManager sInstance = new HttpManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Map<String, List<Request<?>>> mRequests = new HashMap<>();

    public static HttpManager getInstance() {
        return sInstance;
    }

    void execute(final Request<?> request) {
        synchronized (mRequests) {
            mRequests.computeIfAbsent(request.getUrl(), tag -> new ArrayList<>()).add(request);
        }
        mExecutor.execute(request::perform);
    }

    void finish(Request<?> request) {
        synchronized (mRequests) {
            List<Request<?>> requests = mRequests.get(request.getUrl());
            if (requests != null && requests.remove(request) && requests.isEmpty()) {
                mRequests.remove(request.getUrl());
            }
        }
    }

    /**
     * Cancels the unfinished requests with this tag, so their callbacks no longer reach the caller.
     */
    public void cancelRequestByTag(String tag) {
        List<Request<?>> requests;
        synchronized (mRequests) {
            requests = mRequests.remove(tag);
        }
        if (requests != null) {
            for (Request<?> request : requests) {
                request.cancel();
            }
        }
    }
}
