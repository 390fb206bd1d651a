package com.beldetec.utbpromoter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as its host and prints what the screen shows until the time
 * limit, playing the part of the YouTube player's page: mvn test -Dtest=AppLauncher
 * -Daccount=you@gmail.com -Dseconds=60 (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() {
        AppHost host = new AppHost(System.getProperty("account", "user@gmail.com"));
        host.start();
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "60"));
        String shown = "";
        boolean ready = false;
        while (System.currentTimeMillis() < end) {
            host.pause(1000);
            // The player's page: ready once loaded, then a video of 300 seconds plays on
            if (!ready && host.playerPage() != null) {
                host.playerReady();
                ready = true;
            }
            if (host.playing) {
                host.bridge().sendVideoDuration("300");
                host.bridge().sendVideoCurrentTime("" + ++host.second);
            }
            String screen = host.screen();
            if (!screen.equals(shown))
                System.out.println("=== screen ===\n" + screen);
            shown = screen;
        }
    }
}
