/*
 * Holds one public class-name string, set by the constructor; Serializable.
 */
package com.ralrarel.event;

import java.io.Serializable;

public class ClearActivtyStackEvent implements Serializable {
    public String className;

    public ClearActivtyStackEvent(String className) {
        this.className = className;
    }
}
