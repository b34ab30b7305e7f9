// Stand-in for the PickImage library's com.vansuita.pickimage.listeners.IPickResult. It only
// carries the member this app implements: onPickResult.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

/** Implemented by the activity that shows a PickImageDialog; receives the picked image. */
public interface IPickResult {

    void onPickResult(PickResult result);
}
