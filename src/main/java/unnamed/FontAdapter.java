/*
 * Lists font files from the SMV_inputfont asset folder as TextViews, each showing the file name
 * without its extension, drawn in that font. The picked list is shared with the caller and holds
 * at most one index after a tap. Rows whose position it contains get a light grey background. A
 * tap clears the list, stores the tapped position, redraws every row and then reports the file
 * name.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The asset fonts, each name drawn in its font; a tap picks one (its index is kept in the picked list). */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
    public interface OnFontPickedListener {
        void onFontPicked(String fontFile);
    }

    private static final String FONT_FOLDER = "SMV_inputfont/";
    private final Context context;
    private final List<String> fontFiles;
    /**
     * The caller's list, changed in place, so the caller can preset the highlighted row and read
     * the pick back.
     */
    private final List<Integer> picked;
    private OnFontPickedListener listener;

    public FontAdapter(Context context, List<String> fontFiles, List<Integer> picked) {
        this.context = context;
        this.fontFiles = fontFiles;
        this.picked = picked;
    }

    public void setOnFontPickedListener(OnFontPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(24, 8, 24, 8);
        view.setTextSize(18);
        view.setTextColor(Color.BLACK);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new FontHolder(view);
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        String file = fontFiles.get(position);
        // Strips the last extension, so Title.ttf shows Title; a name whose only dot comes first
        // is kept whole.
        holder.name.setText(file.substring(0, file.lastIndexOf('.') > 0 ? file.lastIndexOf('.') : file.length()));
        // The typeface is loaded from assets again on every bind.
        holder.name.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_FOLDER + file));
        holder.name.setBackgroundColor(picked.contains(position) ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return fontFiles.size();
    }

    public class FontHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FontHolder(TextView view) {
            super(view);
            name = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it matches the row after any rebinding.
                    int position = getAdapterPosition();
                    picked.clear();
                    picked.add(position);
                    // Redraws every row, because the previous pick's row must lose its highlight
                    // too.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onFontPicked(fontFiles.get(position));
                    }
                }
            });
        }
    }
}
