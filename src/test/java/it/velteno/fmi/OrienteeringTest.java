/*
 * Robolectric tests for the orienteering screens: from the home screen they open the regional and
 * social event lists, an event's stages, a stage's map and the AR hunt screen, with the device
 * position and permissions set through the LocationManager shadow. apri, riga and avviataDa call
 * svuota, click, then read the started intent with avviata; lista waits with attendi until the
 * list's adapter and item listener are set; mappa reads the text the map fragment shows. The main
 * test registers a stage from about 22 m and then checks the check icon, the registration time and
 * the member's level going up by one. Other tests cover a far position, a locked stage, the social
 * hunts, places around the user and loading dialogs closing with or without network.
 */
package it.velteno.fmi;

import static it.velteno.fmi.Schermo.accedi;
import static it.velteno.fmi.Schermo.attendi;
import static it.velteno.fmi.Schermo.avviata;
import static it.velteno.fmi.Schermo.svuota;
import static it.velteno.fmi.Schermo.testi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.velteno.fmi.activity.ARActivity;
import it.velteno.fmi.activity.AroundMeActivity;
import it.velteno.fmi.activity.DettaglioMappaTappaActivity;
import it.velteno.fmi.activity.HomeActivity;
import it.velteno.fmi.activity.dettaglioOrienteeringActivity;
import it.velteno.fmi.activity.elencoOrienteeringActivity;
import it.velteno.fmi.activity.sociale.dettaglioOrienteeringSocialeActivity;
import it.velteno.fmi.activity.sociale.elencoOrienteeringSocialeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orienteering hunts with the AR screen, social orienteering, places around me. */
@RunWith(RobolectricTestRunner.class)
public class OrienteeringTest {

