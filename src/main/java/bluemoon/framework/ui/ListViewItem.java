/*
 * Data for one list row: a value and either text with an optional icon or a custom view. It also
 * carries selected and allow-selected flags that the adapter and list read and change. Items
 * compare by the text of their values, ignoring case.
 */
package bluemoon.framework.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ListViewItem implements Comparable<ListViewItem> {
    private String text;
    private Object value;
    private Drawable icon;
    private boolean selected;
    private boolean allowSelected;
    private View customView;	// use this view if not null

    public ListViewItem(Object value, View v) {
        this.value = value;
        this.customView = v;
        selected = false;
        // Both constructors start an item unselected but selectable.
        allowSelected = true;
    }

    public ListViewItem(Object value, String text, Drawable icon) {
        this.text = text;
        this.value = value;
        this.icon = icon;
        selected = false;
        allowSelected = true;
    }

    public View getCustomView() {
        return customView;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setAllowSelected(boolean value) {
        allowSelected = value;
    }

    public boolean getAllowSelected() {
        return allowSelected;
    }

    @Override
    public int compareTo(ListViewItem another) {
        // A null value on this item throws here, while a null value on the other item throws
        // NullPointerException instead. Example: values "apple" and "Banana" compare negative, so
        // apple sorts first.
        if (value == null) {
            throw new IllegalArgumentException();
        }
        return value.toString().compareToIgnoreCase(another.getValue().toString());
    }
}
