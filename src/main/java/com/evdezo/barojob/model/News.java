package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * Placeholder item of NewsAdapter, whose rows show no item data.
 */
public class News implements Serializable {
}
