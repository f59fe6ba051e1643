/*
 * Tab description for flyco's CommonTabLayout, fixed at construction. The layout reads the title
 * and the two icon resource ids through the CustomTabEntity getters. getId is an extra getter that
 * lets the caller map a chosen tab back to its item.
 */
package com.ralrarel.bean;

import com.flyco.tablayout.listener.CustomTabEntity;

/** A tab of a flyco CommonTabLayout, with the id of what it shows. */
public class TabEntity implements CustomTabEntity {
    private String id;
    private String title;
    private int selectedIcon;
    private int unSelectedIcon;

    public TabEntity(String id, String title, int selectedIcon, int unSelectedIcon) {
        this.id = id;
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
