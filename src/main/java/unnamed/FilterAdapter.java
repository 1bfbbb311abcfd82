/*
 * Builds one square cell per filter image, a fifth of the screen width on a side, stacking the
 * filter resource over the video thumbnail in a FrameLayout. The chosen cell comes from the shared
 * VideoSize.selectedFilter. That cell gets a yellow background, which shows through the 4 px
 * padding as a frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The filter screen's cells: the video's thumbnail under each filter, a fifth of the screen wide, the chosen one framed. */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final Integer[] imageIds;
    private final int cellSize;
    private final Bitmap thumbnail;

    public FilterAdapter(Context context, Integer[] imageIds, int screenHeight, int screenWidth, Bitmap thumbnail) {
        this.context = context;
        this.imageIds = imageIds;
        // E.g. a screen 1080 px wide gives cells of 216 px.
        this.cellSize = (int) (screenWidth * 0.20);
        this.thumbnail = thumbnail;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Integer getItem(int position) {
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its two image children, so only new cells build them.
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            cell.setPadding(4, 4, 4, 4);
            // Child 0 is the thumbnail underneath and child 1 the filter on top; getView relies on
            // this order.
            for (int i = 0; i < 2; i++) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        ImageView under = (ImageView) cell.getChildAt(0);
        // Without a thumbnail, the under image keeps whatever it showed before, or stays empty in
        // a new cell.
        if (thumbnail != null) {
            under.setImageBitmap(thumbnail);
        }
        ((ImageView) cell.getChildAt(1)).setImageResource(imageIds[position]);
        cell.setBackgroundColor(VideoSize.selectedFilter == position ? Color.YELLOW : Color.TRANSPARENT);
        return cell;
    }
}
