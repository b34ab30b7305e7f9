package it.velteno.fmi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import it.velteno.fmi.activity.LoginActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: waiting for the stand-in server's answers and reading what a screen shows. */
public final class Schermo {

    private Schermo() {
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void attendi(BooleanSupplier condizione) {
        long fine = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condizione.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fine) {
                throw new AssertionError("condizione non raggiunta in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the step with the stand-in server's network outage on (every request fails unanswered). */
    public static void senzaRete(Runnable passo) throws IOException {
        rete("giu");
        try {
            passo.run();
        } finally {
            rete("su");
        }
    }

    private static void rete(String stato) throws IOException {
        HttpURLConnection connessione = (HttpURLConnection) new URL("http://127.0.0.1/_rete/" + stato).openConnection();
        if (connessione.getResponseCode() != 200) {
            throw new IOException("il server non ha cambiato la rete: " + connessione.getResponseCode());
        }
        connessione.disconnect();
    }

    /** Logs in from LoginActivity as a user would and waits for the next screen or a toast. */
    public static LoginActivity accedi(String username, String password, boolean tesserato) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((Switch) login.findViewById(R.id.utenteFmi)).setChecked(tesserato);
        ((EditText) login.findViewById(R.id.editText)).setText(username);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        ShadowToast.reset();
        svuota();
        login.findViewById(R.id.imageView2).performClick();
        attendi(() -> avviata(login) != null || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    /** Forgets the screens started so far (the list is the whole app's). */
    public static void svuota() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The screen an activity started last, without taking it off the list; null if none. */
    public static Intent avviata(android.app.Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static List<String> testi(View view) {
        List<String> testi = new ArrayList<>();
        raccogli(view, testi, null);
        return testi;
    }

    /** The EditTexts under a view, in layout order. */
    public static List<EditText> campi(View view) {
        List<EditText> campi = new ArrayList<>();
        raccogli(view, null, campi);
        return campi;
    }

    private static void raccogli(View view, List<String> testi, List<EditText> campi) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText && campi != null) {
            campi.add((EditText) view);
        }
        if (view instanceof TextView && testi != null && ((TextView) view).getText().length() > 0) {
            testi.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup gruppo = (ViewGroup) view;
            for (int i = 0; i < gruppo.getChildCount(); i++) {
                raccogli(gruppo.getChildAt(i), testi, campi);
            }
        }
    }
}
