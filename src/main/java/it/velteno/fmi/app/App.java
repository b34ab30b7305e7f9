/*
 * Keeps one shared context and builds the app's left sliding menu, wiring each menu entry to an
 * in-app screen, an external viewer, a direct phone call or a logout flag. It also offers a
 * date-string reformatter and a JSON validity check. getInstance creates the object only once, so
 * the stored context is the one first passed unless the constructor is called directly.
 * attach_menu_left must run on an activity before openMenu, and every click handler starts screens
 * through the stored context rather than through the activity given to attach_menu_left.
 */
package it.velteno.fmi.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import it.velteno.fmi.R;
import it.velteno.fmi.activity.InfoActivity;
import it.velteno.fmi.activity.IscrizioneActivity;
import it.velteno.fmi.activity.LoginActivity;
import it.velteno.fmi.activity.ProfiloActivity;
import it.velteno.fmi.activity.WebViewMenuActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App {
    private static App instance;
    /**
     * Static and shared by every instance; each constructor call replaces it, and the click
     * listeners read it when a click happens, not when they are registered.
     */
    private static Context mContext;
    /**
     * Stays null until attach_menu_left runs; each later call replaces it with a new menu.
     */
    SlidingMenu menu=null;
    public App(Context context){
        mContext = context;
    }

    /**
     * Parses inputDate with inputFormat and writes it back out with outputFormat, both in the
     * device's default locale; input that does not match inputFormat returns an empty string
     * rather than throwing.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {
        }

        return outputDate;
    }
    /**
     * Tries a JSON object first and falls back to a JSON array; returns false only when both
     * parses fail, and the parsed values are discarded.
     */
    public boolean isJSONValid(String test) {
        try {
            JSONObject json = new JSONObject(test);
        } catch (JSONException ex) {
            // a valid JSONArray counts as valid JSON as well
            try {
                JSONArray json = new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
    /**
     * Creates the instance on the first call only, so the context argument of later calls is
     * ignored.
     */
    public static App getInstance(Context context){
        if(instance == null){
            instance = new App(context);
        }
        return instance;
    }

    /**
     * Places a left-side menu over the activity's content, inflates the menu_left layout into it,
     * and then looks up each entry in that layout to attach a click action; setMenu has to come
     * before the findViewById calls because the entries only exist once the layout is inflated.
     */
    public void attach_menu_left(Activity act){
        menu= new SlidingMenu(act);
        menu.setMode(SlidingMenu.LEFT);
        menu.setFadeDegree(0.5f);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset_r);
        menu.attachToActivity(act, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_left);
        menu.findViewById(R.id.assistenza_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Web-page entries open WebViewMenuActivity, passing the page address under the
                // "url" extra and the screen title under "titolo"; the entries below follow the
                // same pattern.
                Intent in=new Intent(mContext, WebViewMenuActivity.class);
                in.putExtra("url","https://support.example/assistenza-app/");
                in.putExtra("titolo","Assistenza App");
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.privacymenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(mContext, WebViewMenuActivity.class);
                in.putExtra("url","http://content.example/informativa_privacy.html");
                in.putExtra("titolo","Informativa privacy");
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.profilo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(mContext, ProfiloActivity.class);
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.iscrizione).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(mContext, IscrizioneActivity.class);
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.classifica).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(mContext, WebViewMenuActivity.class);
                in.putExtra("url","http://content.example/classifiche-turismo-2.html");
                in.putExtra("titolo","Classifiche");
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.rivista_motoitalia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the address to whatever installed app handles ACTION_VIEW instead of
                // showing it in-app.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://magazine.example/rivista/")));
            }
        });
        menu.findViewById(R.id.assistenza_stradale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials without confirmation and needs the CALL_PHONE runtime
                // permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:5550100"));
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission it only sends the request with code 1 and places no
                    // call, so the entry has to be tapped again after the user grants it; the cast
                    // needs the stored context to be an Activity.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {
                    try {
                        mContext.startActivity(intent);
                    } catch (SecurityException e) {
                        // A SecurityException from the call is logged and otherwise ignored.
                        e.printStackTrace();
                    }
                }
            }
        });
        menu.findViewById(R.id.condizioni_generali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(mContext, WebViewMenuActivity.class);
                in.putExtra("url","http://content.example/condizioni_generali.html");
                in.putExtra("titolo","Condizioni Generali");
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.credits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(mContext, WebViewMenuActivity.class);
                in.putExtra("url","http://content.example/credits.html");
                in.putExtra("titolo","Credits");
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.convenzioni).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(mContext, WebViewMenuActivity.class);
                in.putExtra("url","http://content.example/convenzioni.html");
                in.putExtra("titolo","Convenzioni");
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.infoapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(mContext, InfoActivity.class);
                mContext.startActivity(in);
            }
        });
        menu.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out writes "true" under the "logout" key in the ACache store and then
                // opens LoginActivity; no other cached data is cleared here.
                ACache mCache = ACache.get(mContext);
                mCache.put("logout","true");
                Intent in=new Intent(mContext, LoginActivity.class);
                mContext.startActivity(in);
            }
        });
    }
    /**
     * Needs attach_menu_left to have run first, because that call creates the menu.
     */
    public void openMenu(){

        menu.showMenu();
    }

}
