/*
 * Robolectric tests for the route screens: a logged-in member opens the route list from the home
 * screen, opens routes on the KML map, searches them by word, and records a new route from two GPS
 * fixes and a camera photo. The new route is then checked on the reloaded list, on its map and
 * among the user's added photos. Dialogs are reached through ShadowDialog and filled through
 * Schermo.campi; GPS fixes go through the LocationManager shadow, with the main looper advanced
 * around each. The other tests cover the toasts shown without network, a search with no match and
 * a member who refused the localisation consent.
 */
package it.velteno.fmi;

import static it.velteno.fmi.Schermo.accedi;
import static it.velteno.fmi.Schermo.attendi;
import static it.velteno.fmi.Schermo.avviata;
import static it.velteno.fmi.Schermo.campi;
import static it.velteno.fmi.Schermo.svuota;
import static it.velteno.fmi.Schermo.testi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import it.velteno.fmi.activity.CreazionePercorsoActivity;
import it.velteno.fmi.activity.HomeActivity;
import it.velteno.fmi.activity.ListaPercorsiActivity;
import it.velteno.fmi.activity.FotoAggiunteProfiloActivity;
import it.velteno.fmi.activity.MappaKMLActivity;
import it.velteno.fmi.activity.PrivacyActivity;
import it.velteno.fmi.activity.RicercaPercorsoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Routes listed, searched, opened on the map, and a new one recorded. */
@RunWith(RobolectricTestRunner.class)
public class PercorsiTest {

    /**
     * The controller, not only the activity, is returned so a test can later drive the lifecycle
     * and make the list reload.
     */
    private ActivityController<ListaPercorsiActivity> lista() {
        Intent intent = avviata(accedi("mario.rossi@example.com", "Moto2024!", true));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        svuota();
        home.findViewById(R.id.percorsi).performClick();
        ActivityController<ListaPercorsiActivity> lista = Robolectric.buildActivity(ListaPercorsiActivity.class, avviata(home)).setup();
        // The list counts as loaded once its adapter is set.
        attendi(() -> righe(lista.get()).getAdapter() != null);
        return lista;
    }

    private static ListView righe(Activity activity) {
        return (ListView) activity.findViewById(R.id.lista_percorsi);
    }

    /** Taps the last row titled "Percorso: nome" and returns the screen it starts. */
    private static Intent apri(Activity activity, String nome) {
        ListView righe = righe(activity);
        // Each row is inflated with a null convertView and its texts are read; the scan runs from
        // the last row back.
        for (int i = righe.getAdapter().getCount() - 1; i >= 0; i--) {
            if (testi(righe.getAdapter().getView(i, null, righe)).contains("Percorso: " + nome)) {
                svuota();
                righe.performItemClick(null, i, i);
                return avviata(activity);
            }
        }
        // Fails the test when no row has the title.
        throw new AssertionError("percorso non in elenco: " + nome);
    }

    private static String mappa(Intent intent) {
        assertEquals(MappaKMLActivity.class.getName(), intent.getComponent().getClassName());
        MappaKMLActivity mappa = Robolectric.buildActivity(MappaKMLActivity.class, intent).setup().get();
        // The map counts as drawn once its text holds a "Centro:" line; the result is the title
        // followed by every map text on its own line.
        attendi(() -> String.join("\n", testi(mappa.findViewById(R.id.map))).contains("Centro:"));
        return ((TextView) mappa.findViewById(R.id.titolo)).getText() + "\n" + String.join("\n", testi(mappa.findViewById(R.id.map)));
    }

    /** Fills the list's dialog (cerca or aggiungi) and presses its first button. */
    private static AlertDialog dialogo(Activity lista, int pulsante, String testo) {
        lista.findViewById(pulsante).performClick();
        // The list's button opens an androidx AlertDialog; the text goes into its first input
        // field.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        campi(dialogo.getWindow().getDecorView()).get(0).setText(testo);
        return dialogo;
    }

    private static RicercaPercorsoActivity cerca(Activity lista, String parola) {
        svuota();
        // The positive button starts the search screen; the wait ends when avviata reports a
        // start, and the result line is then awaited, e.g. "Percorsi trovati: 1" or "Nessun
        // percorso trovato.".
        dialogo(lista, R.id.cerca, parola).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendi(() -> avviata(lista) != null);
        RicercaPercorsoActivity ricerca = Robolectric.buildActivity(RicercaPercorsoActivity.class, avviata(lista)).setup().get();
        attendi(() -> ((TextView) ricerca.findViewById(R.id.risultato)).getText().length() > 0);
        return ricerca;
    }

