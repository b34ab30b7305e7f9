/*
 * Shows the intro_video layout as a plain screen, with no further setup or input handling.
 */
package it.velteno.fmi.activity;

import android.app.Activity;
import android.os.Bundle;

import it.velteno.fmi.R;

public class IntroVideoActivity extends Activity
{

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro_video);
	
	}
}
