/*
 * Feeds a grid with one square view per ColorItem. The swatch colour is an inset foreground, and a
 * dark grey background shows around it only for the selected item. Cell size comes from
 * setItemSize, which redraws every cell; until that is called the cells are 0 px.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/** The text colour swatches, each item size px square; the picked one framed. */
public class ColorAdapter extends BaseAdapter {
    private final Context context;
    private final List<ColorItem> colors;
    private int itemSize;

    public ColorAdapter(Context context, List<ColorItem> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setItemSize(int size) {
        itemSize = size;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public ColorItem getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view; every property is set afresh below, so nothing of its old item
        // remains.
        View swatch = convertView == null ? new View(context) : convertView;
        swatch.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        ColorItem item = colors.get(position);
        swatch.setBackgroundColor(item.isSelected() ? Color.DKGRAY : Color.TRANSPARENT);
        // The 6 px inset leaves a ring in which the background colour shows as the frame.
        swatch.setForeground(new InsetDrawable(new ColorDrawable(item.getColor()), 6));
        return swatch;
    }
}
