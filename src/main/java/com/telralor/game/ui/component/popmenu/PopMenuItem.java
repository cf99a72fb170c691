/*
 * Plain holder for a menu entry's id, title and icon resource; the two-argument constructor leaves
 * iconResId at 0, which PopMenuAdapter shows as no icon.
 */
package com.telralor.game.ui.component.popmenu;

public class PopMenuItem {
    public int iconResId;
    public String title;
    /**
     * Not read by PopMenu or PopMenuAdapter.
     */
    public int id;

    public PopMenuItem(int id, String title) {
        this.id = id;
        this.iconResId = 0;
        this.title = title;
    }

    public PopMenuItem(int id, int iconResId, String title) {
        this.id = id;
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
