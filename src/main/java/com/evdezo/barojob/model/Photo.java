package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * Placeholder item of PhotoAdapter and FileStorageDetailsAdapter, whose rows show fixed samples.
 */
public class Photo implements Serializable {
}
