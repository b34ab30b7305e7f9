// Stand-in for the PickImage library's com.vansuita.pickimage.bean.PickResult. It carries the
// getters this app calls (getError, getBitmap) plus getUri and the setters PickImageDialog uses.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The outcome of one pick: a Bitmap (and for the gallery its content Uri), or an error when the
 * pick failed or was cancelled.
 */
public class PickResult {

    private Bitmap bitmap;
    private Uri uri;
    private Exception error;

    public PickResult() {
    }

    /** Null when the pick worked. */
    public Exception getError() {
        return error;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The picked content Uri (gallery only), or null. */
    public Uri getUri() {
        return uri;
    }

    public PickResult setError(Exception error) {
        this.error = error;
        return this;
    }

    public PickResult setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public PickResult setUri(Uri uri) {
        this.uri = uri;
        return this;
    }
}
