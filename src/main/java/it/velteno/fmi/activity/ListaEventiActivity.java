/*
 * Fetches upcoming events from a SOAP web service and lists them. onCreate shows a progress dialog
 * and starts AsynTaskListaEventi. Its background work builds the request from a fixed specialty
 * code, the current year, the intent's "filtro" extra and a cached championship code, then calls
 * the service. It then installs the row click handler and, through runOnUiThread, the
 * AdapterEventi. A row click copies the fields of the matching SOAP item into extras for the event
 * detail screen.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterEventi;

import java.io.IOException;
import java.util.Calendar;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ListaEventiActivity extends AppCompatActivity
{

	private ListView listaEventi;

	private static final String SOAP_ACTION = "http://ws.example/elencoManifestazioni";

	private static final String METHOD_NAME = "elencoManifestazioni";
	private static final String NAMESPACE = "http://ws.example/";

	/**
	 * Shown in onCreate and dismissed both by the task once the call ends and by onDestroy.
	 */
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_eventi);
		
		findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});

		listaEventi = (ListView) findViewById(R.id.listaEventi);
		progress = ProgressDialog.show(this, "",
				"Loading.", true);

		// The task takes no parameters; its inputs come from constants, the intent and the cache.
		new AsynTaskListaEventi().execute();
	}

	@Override
	protected void onDestroy()
	{
		// the task may dismiss it later, when this window is gone: closed here, while it is still attached
		progress.dismiss();
		super.onDestroy();
	}

	private class AsynTaskListaEventi extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{

			ACache acache = ACache.get(getApplicationContext());
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("codiceSpecialita", "TU");
			request.addProperty("anno", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			request.addProperty("soloManifestazioniDaSvolgere", true);
			// The caller must supply extras with a "filtro" entry; with no extras at all,
			// getExtras returns null and this line throws.
			request.addProperty("flagLivello", getIntent().getExtras().getString("filtro"));
			request.addProperty("codiceCampionato", acache.getAsString("codiceCampionato"));

			// dotNet and implicitTypes set how ksoap2 writes the SOAP 1.2 body.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			HttpTransportSE transport = new HttpTransportSE("https://ws.example/WS/Sportiva/ElencoManifestazioni.asmx");
			transport.debug = true;
			// Transport errors are only logged; execution still falls through to read whatever the
			// envelope holds.
			try
			{
				transport.call(SOAP_ACTION, envelope);
			}
			catch (HttpResponseException e)
			{
				Log.e("HTTPLOG", e.getMessage());
				e.printStackTrace();
			}
			catch (IOException e)
			{
				Log.e("IOLOG", e.getMessage());
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
			{
				Log.e("XMLLOG", e.getMessage());
				e.printStackTrace();
			}
			
			SoapObject response;
			try
			{
				// A SOAP fault becomes a null response, which ends the task without touching the
				// list.
				response = (SoapObject) envelope.getResponse();
			}
			catch (SoapFault e)
			{
				response = null;
				e.printStackTrace();
			}

			// The dialog closes before the null check, so a failed call still removes it while the
			// list stays empty.
			progress.dismiss();
			if (response == null)
			{
				return null;
			}
			
			final SoapObject finalResult = response;

			// Registered before the adapter is set; positions index finalResult directly, so row n
			// opens the nth SOAP item.
			listaEventi.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					SoapObject item = (SoapObject) finalResult.getProperty(position);

					Intent intent;
					intent = new Intent(ListaEventiActivity.this, DettaglioEventoActivity.class);
					intent.putExtra("codice_gara", item.getProperty("codiceManifestazione").toString());
					intent.putExtra("codiceMotoClubOrganizzatore", item.getProperty("codiceMotoClubOrganizzatore").toString());
					intent.putExtra("descrizioneMotoClubOrganizzatore", item.getProperty("descrizioneMotoClubOrganizzatore").toString());
					intent.putExtra("denominazioneManifestazione", item.getProperty("denominazioneManifestazione").toString());
					intent.putExtra("specialita", item.getProperty("specialita").toString());
					intent.putExtra("dataManifestazioneDa", item.getProperty("dataManifestazioneDa").toString());
					intent.putExtra("dataManifestazioneA", item.getProperty("dataManifestazioneA").toString());
					intent.putExtra("luogoManifestazione", item.getProperty("luogoManifestazione").toString());
					intent.putExtra("itinerante", item.getProperty("itinerante").toString());
					intent.putExtra("idSportivaCalendario", item.getProperty("idSportivaCalendario").toString());
					startActivity(intent);
				}
			});

			// The adapter is built from the same SoapObject and attached on the UI thread, where
			// ListView changes must be made.
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					AdapterEventi eventi = new AdapterEventi(ListaEventiActivity.this, finalResult);
					listaEventi.setAdapter(eventi);
				}

			});

			return null;
		}
	}

}
