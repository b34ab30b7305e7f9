/*
 * Robolectric tests that log in through Schermo.accedi, build HomeActivity from the intent login
 * started, and walk the event, social trip, communication and notification screens by clicking
 * views and list rows. Each step performs the click, reads the started intent with avviata, checks
 * its target class and builds that activity from it, so each screen gets exactly the extras the
 * app passed. Lists are compared through the texts of each row's view, built from the adapter once
 * it holds the expected row count. Event dates are built with ANNO, while trips and communications
 * carry fixed dates.
 */
package it.velteno.fmi;

import static it.velteno.fmi.Schermo.accedi;
import static it.velteno.fmi.Schermo.attendi;
import static it.velteno.fmi.Schermo.avviata;
import static it.velteno.fmi.Schermo.senzaRete;
import static it.velteno.fmi.Schermo.svuota;
import static it.velteno.fmi.Schermo.testi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import it.velteno.fmi.activity.DettaglioComunicazioneActivity;
import it.velteno.fmi.activity.DettaglioEventoActivity;
import it.velteno.fmi.activity.DettaglioGitaSocialeActivity;
import it.velteno.fmi.activity.GiteSocialiActivity;
import it.velteno.fmi.activity.HomeActivity;
import it.velteno.fmi.activity.ListaCampionatiActivity;
import it.velteno.fmi.activity.ListaComunicazioneActivity;
import it.velteno.fmi.activity.ListaEventiActivity;
import it.velteno.fmi.activity.ListaNotificheActivity;

import java.io.IOException;
import java.time.Duration;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Events, social trips, communications and notifications. */
@RunWith(RobolectricTestRunner.class)
public class EventiTest {

    /** The stand-in server moves the data's events to the current year, the year the app asks for. */
    private static final String ANNO = String.valueOf(Year.now().getValue());

