/*
 * Runs DLDownLoadManager against a local HttpServer and checks both the callback reports and the
 * file on disk. The download helper starts one request, turns each callback into a short string,
 * and waits until the last event is a completion or an error, so each test reads a finished event
 * list. One test fetches a served file of 100000 bytes, the other a path the server does not know.
 */
package com.green.download;

import static com.velvoro.module.DeviceRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class DLDownLoadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * startServer fills this with the bytes 0, 1, 2 and onward, wrapping every 256, so a misplaced
     * or dropped chunk changes the compared bytes.
     */
    private final byte[] body = new byte[100_000];
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free loopback port, and base is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // Sending the exact length tells the client the total size of the body before it
            // arrives.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<String> download(String url, File dir, String tag) throws Exception {
        final List<String> events = new ArrayList<>();
        DownloadRequest request = new DownloadRequest.Builder().tag(tag).url(url)
                .dir(dir.getPath()).fileName("pkg").build();
        DLDownLoadManager.getInstance().start(request, new DownloadListener.DownloadCallback() {
            @Override
            public void onProgress(DownloadTask task, int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onComplete(DownloadTask task, int elapsedMillis) {
                events.add("complete");
            }

            @Override
            public void onError(DownloadTask task, int errorCode, int httpStatus, String msg, int elapsedMillis) {
                events.add("error " + errorCode + " " + httpStatus);
            }
        });
        // An empty list counts as unfinished; the wait ends on the first completion or error
        // event.
        await(() -> {
            String last = events.isEmpty() ? "" : events.get(events.size() - 1);
            return last.startsWith("complete") || last.startsWith("error");
        });
        return events;
    }

    @Test
    public void downloadsTheFileReportingProgressThenCompletion() throws Exception {
        File dir = folder.newFolder();
        List<String> events = download(base + "/file", dir, "ok");

        assertEquals("complete", events.get(events.size() - 1));
        assertTrue(events.contains("progress 100"));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "pkg").toPath()));
        assertFalse(DLDownLoadManager.getInstance().getTask("ok").isRunning());
    }

    @Test
    public void aMissingFileFailsWithTheHttpStatusAndWritesNothing() throws Exception {
        File dir = folder.newFolder();
        // No context is registered for /missing, so HttpServer answers 404 and the manager must
        // report ERROR_HTTP with that status.
        List<String> events = download(base + "/missing", dir, "missing");

        assertEquals("error " + DLDownLoadManager.ERROR_HTTP + " 404", events.get(events.size() - 1));
        assertFalse(new File(dir, "pkg").exists());
    }
}
