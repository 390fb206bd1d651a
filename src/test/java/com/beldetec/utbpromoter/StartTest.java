package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartGreetsTheUserShowsFourTabsAndGivesTheWelcomeBonus() {
        AppHost host = new AppHost("alice@gmail.com");
        MainActivity activity = host.start();
        assertTrue(host.waitFor(() -> "Hi alice".contentEquals(activity.getSupportActionBar().getTitle()), 10000));
        assertEquals(4, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());

        host.answer("Welcome aboard", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> host.config().getString2("MyStars").equals("25"), 5000));
        assertEquals("alice@gmail.com", host.config().getString2("UserName"));
        System.out.println(host.screen());
    }
}