    /**
     * Logs in the member used by every test here and builds the home screen.
     */
    private HomeActivity home() {
        Intent intent = avviata(accedi("mario.rossi@example.com", "Moto2024!", true));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Grants position and camera and puts the device at lat, lng. */
    private void posizione(double lat, double lng) {
        // Screens built after this call find the permissions granted and the GPS provider enabled,
        // and simulateLocation hands the fix to the shadow manager so they can read these
        // coordinates.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Clicks a view and builds the screen it starts. */
    private <T extends Activity> T apri(Activity da, View cliccata, Class<T> classe) {
        // svuota runs before the click and avviata is read after it, the pattern every helper here
        // follows.
        svuota();
        cliccata.performClick();
        Intent intent = avviata(da);
        // The started screen must be of the expected class before it is built through setup.
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** The list of a screen once its answer has come. */
    private ListView lista(Activity activity) {
        ListView lista = activity.findViewById(R.id.listamacro);
        // The adapter and the item click listener are both awaited before any row is read or
        // clicked.
        attendi(() -> lista.getAdapter() != null && lista.getOnItemClickListener() != null);
        return lista;
    }

    /** Clicks row i of the list and builds the screen it starts (null if none). */
    private <T extends Activity> T riga(Activity da, int i, Class<T> classe) {
        ListView lista = lista(da);
        svuota();
        // The row view is passed as null; the position and the id are both i.
        lista.performItemClick(null, i, i);
        Intent intent = avviata(da);
        // A click that starts nothing, as on a locked stage, makes this return null instead of
        // building a screen.
        return intent == null ? null : Robolectric.buildActivity(classe, intent).setup().get();
    }

    private View vistaRiga(Activity activity, int i) {
        ListView lista = lista(activity);
        // Passing a null convertView makes the adapter inflate a fresh row, so the read does not
        // depend on what the ListView has laid out.
        return lista.getAdapter().getView(i, null, lista);
    }

    private String testoRiga(Activity activity, int i) {
        return ((TextView) vistaRiga(activity, i).findViewById(R.id.macrocat)).getText().toString();
    }

    /** The stage's icon: check for done, lock for locked, 0 for open (hidden). */
    private int icona(Activity activity, int i) {
        ImageView icona = vistaRiga(activity, i).findViewById(R.id.imglock);
        // When the icon is visible, the resource id its drawable was created from is returned,
        // e.g. R.mipmap.check or R.mipmap.lock; a hidden icon gives 0, which tappaAperta takes as
        // an open stage.
        return icona.getVisibility() == View.VISIBLE ? shadowOf(icona.getDrawable()).getCreatedFromResId() : 0;
    }

    private int tappaAperta(Activity dettaglio) {
        // Each pass calls lista again, so every check waits on the same answered list; the first
        // row with a hidden icon wins.
        for (int i = 0; i < lista(dettaglio).getCount(); i++) {
            if (icona(dettaglio, i) == 0) {
                return i;
            }
        }
        // Fails the test when every stage is done or locked.
        throw new AssertionError("nessuna tappa aperta");
    }

    private String mappa(androidx.fragment.app.FragmentActivity activity) {
        // The fragment at R.id.map shows its content as text in its first child, lines such as
        // "title - snippet" followed by "Centro: lat, lng", which the tests compare.
        ViewGroup mappa = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        return ((TextView) mappa.getChildAt(0)).getText().toString();
    }

    private elencoOrienteeringActivity regionale() {
        HomeActivity home = home();
        return apri(home, home.findViewById(R.id.orienteering_regionale), elencoOrienteeringActivity.class);
    }

    /** From an event's stages, the open stage's map screen, once it shows the stage. */
    private DettaglioMappaTappaActivity mappaTappa(Activity dettaglio, int i) {
        // substring(3) drops the "n. " prefix of a one-digit stage number, e.g. "1. Bellagio"
        // gives "Bellagio"; the map is awaited until its marker reads "Bellagio - Bellagio"
        // followed by the centre line.
        String nome = testoRiga(dettaglio, i).substring(3);
        DettaglioMappaTappaActivity mappa = riga(dettaglio, i, DettaglioMappaTappaActivity.class);
        attendi(() -> mappa(mappa).startsWith(nome + " - " + nome + "\nCentro: "));
        return mappa;
    }

    /** Starts the hunt from a stage's map with the device at the given offset from the stage. */
    private TextView caccia(DettaglioMappaTappaActivity mappa, double spostamento) {
        // The start button's intent carries the stage position as the string extras lat and lng,
        // parsed here.
        Intent caccia = avviataDa(mappa, R.id.avvia_caccia);
        assertEquals(ARActivity.class.getName(), caccia.getComponent().getClassName());
        // The offset moves only the latitude: at about 111 km per degree, 0.0002 gives about 22 m
        // and 0.02 about 2.2 km.
        posizione(Double.parseDouble(caccia.getStringExtra("lat")) + spostamento, Double.parseDouble(caccia.getStringExtra("lng")));
        ARActivity ar = Robolectric.buildActivity(ARActivity.class, caccia).setup().get();
        // The AR screen must show the description the map screen shows in descrizione2.
        assertTrue(testi(ar.getWindow().getDecorView()).contains(((TextView) mappa.findViewById(R.id.descrizione2)).getText().toString()));
        // The camera preview is set up before the distance view is returned.
        anteprima(ar);
        return ar.findViewById(R.id.distanza);
    }

    @Test
    public void laCacciaAllaTappaLaRegistraEdElencoLaMostraFatta() {
        elencoOrienteeringActivity elenco = regionale();
        assertEquals("ORIENTEERING REGIONALE", ((TextView) elenco.findViewById(R.id.textView2)).getText().toString());
        assertEquals(1, lista(elenco).getCount()); // the ended hunt is not listed
        assertEquals("Livello 1 - Caccia al tesoro di Milano", testoRiga(elenco, 0));
        attendi(() -> ((TextView) elenco.findViewById(R.id.livello)).getText().toString().startsWith("LIVELLO "));
        // substring(8) skips the eight characters of "LIVELLO ", e.g. "LIVELLO 3" gives 3, the
        // level before the hunt.
        int livello = Integer.parseInt(((TextView) elenco.findViewById(R.id.livello)).getText().toString().substring(8));

        dettaglioOrienteeringActivity dettaglio = riga(elenco, 0, dettaglioOrienteeringActivity.class);
        int aperta = tappaAperta(dettaglio);
        TextView distanza = caccia(mappaTappa(dettaglio, aperta), 0.0002); // about 22 m away
        // The reached-and-registered message means the 22 m offset falls inside the radius the far
        // test reports as 50 m.
        attendi(() -> distanza.getText().toString().startsWith("Tappa raggiunta! Tappa registrata."));

        // A new detail screen from the same list must show the registration: the open stage now
        // carries the check icon.
        dettaglioOrienteeringActivity dopo = riga(elenco, 0, dettaglioOrienteeringActivity.class);
        assertEquals(R.mipmap.check, icona(dopo, aperta));
        DettaglioMappaTappaActivity fatta = mappaTappa(dopo, aperta);
        String quando = ((TextView) fatta.findViewById(R.id.titolo2)).getText().toString();
        // A done stage's map shows when it was reached, in the form "il dd/MM/yyyy alle HH:mm",
        // and no longer offers to start the hunt.
        assertTrue(quando, quando.matches("il \\d\\d/\\d\\d/\\d{4} alle \\d\\d:\\d\\d"));
        assertFalse(testi(fatta.getWindow().getDecorView()).contains("Avvia la caccia"));

        // the member's level counts the stage reached
        elencoOrienteeringActivity ancora = regionale();
        // The level shown on a fresh list must be exactly one more than before the hunt.
        attendi(() -> ((TextView) ancora.findViewById(R.id.livello)).getText().toString().equals("LIVELLO " + (livello + 1)));
    }

    @Test
    public void lontanoDallaTappaDiceQuantoMancaENonRegistra() {
        elencoOrienteeringActivity elenco = regionale();
        dettaglioOrienteeringActivity dettaglio = riga(elenco, 0, dettaglioOrienteeringActivity.class);
        int aperta = tappaAperta(dettaglio);
        TextView distanza = caccia(mappaTappa(dettaglio, aperta), 0.02); // about 2.2 km away
        // The distance is worded with a decimal comma and the 50 m limit; 0.02 degrees of latitude
        // gives 2.2 km.
        assertEquals("La tappa è a 2,2 km: avvicinati a meno di 50 m.", distanza.getText().toString());
        // The stage's icon on a fresh detail screen is still hidden, so nothing was registered.
        assertEquals(0, icona(riga(elenco, 0, dettaglioOrienteeringActivity.class), aperta));
    }

    @Test
    public void unaTappaBloccataENascostaNonSiApre() {
        dettaglioOrienteeringActivity dettaglio = riga(regionale(), 0, dettaglioOrienteeringActivity.class);
        // Row index 2 is locked: its name is masked and clicking it starts no screen, so riga
        // returns null.
        assertEquals(R.mipmap.lock, icona(dettaglio, 2));
        assertEquals("3. #######", testoRiga(dettaglio, 2));
        assertNull(riga(dettaglio, 2, DettaglioMappaTappaActivity.class));
    }

    @Test
    public void lOrienteeringSocialeArrivaAllaMappaDellaTappa() {
        HomeActivity home = home();
        elencoOrienteeringSocialeActivity elenco = apri(home, home.findViewById(R.id.orienteering_sociale), elencoOrienteeringSocialeActivity.class);
        assertEquals("ORIENTEERING SOCIALE", ((TextView) elenco.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Livello 4 - Giro del lago di Como", testoRiga(elenco, 0));
        dettaglioOrienteeringSocialeActivity dettaglio = riga(elenco, 0, dettaglioOrienteeringSocialeActivity.class);
        assertEquals("1. Bellagio", testoRiga(dettaglio, 0));
        DettaglioMappaTappaActivity mappa = mappaTappa(dettaglio, 0);
        // A social stage's map also offers to start the hunt.
        assertTrue(mappa.findViewById(R.id.avvia_caccia).isShown());
    }

    @Test
    public void intornoATeMostraIPostiViciniDiOgniCategoria() {
        // The position is set before the home screen is built, so the Around Me screen finds the
        // Milan places; its first map shows the workshop and the centre 45.4625, 9.187.
        posizione(45.4642, 9.1900);
        HomeActivity home = home();
        AroundMeActivity intorno = apri(home, home.findViewById(R.id.intorno_a_te), AroundMeActivity.class);
        attendi(() -> mappa(intorno).equals("Officina Moto Duomo - Via Torino 12, Milano\nCentro: 45.4625, 9.187"));
        // categorie and posti are index-aligned: each tab is paired with the place the map must
        // then show.
        int[] categorie = {R.id.hotel, R.id.restaurant, R.id.tabuno, R.id.tabdue, R.id.tabtre, R.id.tabquattro};
        String[] posti = {"Hotel Cordusio", "Trattoria Milanese", "Bar Centrale", "Galleria Vittorio", "Museo del Novecento", "Distributore Porta Romana"};
        for (int i = 0; i < categorie.length; i++) {
            intorno.findViewById(categorie[i]).performClick();
            String posto = posti[i];
            // Two lines, one marker and the centre, mean the map holds only the tapped category's
            // place and the previous markers are gone; posto is a per-pass copy the lambda can
            // capture.
            attendi(() -> mappa(intorno).startsWith(posto + " - ") && mappa(intorno).split("\n").length == 2);
        }
    }

    @Test
    public void senzaReteGliSchermiDellOrienteeringLoDicono() throws Exception {
        HomeActivity home = home();
        elencoOrienteeringActivity elenco = apri(home, home.findViewById(R.id.orienteering_regionale), elencoOrienteeringActivity.class);
        elencoOrienteeringSocialeActivity sociale = apri(home, home.findViewById(R.id.orienteering_sociale), elencoOrienteeringSocialeActivity.class);
        // Both lists are awaited before the network goes off, so their first rows exist to be
        // clicked.
        lista(elenco);
        lista(sociale);
        // Inside Schermo.senzaRete each step opens a detail screen or rebuilds a list from its own
        // intent, and each must end with the toast and no dialog showing.
        Schermo.senzaRete(() -> {
            nonDisponibile(() -> riga(elenco, 0, dettaglioOrienteeringActivity.class));
            nonDisponibile(() -> riga(sociale, 0, dettaglioOrienteeringSocialeActivity.class));
            nonDisponibile(() -> Robolectric.buildActivity(elencoOrienteeringActivity.class, elenco.getIntent()).setup());
            nonDisponibile(() -> Robolectric.buildActivity(elencoOrienteeringSocialeActivity.class, sociale.getIntent()).setup());
        });
    }

    /** The screen the step opens closes its loading and says that the service did not answer. */
    private void nonDisponibile(Runnable apertura) {
        // Clearing the toasts keeps a toast from an earlier step from satisfying the wait.
        ShadowToast.reset();
        apertura.run();
        // The latest dialog is the loading one, which must be closed once the failure is reported.
        attendi(() -> "Servizio non disponibile, riprova.".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void intornoATeChiudeSempreIlCaricamento() {
        posizione(45.3140, 9.5030); // the workshop in Lodi has no address
        HomeActivity home = home();
        // Dialogs shown before the Around Me screen is opened are counted so that skip(prima)
        // checks only the ones shown from here on.
        int prima = ShadowDialog.getShownDialogs().size();
        AroundMeActivity intorno = apri(home, home.findViewById(R.id.intorno_a_te), AroundMeActivity.class);
        attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        // two categories tapped before the first one's answer
        intorno.findViewById(R.id.hotel).performClick();
        intorno.findViewById(R.id.restaurant).performClick();
        // Every dialog shown since, the first load's and one per tap, must end up closed, even
        // though the two taps overlap their loading.
        attendi(() -> ShadowDialog.getShownDialogs().stream().skip(prima).noneMatch(Dialog::isShowing));
    }

    /** The camera preview under the hunt: the supported size closest to the surface is used. */
    private void anteprima(ARActivity ar) {
        // The SurfaceView is the first child of the first child of the content view, so this
        // depends on the AR screen's layout order.
        SurfaceView superficie = (SurfaceView) ((ViewGroup) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        SurfaceHolder holder = superficie.getHolder();
        // The callbacks are copied before use, and the first one is driven by hand in the order a
        // real surface would call it: created, then changed.
        List<SurfaceHolder.Callback> callbacks = new java.util.ArrayList<>(shadowOf(superficie).getFakeSurfaceHolder().getCallbacks());
        callbacks.get(0).surfaceCreated(holder);
        Camera.Parameters parametri = ar.camera.getParameters();
        // Supported sizes are 320x240, 1280x720 and 1920x1080; for a 1200x700 surface, 1280x720 is
        // off by 80 and 20, the closest, so its width is expected.
        shadowOf(parametri).initSupportedPreviewSizes();
        shadowOf(parametri).addSupportedPreviewSize(320, 240);
        shadowOf(parametri).addSupportedPreviewSize(1280, 720);
        shadowOf(parametri).addSupportedPreviewSize(1920, 1080);
        ar.camera.setParameters(parametri);
        callbacks.get(0).surfaceChanged(holder, 0, 1200, 700);
        // surfaceChanged must leave the camera previewing at the chosen size.
        assertTrue(shadowOf(ar.camera).isPreviewing());
        assertEquals(1280, ar.camera.getParameters().getPreviewSize().width);
    }

    /**
     * Clicks the view with the given id on the screen and returns the intent avviata reports for
     * that screen.
     */
    private Intent avviataDa(Activity activity, int id) {
        svuota();
        activity.findViewById(id).performClick();
        return avviata(activity);
    }
}
