/*
 * Tests the rule-database update end to end: newRules builds a small SQLite rule file, and a local
 * HTTP server serves it. A rule_update entry put into the remote-config defaults announces it as
 * version 3, with its URL and byte length. With Wi-Fi reported connected, the service and main
 * screen run the check after a minute of main-looper time. The download then sets
 * ruledb_new_version to 3 while ruledb_version stays 2. After a stop and reset, the next start
 * must report version 3, and its single app row must turn the pre-written NewAppData folder into a
 * residual-junk entry. close stops the server and takes the injected key out again.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.MainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** Rule update: remote config names a newer rule database, which is downloaded over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class RuleUpdateTest {
    /**
     * Stays null if the test fails before creating it, hence the check in close.
     */
    private HttpServer server;
    /**
     * The live defaults map inside the FirebaseRemoteConfig instance, kept so close can remove
     * rule_update from it.
     */
    private Map<String, String> remoteConfig;

    @Before
    public void setUp() throws Exception {
        JunkTests.reset();
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
        if (server != null) {
            server.stop(0);
        }
        if (remoteConfig != null) {
            remoteConfig.remove("rule_update");
        }
    }

    /** A rule database holding one leftover folder, /NewAppData of com.example.newapp. */
    private static byte[] newRules() throws Exception {
        // The database is built as a file in the cache dir and read back as bytes, and those bytes
        // become the exact response body.
        File file = new File(JunkTests.app().getCacheDir(), "served-rules");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // cache, customfolder and apkpath stay empty; the single app row is the only rule the new
        // database carries.
        db.execSQL("CREATE TABLE cache (pkgname TEXT, apkname TEXT, type TEXT, path TEXT, advice INTEGER, reg INTEGER)");
        db.execSQL("CREATE TABLE app (name TEXT, pkgname TEXT, path TEXT)");
        db.execSQL("CREATE TABLE customfolder (name TEXT, path TEXT)");
        db.execSQL("CREATE TABLE apkpath (path TEXT)");
        db.execSQL("INSERT INTO app VALUES ('New App', 'com.example.newapp', '/NewAppData')");
        db.close();
        return Files.readAllBytes(file.toPath());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newerRulesAreDownloadedAndUsedFromTheNextStart() throws Exception {
        final byte[] rules = newRules();
        // Port 0 lets the system pick a free port, which is read back into the announced URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rules", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The declared length equals rules.length, the same value the config gives as len.
                exchange.sendResponseHeaders(200, rules.length);
                OutputStream out = exchange.getResponseBody();
                out.write(rules);
                out.close();
            }
        });
        server.start();
        // The private defaults field is reached by reflection and the entry put there, so the app
        // reads it as if remote config had delivered it.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        values.setAccessible(true);
        remoteConfig = (Map<String, String>) values.get(FirebaseRemoteConfig.getInstance());
        remoteConfig.put("rule_update", "{\"version\":3,\"path\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/rules\",\"len\":" + rules.length + "}");
        ConnectivityManager connectivity = (ConnectivityManager) JunkTests.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_WIFI network is made the active one before the service starts.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // These 300 bytes are what the residual row must show once the new rules are in use.
        JunkTests.write("NewAppData/data.bin", 300);

        JunkTests.startService();
        MainActivity main = AppStart.main();
        // the main screen asks for the check a minute after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls for the new-version mark; the check below then shows the running version
                // is still 2 after the download alone.
                return ApplicationEx.getPrefs().getInt("ruledb_new_version", 0) == 3;
            }
        });
        assertEquals(2, ApplicationEx.getPrefs().getInt("ruledb_version", 0));

        // the next start of the app opens the downloaded database
        JunkTests.stop();
        // Stopping and resetting before a second start makes the app open its rule database again,
        // which is when version 3 is expected to take effect.
        JunkTests.reset();
        JunkTests.startService();
        main = AppStart.main();
        JunkClearActivity junk = JunkTests.scanFromMain(main);
        // Read after the scan, when the downloaded database must have become the current version.
        assertEquals(3, ApplicationEx.getPrefs().getInt("ruledb_version", 0));
        assertTrue(JunkTests.rows(junk).toString(),
                JunkTests.rows(junk).contains("Residual junk/New App/" + JunkTests.size(300)));
    }
}
