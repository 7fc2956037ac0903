/*
 * Tests UpdateAsyncTask against a local HTTP server that answers whatever status, body and
 * Last-Modified header the test last set with serve. The server's address replaces the
 * update.base.url system property for the test and the old value is restored afterwards. check
 * runs one task on a thread pool and polls the main looper until the listener gets a result. The
 * cases cover the full home-screen prompt, reuse of the cached list when Last-Modified is
 * unchanged, a null versionCode, and error answers.
 */
package net.fenvaro.android.xmlparser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class UpdateAsyncTaskTest {
    /**
     * Sent as the Last-Modified header; answering again with the same value lets the task reuse
     * its cached list.
     */
    private static final String LAST_MODIFIED = "Tue, 02 Jan 2024 10:00:00 GMT";
    private HttpServer server;
    private String baseUrl;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;
    // What the server answers next
    private int status;
    /**
     * Also read by the handler when it answers.
     */
    private String body;
    private String lastModified;
    /**
     * Set by the handler so tests can check which path the task asked for.
     */
    private String requestedPath;
    // The task holds its listener weakly: the test keeps it
    private UpdateAsyncTask.UpdateListener listener;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestedPath = exchange.getRequestURI().getPath();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (lastModified != null) exchange.getResponseHeaders().add("Last-Modified", lastModified);
            // A length of -1 tells HttpServer there is no body, so an empty string is answered
            // with headers only; the header above is added only when a value was set.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // setProperty returns the previous value, kept in baseUrl so After can restore it or clear
        // the property if none existed; the task appends the package name and .json to this base.
        baseUrl = System.setProperty("update.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/updatelist/");
    }

    @After
    public void stopServer() {
        if (baseUrl == null) {
            System.clearProperty("update.base.url");
        } else {
            System.setProperty("update.base.url", baseUrl);
        }
        server.stop(0);
        // shutdownNow interrupts any task thread still running.
        executor.shutdownNow();
    }

    /**
     * Sets what the handler returns to the next request.
     */
    private void serve(int status, String body, String lastModified) {
        this.status = status;
        this.body = body;
        this.lastModified = lastModified;
    }

    private UpdateResult check() throws InterruptedException {
        final UpdateResult[] got = new UpdateResult[1];
        listener = result -> got[0] = result;
        // Runs on the test's pool, then polls up to 500 times at 10 ms, about five seconds, idling
        // the main looper each time so the result callback posted there can run.
        new UpdateAsyncTask(context, listener).executeOnExecutor(executor, "com.alvizo.cropdemo");
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("listener got no result", got[0]);
        return got[0];
    }

    @Test
    public void homeScreenFetchesCachesAndOffersTheNewerVersion() throws Exception {
        serve(200, "{\"versionCode\":\"7\",\"versionName\":\"1.7\",\"message\":\"Sharper scans\","
                + "\"url\":\"https://updates.example/app\"}", LAST_MODIFIED);
        // The test grants write-storage permission before MainActivity is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog prompt = null;
        // The same five-second poll, waiting for the update dialog to appear.
        for (int i = 0; i < 500 && prompt == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull("no update prompt", prompt);
        // versionCode was sent as the string "7", yet the prompt still appears.
        assertEquals("/updatelist/com.alvizo.cropdemo.json", requestedPath);
        assertEquals("Sharper scans", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The fetched list is written to update/updateList under the app's files directory.
        File cache = new File(context.getFilesDir(), "update/updateList");
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("Sharper scans"));

        // The positive button starts an activity for the update URL.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://updates.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // Fails while a descriptor of the cached list is still open
    private void assertCacheClosed() throws IOException {
        // toRealPath resolves links so the path compares equal to targets read from /proc/self/fd,
        // which exists only on Linux.
        Path cache = new File(context.getFilesDir(), "update/updateList").toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // A descriptor can close between listing and reading its link; such entries are
            // skipped.
            try {
                assertNotEquals(cache, Files.readSymbolicLink(fd.toPath()));
            } catch (IOException closedMeanwhile) {
            }
        }
    }

    @Test
    public void unchangedLastModifiedReadsTheCache_changedOneFetchesAgain() throws Exception {
        serve(200, "{\"versionCode\":2,\"message\":\"first\"}", LAST_MODIFIED);
        assertEquals("first", check().message);
        assertCacheClosed();

        // Same Last-Modified with a new body still yields first, so the cache was read instead of
        // the body.
        serve(200, "{\"versionCode\":3,\"message\":\"second\"}", LAST_MODIFIED);
        assertEquals("first", check().message);
        assertCacheClosed();

        // A later Last-Modified makes the task fetch again and return second.
        serve(200, "{\"versionCode\":3,\"message\":\"second\"}", "Wed, 03 Jan 2024 10:00:00 GMT");
        assertEquals("second", check().message);
    }

    @Test
    public void nullVersionCodeReadsAsZero() throws Exception {
        // A JSON null versionCode comes back as 0, not null.
        serve(200, "{\"versionCode\":null,\"message\":\"third\"}", LAST_MODIFIED);
        UpdateResult result = check();
        assertEquals("third", result.message);
        assertEquals(Integer.valueOf(0), result.versionCode);
    }

    @Test
    public void serverErrorEmptyBodyAndNoJsonGiveErrorResult() throws Exception {
        // A 500 status, an empty body and an HTML page each return the shared ERROR_RESULT
        // instance, checked by identity.
        serve(500, "{\"versionCode\":2}", LAST_MODIFIED);
        assertSame(UpdateResult.ERROR_RESULT, check());

        serve(200, "", LAST_MODIFIED);
        assertSame(UpdateResult.ERROR_RESULT, check());

        serve(200, "<html>Sign in to the network</html>", LAST_MODIFIED);
        assertSame(UpdateResult.ERROR_RESULT, check());
    }
}
