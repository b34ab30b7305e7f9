package it.velteno.fmi.activity;

import android.os.Bundle;

/**
 * Membership sign-up: the federation portal's page, shown like the menu's web pages.
 */
public class IscrizioneActivity extends WebViewMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", "http://portal.federation.example/myfmi/myfmilogon.aspx");
        getIntent().putExtra("titolo", "Iscrizione");
        super.onCreate(savedInstanceState);
    }
}
