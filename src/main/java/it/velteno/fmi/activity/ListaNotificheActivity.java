/*
 * Loads notifications from a PHP endpoint and shows them through an AdapterNotifiche.
 * getNotifiche, called once from onCreate, raises a progress dialog and sends an asynchronous GET.
 * The success and failure handlers both fill the list when the body is JSON that the App check
 * accepts, then dismiss the dialog. Rows have no click handling here, and onDestroy also dismisses
 * the shared progress dialog.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterNotifiche;
import it.velteno.fmi.app.App;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaNotificheActivity extends AppCompatActivity
{

	private ListView listaNotifiche;

	/**
	 * Set in getNotifiche, which onCreate calls, so it exists before onDestroy can run.
	 */
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_notifiche);
		
		findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});

		// Reuses the lista_percorsi id within this screen's own layout.
		listaNotifiche = (ListView) findViewById(R.id.lista_percorsi);

		getNotifiche();

	}

	@Override
	protected void onDestroy()
	{
		// a request still running dismisses it later, when this window is gone: closed here, while it is still attached
		progress.dismiss();
		super.onDestroy();
	}

	public void getNotifiche()
	{

		progress = ProgressDialog.show(this, "", "Caricamento dati in corso.", true);

		AsyncHttpClient myClient = new AsyncHttpClient();
		myClient.get("http://backend.example/ws_fmi/lista_notifiche.php", new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{

				String responsestring;
				try
				{
					// A failed request still fills the list when its body holds JSON; a missing
					// body becomes an empty string.
					responsestring = errorResponse == null ? "" : new String(errorResponse, "UTF-8");

					if (new App(getApplicationContext()).isJSONValid(responsestring))
					{
						// A body that passes the check but is not an array makes this throw, and
						// the catch below dismisses the dialog.
						final JSONArray jArray = new JSONArray(responsestring);
						AdapterNotifiche notifiche = new AdapterNotifiche(ListaNotificheActivity.this, jArray);
						listaNotifiche.setAdapter(notifiche);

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
					responsestring = new String(responseBody, "UTF-8");

					// Text that the check rejects leaves the previous adapter in place.
					if (new App(getApplicationContext()).isJSONValid(responsestring))
					{
						final JSONArray jArray = new JSONArray(responsestring);
						AdapterNotifiche notifiche = new AdapterNotifiche(ListaNotificheActivity.this, jArray);
						listaNotifiche.setAdapter(notifiche);
					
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
