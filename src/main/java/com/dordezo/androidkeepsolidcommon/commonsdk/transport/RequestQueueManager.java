/*
 * Runs API requests on a fixed pool of worker threads, and accepts requests only between start and
 * stop. Each request is added to a concurrent set, executed through the HTTP executor, and its
 * body read into a byte array using buffers from a shared pool. Its status is then checked, and
 * deliverResponse or deliverError is called on the worker thread. The set lets cancelAll reach
 * requests that are still queued or running. start, stop and addToRequestQueue share the object
 * lock, so a request is never handed to a pool that stop has already shut down.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp.ByteArrayPool;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp.HttpExecutor;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp.HttpResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp.PooledByteArrayOutputStream;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.ApiRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.HeaderEntry;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.NetworkResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.RequestError;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.RequestResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The request queue: after start, worker threads run each request through the HTTP stack and
 * deliver its parsed response, or its failure (an HTTP error status, no connection) to its error
 * callback. Requests are tagged so that they can be cancelled together.
 */
public class RequestQueueManager {

    /**
     * At most four requests run at once; any further ones wait in the pool's queue.
     */
    private static final int WORKER_COUNT = 4;

    private static RequestQueueManager instance;

    private final HttpExecutor httpStack = new HttpExecutor();
    private final ByteArrayPool pool = new ByteArrayPool(4096);
    /**
     * Concurrent, so cancelAll can iterate while workers add and remove entries.
     */
    private final Set<ApiRequest<?>> currentRequests = Collections.newSetFromMap(new ConcurrentHashMap<ApiRequest<?>, Boolean>());
    private Context context;
    private ExecutorService workers;

    private RequestQueueManager() {
    }

    public static synchronized RequestQueueManager getInstance() {
        if (instance == null)
            instance = new RequestQueueManager();
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so a passed activity is not retained.
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        // Calling start twice keeps the existing pool; calling it after stop creates a new one.
        if (workers == null)
            workers = Executors.newFixedThreadPool(WORKER_COUNT);
    }

    /** Stops the workers, cancels what is queued and closes idle connections. */
    public synchronized void stop() {
        if (workers != null)
            workers.shutdownNow();
        // With the pool set to null, later addToRequestQueue calls throw until start runs again.
        workers = null;
        cancelAll(null);
        httpStack.evictConnections();
    }

    public synchronized <T> void addToRequestQueue(final ApiRequest<T> request, String tag) {
        // A request added before start or after stop fails at once with IllegalStateException
        // instead of being silently dropped.
        if (workers == null)
            throw new IllegalStateException("The request queue is not started");
        request.setTag(tag);
        // Added before execution, so a cancelAll issued right after this call already sees the
        // request.
        currentRequests.add(request);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    /** Cancels every queued or running request with this tag, or all when the tag is null. */
    public void cancelAll(Object tag) {
        for (ApiRequest<?> request : currentRequests) {
            // Tags are compared with equals, e.g. cancelAll("login") matches only requests tagged
            // "login".
            if (tag == null || tag.equals(request.getTag()))
                request.cancel();
        }
    }

    private <T> void perform(ApiRequest<T> request) {
        try {
            // A request cancelled while it waits in the queue is dropped without any network call;
            // the finally block still removes it from the set.
            if (request.isCanceled())
                return;
            RequestResult<T> result;
            try {
                HttpResponse httpResponse = httpStack.execute(request, Collections.<String, String>emptyMap());
                NetworkResponse response = new NetworkResponse(httpResponse.getStatusCode(),
                        readBody(httpResponse), toMap(httpResponse));
                // Any status from 200 to 299, e.g. 204, goes to the request's parser. A status
                // such as 199 or 404 becomes an error that carries the response.
                result = response.statusCode < 200 || response.statusCode > 299
                        ? RequestResult.<T>error(new RequestError(response))
                        : request.parseNetworkResponse(response);
            } catch (IOException | RuntimeException e) {
                // I/O failures and runtime failures, including a RuntimeException from
                // parseNetworkResponse, become an error result instead of ending the worker's task
                // with an exception.
                result = RequestResult.error(new RequestError(e));
            }
            // Checked again because the request may have been cancelled during the network call;
            // if so, neither callback runs.
            if (request.isCanceled())
                return;
            if (result.isSuccess())
                request.deliverResponse(result.result);
            else
                request.deliverError(result.error);
        } finally {
            // Runs on every path, including both early returns, so a request leaves the set once
            // its work on this worker ends.
            currentRequests.remove(request);
        }
    }

    private byte[] readBody(HttpResponse response) throws IOException {
        InputStream in = response.getBody();
        // A response without a body gives an empty array, not null.
        if (in == null)
            return new byte[0];
        // The output stream is sized from the reported content length.
        PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(pool, response.getContentLength());
        byte[] buffer = pool.getBuf(1024);
        try {
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toByteArray();
        } finally {
            // Closing the stream and returning the buffer in finally keeps pooled buffers from
            // being lost when a read throws.
            in.close();
            pool.returnBuf(buffer);
            out.close();
        }
    }

    private static Map<String, String> toMap(HttpResponse response) {
        // Keys are case-insensitive, so "Content-Type" and "content-type" find the same entry. A
        // header repeated under one name keeps only its last value.
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (HeaderEntry header : response.getHeaders())
            headers.put(header.getName(), header.getValue());
        return headers;
    }
}
