/*
 * Shows profile values stored in ACache and lets the user pick a user type. Each view is filled
 * from one cache key. codiceMotoClub decides whether a card number and a reformatted birth date
 * are shown, and the radio group writes its choice back to the cache under tipologia_utente.
 */
package it.velteno.fmi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;
import it.velteno.fmi.app.App;

import org.afinal.simplecache.ACache;

public class DatiUtenteActivity extends AppCompatActivity {

    private TextView nome_cognome,numero_tessera,data_di_nascita;
    private TextView email;
    private TextView indirizzo;
    private RadioButton pass,conduttore;
    private RadioGroup radioGroup;
    private TextView moto_club;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilo_dati_utente);
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ACache mCache = ACache.get(DatiUtenteActivity.this);
        nome_cognome = (TextView) findViewById(R.id.textView3);
        nome_cognome.setText(mCache.getAsString("descrizioneUtente"));
        email = (TextView) findViewById(R.id.email);
        indirizzo = (TextView) findViewById(R.id.indirizzo);
        data_di_nascita = (TextView) findViewById(R.id.data_di_nascita);
        moto_club = (TextView) findViewById(R.id.moto_club);
        numero_tessera = (TextView) findViewById(R.id.tessera);
        email.setText(mCache.getAsString("username"));
        indirizzo.setText(mCache.getAsString("comuneNascita"));
        pass = (RadioButton)findViewById(R.id.pass);
        conduttore = (RadioButton)findViewById(R.id.cond);
        radioGroup = (RadioGroup)findViewById(R.id.myRadioGroup);
        // A stored, non-empty tipologia_utente disables both radio buttons and checks the matching
        // one, ignoring case; a value matching neither leaves both disabled and unchecked.
        if (mCache.getAsString("tipologia_utente")!=null&&mCache.getAsString("tipologia_utente").length()>0){
            pass.setEnabled(false);
            conduttore.setEnabled(false);

            if (mCache.getAsString("tipologia_utente").equalsIgnoreCase("Passeggero")){
                pass.setChecked(true);
            }

            if (mCache.getAsString("tipologia_utente").equalsIgnoreCase("Conduttore")){
                conduttore.setChecked(true);
            }
        }
        // An empty codiceMotoClub marks a user without a club: the birth date is shown as stored
        // and the card field reads Non tesserato. Otherwise the date is passed to
        // formateDateFromstring with the patterns yyyy-MM-dd and dd-MM-yyyy.
        if (mCache.getAsString("codiceMotoClub").length()==0){
            data_di_nascita.setText(mCache.getAsString("dataNascita"));
        }else {
            data_di_nascita.setText(new App(getApplicationContext()).formateDateFromstring("yyyy-MM-dd","dd-MM-yyyy",mCache.getAsString("dataNascita")));
        }
        // Club code and description are joined with one space, so with an empty code the text
        // starts with a space.
        moto_club.setText(mCache.getAsString("codiceMotoClub")+" "+mCache.getAsString("descrizioneMotoClub"));
        if (mCache.getAsString("codiceMotoClub").length()==0){
            numero_tessera.setText("Non tesserato.");
        }else {
            numero_tessera.setText(mCache.getAsString("numero_tessera"));
        }

        // The listener is attached after the initial setChecked calls, so showing a stored type
        // does not write it back. Only a tap, possible when no type was stored, saves Passeggero
        // or Conduttore. The buttons stay enabled until the screen is opened again, so the choice
        // can be changed until then.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.pass){
                    mCache.put("tipologia_utente","Passeggero");
                }else if (checkedId == R.id.cond){
                    mCache.put("tipologia_utente","Conduttore");
                }
            }
        });
    }

}
