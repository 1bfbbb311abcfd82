/*
 * Builds the picker's grid cells from a list of VideoItem. Each cell is a thumbnail with a name
 * bar along its bottom, inside a square of the current item width. Thumbnails are made on demand
 * from each file path and cached per path until release recycles them all. setItemWidth redraws
 * the grid only when the width actually changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The picker's cells: each video's thumbnail under its name, square at the item width. */
public class VideoGridAdapter extends BaseAdapter implements GridController {
    private final Context context;
    private final List<VideoItem> videos;
    /**
     * Keyed by file path; it may hold null values for files from which no thumbnail could be made.
     */
    private final Map<String, Bitmap> thumbnails = new HashMap<>();
    private int itemWidth;

    public VideoGridAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setItemWidth(int width) {
        // Equal widths return early, so repeated layout passes don't redraw every cell.
        if (width != itemWidth) {
            itemWidth = width;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return videos.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has both children, so only its size, picture and name are reset
        // below.
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            ImageView thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setBackgroundColor(0x80000000);
            name.setSingleLine(true);
            // Added second, so getView reads it back as child 1, after the ImageView at child 0.
            cell.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Set on every bind because the width may have changed since the cell was built; for
        // example, an itemWidth of 240 makes a 240 by 240 cell.
        cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        VideoItem video = videos.get(position);
        ((ImageView) cell.getChildAt(0)).setImageBitmap(thumbnail(video.path));
        ((TextView) cell.getChildAt(1)).setText(video.name);
        return cell;
    }

    private Bitmap thumbnail(String path) {
        // Uses containsKey rather than a null check, so a failed thumbnail is cached as null and
        // not retried on every bind.
        if (!thumbnails.containsKey(path)) {
            thumbnails.put(path, ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        }
        return thumbnails.get(path);
    }

    @Override
    public void release() {
        // Null entries are skipped; clearing afterwards means later binds make fresh thumbnails.
        for (Bitmap bitmap : thumbnails.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        thumbnails.clear();
    }
}
