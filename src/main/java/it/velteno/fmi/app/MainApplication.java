/*
 * Application subclass that, at process start, creates three static lists (lat, lng, luogo) shared
 * across the app, so they start empty each time the process starts. It also builds an
 * authentication header element for XML requests.
 */
package it.velteno.fmi.app;

import android.app.Application;

import java.util.ArrayList;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class MainApplication extends Application {
    public static ArrayList<Double> lat;
    public static ArrayList<Double> lng;
    public static ArrayList<String> luogo;

    /**
     * Returns an AuthenticationHeader element in the given namespace with username and password
     * child elements, whose text comes from fixed literals.
     */
    public Element buildAuthHeader(String namespace) {
        Element h = new Element().createElement(namespace, "AuthenticationHeader");
        Element username = new Element().createElement(namespace, "username");
        username.addChild(Node.TEXT, "YOUR_USERNAME");
        h.addChild(Node.ELEMENT, username);
        Element password = new Element().createElement(namespace, "password");
        password.addChild(Node.TEXT, "YOUR_PASSWORD");
        h.addChild(Node.ELEMENT, password);

        return h;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        this.lat = new ArrayList<Double>();
        this.lng = new ArrayList<Double>();
        this.luogo = new ArrayList<String>();

    }
}
