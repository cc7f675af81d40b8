/*
 * Helpers for the Robolectric tests. They give payload text with chosen VPN ports and set
 * AppConfig's static fields as a finished splash sync leaves them. They also provide a main-looper
 * polling wait and launch the stub server as a child JVM, which must report ready before it is
 * used.
 */
package com.synerel.mig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.synerel.mig.models.AppModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the sample payload, the screens' shared state reset, and the host's part
 * that Robolectric leaves out (waiting for background work, the stub server process).
 */
class TestApp {

    /** stubs/start.json with its two VPN servers moved to the given ports. */
    static String payload(int firstPort, int secondPort) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/start.json")), StandardCharsets.UTF_8);
        // replace hits every occurrence anywhere in the text; for example, payload(2001, 2002)
        // turns every 11941 into 2001 and every 11942 into 2002.
        return json.replace("11941", String.valueOf(firstPort)).replace("11942", String.valueOf(secondPort));
    }

    /** The state that SplashActivity leaves in AppConfig, as after a sync of this payload. */
    static void reset(String payload) {
        // A null payload leaves appModel null, as before any sync; the four flags are cleared
        // either way.
        AppConfig.appModel = payload == null ? null : new Gson().fromJson(payload, AppModel.class);
        AppConfig.isNativeLoaded = false;
        AppConfig.isSplashLoaded = false;
        AppConfig.isBeforeLoaded = false;
        AppConfig.isBeforeShown = false;
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s. Idling each round runs what background threads
        // posted to the main thread, which Robolectric otherwise leaves queued.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loop stops at 400 without checking again after the last idle, so this final check
        // sees that idle's effect.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts stubs/StubServer.java serving this payload file and expecting this header value. */
    static Process startServer(Path payload, String answer) throws IOException {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java",
                payload.toString(), "target/test-classes/tls/localhost.p12", ApiConfig.getData(ApiConfig.Route.start),
                ApiConfig.getData(ApiConfig.Route.question), answer).redirectErrorStream(true).start();
        // Only after this line are all listeners bound; null means the process exited first.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("StubServer ready")) {
            server.destroy();
            throw new IOException("StubServer did not start: " + line);
        }
        return server;
    }
}
