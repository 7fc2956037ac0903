package net.fenvaro.android.xmlparser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alvizo.cropdemo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import promotion.sdk.core.api.UpdateTaskListener;

@RunWith(RobolectricTestRunner.class)
public class UpdateAsyncTaskTest {
    private static final String LAST_MODIFIED = "Tue, 02 Jan 2024 10:00:00 GMT";
    private HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;
    // What the server answers next
    private int status;
    private String body;
    private String lastModified;
    private String requestedPath;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestedPath = exchange.getRequestURI().getPath();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (lastModified != null) exchange.getResponseHeaders().add("Last-Modified", lastModified);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("update.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/updatelist/");
    }

    @After
    public void stopServer() {
        System.clearProperty("update.base.url");
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(int status, String body, String lastModified) {
        this.status = status;
        this.body = body;
        this.lastModified = lastModified;
    }

    private UpdateResult check(UpdateAsyncTask.UpdateListener listener) throws InterruptedException {
        final UpdateResult[] got = new UpdateResult[1];
        new UpdateAsyncTask(context, result -> {
            got[0] = result;
            listener.onUpdateResult(result);
        }).executeOnExecutor(executor, "com.alvizo.cropdemo");
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("listener got no result", got[0]);
        return got[0];
    }

    private UpdateResult check() throws InterruptedException {
        return check(result -> { });
    }

    @Test
    public void fetchesParsesCachesAndPromptsForNewerVersion() throws Exception {
        serve(200, "{\"versionCode\":\"7\",\"versionName\":\"1.7\",\"message\":\"Sharper scans\","
                + "\"url\":\"https://updates.example/app\"}", LAST_MODIFIED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);

        UpdateResult result = check(new UpdateTaskListener(new WeakReference<>(activity)));

        assertEquals("/updatelist/com.alvizo.cropdemo.json", requestedPath);
        assertEquals(Integer.valueOf(7), result.versionCode);
        assertEquals("1.7", result.versionName);
        File cache = new File(context.getFilesDir(), "update/updateList");
        assertTrue(new String(java.nio.file.Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8)
                .contains("Sharper scans"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Sharper scans", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unchangedLastModifiedReadsTheCache_changedOneFetchesAgain() throws Exception {
        serve(200, "{\"versionCode\":2,\"message\":\"first\"}", LAST_MODIFIED);
        assertEquals("first", check().message);

        serve(200, "{\"versionCode\":3,\"message\":\"second\"}", LAST_MODIFIED);
        assertEquals("first", check().message);

        serve(200, "{\"versionCode\":3,\"message\":\"second\"}", "Wed, 03 Jan 2024 10:00:00 GMT");
        assertEquals("second", check().message);
    }

    @Test
    public void serverErrorEmptyBodyAndBadJsonGiveErrorResult() throws Exception {
        serve(500, "{\"versionCode\":2}", LAST_MODIFIED);
        assertSame(UpdateResult.ERROR_RESULT, check());

        serve(200, "", LAST_MODIFIED);
        assertSame(UpdateResult.ERROR_RESULT, check());

        serve(200, "<html>busy</html>", LAST_MODIFIED);
        assertSame(UpdateResult.ERROR_RESULT, check());
    }

    @Test
    public void nullAndUnreadableFieldsReadAsDefaults() throws Exception {
        serve(200, "{\"versionCode\":null,\"versionName\":null,\"message\":\"m\"}", LAST_MODIFIED);
        UpdateResult result = check();
        assertEquals(Integer.valueOf(0), result.versionCode);
        assertEquals("", result.versionName);
    }
}
