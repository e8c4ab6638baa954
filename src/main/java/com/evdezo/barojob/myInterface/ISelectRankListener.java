/*
 * Callback interface that delivers the Rank a user selected.
 */
package com.evdezo.barojob.myInterface;

import com.evdezo.barojob.model.Rank;

public interface ISelectRankListener {
    void onSelected(Rank rank);
}
