package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A row of /mobile/programinfo/search.do: the app's current version, named as the device
 * registration sends it (version_name, version_code).
 */
public class Programinfo implements Serializable {

    private String version_name = "";
    private int version_code;

    public String getVersion_name() {
        return version_name;
    }

    public int getVersion_code() {
        return version_code;
    }
}
