/*
 * Calls AppConfig.check for the release types "live", "beta" and "nightly" against the stub server
 * and compares what reaches the listener with the file that FileUtils keeps under SAVED. Each
 * check goes through the check helper, which waits for the listener's result. freshInstall empties
 * the HTTP client's cache before every test, and the tests write the saved file themselves to tell
 * saved parameters from downloaded ones.
 */
package com.welvelin.android.configuration.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtatra.AppTest;
import com.welvelin.android.configuration.base.AppConfigurationHttpClient;
import com.welvelin.android.utility.FileUtils;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubserver.StubServer;

/** AppConfig.check against the config server for the splash's app id, this version (3.0.1). */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest extends AppTest {

    /**
     * The file name under which the fetched parameters are saved; the tests read it and overwrite
     * it directly.
     */
    private static final String SAVED = "appconfigparameters";

    private Context app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Evicting the cache makes every check in the test reach the stub server instead of
        // reusing responses cached by an earlier test.
        AppConfigurationHttpClient.getHttpClient(app).cache().evictAll();
    }

    /** UPDATE hands the listener the server's parameters and saves them; unchanged (NO_UPDATE) gives the saved ones. */
    @Test
    public void checkGivesAndSavesTheServersParameters() {
        Map<String, Map<String, Object>> params = check("live");
        assertEquals("Kostenlos <b>testen</b>", params.get("app").get("trial_button_title_de"));
        assertEquals(params, FileUtils.readObjectFromFile(app, SAVED));

        // This map differs from the server's parameters, so getting it back from the next check
        // shows the result came from the file.
        Map<String, Map<String, Object>> saved = Map.of("app", Map.of("trial_button_title", "saved"));
        FileUtils.saveObjectToFile(app, SAVED, saved);
        assertEquals(saved, check("live"));
    }

    /** NO_CONTENT (204), ERROR (no config: 404; server unreachable) give the saved parameters, or none. */
    @Test
    public void failedChecksFallBackToTheSavedParameters() throws Exception {
        // Nothing has been saved yet, so the first "beta" check gives an empty map; after the
        // "live" check has saved its parameters, "beta" gives those.
        assertTrue(check("beta").isEmpty());
        Map<String, Map<String, Object>> saved = check("live");
        assertEquals(saved, check("beta"));
        assertEquals(saved, check("nightly"));
        // With the stub stopped the server is unreachable; the finally block restarts it for the
        // tests that follow.
        StubServer.stop();
        try {
            assertEquals(saved, check("live"));
        } finally {
            StubServer.start();
        }
    }

    /** A 200 whose body is no config object is a parse error, which keeps the saved parameters. */
    @Test
    public void aBodyThatIsNoConfigKeepsTheSavedParameters() {
        Map<String, Map<String, Object>> saved = check("live");
        Response page = new Response.Builder().request(new Request.Builder().url("https://appservices.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("<html>busy</html>", MediaType.get("text/html"))).build();
        // The HTML body makes the parse throw JSONException, and the next assertion shows that the
        // saved file is left as it was.
        assertThrows(JSONException.class, () -> AppConfigHelper.getInstance().parseAppConfigResponse(app, page));
        assertEquals(saved, FileUtils.readObjectFromFile(app, SAVED));
    }

    private Map<String, Map<String, Object>> check(String releaseType) {
        AtomicReference<AppConfigResult> result = new AtomicReference<>();
        // The listener stores the result, and waitFor polls until it is non-null and returns it,
        // which getParams then reads.
        AppConfig.getInstance().check(app, "YOUR_APP_CONFIG_ID", releaseType, result::set);
        return waitFor("the " + releaseType + " config", 20_000, result::get).getParams();
    }
}
