package com.galtatra.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtatra.AppTest;
import com.galtatra.GaltaTraApplication;
import com.galtatra.domain.model.DynamicCard;
import com.galtatra.domain.model.DynamicCardCollection;
import com.galtatra.utils.DynamicCardUtil;
import com.galtatra.utils.LSPreferences;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.OnboardingUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.StubServer;

/**
 * Backend sync: GaltaTraApplication's TeacherManager.checkOnStart registers on a first start
 * and validates on later ones against the stub backend, and keeps what the reply carries.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest extends AppTest {

    @Test
    public void firstStartRegistersAndKeepsTheReply() throws Exception {
        settle();
        assertTrue(TeacherManager.isInitialized());
        assertEquals(1, prefs("lsPrefs").getInt("numberOfStarts", 0));
        // No credentials remain: the reply's status ("none", never "access") makes
        // setTeacherValid(false) empty the keychain right after the reply's id and sub were stored.
        CredentialStore.Credentials credentials = GaltaTraApplication.getCredentialStore().getCredentials();
        assertNull(credentials.getSub());
        assertNull(credentials.getId());
        assertFalse(GaltaTraApplication.getCredentialStore().isTeacherValid());
        List<String> written = new ArrayList<>();
        prefs("lsKeyChain").registerOnSharedPreferenceChangeListener((preferences, key) -> written.add(key));
        start();
        waitFor("the registration's credentials", 10_000, () -> written.size() == 4 && imageFailures("capitals.png") == 2);
        assertEquals(Arrays.asList("ls_sub", "ls_id", null, "ls_valid"), written);
        // What the reply carried, read back as the screens read it
        assertEquals("https://www.app-site.example/onboarding/index.php?app_code=en-US", OnboardingUtil.urlToShow());
        assertTrue(OnboardingUtil.shouldShowSubscriptionOnboarding(GaltaTraApplication.getContext()));
        assertFalse(OnboardingUtil.isFullScreen());
        assertEquals("Unlock all letters", LSPreferences.getUpgradeButtonText());
        assertEquals("Start writing", DynamicCardUtil.getHeaderCard().getTitle());
        List<DynamicCardCollection> collections = DynamicCardUtil.getDynamicCardsCollection("en-US");
        assertEquals("Learn to write, Play more", collections.stream().map(DynamicCardCollection::getCardGroupTitle).collect(Collectors.joining(", ")));
        assertEquals("set6", collections.get(0).getCards().get(0).getSet());
        assertEquals(6, DynamicCardUtil.getDynamicCards("en-US").size());
        assertTrue(DynamicCardUtil.getDynamicCards("de-DE").isEmpty());
    }

    @Test
    public void laterStartValidatesWithTheStoredIdAndSub() throws Exception {
        settle();
        LSUserHandlerUtil.setFirstStartFalse();
        // No stored credentials (the registration's were cleared): none are sent, the backend
        // denies and answers the app code's own data.
        LSPreferences.setUpgradeButtonText(null);
        start();
        assertEquals("Unlock all letters", LSPreferences.getUpgradeButtonText());
        // Stored credentials of an account with German languages: the backend finds it and
        // answers its data (the flat legacy card form), then the refusal clears them.
        String[] account = account("de_DE");
        GaltaTraApplication.getCredentialStore().setCredentials(account[1], account[0]);
        start();
        assertEquals("Alle Buchstaben freischalten", LSPreferences.getUpgradeButtonText());
        List<DynamicCard> cards = DynamicCardUtil.getDynamicCards("de-DE");
        assertEquals("Memory, Zahlen", cards.stream().map(DynamicCard::getTitle).collect(Collectors.joining(", ")));
        assertTrue(DynamicCardUtil.getDynamicCardsCollection("de-DE").isEmpty());
        assertNull(GaltaTraApplication.getCredentialStore().getCredentials().getSub());
        assertFalse(GaltaTraApplication.getCredentialStore().isTeacherValid());
        assertEquals(3, prefs("lsPrefs").getInt("numberOfStarts", 0));
    }

    @Test
    public void badRepliesAndNoServerTakeTheCodesPaths() throws Exception {
        settle();
        String[] replies = {"", "<html>Bad gateway</html>", "{\"upgradeButtonText\":\"No status\"}", null};
        // registration: an empty or malformed reply counts as refused (credentials cleared);
        // one without status keeps the credentials but saves its data; no server changes nothing.
        // validation: an empty reply and one without status refuse, a malformed one is only logged.
        String[] afterRegistration = {"null|null", "null|null", "s|No status", "s|null"};
        String[] afterValidation = {"null|null", "s|null", "null|No status", "s|null"};
        StubServer.stop();
        HttpsServer server = null;
        try {
            for (String[] expected : Arrays.asList(afterRegistration, afterValidation)) {
                for (int i = 0; i < replies.length; i++) {
                    if (server != null) {
                        server.stop(0);
                    }
                    server = replies[i] == null ? null : serve(replies[i]);
                    GaltaTraApplication.getCredentialStore().setCredentials("s", "i");
                    LSPreferences.setUpgradeButtonText(null);
                    start();
                    // (registration marks itself initialized before it saves the reply's data)
                    String want = expected[i];
                    waitFor("reply " + i + " giving " + want, 5_000, () -> want.equals(
                            GaltaTraApplication.getCredentialStore().getCredentials().getSub() + "|" + LSPreferences.getUpgradeButtonText()));
                    // one call, one request
                    assertEquals(replies[i] == null ? 0 : 1, requests.getAndSet(0));
                }
                LSUserHandlerUtil.setFirstStartFalse();
            }
            assertTrue(ShadowLog.getLogsForTag("TeacherManager").stream().anyMatch(log -> log.msg.equals("Validation failed")));
        } finally {
            if (server != null) {
                server.stop(0);
            }
            StubServer.start();
        }
    }

    @Test
    public void keychainKeepsCredentialsEncrypted() throws Exception {
        settle();
        Context context = GaltaTraApplication.getContext();
        GaltaTraApplication.getCredentialStore().setCredentials("5f3a9c", "42");
        // Read back as written, also by the store of a later start (the same key)
        CredentialStore.Credentials credentials = new CredentialStore(context).getCredentials();
        assertEquals("5f3a9c", credentials.getSub());
        assertEquals("42", credentials.getId());
        // Encrypted at rest, each value bound to its key
        String storedSub = keychainValue("ls_sub");
        assertFalse(storedSub.contains("5f3a9c"));
        assertNotEquals(keychainValue("ls_id"), "42");
        prefs("lsKeyChain").edit().putString("ls_id", storedSub).commit();
        assertNull(GaltaTraApplication.getCredentialStore().getCredentials());
        // A refused teacher loses the credentials
        GaltaTraApplication.getCredentialStore().setTeacherValid(false);
        assertNull(GaltaTraApplication.getCredentialStore().getCredentials().getId());
        assertFalse(GaltaTraApplication.getCredentialStore().isTeacherValid());
    }

    /** Waits until the app's own first-start registration has saved all of its reply. */
    static void settle() {
        waitFor("the start's registration", 30_000, () -> keychainValue("ls_valid") != null
                && LSPreferences.getUpgradeButtonText() != null
                // the cards are saved just before their images are prefetched (failing here)
                && imageFailures("capitals.png") > 0);
    }

    private static long imageFailures(String image) {
        return ShadowLog.getLogsForTag("DynamicCardImageCache").stream().filter(log -> log.msg.endsWith("/" + image)).count();
    }

    /** Runs checkOnStart, as the app's start does, and waits for its outcome. */
    private static void start() throws Exception {
        Field initialized = TeacherManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        TeacherManager.checkOnStart();
        waitFor("the backend sync", 20_000, TeacherManager::isInitialized);
    }

    private static SharedPreferences prefs(String name) {
        return GaltaTraApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A value as the keychain keeps it (encrypted), or null. */
    private static String keychainValue(String key) {
        return prefs("lsKeyChain").getString(key, null);
    }

    /** An account at the stub backend, as a teacher's site would have one: {id, sub}. */
    static String[] account(String language) throws Exception {
        URL url = new URL("https://backend.example/api/register.php?app_code=en-US&language_code=" + language + "&app_language_setting=" + language);
        try (InputStream in = url.openStream()) {
            JsonObject reply = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new String[]{reply.get("id").getAsString(), reply.get("sub").getAsString()};
        }
    }

    private static final AtomicInteger requests = new AtomicInteger();

    /** A server in the stub backend's place that gives every request the same reply. */
    private static HttpsServer serve(String reply) throws Exception {
        char[] password = "stubserver".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.dir", "stubs") + "/server/stub-keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
