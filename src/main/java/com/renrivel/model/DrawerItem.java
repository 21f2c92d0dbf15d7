package com.renrivel.model;

/**
 * One row of the left drawer: its label.
 */
public class DrawerItem {

    private String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
