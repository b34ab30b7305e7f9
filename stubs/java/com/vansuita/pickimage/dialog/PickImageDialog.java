// Stand-in for the PickImage library's com.vansuita.pickimage.dialog.PickImageDialog. It only
// carries the members this app calls: build(PickSetup) and show(activity).
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asks "Fotocamera" or "Galleria" in a plain AlertDialog, starts the matching intent for a result
 * and hands the picked Bitmap to the activity's IPickResult.onPickResult.
 *
 * The object is also a headless androidx Fragment: show() adds it to the activity's support
 * FragmentManager, so startActivityForResult goes through the host activity (its
 * ActivityResultRegistry) and the result comes back to this fragment's onActivityResult. The
 * fragment removes itself once the result is handed over, or when the dialog is cancelled.
 */
@SuppressWarnings("deprecation")
public class PickImageDialog extends Fragment {

    static final String TAG = "com.vansuita.pickimage.dialog.PickImageDialog";

    static final int REQUEST_CAMERA = 7301;
    static final int REQUEST_GALLERY = 7302;

    private AlertDialog dialog;

    /** Needed by the FragmentManager to recreate the fragment; use build(PickSetup). */
    public PickImageDialog() {
    }

    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    /** Shows the choice; the activity must implement IPickResult. */
    public PickImageDialog show(FragmentActivity activity) {
        if (!(activity instanceof IPickResult)) {
            throw new IllegalArgumentException("the activity must implement IPickResult");
        }
        if (!isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().add(this, TAG).commitNowAllowingStateLoss();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Scegli un'immagine")
                .setItems(new String[] {"Fotocamera", "Galleria"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pick(which == 0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        removeSelf();
                    }
                })
                .create();
        dialog.show();
        return this;
    }

    private void pick(boolean camera) {
        Intent intent;
        if (camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        try {
            startActivityForResult(intent, camera ? REQUEST_CAMERA : REQUEST_GALLERY);
        } catch (ActivityNotFoundException | SecurityException e) {
            deliver(new PickResult().setError(e));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        PickResult result = new PickResult();
        if (resultCode != Activity.RESULT_OK) {
            result.setError(new Exception("Nessuna immagine selezionata."));
        } else if (requestCode == REQUEST_CAMERA) {
            Bundle extras = data == null ? null : data.getExtras();
            Object bitmap = extras == null ? null : extras.get("data");
            if (bitmap instanceof Bitmap) {
                result.setBitmap((Bitmap) bitmap);
            } else {
                result.setError(new Exception("La fotocamera non ha restituito un'immagine."));
            }
        } else {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                result.setError(new Exception("Nessuna immagine selezionata."));
            } else {
                result.setUri(uri);
                try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                    Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        result.setError(new Exception("Impossibile leggere l'immagine."));
                    } else {
                        result.setBitmap(bitmap);
                    }
                } catch (IOException | SecurityException e) {
                    result.setError(e);
                }
            }
        }
        deliver(result);
    }

    private void deliver(PickResult result) {
        FragmentActivity activity = getActivity();
        removeSelf();
        if (activity instanceof IPickResult) {
            ((IPickResult) activity).onPickResult(result);
        }
    }

    private void removeSelf() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }
}
