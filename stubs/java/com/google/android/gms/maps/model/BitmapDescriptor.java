// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor. It only holds
// the resource id given to BitmapDescriptorFactory.fromResource.
package com.google.android.gms.maps.model;

/** A marker image; here only the drawable resource id it was made from. */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
