/*
 * Robolectric tests of logging in through LoginActivity as a card-holding member and as a
 * non-member. Schermo's accedi drives the login screen, and avviata gives the intent a screen
 * started, or null. The tests read the saved profile back from ACache. The last test chains three
 * launches to check that a saved login starts HomeActivity by itself and that logout stops it.
 */
package it.velteno.fmi;

import static it.velteno.fmi.Schermo.accedi;
import static it.velteno.fmi.Schermo.attendi;
import static it.velteno.fmi.Schermo.avviata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import it.velteno.fmi.activity.HomeActivity;
import it.velteno.fmi.activity.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Member and non-member login, auto-login and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccessoTest {

    /**
     * Reads the test application's cache, where a successful login is expected to store the
     * profile values asserted below.
     */
    private final ACache mCache = ACache.get(RuntimeEnvironment.getApplication());

    @Test
    public void socioEntraEIlProfiloResta() {
        // The third argument picks the member path (true) or the non-member path (false).
        LoginActivity login = accedi("mario.rossi@example.com", "Moto2024!", true);
        attendi(() -> avviata(login) != null);
        assertEquals(HomeActivity.class.getName(), avviata(login).getComponent().getClassName());
        attendi(() -> "Login effettuato.".equals(ShadowToast.getTextOfLatestToast()));
        // A member login must store the display name, moto club code and id under these keys.
        assertEquals("Mario Rossi", mCache.getAsString("descrizioneUtente"));
        assertEquals("MC0001", mCache.getAsString("codiceMotoClub"));
        assertEquals("100001", mCache.getAsString("idAnagrafica"));
    }

    @Test
    public void passwordErrataEMinoreDi14AnniRestanoQui() {
        // Both refusals, a wrong password and an under-14 account, are checked right after accedi,
        // and in neither is any screen started.
        LoginActivity login = accedi("mario.rossi@example.com", "sbagliata", true);
        assertEquals("Username o password errati.", ShadowToast.getTextOfLatestToast());
        assertNull(avviata(login));

        login = accedi("luca.bianchi", "Minimoto1", true);
        assertEquals("E' vietato l'utilizzo dell'App ai minori di anni 14", ShadowToast.getTextOfLatestToast());
        assertNull(avviata(login));
    }

    @Test
    public void chiCompie14AnniEntraDalGiornoDelCompleanno() throws Exception {
        // Birthday boundary: a date exactly 14 years before today passes, and one day later, when
        // the user is still 13, fails, whatever today's date is.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        Calendar nascita = Calendar.getInstance();
        nascita.add(Calendar.YEAR, -14);
        assertTrue(login.controlloDataDiNascita(formato.format(nascita.getTime())));
        nascita.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(login.controlloDataDiNascita(formato.format(nascita.getTime())));
    }

    @Test
    public void senzaReteIlLoginLoDiceEChiudeLAttesa() throws Exception {
        // Each login path runs with the network off; the loading dialog must be closed as well as
        // the message shown.
        Schermo.senzaRete(() -> {
            for (boolean tesserato : new boolean[] {true, false}) {
                LoginActivity login = accedi("mario.rossi@example.com", "Moto2024!", tesserato);
                assertEquals("Servizio non disponibile, riprova.", ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertNull(avviata(login));
            }
        });
    }

    @Test
    public void nonTesseratoEntraConIlBackend() {
        LoginActivity login = accedi("anna.neri@example.com", "Anna2024", false);
        attendi(() -> avviata(login) != null);
        assertEquals(HomeActivity.class.getName(), avviata(login).getComponent().getClassName());
        assertEquals("Anna Neri", mCache.getAsString("descrizioneUtente"));
        assertEquals("", mCache.getAsString("codiceMotoClub"));
    }

    @Test
    public void accessoAutomaticoFinoAlLogout() {
        LoginActivity login = accedi("mario.rossi@example.com", "Moto2024!", true);
        attendi(() -> avviata(login) != null);

        Schermo.svuota();
        // A fresh login screen with no input starts HomeActivity because of the login the first
        // step saved.
        LoginActivity seconda = Robolectric.setupActivity(LoginActivity.class);
        attendi(() -> avviata(seconda) != null);
        Intent home = avviata(seconda);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Schermo.svuota();
        // Logout goes back to the login screen and stores the text true under logout.
        homeActivity.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), avviata(homeActivity).getComponent().getClassName());
        assertEquals("true", mCache.getAsString("logout"));

        Schermo.svuota();
        LoginActivity terza = Robolectric.setupActivity(LoginActivity.class);
        attendi(() -> true);
        // After logout, a new login screen starts nothing.
        assertNull(avviata(terza));
    }
}