    private static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A new GPS fix, two seconds after the last one. */
    private static void posizione(double lat, double lng) {
        // Advancing the main looper by two seconds moves the clock first, so the fix's time and
        // elapsed realtime are later than the previous fix; idle afterwards runs whatever the fix
        // queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void percorsiSullaMappaRicercaERegistrazione() {
        ActivityController<ListaPercorsiActivity> controller = lista();
        ListaPercorsiActivity lista = controller.get();
        String stelvio = mappa(apri(lista, "Passo dello Stelvio"));
        // The Stelvio map shows three points and a photo marker whose snippet is "Foto del
        // percorso".
        assertTrue(stelvio, stelvio.startsWith("Passo dello Stelvio\n"));
        assertTrue(stelvio, stelvio.contains("Tornanti del versante nord - Foto del percorso\nPercorso: 3 punti"));

        RicercaPercorsoActivity ricerca = cerca(lista, "castelli");
        assertEquals("Percorsi trovati: 1", ((TextView) ricerca.findViewById(R.id.risultato)).getText().toString());
        assertTrue(mappa(apri(ricerca, "Giro dei Castelli Romani")).contains("Percorso: 4 punti"));

        // a new visible route, recorded with two positions and a photo
        AlertDialog dialogo = dialogo(lista, R.id.aggiungi_percorso_alert, "Giro del Lago di Garda");
        // The switch sits at child 1 of the third child of the text field's parent, so this
        // depends on the dialog's layout; checking it makes the route visible.
        ViewGroup scelta = (ViewGroup) ((ViewGroup) campi(dialogo.getWindow().getDecorView()).get(0).getParent()).getChildAt(2);
        ((Switch) scelta.getChildAt(1)).setChecked(true);
        svuota();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendi(() -> avviata(lista) != null);
        // Permission and GPS provider are set before the creation screen is built, so it can read
        // the fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CreazionePercorsoActivity creazione = Robolectric.buildActivity(CreazionePercorsoActivity.class, avviata(lista)).setup().get();
        assertEquals("Giro del Lago di Garda", ((TextView) creazione.findViewById(R.id.titolo)).getText().toString());
        ViewGroup aggiunte = (ViewGroup) creazione.findViewById(R.id.aggiunte);
        // Each fix is pushed before its click, and each click adds one row to aggiunte: 1, then 2.
        posizione(45.4408, 10.6853);
        creazione.findViewById(R.id.aggiungi_posizione).performClick();
        attendi(() -> aggiunte.getChildCount() == 1);
        posizione(45.6360, 10.6780);
        creazione.findViewById(R.id.aggiungi_posizione).performClick();
        attendi(() -> aggiunte.getChildCount() == 2);

        ((EditText) creazione.findViewById(R.id.testo_foto)).setText("Vista da Malcesine");
        creazione.findViewById(R.id.aggiungi_foto).performClick();
        // Item 0 of the photo chooser starts the camera for a result; an 8x8 bitmap in the data
        // extra is returned as RESULT_OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent fotocamera = shadowOf(creazione).getNextStartedActivityForResult().intent;
        Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(creazione).receiveResult(fotocamera, Activity.RESULT_OK, foto);
        attendi(() -> aggiunte.getChildCount() == 3);
        // The photo row takes the last fix, 45.6360, 10.6780, printed without trailing zeros as
        // 45.636, 10.678.
        assertEquals("Foto: Vista da Malcesine (45.636, 10.678)", testi(aggiunte).get(2));

        // back to the list, which reloads and shows the new route
        controller.pause().stop().restart().start().resume();
        // The wait ends when the list's last row is the new route.
        attendi(() -> testi(righe(lista).getAdapter().getView(righe(lista).getAdapter().getCount() - 1, null, righe(lista))).contains("Percorso: Giro del Lago di Garda"));
        String garda = mappa(apri(lista, "Giro del Lago di Garda"));
        // The map centre is the first fix, 45.4408, 10.6853, and the route counts two points.
        assertTrue(garda, garda.contains("Vista da Malcesine - Foto del percorso\nPercorso: 2 punti\nCentro: 45.4408, 10.6853"));

        // the route's photo shows among the user's added photos
        FotoAggiunteProfiloActivity fotoAggiunte = Robolectric.setupActivity(FotoAggiunteProfiloActivity.class);
        GridView griglia = (GridView) fotoAggiunte.findViewById(R.id.gridview);
        attendi(() -> griglia.getAdapter() != null);
        svuota();
        griglia.performItemClick(null, griglia.getAdapter().getCount() - 1, 0);
        assertEquals("Vista da Malcesine", avviata(fotoAggiunte).getStringExtra("testo"));
    }

    @Test
    public void senzaReteRegistrazioneEListaLoDicono() throws Exception {
        ActivityController<ListaPercorsiActivity> controller = lista();
        Schermo.senzaRete(() -> {
            dialogo(controller.get(), R.id.aggiungi_percorso_alert, "Giro del Lago di Garda")
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Saving without network shows the failure toast rather than starting the creation
            // screen.
            attendi(() -> "Salvataggio non riuscito, riprova.".equals(ShadowToast.getTextOfLatestToast()));
            controller.pause().resume();   // the list reloads
            attendi(() -> "Servizio non disponibile, riprova.".equals(ShadowToast.getTextOfLatestToast()));
            // After the reload fails, the loading dialog must be closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void ricercaSenzaRisultatiEListaSenzaConsensoAllaLocalizzazione() {
        ListaPercorsiActivity lista = lista().get();
        // The empty search shows its message in the result line.
        assertEquals("Nessun percorso trovato.", ((TextView) cerca(lista, "Dolomiti").findViewById(R.id.risultato)).getText().toString());

        // a member who refused the localisation consent gets an answer that is not a list of routes
        PrivacyActivity privacy = Robolectric.setupActivity(PrivacyActivity.class);
        privacy.findViewById(R.id.privacy1).performClick();
        privacy.findViewById(R.id.privacy22).performClick();
        // A new login and home screen after the consent change lead to the list again.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, avviata(accedi("mario.rossi@example.com", "Moto2024!", true))).setup().get();
        svuota();
        home.findViewById(R.id.percorsi).performClick();
        ListaPercorsiActivity senzaConsenso = Robolectric.buildActivity(ListaPercorsiActivity.class, avviata(home)).setup().get();
        // The list counts as answered once its loading dialog closes; with no adapter set, the
        // answer was not shown as routes.
        attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(righe(senzaConsenso).getAdapter());
    }
}
