package com.zendeto.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends JobSupport {

    // J1: the launcher shows its menu and every button opens its screen.
    @Test
    public void launcherMenuOpensEveryScreen() {
        Activity home = Robolectric.buildActivity(Phone_MainActivity.class).setup().get();
        assertTrue(texts(home.getWindow().getDecorView()).contains("Nearby police stations"));
        for (int i = 0; i < Phone_MainActivity.BUTTON_IDS.length; i++) {
            home.findViewById(Phone_MainActivity.BUTTON_IDS[i]).performClick();
            assertEquals(Phone_MainActivity.SCREENS[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
