/*
 * Static bitmap helpers: filtered scaling to a given size, drawing one bitmap over a copy of
 * another, and converting dp to pixels by screen density.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy of the first bitmap with the second drawn over it at 0,0. */
    public static Bitmap mergeBitmaps(Bitmap under, Bitmap over) {
        // Sized to the under bitmap, so any part of over beyond it is cut off.
        Bitmap merged = Bitmap.createBitmap(under.getWidth(), under.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(under, 0, 0, null);
        canvas.drawBitmap(over, 0, 0, null);
        return merged;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded, e.g. 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
