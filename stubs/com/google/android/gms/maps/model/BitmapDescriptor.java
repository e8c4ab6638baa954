// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): the image of a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Read by the stand-in map to show the icon.
    public Bitmap getBitmap() {
        return bitmap;
    }
}