    /**
     * Works only when login starts a screen, as it does for the two valid accounts used here.
     */
    private HomeActivity home(String username, String password, boolean tesserato) {
        Intent intent = avviata(accedi(username, password, tesserato));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Clicks a view and builds the screen it starts. */
    private <T extends Activity> T apri(Activity da, int id, Class<T> classe) {
        svuota();
        da.findViewById(id).performClick();
        Intent intent = avviata(da);
        // Fails right away with the expected and actual class when the click opens the wrong
        // screen.
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** Waits for the list's rows and returns the texts of each. */
    private List<List<String>> righe(Activity activity, int lista, int quante) {
        ListView list = activity.findViewById(lista);
        // Rows are read only after the adapter exists and reports exactly quante rows.
        attendi(() -> list.getAdapter() != null && list.getAdapter().getCount() == quante);
        List<List<String>> righe = new ArrayList<>();
        for (int i = 0; i < quante; i++) {
            // Each row view is built fresh, with no view to reuse, and reduced to its texts; for
            // an event that gives date, club, region, province.
            righe.add(testi(list.getAdapter().getView(i, null, list)));
        }
        return righe;
    }

    /** Taps a row and builds the screen it starts. */
    private <T extends Activity> T tocca(Activity da, int lista, int riga, Class<T> classe) {
        ListView list = da.findViewById(lista);
        ListAdapter adapter = list.getAdapter();
        svuota();
        // riga is passed as both position and id, so the screen's item listener sees the same
        // position the test names.
        list.performItemClick(adapter.getView(riga, null, list), riga, riga);
        Intent intent = avviata(da);
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * Navigates home, then the championships of a level, one championship, one event. livello is
     * the home button id, campionato the championship row (row 0 is the full calendar), quanti the
     * expected event count and riga the event row. It returns once the event title has loaded.
     */
    private DettaglioEventoActivity evento(int livello, int campionato, int quanti, int riga) {
        ListaCampionatiActivity campionati = apri(home("mario.rossi@example.com", "Moto2024!", true), livello, ListaCampionatiActivity.class);
        // Each level used here is expected to list three championships, the first being the full
        // calendar.
        assertEquals("CALENDARIO COMPLETO", righe(campionati, R.id.listaCampionati, 3).get(0).get(0));
        ListaEventiActivity eventi = tocca(campionati, R.id.listaCampionati, campionato, ListaEventiActivity.class);
        righe(eventi, R.id.listaEventi, quanti);
        DettaglioEventoActivity dettaglio = tocca(eventi, R.id.listaEventi, riga, DettaglioEventoActivity.class);
        TextView titolo = dettaglio.findViewById(R.id.titoloEvento);
        attendi(() -> titolo.getText().length() > 0);
        return dettaglio;
    }

    /**
     * Returns the intent the click started, or null when it started none.
     */
    private Intent clic(Activity activity, int id) {
        svuota();
        activity.findViewById(id).performClick();
        return avviata(activity);
    }

    /** Builds a screen from its intent and waits until its loading dialog is gone. */
    private <T extends Activity> T caricata(Class<T> classe, Intent intent) {
        T activity = Robolectric.buildActivity(classe, intent).setup().get();
        // Waits for the latest dialog to close, which ends the screen's load whether it succeeded
        // or not.
        attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private ListAdapter adapter(Activity activity, int lista) {
        return ((ListView) activity.findViewById(lista)).getAdapter();
    }

    private int immagine(Activity activity) {
        // Tells the enrolment button's state by the resource its drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.iscritto_si)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void unCampionatoPortaAiSuoiEventiEAlDettaglio() {
        // National level, second championship row, its single event.
        DettaglioEventoActivity dettaglio = evento(R.id.eventi_nazionali, 1, 1, 0);
        List<String> schermo = testi(dettaglio.getWindow().getDecorView());
        assertTrue(schermo.toString(), schermo.contains("Motogiro dei Castelli Romani"));
        assertTrue(schermo.contains(" Dal 14-05-" + ANNO + " al 15-05-" + ANNO));
        // bottone_iscrizione_x marks an event not yet joined; clicking it opens the federation
        // portal's login page instead of enrolling.
        assertEquals(R.mipmap.bottone_iscrizione_x, immagine(dettaglio));
        assertEquals("http://portal.federation.example/myfmi/myfmilogon.aspx", clic(dettaglio, R.id.iscritto_si).getDataString());
        // Navigation sends a geo:0,0 query with the place, spaces written as %20.
        assertEquals("geo:0,0?q=Frascati%20(RM)", clic(dettaglio, R.id.naviga_verso).getDataString());
        assertEquals("http://content.example/documenti/regolamento_TU-" + ANNO + "-001.html", clic(dettaglio, R.id.regolamento).getDataString());
        assertEquals("http://content.example/documenti/programma_TU-" + ANNO + "-001.html", clic(dettaglio, R.id.programma).getDataString());
    }

    @Test
    public void unEventoSenzaRegolamentoLoDiceNonDisponibile() {
        // The third championship row's only event has no rules document: the click starts nothing
        // and a toast says so, and the reset keeps an earlier toast from satisfying the wait.
        DettaglioEventoActivity dettaglio = evento(R.id.eventi_nazionali, 2, 1, 0);
        ShadowToast.reset();
        assertNull(clic(dettaglio, R.id.regolamento));
        attendi(() -> "Documento non disponibile.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lEventoACuiSonoIscrittoNonApreLIscrizione() {
        // On the regional level the first championship's event is one the member has joined: it
        // shows the ok button, and clicking it starts nothing.
        DettaglioEventoActivity dettaglio = evento(R.id.eventi_regionali, 1, 1, 0);
        assertEquals(R.mipmap.bottone_iscrizione_ok, immagine(dettaglio));
        assertNull(clic(dettaglio, R.id.iscritto_si));
    }

    @Test
    public void ilCalendarioCompletoMostraOgniEventoDelLivello() {
        ListaCampionatiActivity campionati = apri(home("mario.rossi@example.com", "Moto2024!", true), R.id.eventi_regionali, ListaCampionatiActivity.class);
        righe(campionati, R.id.listaCampionati, 3);
        // Row 0, the full calendar, lists the level's events across championships: two here, each
        // as date, club, region, province.
        ListaEventiActivity eventi = tocca(campionati, R.id.listaCampionati, 0, ListaEventiActivity.class);
        List<List<String>> righe = righe(eventi, R.id.listaEventi, 2);
        assertEquals("[12-06-" + ANNO + ", Moto Club Esempio Roma, Lazio, RM]", righe.get(0).toString());
        assertEquals("[18-09-" + ANNO + ", Moto Club Firenze, Toscana, FI]", righe.get(1).toString());
    }

    @Test
    public void unaGitaSocialeMostraDateETappe() {
        GiteSocialiActivity gite = apri(home("mario.rossi@example.com", "Moto2024!", true), R.id.gite_sociali, GiteSocialiActivity.class);
        // Only the first of the two trip rows is checked, and a trip row shows just its
        // description.
        assertEquals("[Gita sociale in Val d'Orcia]", righe(gite, R.id.listagite, 2).get(0).toString());
        DettaglioGitaSocialeActivity gita = tocca(gite, R.id.listagite, 0, DettaglioGitaSocialeActivity.class);
        List<List<String>> tappe = righe(gita, R.id.listaTappe, 3);
        assertEquals("Dal 04-06-2022 al 05-06-2022", ((TextView) gita.findViewById(R.id.data_inzio_gita)).getText().toString());
        assertEquals("Gita sociale in Val d'Orcia", ((TextView) gita.findViewById(R.id.descrizione_gita)).getText().toString());
        // Row 1 of the three stages: its type, then DESCRIZIONE and COMUNE lines.
        assertEquals("[SOSTA, DESCRIZIONE : Pranzo in agriturismo, COMUNE : Pienza]", tappe.get(1).toString());
    }

    @Test
    public void senzaReteLeListeRestanoVuoteEChiudonoIlCaricamento() throws IOException {
        // With the network off, each list screen must close its loading dialog and leave its list
        // without an adapter; the events screen gets filtro N, and communications and
        // notifications use the list id lista_percorsi.
        senzaRete(() -> {
            assertNull(adapter(caricata(ListaEventiActivity.class, new Intent().putExtra("filtro", "N")), R.id.listaEventi));
            assertNull(adapter(caricata(GiteSocialiActivity.class, new Intent()), R.id.listagite));
            assertNull(adapter(caricata(ListaComunicazioneActivity.class, new Intent()), R.id.lista_percorsi));
            assertNull(adapter(caricata(ListaNotificheActivity.class, new Intent()), R.id.lista_percorsi));
        });
    }

    @Test
    public void unaGitaCheIlServizioNonTrovaChiudeIlCaricamento() {
        // Trip id 999 is not found by the service: loading ends and no stage adapter is set.
        assertNull(adapter(caricata(DettaglioGitaSocialeActivity.class, new Intent().putExtra("idGitaSociale", "999")), R.id.listaTappe));
    }

    @Test
    public void unaGitaSenzaTappeMostraLeSueDate() {
        // Trip 304 has no stages: the adapter is set with zero rows, and the header still shows
        // its dates and description.
        DettaglioGitaSocialeActivity gita = caricata(DettaglioGitaSocialeActivity.class, new Intent().putExtra("idGitaSociale", "304"));
        righe(gita, R.id.listaTappe, 0);
        assertEquals("Dal 16-10-2022 al 16-10-2022", ((TextView) gita.findViewById(R.id.data_inzio_gita)).getText().toString());
        assertEquals("Gita sociale al Passo della Futa", ((TextView) gita.findViewById(R.id.descrizione_gita)).getText().toString());
    }

    @Test
    public void unaComunicazioneApreIlSuoDettaglio() {
        // Picasso gets its context from PicassoProvider, which Robolectric sets up only on
        // request; the detail screen's image load needs it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ListaComunicazioneActivity lista = apri(home("mario.rossi@example.com", "Moto2024!", true), R.id.comunicazioni, ListaComunicazioneActivity.class);
        assertEquals("[10-03-2022, Rinnovo tessera 2022, http://content.example/rinnovo_tessera.html]",
                righe(lista, R.id.lista_percorsi, 2).get(0).toString());
        // Row 1 opens the second communication, whose detail shows date, title and text, and whose
        // image is recognised by its intrinsic width of 24.
        DettaglioComunicazioneActivity dettaglio = tocca(lista, R.id.lista_percorsi, 1, DettaglioComunicazioneActivity.class);
        assertEquals("[02-04-2022, Nuovo calendario turistico, Pubblicato il calendario delle manifestazioni turistiche nazionali e regionali.]",
                testi(dettaglio.getWindow().getDecorView()).toString());
        ImageView foto = dettaglio.findViewById(R.id.foto);
        // Picasso batches its results 200 ms later by the (fake) clock: let the clock run
        attendi(() -> {
            // Each poll moves the main looper on by 100 ms, so two polls reach the 200 ms delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return foto.getDrawable() != null && foto.getDrawable().getIntrinsicWidth() == 24;
        });
    }

    @Test
    public void unaRispostaNonJsonLasciaVuoteLeComunicazioni() {
        // The non-member's communications reply is not JSON: the dialog must close and no adapter
        // be set.
        ListaComunicazioneActivity lista = apri(home("anna.neri@example.com", "Anna2024", false), R.id.comunicazioni, ListaComunicazioneActivity.class);
        attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ListView) lista.findViewById(R.id.lista_percorsi)).getAdapter());
    }

    @Test
    public void leNotificheSonoElencate() {
        // Notifications also use lista_percorsi; each of the two rows gives title and text, and
        // the dialog is closed once rows are in.
        ListaNotificheActivity notifiche = apri(home("mario.rossi@example.com", "Moto2024!", true), R.id.notifiche, ListaNotificheActivity.class);
        List<List<String>> righe = righe(notifiche, R.id.lista_percorsi, 2);
        assertEquals("[Motogiro dei Castelli Romani, Iscrizioni aperte fino al 10 maggio.]", righe.get(0).toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
