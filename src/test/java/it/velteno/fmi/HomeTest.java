/*
 * Robolectric tests that log a member in with Schermo.accedi, build HomeActivity through setup
 * from the intent avviata returns, then click its entries and check the intent each click starts.
 * Where a screen's content matters, the started intent is built into its activity and its views
 * are read. voce and apriDatiUtente read starts with getNextStartedActivity, which removes each
 * start it returns, so successive calls see successive starts.
 */
package it.velteno.fmi;

import static it.velteno.fmi.Schermo.accedi;
import static it.velteno.fmi.Schermo.attendi;
import static it.velteno.fmi.Schermo.avviata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import it.velteno.fmi.activity.DatiUtenteActivity;
import it.velteno.fmi.activity.HomeActivity;
import it.velteno.fmi.activity.InfoActivity;
import it.velteno.fmi.activity.IntroVideoActivity;
import it.velteno.fmi.activity.IscrizioneActivity;
import it.velteno.fmi.activity.ProfiloActivity;
import it.velteno.fmi.activity.WebViewMenuActivity;
import it.velteno.fmi.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen, its menu, the personal data and the intro video. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds the home screen as a logged-in user, with the flag choosing a member or a non-member;
     * setup runs create, start and resume before get returns the activity.
     */
    private HomeActivity home(String username, String password, boolean tesserato) {
        Intent intent = avviata(accedi(username, password, tesserato));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Clicks the view with the given id and returns the next start recorded by the activity's
     * shadow, or null when no start is queued.
     */
    private Intent voce(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void ogniVoceDelMenuFunziona() {
        HomeActivity home = home("mario.rossi@example.com", "Moto2024!", true);
        home.findViewById(R.id.menu).performClick();
        // Walking up the parents from the logout entry reaches the SlidingMenu that holds the
        // entries, whose isMenuShowing shows whether the click on R.id.menu opened it.
        android.view.ViewParent menu = home.findViewById(R.id.logout).getParent();
        while (!(menu instanceof SlidingMenu)) {
            menu = menu.getParent();
        }
        assertTrue(((SlidingMenu) menu).isMenuShowing());

        // The page title travels in the titolo extra; getLastLoadedUrl reads the URL the WebView
        // was asked to load from its shadow, so no network is used.
        Intent pagina = voce(home, R.id.condizioni_generali);
        assertEquals(WebViewMenuActivity.class.getName(), pagina.getComponent().getClassName());
        assertEquals("Condizioni Generali", pagina.getStringExtra("titolo"));
        WebViewMenuActivity web = Robolectric.buildActivity(WebViewMenuActivity.class, pagina).setup().get();
        assertEquals("Condizioni Generali", ((TextView) web.findViewById(R.id.titolo)).getText().toString());
        assertEquals("http://content.example/condizioni_generali.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The remaining web entries are only checked for the screen they target, not for their
        // title or URL.
        for (int id : new int[]{R.id.assistenza_app, R.id.privacymenu, R.id.classifica, R.id.credits, R.id.convenzioni}) {
            assertEquals(WebViewMenuActivity.class.getName(), voce(home, id).getComponent().getClassName());
        }
        assertEquals(IscrizioneActivity.class.getName(), voce(home, R.id.iscrizione).getComponent().getClassName());
        // The magazine entry starts an intent that carries the URL as data rather than a screen of
        // the app.
        assertEquals("http://magazine.example/rivista/", voce(home, R.id.rivista_motoitalia).getDataString());
        Intent info = voce(home, R.id.infoapp);
        InfoActivity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        assertEquals("Versione 1.0", ((TextView) infoActivity.findViewById(R.id.versione)).getText().toString());

        // the roadside call first asks for the permission, then calls
        home.findViewById(R.id.assistenza_stradale).performClick();
        // Before the grant the click only requests CALL_PHONE, checked as the first requested
        // permission; after grantPermissions the same click starts an ACTION_CALL intent.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(Intent.ACTION_CALL, voce(home, R.id.assistenza_stradale).getAction());
    }

    @Test
    public void ilMenuFunzionaAncheDopoUnaSchermataCheCambiaIlContesto() {
        Intent intent = avviata(accedi("mario.rossi@example.com", "Moto2024!", true));
        // The controller is kept so the lifecycle can be driven by hand: the screen is paused and
        // stopped, a new App is built on the application, and it comes back through restart, start
        // and resume before the click.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        controller.pause().stop();
        new App(RuntimeEnvironment.getApplication());
        controller.restart().start().resume();
        // the roadside call asks the permission through the menu's activity
        controller.get().findViewById(R.id.assistenza_stradale).performClick();
        // The request has to be recorded on the resumed home activity's own shadow.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void datiUtenteDelSocioConLaSceltaPasseggero() {
        HomeActivity home = home("mario.rossi@example.com", "Moto2024!", true);
        ProfiloActivity profilo = Robolectric.buildActivity(ProfiloActivity.class, voce(home, R.id.profilo)).setup().get();
        assertEquals("Mario Rossi", ((TextView) profilo.findViewById(R.id.nome_cognome)).getText().toString());
        Intent dati = apriDatiUtente(profilo);
        DatiUtenteActivity datiUtente = Robolectric.buildActivity(DatiUtenteActivity.class, dati).setup().get();
        assertEquals("20000001", ((TextView) datiUtente.findViewById(R.id.tessera)).getText().toString());
        assertEquals("01-08-1985", ((TextView) datiUtente.findViewById(R.id.data_di_nascita)).getText().toString());
        // Clicking R.id.pass picks the passenger option; a second screen built from the same
        // intent must show it checked and R.id.cond disabled, so the choice has to outlast the
        // first screen's views.
        datiUtente.findViewById(R.id.pass).performClick();

        DatiUtenteActivity riaperta = Robolectric.buildActivity(DatiUtenteActivity.class, dati).setup().get();
        assertTrue(((RadioButton) riaperta.findViewById(R.id.pass)).isChecked());
        assertFalse(riaperta.findViewById(R.id.cond).isEnabled());
    }

    @Test
    public void datiUtenteDelNonTesserato() {
        home("anna.neri@example.com", "Anna2024", false);
        // ProfiloActivity is set up with no intent, so the non-member state it shows must come
        // from the login above rather than from extras.
        ProfiloActivity profilo = Robolectric.setupActivity(ProfiloActivity.class);
        assertFalse(profilo.findViewById(R.id.tessera).isShown());
        DatiUtenteActivity datiUtente = Robolectric.buildActivity(DatiUtenteActivity.class, apriDatiUtente(profilo)).setup().get();
        assertEquals("Non tesserato.", ((TextView) datiUtente.findViewById(R.id.tessera)).getText().toString());
    }

    @Test
    public void ilVideoIntroduttivoSiApre() {
        HomeActivity home = home("mario.rossi@example.com", "Moto2024!", true);
        Intent video = voce(home, R.id.video);
        IntroVideoActivity intro = Robolectric.buildActivity(IntroVideoActivity.class, video).setup().get();
        // Schermo.testi yields the texts under the decor view; one of them must equal the
        // unavailable message.
        assertTrue(Schermo.testi(intro.getWindow().getDecorView()).contains("Video introduttivo non disponibile"));
    }

    /**
     * Same pattern as voce, applied to the personal-data entry of the profile screen.
     */
    private Intent apriDatiUtente(ProfiloActivity profilo) {
        profilo.findViewById(R.id.dati_utente).performClick();
        return shadowOf(profilo).getNextStartedActivity();
    }
}
