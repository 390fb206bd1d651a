package com.beldetec.utbpromoter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as its host and prints what the screen shows until the time
 * limit: mvn test -Dtest=AppLauncher -Daccount=you@gmail.com -Dseconds=60
 * (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() {
        AppHost host = new AppHost(System.getProperty("account", "user@gmail.com"));
        host.start();
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "60"));
        String shown = "";
        while (System.currentTimeMillis() < end) {
            host.pause(500);
            String screen = host.screen();
            if (!screen.equals(shown))
                System.out.println("=== screen ===\n" + screen);
            shown = screen;
        }
    }
}
