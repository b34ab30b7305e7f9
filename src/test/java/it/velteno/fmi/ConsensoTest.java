/*
 * Robolectric tests of PrivacyActivity, the consent screen shown before login. One test answers
 * all three consents and accepts, then checks that LoginActivity starts and how each answer is
 * stored. Another checks that accepting with no answer, or with privacy11 picked, shows ERRORE and
 * starts nothing. The last opens and closes the terms and privacy documents and checks which
 * panels are visible.
 */
package it.velteno.fmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import it.velteno.fmi.activity.LoginActivity;
import it.velteno.fmi.activity.PrivacyActivity;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The consent screen. */
@RunWith(RobolectricTestRunner.class)
public class ConsensoTest {

    /**
     * Expected toast text, trailing newline included, since it is compared exactly.
     */
    private static final String ERRORE = "Per accedere all'applicazione devi prima cliccare e prestare il tuo consenso all'Informativa della Privacy.\n";

    @Test
    public void accettoConIlPrimoConsensoApreIlLogin() {
        PrivacyActivity privacy = Robolectric.setupActivity(PrivacyActivity.class);
        // The three chosen answers; the stored values below show privacy22 saving N for the second
        // consent and privacy3 saving S for the third.
        privacy.findViewById(R.id.privacy1).performClick();
        privacy.findViewById(R.id.privacy22).performClick();
        privacy.findViewById(R.id.privacy3).performClick();
        privacy.findViewById(R.id.accetta).performClick();

        Intent avviato = shadowOf(privacy).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), avviato.getComponent().getClassName());
        // The first consent is kept in the default shared preferences as 1, the other two in
        // ACache as N or S.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(privacy).getString("privacy1", ""));
        ACache mCache = ACache.get(privacy.getApplicationContext());
        assertEquals("N", mCache.getAsString("privacy2"));
        assertEquals("S", mCache.getAsString("privacy3"));
    }

    @Test
    public void senzaRispostaOConRifiutoRestaQui() {
        PrivacyActivity privacy = Robolectric.setupActivity(PrivacyActivity.class);
        privacy.findViewById(R.id.accetta).performClick();
        assertEquals(ERRORE, ShadowToast.getTextOfLatestToast());

        // Reset so the next assertion can pass only on a toast from the second click.
        ShadowToast.reset();
        // privacy11 is used here as refusing the first consent; with it the screen still refuses
        // to go on.
        privacy.findViewById(R.id.privacy11).performClick();
        privacy.findViewById(R.id.accetta).performClick();
        assertEquals(ERRORE, ShadowToast.getTextOfLatestToast());
        // One check covers both clicks, since a start from either would still be waiting to be
        // read.
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }

    @Test
    public void documentiSiApronoEChiudono() {
        PrivacyActivity privacy = Robolectric.setupActivity(PrivacyActivity.class);
        privacy.findViewById(R.id.termini_e_condizioni).performClick();
        // Opening the terms shows linearinformativa and hides testitermini, and closing brings
        // testitermini back.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.linearinformativa).getVisibility());
        assertEquals(View.GONE, privacy.findViewById(R.id.testitermini).getVisibility());
        privacy.findViewById(R.id.chiudi_privacy1).performClick();
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.testitermini).getVisibility());

        privacy.findViewById(R.id.informativa_privacy).performClick();
        // Opening the privacy notice shows linearprivacy and hides linearinformativa; its close
        // hides it again and shows testitermini.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.linearprivacy).getVisibility());
        assertEquals(View.GONE, privacy.findViewById(R.id.linearinformativa).getVisibility());
        privacy.findViewById(R.id.chiudi_privacy2).performClick();
        assertEquals(View.GONE, privacy.findViewById(R.id.linearprivacy).getVisibility());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.testitermini).getVisibility());
    }
}
