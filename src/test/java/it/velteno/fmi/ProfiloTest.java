/*
 * Robolectric tests that log in, open the profile screen from the home screen and check the
 * screens it leads to: the digital card, the garage of motorcycles and the gallery of added
 * photos. Robolectric does not launch the next activity by itself, so each test builds its
 * activities in order from the Intent the previous screen recorded as started. The helpers clear
 * the app-wide list of started activities before each click, so the Intent read back belongs to
 * that click. Schermo.attendi runs the main looper until asynchronous answers reach the views, and
 * some tests put another member id into ACache to load other cards.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import it.velteno.fmi.activity.EditAddMotoActivity;
import it.velteno.fmi.activity.FMICardActivity;
import it.velteno.fmi.activity.FotoAggiunteProfiloActivity;
import it.velteno.fmi.activity.HomeActivity;
import it.velteno.fmi.activity.ProfiloActivity;
import it.velteno.fmi.activity.ScreenImageViewActivity;

import org.afinal.simplecache.ACache;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The digital card, the garage and the added photos, from the menu's Profilo. */
@RunWith(RobolectricTestRunner.class)
public class ProfiloTest {

    /**
     * The current calendar year, used to build the expected card dates; the tests expect those
     * dates to fall in the year the test runs.
     */
    private static final int ANNO = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Logs in as a card holder (the third argument sets the switch), builds HomeActivity from the
     * Intent the login started and clicks the profile entry. It returns the controller rather than
     * the activity so that a test can drive pause and resume later.
     */
    private ActivityController<ProfiloActivity> profilo() {
        // avviata only peeks at the list of started activities, so the Intent stays on it until
        // the next svuota.
        Intent intent = avviata(accedi("mario.rossi@example.com", "Moto2024!", true));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        return Robolectric.buildActivity(ProfiloActivity.class, apri(home, R.id.profilo)).setup();
    }

