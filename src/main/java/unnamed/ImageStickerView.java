/*
 * An ImageView that shows selection by its background colour: solid while selected, and colour 0
 * otherwise.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

/** An image sticker: framed while selected. */
public class ImageStickerView extends ImageView {
    public ImageStickerView(Context context) {
        super(context);
    }

    public void setBorderVisibility(boolean visible) {
        setBackgroundColor(visible ? 0xFFFFFFFF : 0);
    }
}
