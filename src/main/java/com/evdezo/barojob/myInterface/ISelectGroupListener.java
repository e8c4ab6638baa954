/*
 * Callback interface that delivers the Group a user selected.
 */
package com.evdezo.barojob.myInterface;

import com.evdezo.barojob.model.Group;

public interface ISelectGroupListener {
    void onSelectedGroup(Group item);
}
