/*
 * A map location that is passed between screens and to the server. setLatLng fills both
 * coordinates from a Maps LatLng in one call. isCheck is the list's selection state and has no
 * @Expose. The id has a getter only.
 */
package com.evdezo.barojob.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A picked map location. Only the @Expose fields are sent to the server; the map snapshot is
 * transient, so the object survives being passed through an Intent.
 */
public class Location implements Serializable {

    @Expose
    private long id;
    @Expose
    private String address = "";
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    /**
     * Java serialization skips transient fields, so the receiver of an Intent extra gets a
     * Location whose bitmap is null and must set the snapshot again.
     */
    private transient Bitmap bitmap;
    private boolean isCheck = false;

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * The method copies both values out of the LatLng; for example, LatLng(37.5, 127.0) sets
     * latitude to 37.5 and longitude to 127.0. A null argument throws NullPointerException.
     */
    public void setLatLng(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }
}
