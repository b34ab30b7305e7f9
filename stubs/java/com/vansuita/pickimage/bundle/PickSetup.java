// Stand-in for the PickImage library's com.vansuita.pickimage.bundle.PickSetup. This app only
// calls its no-argument constructor, so it carries no settings.
package com.vansuita.pickimage.bundle;

/**
 * Settings for PickImageDialog. The app uses the defaults only: a choice between camera and
 * gallery.
 */
public class PickSetup {

    public PickSetup() {
    }
}
