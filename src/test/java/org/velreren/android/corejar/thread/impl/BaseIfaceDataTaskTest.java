/*
 * Robolectric tests that run a small BaseIfaceDataTask subclass against a local HttpServer started
 * before each test. The server records every request in seen and answers with a fixed JSON body,
 * so the tests check both what was sent and what reached the Answer callback. Answer.await idles
 * the main looper while it polls, and that is what lets callbacks posted to the main thread run.
 * Tests that expect no callback rely on await returning false after its timeout.
 */
package org.velreren.android.corejar.thread.impl;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.context.TestSupport;
import org.velreren.net.Request;
import org.velreren.net.exception.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseIfaceDataTaskTest {
    private static final String ANSWER = "{\"v\":\"ok\"}";

    /**
     * Written on the server's handler thread and read on the test thread, hence the copy-on-write
     * list; each entry holds method, raw query, body and User-Agent at indices 0 to 3.
     */
    private final List<String[]> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Context app;
    private Task task;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        // Port 0 lets the system pick a free port, which url() reads back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("User-Agent")});
            // /slow holds its answer for 300 ms so the reset and abort test can act while the
            // request is still in flight.
            if (path.equals("/slow")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] answer = ANSWER.getBytes(StandardCharsets.UTF_8);
            // /fail answers status 500 with the same body, which the task must turn into an
            // HttpException.
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        task = new Task();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String pathAndQuery) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
    }

    static class Task extends BaseIfaceDataTask {
        String url;
        boolean get = true;

        @Override
        protected String getUrl(Context context, Object... params) {
            return url;
        }

        @Override
        public Object paras(Context context, Object result) {
            return "parsed " + result;
        }

        @Override
        protected List<? extends NameValuePair> getNameValue(Context context, Object... params) {
            return Collections.singletonList(new BasicNameValuePair("k", (String) params[0]));
        }

        @Override
        protected boolean isGet() {
            return get;
        }
    }

    /**
     * Records which callback ran, with its arguments and thread; the fields are volatile because
     * in the worker-thread test they are written off the test thread.
     */
    static class Answer extends IDataTask.AbsOnAnyTimeCallBack {
        volatile Object[] success;
        volatile Object[] failure;
        volatile Thread thread;

        @Override
        public void onPostExecuteCallBack(Object... objects) {
            thread = Thread.currentThread();
            success = objects;
        }

        @Override
        public void onNetWorkException(Object... objects) {
            thread = Thread.currentThread();
            failure = objects;
        }

        /**
         * Polls every 10 ms until either callback has run or millis have passed, idling the main
         * looper each round so callbacks posted there get delivered; returns whether one arrived.
         */
        boolean await(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (success == null && failure == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return success != null || failure != null;
        }
    }

    @Test
    public void subclassFetchesAndParsesAnInterfaceAnswer() throws Exception {
        task.url = url("/iface?a=1");
        task.setTimeout(500, 3000);
        task.setMaxRetriesAndTimeout(1, 100);
        Answer answer = new Answer();
        assertTrue(task.todo2(app, null, task.new ParserImp() { }, answer, "v1"));
        assertTrue(answer.await(5000));
        assertEquals("parsed " + ANSWER, answer.success[0]);
        assertSame(Looper.getMainLooper().getThread(), answer.thread);

        String[] request = seen.get(0);
        assertEquals("GET", request[0]);
        // The query keeps the URL's own a=1 first, then the common parameters, and ends with the
        // task's k=v1.
        assertTrue(request[1].startsWith("a=1&"));
        assertTrue(request[1].contains("&aqyid=") && request[1].contains("&wsc_ost=14") && request[1].endsWith("&k=v1"));
        assertTrue(request[3].startsWith("QIYIVideo/") && request[3].contains(";aqyid"));

        Answer raw = new Answer();
        assertTrue(task.todo(app, null, raw, "v2"));
        assertTrue(raw.await(5000));
        assertEquals(ANSWER, raw.success[0]);
    }

    @Test
    public void postSendsParamsInTheBodyAndCanAnswerOnTheWorker() throws Exception {
        task.url = url("/iface");
        task.get = false;
        // Moves delivery off the main looper, which the thread check below verifies.
        task.callBackOnWorkThread();
        Answer answer = new Answer();
        task.todo(app, null, answer, "a b");
        assertTrue(answer.await(5000));
        assertNotSame(Looper.getMainLooper().getThread(), answer.thread);
        assertEquals("POST", seen.get(0)[0]);
        // The body holds only the task's parameters, with the space encoded as %20.
        assertEquals("k=a%20b", seen.get(0)[2]);
    }

    @Test
    public void errorStatusAndEmptyUrlReachOnNetWorkException() throws Exception {
        task.url = url("/fail");
        Answer answer = new Answer();
        assertTrue(task.todo(app, null, answer, "v1"));
        assertTrue(answer.await(5000));
        assertTrue(answer.failure[0] instanceof HttpException);

        task.url = "";
        Answer none = new Answer();
        assertFalse(task.todo(app, null, none, "v1"));
        assertEquals(0, none.failure.length);
    }

    @Test
    public void resetCallbackAndAbortCancelUnfinishedRequests() throws Exception {
        task.url = url("/slow");
        Answer reset = new Answer();
        task.todo(app, null, reset, "v1");
        // After the reset, the pending /slow answer must not reach the old callback.
        task.resetCallback();
        assertFalse(reset.await(1000));

        task.setRepeatType(Request.REPEATTYPE.ABORT);
        Answer first = new Answer();
        Answer second = new Answer();
        task.todo(app, null, first, "v1");
        task.todo(app, null, second, "v1");
        // Under ABORT the second identical request replaces the first, so only the second callback
        // hears back.
        assertTrue(second.await(5000));
        assertFalse(first.await(500));
    }

    @Test
    public void cacheAnswersTheRepeatedRequestUnderAbort() throws Exception {
        task.url = url("/iface");
        task.setRepeatType(Request.REPEATTYPE.ABORT);
        Answer first = new Answer();
        task.todo(app, "cache-key", first, "v1");
        assertTrue(first.await(5000));
        Answer second = new Answer();
        task.todo(app, "cache-key", second, "v1");
        assertTrue(second.await(5000));
        assertEquals(first.success[0], second.success[0]);
        // The second call with the same cache key is answered without a second request to the
        // server.
        assertEquals(1, seen.size());
    }

    @Test
    public void withoutAppendParamTheUrlKeepsItsParametersAsGiven() throws Exception {
        task.url = url("/iface?a=1");
        Answer answer = new Answer();
        assertTrue(task.todoWithoutAppendParam(app, null, answer, "v1"));
        assertTrue(answer.await(5000));
        // Only the URL's own parameter and the task's k are sent; no common parameters are added.
        assertEquals("a=1&k=v1", seen.get(0)[1]);
        assertEquals(ANSWER, answer.success[0]);
    }
}
