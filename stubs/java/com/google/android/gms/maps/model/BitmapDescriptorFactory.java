// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps, which cannot run in
// Robolectric): makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Marker images from resources or bitmaps.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(0, image);
    }
}
