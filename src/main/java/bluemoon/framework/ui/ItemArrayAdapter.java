/*
 * Builds each row of a ListBox on the fly. For every position it reads a ListViewItem from the
 * shared list and either returns the item's own custom view or assembles a one-row table. That row
 * holds an optional icon, stretched text and, depending on the owner's current selecting mode, a
 * check box, a radio button or a highlight colour. The owner is reached through IListView, and the
 * adapter asks it for mode, colour and highlight flag on every call rather than caching them.
 */
package bluemoon.framework.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

class ItemArrayAdapter extends ArrayAdapter<ListViewItem> {
    /**
     * Queried on each getView call; getSelectingMode is compared with 2 and 1 below, and any other
     * value means no selection control is drawn.
     */
    public interface IListView {
        boolean getShowSelectedItems();
        int getSelectedColor();
        int getSelectingMode();
    }

    /**
     * Same list object the superclass was given, so additions and removals made by the owner are
     * seen here once the adapter is notified.
     */
    List<ListViewItem> _items = null;
    Context _context;
    IListView _list;

    public ItemArrayAdapter(Context context, IListView list, List<ListViewItem> objects) {
        super(context, 0, objects);
        _items = objects;
        _context = context;
        _list = list;
    }

    @Override
    public ListViewItem getItem(int index) {
        // Reads the backing list directly, so an index outside 0 to size minus 1 throws
        // IndexOutOfBoundsException.
        return _items.get(index);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // Drop-down rows reuse the normal row layout unchanged.
        return getView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh TableLayout is built on every call; if the item at this position is null it is
        // returned empty.
        View view = new android.widget.TableLayout(_context);

        ListViewItem i = _items.get(position);
        if (i != null) {
            if (i.getCustomView() != null) {
                // A custom view replaces the whole row, so no icon, text, selection control or
                // highlight is applied to it.
                view = i.getCustomView();
            } else {
                TableRow row = new TableRow(_context);
                row.setPadding(5, 10, 5, 10);

                ((android.widget.TableLayout) view).addView(row);

                // The icon is added only when present and is capped at 50 by 50 pixels while
                // keeping its aspect ratio; without it the text becomes the first cell.
                if (i.getIcon() != null) {
                    ImageView v = new ImageView(_context);
                    v.setAdjustViewBounds(true);
                    v.setMaxHeight(50);
                    v.setMaxWidth(50);
                    v.setPadding(0, 0, 5, 0);
                    v.setImageDrawable(i.getIcon());
                    TableRow.LayoutParams p = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.gravity = Gravity.CENTER_VERTICAL;
                    v.setLayoutParams(p);
                    row.addView(v);
                }
                TextView t = new TextView(_context);
                // Weight 1 lets the text cell take whatever width the icon and the selection
                // control leave over.
                TableRow.LayoutParams p = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                p.setMargins(5, 10, 5, 10);
                p.gravity = Gravity.CENTER_VERTICAL;
                t.setLayoutParams(p);
                t.setText(i.getText());
                row.addView(t);

                // select check box (mode 2: multi choice, mode 1: single choice)
                if (_list.getSelectingMode() == 2) {
                    if (i.getAllowSelected()) {
                        CheckBox checbox = new CheckBox(_context);
                        TableRow.LayoutParams p1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                        ViewGroup.LayoutParams.MATCH_PARENT);
                        p1.gravity = Gravity.CENTER;
                        checbox.setLayoutParams(p1);
                        // The control is display-only; touches fall through to the list's item
                        // click handler, which toggles the item's selected flag and redraws all
                        // rows.
                        checbox.setClickable(false);
                        checbox.setFocusable(false);
                        checbox.setFocusableInTouchMode(false);
                        checbox.setScaleX(0.7F);
                        checbox.setScaleY(0.7F);
                        checbox.setChecked(i.getSelected());
                        row.addView(checbox);
                    }
                } else if (_list.getSelectingMode() == 1) {
                    if (i.getAllowSelected()) {
                        RadioButton rbutton = new RadioButton(_context);
                        TableRow.LayoutParams p1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                             ViewGroup.LayoutParams.MATCH_PARENT);
                        p1.gravity = Gravity.CENTER;
                        rbutton.setLayoutParams(p1);
                        rbutton.setClickable(false);
                        rbutton.setFocusable(false);
                        rbutton.setFocusableInTouchMode(false);
                        // Every radio button this adapter creates is given the same group name.
                        rbutton.setGroup("xyz");
                        rbutton.setScaleX(0.7F);
                        rbutton.setScaleY(0.7F);
                        rbutton.setChecked(i.getSelected());
                        row.addView(rbutton);
                    }
                } else {
                    // Highlighting applies only when the mode is neither 1 nor 2, which for
                    // ListBox means the list is not in selecting mode.
                    if (_list.getShowSelectedItems() && i.getSelected()) {
                        row.setBackgroundColor(_list.getSelectedColor());
                    }
                }
            }
        }

        return view;
    }
}
