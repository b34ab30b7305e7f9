// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory. It only
// carries the member this app calls: fromResource.
package com.google.android.gms.maps.model;

/** Makes BitmapDescriptors for MarkerOptions.icon. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
