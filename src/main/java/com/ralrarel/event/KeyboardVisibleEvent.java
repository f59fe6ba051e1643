/*
 * Carries one public visibility flag, set at construction.
 */
package com.ralrarel.event;

public class KeyboardVisibleEvent {
    public boolean isVisible;

    public KeyboardVisibleEvent(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
