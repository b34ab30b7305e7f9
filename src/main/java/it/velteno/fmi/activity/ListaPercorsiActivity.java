/*
 * Lists routes from a PHP endpoint and lets the user search for one or create a new one. onResume
 * calls getPercorsi on every return; it reloads the list and stores the array in jPercorsi, so a
 * row click can pass that route's "klm" and "id" to the map screen. The search dialog forwards the
 * typed word to the search screen. The create dialog collects a name and a visibility switch and
 * calls setAggiungiNomePercorso, whose JSON reply is cached and used to open the route creation
 * screen. isJSONValid gates parsing of the list body.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.medialablk.easytoast.EasyToast;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterPercorsi;

import java.io.UnsupportedEncodingException;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaPercorsiActivity extends AppCompatActivity
{

	private ListView listaPercorsi;
	/**
	 * Latest array loaded by getPercorsi; row positions index it, so it must match the adapter
	 * currently set.
	 */
	private JSONArray jPercorsi;
	
	ProgressDialog progress;
	
	/**
	 * Visibility flag sent to the server as "0" or "1"; reset to "0" whenever the create dialog
	 * opens, so an earlier choice does not linger.
	 */
	String visible;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_percorsi);

		listaPercorsi = (ListView) findViewById(R.id.lista_percorsi);
		
		
		// Reads jPercorsi at click time, so after a reload rows map to the new array.
		listaPercorsi.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				Intent intentMap;
				intentMap = new Intent(ListaPercorsiActivity.this, MappaKMLActivity.class);
				try
				{
					// If a key is missing, the map screen still opens, lacking that extra.
					intentMap.putExtra("klm", jPercorsi.getJSONObject(position).getString("klm"));
					intentMap.putExtra("id", jPercorsi.getJSONObject(position).getString("id"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				startActivity(intentMap);
				
				
			}
		});
		
		
		
		
		// The search and create dialogs are built fresh on each tap, so their inputs never carry
		// over.
		findViewById(R.id.cerca).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ListaPercorsiActivity.this);
				builder.setTitle("Scrivi il nome del percorso che vuoi cercare.");


				final EditText input = new EditText(ListaPercorsiActivity.this);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setView(input);


				builder.setPositiveButton("Cerca", new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	
				    	Intent intentMap;
						intentMap = new Intent(ListaPercorsiActivity.this, RicercaPercorsoActivity.class);
						// The text is forwarded unchecked; an empty field sends an empty "parola".
						intentMap.putExtra("parola", input.getText().toString());
						startActivity(intentMap);
				    	

				    }
				});
				// Chiudi only cancels the dialog; nothing is sent.
				builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				    }
				});

				builder.show();
				
			}
		});
		
		
		findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});
		
		

		findViewById(R.id.aggiungi_percorso_alert).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ListaPercorsiActivity.this);
				builder.setTitle("Scrivi il nome del percorso che vuoi creare.");


				final LinearLayout layout = new LinearLayout(ListaPercorsiActivity.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				final EditText input = new EditText(ListaPercorsiActivity.this);
				input.setHint("");
				layout.addView(input);
				
				
				// Row of a NO label, the switch and a SI label, so the switch reads as a yes/no
				// choice.
				LinearLayout layout_s = new LinearLayout(ListaPercorsiActivity.this);
				layout_s.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView text_nome_percorso = new TextView(ListaPercorsiActivity.this);
				text_nome_percorso.setText("   Vuoi renderlo visibile a tutti?");
				
				
				
				final Switch switch1 = new Switch(ListaPercorsiActivity.this);
				switch1.setText("");
				switch1.setChecked(false);
				
				
				
				TextView text_no = new TextView(ListaPercorsiActivity.this);
				text_no.setText("   NO");
				
				TextView text_si = new TextView(ListaPercorsiActivity.this);
				text_si.setText("SI");
				
				
				layout.addView(text_nome_percorso);
				layout_s.addView(text_no);
				layout_s.addView(switch1);
				layout_s.addView(text_si);
				
				visible = "0";
				
				layout.addView(layout_s);
				
				
				builder.setView(layout);

				builder.setPositiveButton("Salva", new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	
				    	visible = "0";
				       
				    	// A checked switch means visible to everyone, sent as "1"; otherwise "0".
				    	if(switch1.isChecked()){
				    		visible = "1";
				    	}else{
				    		visible = "0";
				    	}
				    	
				    	ACache acache = ACache.get(ListaPercorsiActivity.this);
				    	// The user description and card number come from the ACache store; the
				    	// typed name is sent as is.
				    	setAggiungiNomePercorso(input.getText().toString(), acache.getAsString("descrizioneUtente"), acache.getAsString("tessera"), visible);
						
				    	
				    }
				});
				builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				    }
				});

				builder.show();
			
			}
		});


	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading here rather than in onCreate refreshes the list after returning from the
		// creation or search screen, at the cost of one request per resume.
		getPercorsi();
	}

	public void getPercorsi()
	{
		
		// Each call assigns a new dialog to progress, and the callbacks dismiss whichever one the
		// field holds when they run.
		progress = ProgressDialog.show(this, "",
				"Caricamento dati in corso.", true);
		
		AsyncHttpClient myClient = new AsyncHttpClient();
		myClient.get("http://backend.example/ws_fmi/lista_percorsi_totali.php", new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				// no body when the server could not be reached
				if (errorResponse == null)
				{
					progress.dismiss();
					EasyToast.error(getApplicationContext(), "Servizio non disponibile, riprova.");
					return;
				}
				String responsestring;
				try
				{
					responsestring = new String(errorResponse, "UTF-8");

					// The body must parse as an array below; an object passes isJSONValid but then
					// throws, and the catch closes the dialog.
					if (isJSONValid(responsestring))
					{
						final JSONArray jArray = new JSONArray(responsestring);
						jPercorsi = jArray;
						final AdapterPercorsi percorsi = new AdapterPercorsi(
								ListaPercorsiActivity.this, jArray);
						listaPercorsi.setAdapter(percorsi);

					}
					progress.dismiss();

				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
					progress.dismiss();
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{

				String responsestring;
				try
				{
					// Same handling as the failure path: a JSON array replaces both jPercorsi and
					// the adapter.
					responsestring = new String(responseBody, "UTF-8");

					if (isJSONValid(responsestring))
					{
						final JSONArray jArray = new JSONArray(responsestring);
						jPercorsi = jArray;
						final AdapterPercorsi percorsi = new AdapterPercorsi(
								ListaPercorsiActivity.this, jArray);
						listaPercorsi.setAdapter(percorsi);

					}
					progress.dismiss();

				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					progress.dismiss();
				}


			}

			@Override
			public void onRetry(int retryNo)
			{

			}
		});
	
	}
	
	
	/**
	 * Returns true when test parses as either a JSON object or a JSON array. For "[1,2]" the
	 * object parse fails and the array parse succeeds, so the result is true; for "abc" both fail,
	 * so it is false.
	 */
	public boolean isJSONValid(String test) {
		try {
		    new JSONObject(test);
		} catch (JSONException ex) {
		    // not an object, it may still be a valid array
		    try {
		        new JSONArray(test);
		    } catch (JSONException ex1) {
		        return false;
		    }
		}
		return true;
	}
	
	
	/**
	 * Sends the new route's name, owner and visibility, then caches the returned id and name and
	 * opens the creation screen with that id.
	 */
	public void setAggiungiNomePercorso(String nomePercorso, String descrizioneUtente, String tessera, String visible){
		
		// query values are encoded by RequestParams
		RequestParams params = new RequestParams();
		// String.valueOf turns a null argument, such as a missing cache entry, into the text
		// "null".
		params.put("nome_percorso", String.valueOf(nomePercorso));
		params.put("username", String.valueOf(descrizioneUtente));
		params.put("numero_tessera", String.valueOf(tessera));
		params.put("visibile", String.valueOf(visible));
		
		// Unlike getPercorsi, no progress dialog is shown, so the screen stays usable while
		// saving.
		AsyncHttpClient myClient = new AsyncHttpClient();
		myClient.get("http://backend.example/ws_fmi/aggiungi_percorso.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				// no body when the server could not be reached
				if (errorResponse == null)
				{
					EasyToast.error(getApplicationContext(), "Salvataggio non riuscito, riprova.");
					return;
				}
				String responsestring;
				try
				{
					responsestring = new String(errorResponse, "UTF-8");

					// Both handlers expect an object with a "percorso" object holding "id" and
					// "nome_percorso"; any other shape throws JSONException and nothing opens.
					JSONObject jIstanza = new JSONObject(responsestring);
					
					
					ACache acache = ACache.get(getApplicationContext());
					// The id is both cached here and passed as an extra to the creation screen.
					acache.put("id_percorso", jIstanza.getJSONObject("percorso").getString("id"));
					acache.put("nome_percorso", jIstanza.getJSONObject("percorso").getString("nome_percorso"));
					
					
					Intent intent;
					intent = new Intent(ListaPercorsiActivity.this, CreazionePercorsoActivity.class);
					intent.putExtra("id_percorso", jIstanza.getJSONObject("percorso").getString("id"));
					startActivity(intent);
					

				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				
			
				Log.i("onSuccess", "onSuccess");
				
				String responsestring;
				try
				{
					responsestring = new String(responseBody, "UTF-8");

					// Same parsing, caching and navigation as the failure path with a body.
					JSONObject jIstanza = new JSONObject(responsestring);
					
					
					ACache acache = ACache.get(getApplicationContext());
					acache.put("id_percorso", jIstanza.getJSONObject("percorso").getString("id"));
					acache.put("nome_percorso", jIstanza.getJSONObject("percorso").getString("nome_percorso"));
					
					
					Intent intent;
					intent = new Intent(ListaPercorsiActivity.this, CreazionePercorsoActivity.class);
					intent.putExtra("id_percorso", jIstanza.getJSONObject("percorso").getString("id"));
					startActivity(intent);
					

				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			

			}

			@Override
			public void onRetry(int retryNo)
			{

			}

		});
		
	}

}
