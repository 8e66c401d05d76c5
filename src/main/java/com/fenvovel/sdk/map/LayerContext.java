/*
 * Adds only a constructor to android.util.Pair; both values are stored as given, null included.
 */
package com.fenvovel.sdk.map;

import android.util.Pair;

/**
 * The landmark context of the map, held by MapSettings: initMap hands its first and second values,
 * as strings, to the landmark data service.
 */
public class LayerContext extends Pair<Object, Object> {

    public LayerContext(Object first, Object second) {
        super(first, second);
    }
}
