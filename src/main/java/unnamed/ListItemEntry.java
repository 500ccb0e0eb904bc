/*
 * Holds the title and icon of one list row; the constructor keeps only those two and ignores its
 * other arguments.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import tv.mbit.j2me.MBitJava;

/**
 * List entry with a title and an icon.
 *
 */
public final class ListItemEntry {
    public ListItemEntry(final String title, final String description,
            final Image icon, final int index, final MBitJava midlet,
            final int parentWidth, final int parentHeight, final SelectionList parent) {
        this.title = title;
        this.icon = icon;
    }

    public String title;
    public Image icon;
}
