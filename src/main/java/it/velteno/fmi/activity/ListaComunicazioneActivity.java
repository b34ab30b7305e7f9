/*
 * Loads the list of communications from a PHP endpoint and shows it in a ListView.
 * getComunicazioni opens a blocking progress dialog and sends an asynchronous GET. Both the
 * success and failure handlers turn a JSON array body into an AdapterComunicazione and wire row
 * clicks to the detail screen. The progress field is shared between those callbacks and onDestroy,
 * and the back image simply finishes the activity.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterComunicazione;
import it.velteno.fmi.app.App;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaComunicazioneActivity extends AppCompatActivity
{

	/**
	 * Bound in onCreate before getComunicazioni runs, since the callbacks set its adapter and
	 * click listener.
	 */
	private ListView listaComunicazioni;

	/**
	 * Assigned in getComunicazioni, which onCreate calls, so it is set before onDestroy dismisses
	 * it.
	 */
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_comunicazione);
		
		findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});

		listaComunicazioni = (ListView) findViewById(R.id.lista_percorsi);

		// The request starts once, on creation; returning to this screen does not reload the list.
		getComunicazioni();

	}

	@Override
	protected void onDestroy()
	{
		// a request still running dismisses it later, when this window is gone: closed here, while it is still attached
		progress.dismiss();
		super.onDestroy();
	}

	public void getComunicazioni()
	{

		// Indeterminate dialog with an empty title; it stays up until a callback or onDestroy
		// dismisses it.
		progress = ProgressDialog.show(this, "", "Caricamento dati in corso.", true);

		AsyncHttpClient myClient = new AsyncHttpClient();
		myClient.get("http://backend.example/ws_fmi/lista_comunicazioni.php", new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{

				// the body of a failed response is still shown when it holds valid JSON
				String responsestring;
				try
				{
					responsestring = errorResponse == null ? "" : new String(errorResponse, "UTF-8");

					if (new App(getApplicationContext()).isJSONValid(responsestring))
					{
						final JSONArray jArray = new JSONArray(responsestring);
						final AdapterComunicazione comunicazione = new AdapterComunicazione(ListaComunicazioneActivity.this,
								jArray);
						listaComunicazioni.setAdapter(comunicazione);

						// Same row-to-detail wiring as in onSuccess.
						listaComunicazioni.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{

								Intent intent;
								intent = new Intent(getApplicationContext(), DettaglioComunicazioneActivity.class);
								try
								{
									intent.putExtra("json", jArray.getJSONObject(position).toString());
								}
								catch (JSONException e1)
								{
									e1.printStackTrace();
								}
								startActivity(intent);

							}
						});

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
				}
				progress.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{

				Log.i("onSuccess", responseBody.toString());

				String responsestring;
				try
				{
					responsestring = new String(responseBody, "UTF-8");

					// Text that the App check rejects leaves the list as it was, and the dialog is
					// still dismissed below.
					if (new App(getApplicationContext()).isJSONValid(responsestring))
					{
						// The adapter and the click listener share jArray, so a row's position
						// indexes the same element in both.
						final JSONArray jArray = new JSONArray(responsestring);
						final AdapterComunicazione comunicazione = new AdapterComunicazione(
								ListaComunicazioneActivity.this, jArray);
						listaComunicazioni.setAdapter(comunicazione);

						// A row click serialises that row's JSON object into the "json" extra; if
						// reading it fails, the detail screen still opens, only without the extra.
						listaComunicazioni.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{

								Intent intent;
								intent = new Intent(getApplicationContext(), DettaglioComunicazioneActivity.class);
								try
								{
									intent.putExtra("json", jArray.getJSONObject(position).toString());
								}
								catch (JSONException e1)
								{
									e1.printStackTrace();
								}
								startActivity(intent);

							}
						});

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

}
