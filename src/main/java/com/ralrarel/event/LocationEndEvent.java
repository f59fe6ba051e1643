/*
 * Holds a success flag from the constructor and an AMapLocation field.
 */
package com.ralrarel.event;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;

public class LocationEndEvent implements Serializable {
    public boolean isSuccess = false;
    /**
     * Stays null unless a caller assigns it after construction.
     */
    public AMapLocation amapLocation;

    public LocationEndEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }


}