    /**
     * Clearing first means getNextStartedActivity returns the Intent started by this click, or
     * null when the click starts nothing.
     */
    private static Intent apri(Activity activity, int id) {
        svuota();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks row posizione of a list or grid, passing the same value as both position and id; a
     * null view is passed because the test needs no row view.
     */
    private static Intent tocca(Activity activity, int idLista, int posizione) {
        svuota();
        AdapterView<?> lista = (AdapterView<?>) activity.findViewById(idLista);
        lista.performItemClick(null, posizione, posizione);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String testo(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only once the ImageView holds a BitmapDrawable; a null drawable or one of another kind
     * gives false, which lets attendi wait for images that arrive later.
     */
    private static boolean immagine(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Opens the card and waits until the name field is filled, the sign that the card data has
     * arrived. Tests that want another card put a different idAnagrafica into ACache before
     * calling this.
     */
    private static FMICardActivity tessera(ProfiloActivity profilo) {
        FMICardActivity card = Robolectric.buildActivity(FMICardActivity.class, apri(profilo, R.id.tessera)).setup().get();
        attendi(() -> testo(card, R.id.nome).length() > 0);
        return card;
    }

    @Test
    public void laTesseraMostraIDatiELeImmaginiDelSocio() {
        FMICardActivity card = tessera(profilo().get());
        assertEquals("Rossi", testo(card, R.id.cognome));
        assertEquals("20000001/MEMBER", testo(card, R.id.numeroTessera));
        assertEquals("01-08-1985 Roma", testo(card, R.id.nascita));
        assertEquals("30-11-" + ANNO, testo(card, R.id.scad_certificato));   // this year's card
        // Waits for all three images together, since they may arrive after the text fields.
        attendi(() -> immagine(card, R.id.fmicard_image) && immagine(card, R.id.qrcode) && immagine(card, R.id.codice_barra));
    }

    @Test
    public void senzaCertificatoLaTesseraNonMostraScadenza() {
        ProfiloActivity profilo = profilo().get();
        // the card of Luca (under 14, no medical certificate: the service's date 1900-01-01)
        ACache.get(RuntimeEnvironment.getApplication()).put("idAnagrafica", "100002");
        FMICardActivity card = tessera(profilo);
        assertEquals("Luca", testo(card, R.id.nome));
        assertEquals("03-02-" + ANNO, testo(card, R.id.data_rilascio));
        // The 1900-01-01 date shows as an empty field, not as a date.
        assertEquals("", testo(card, R.id.scad_certificato));
    }

    @Test
    public void senzaTesseraOSenzaReteLaSchermataLoDice() throws Exception {
        ProfiloActivity profilo = profilo().get();
        String errore = "Servizio non disponibile, riprova.";
        // Giulia Verdi's card is not issued yet: the service answers a fault
        ACache.get(RuntimeEnvironment.getApplication()).put("idAnagrafica", "100003");
        Robolectric.buildActivity(FMICardActivity.class, apri(profilo, R.id.tessera)).setup();
        attendi(() -> errore.equals(ShadowToast.getTextOfLatestToast()));
        // After the fault the waiting dialog must be dismissed, not left showing over the card.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Switches back to a member whose card exists, so the second toast can only come from the
        // network outage.
        ACache.get(RuntimeEnvironment.getApplication()).put("idAnagrafica", "100001");
        // Without this reset, the earlier toast with the same text would satisfy the wait at once.
        ShadowToast.reset();
        // senzaRete turns the outage off again in a finally block, even when the wait inside
        // fails.
        Schermo.senzaRete(() -> {
            Robolectric.buildActivity(FMICardActivity.class, apri(profilo, R.id.tessera)).setup();
            attendi(() -> errore.equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void unaMotoAggiuntaConLaFotoEntraNelGarageESiApreInLettura() throws Exception {
        ActivityController<ProfiloActivity> controller = profilo();
        ProfiloActivity profilo = controller.get();
        AdapterView<?> garage = (AdapterView<?>) profilo.findViewById(R.id.lista_moto);
        // Waits for the single existing motorcycle, so the later count of 2 proves the addition.
        attendi(() -> garage.getAdapter() != null && garage.getAdapter().getCount() == 1);

        Intent aggiungi = apri(profilo, R.id.aggiungi_moto);
        // "#" as the json extra marks a new motorcycle, unlike the read-only mode opened from a
        // row below.
        assertEquals("#", aggiungi.getStringExtra("json"));
        EditAddMotoActivity edit = Robolectric.buildActivity(EditAddMotoActivity.class, aggiungi).setup().get();
        edit.findViewById(R.id.button4).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // Fotocamera
        // The camera request is never run; its result is fed back by hand, with a 40 x 30 bitmap
        // under the data extra.
        Intent scatto = shadowOf(edit).getNextStartedActivityForResult().intent;
        Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(edit).receiveResult(scatto, Activity.RESULT_OK, foto);
        compila(edit, "Ducati Monster", "937 cc", "2100 x 850 x 1100 mm", "AB12345");
        edit.findViewById(R.id.button3).performClick();
        // Saving first finishes the screen, and then the success toast appears.
        attendi(edit::isFinishing);
        attendi(() -> "Caricamento dati moto effettuato.".equals(ShadowToast.getTextOfLatestToast()));

        controller.pause().resume();   // the garage shows again
        attendi(() -> garage.getAdapter().getCount() == 2);
        // Row 1 is the new motorcycle, after the existing one at 0; testi lists its visible,
        // non-empty texts in layout order.
        View riga = garage.getAdapter().getView(1, null, garage);
        assertEquals("[Ducati Monster, 937 cc]", testi(riga).toString());

        Intent scheda = tocca(profilo, R.id.lista_moto, 1);
        // The row's Intent carries the motorcycle as JSON with the photo in Base64; a decoded
        // width of 40 shows that the picture taken above is the one stored.
        byte[] salvata = Base64.decode(new JSONObject(scheda.getStringExtra("json")).getString("foto"), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(salvata, 0, salvata.length).getWidth());
        EditAddMotoActivity lettura = Robolectric.buildActivity(EditAddMotoActivity.class, scheda).setup().get();
        EditText targa = (EditText) lettura.findViewById(R.id.textView12);
        assertEquals("AB12345", targa.getText().toString());
        // In read mode the plate cannot be edited and the save button is hidden.
        assertFalse(targa.isEnabled());
        assertEquals(View.INVISIBLE, lettura.findViewById(R.id.button3).getVisibility());
    }

    @Test
    public void unaTargaGiaRegistrataNonChiudeLaSchermata() {
        EditAddMotoActivity edit = Robolectric.buildActivity(EditAddMotoActivity.class,
                apri(profilo().get(), R.id.aggiungi_moto)).setup().get();
        // The plate EX 12345 is the one the test expects to be refused as already registered.
        compila(edit, "Moto Guzzi V7", "853 cc", "", "EX 12345");
        ShadowToast.reset();
        edit.findViewById(R.id.button3).performClick();
        // Taken right after the click, this is the waiting dialog, and its closing marks the end
        // of the request.
        Dialog attesa = ShadowDialog.getLatestDialog();
        attendi(() -> !attesa.isShowing());
        // A refused save keeps the screen open for editing.
        assertFalse(edit.isFinishing());
        assertEquals("Caricamento dati moto non riuscito.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leFotoAggiunteSiApronoConTestoELuogo() {
        ProfiloActivity profilo = profilo().get();
        FotoAggiunteProfiloActivity galleria = Robolectric.buildActivity(FotoAggiunteProfiloActivity.class,
                apri(profilo, R.id.foto_aggiunte)).setup().get();
        assertEquals("Mario Rossi", testo(galleria, R.id.textView3));
        AdapterView<?> griglia = (AdapterView<?>) galleria.findViewById(R.id.gridview);
        // At least two photos must be loaded before row 0 is tapped.
        attendi(() -> griglia.getAdapter() != null && griglia.getAdapter().getCount() >= 2);

        ScreenImageViewActivity foto = Robolectric.buildActivity(ScreenImageViewActivity.class,
                tocca(galleria, R.id.gridview, 0)).setup().get();
        assertEquals("Passo del Furlo", testo(foto, R.id.testo));
        assertEquals("Posizione: 43.6465, 12.7133", testo(foto, R.id.posizione));
        // Glide swaps the square placeholder for the 4:3 photo
        ImageView immagine = (ImageView) foto.findViewById(R.id.immagine);
        // Loops until the bitmap is 4:3. For example, 400 x 300 gives 1200 == 1200, while a square
        // 300 x 300 gives 900 against 1200.
        attendi(() -> {
            Bitmap b = ((BitmapDrawable) immagine.getDrawable()).getBitmap();
            return b.getWidth() * 3 == b.getHeight() * 4;
        });
    }

    /**
     * Fills model, displacement, dimensions and plate in that order; it reads exactly four values,
     * so fewer arguments throw ArrayIndexOutOfBoundsException.
     */
    private static void compila(Activity activity, String... valori) {
        int[] ids = {R.id.textView6, R.id.textView8, R.id.textView10, R.id.textView12};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(valori[i]);
        }
    }
}
