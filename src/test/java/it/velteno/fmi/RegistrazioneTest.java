/*
 * Robolectric tests of the two login-screen dialogs that check a card number and a fiscal code.
 * Registration, on success, opens RegistratiActivity to choose credentials that then log in;
 * credential recovery answers with a toast. The dialogo helper opens either dialog, fills its two
 * fields and confirms, after clearing toasts and started activities so the checks that follow see
 * only that action. Failures are checked through toasts: an unknown card, empty fields and, with
 * the network down via Schermo.senzaRete, each of the three requests.
 */
package it.velteno.fmi;

import static it.velteno.fmi.Schermo.accedi;
import static it.velteno.fmi.Schermo.attendi;
import static it.velteno.fmi.Schermo.avviata;
import static it.velteno.fmi.Schermo.campi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import it.velteno.fmi.activity.HomeActivity;
import it.velteno.fmi.activity.LoginActivity;
import it.velteno.fmi.activity.RegistratiActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration through the card check, and credential recovery. */
@RunWith(RobolectricTestRunner.class)
public class RegistrazioneTest {

    /** Opens a dialog of the login screen, fills its card and fiscal code and confirms it. */
    private LoginActivity dialogo(int voce, String tessera, String codiceFiscale) {
        // A fresh LoginActivity on each call, so repeated calls in one test do not share dialog
        // state.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(voce).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditTexts in layout order: card number first, then fiscal code.
        List<EditText> campi = campi(dialogo.getWindow().getDecorView());
        campi.get(0).setText(tessera);
        campi.get(1).setText(codiceFiscale);
        // Reset right before confirming, so a non-null latest toast afterwards can only come from
        // this confirmation.
        ShadowToast.reset();
        Schermo.svuota();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return login;
    }

    @Test
    public void tesseraVerificataRegistraLAccountChepoiEntra() {
        LoginActivity login = dialogo(R.id.registrati, "20000003", "VRTTFR18E15W153O");
        // The card check is asynchronous, and the Intent appears only after its answer.
        attendi(() -> avviata(login) != null);
        Intent intent = avviata(login);
        assertEquals(RegistratiActivity.class.getName(), intent.getComponent().getClassName());

        RegistratiActivity registrati = Robolectric.buildActivity(RegistratiActivity.class, intent).setup().get();
        // The registration screen arrives already filled with the member's name and a proposed
        // username from the check.
        assertEquals("Giulia Verdi", ((android.widget.TextView) registrati.findViewById(R.id.nome_cognome)).getText().toString());
        assertEquals("giulia.verdi", ((EditText) registrati.findViewById(R.id.username)).getText().toString());
        ((EditText) registrati.findViewById(R.id.password)).setText("Giulia90");
        ((EditText) registrati.findViewById(R.id.ripeti_password)).setText("Giulia90");
        registrati.findViewById(R.id.registrati).performClick();
        // Finishing is the sign that registration succeeded; the new credentials must then log in
        // and reach HomeActivity.
        attendi(registrati::isFinishing);

        LoginActivity accesso = accedi("giulia.verdi", "Giulia90", true);
        attendi(() -> avviata(accesso) != null);
        assertEquals(HomeActivity.class.getName(), avviata(accesso).getComponent().getClassName());
    }

    @Test
    public void tesseraSconosciutaOCampiVuotiMostranoLErrore() {
        LoginActivity login = dialogo(R.id.registrati, "29999999", "XXXXXX00X00X000X");
        attendi(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tessera non trovata.", ShadowToast.getTextOfLatestToast());
        // An unknown card must not start any screen.
        assertNull(avviata(login));

        // Empty fields give a different message from the unknown card.
        dialogo(R.id.registrati, "", "");
        attendi(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Dati non compilati.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void senzaReteVerificaRegistrazioneERecuperoLoDicono() throws Exception {
        // Built without an Intent from the check and filled before the outage, so only the final
        // click needs the network.
        RegistratiActivity registrati = Robolectric.setupActivity(RegistratiActivity.class);
        ((EditText) registrati.findViewById(R.id.username)).setText("giulia.verdi");
        ((EditText) registrati.findViewById(R.id.email)).setText("giulia.verdi@example.com");
        ((EditText) registrati.findViewById(R.id.password)).setText("Giulia90");
        ((EditText) registrati.findViewById(R.id.ripeti_password)).setText("Giulia90");
        Schermo.senzaRete(() -> {
            // Both dialogs send the same card data; the toast reset inside dialogo keeps the first
            // toast from satisfying the second wait.
            for (int voce : new int[] {R.id.registrati, R.id.recupera_credenziali}) {
                dialogo(voce, "20000003", "VRTTFR18E15W153O");
                attendi(() -> "Servizio non disponibile, riprova.".equals(ShadowToast.getTextOfLatestToast()));
            }
            ShadowToast.reset();
            registrati.findViewById(R.id.registrati).performClick();
            attendi(() -> "Servizio non disponibile, riprova.".equals(ShadowToast.getTextOfLatestToast()));
            // A failed registration must leave the screen open.
            assertFalse(registrati.isFinishing());
        });
    }

    @Test
    public void recuperoCredenzialiMostraIlMessaggio() {
        dialogo(R.id.recupera_credenziali, "20000001", "RSGGVT04B61W203X");
        attendi(() -> ShadowToast.getTextOfLatestToast() != null);
        // The email appears only in masked form; passing the toast text as the assertion message
        // shows the full text when it fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("m***@example.com"));
    }
}
