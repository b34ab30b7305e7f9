/*
 * Shows a fixed title and the installed versionName read from the package manager.
 */
package it.velteno.fmi.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;

/**
 * Name and version of the app.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titolo)).setText("Info");
        // The lookup uses this app's own package name; if it throws, the version label keeps its
        // layout text and only the stack trace is printed.
        try {
            String versione = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.versione)).setText("Versione " + versione);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
