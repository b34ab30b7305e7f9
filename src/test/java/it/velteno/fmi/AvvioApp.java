package it.velteno.fmi;

import android.app.Activity;

import it.velteno.fmi.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: starts the launcher activity under Robolectric and prints what the
 * screen shows. Not one of the tests (its name is outside surefire's default patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class AvvioApp {

    @Test
    public void avvia() {
        Activity activity = Robolectric.setupActivity(PrivacyActivity.class);
        System.out.println("=== " + activity.getClass().getSimpleName());
        for (String testo : Schermo.testi(activity.getWindow().getDecorView())) {
            System.out.println(testo);
        }
    }
}
