/*
 * Tests the text screen, opened from the save screen over a grey 1 s clip. Its input dialog
 * refuses empty text and turns styled text into a TextStickerView. Saving returns the text, font,
 * colour, style and sticker geometry as result extras and writes an IMG_STR.png overlay. Handing
 * the result back to the save screen adds the sticker there, and the rendered video must show red
 * only inside the sticker's scaled box.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_AddTextToVideo;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_SaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.Phone;
import unnamed.TextStickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /**
     * Opaque red as an ARGB int; the dialog's second colour, the sticker and the checked pixels
     * must all equal it exactly.
     */
    private static final int RED = 0xFFFF0000;

    /** The save screen on a grey clip, where the picker leaves its copy. */
    private static SMV_SaveActivity openSave() {
        // The grey lavfi color source holds no red, so any red found later can only come from the
        // sticker.
        return SaveTest.openSave(Media.clip(Media.external("VideoMotion/Video/priview.mp4"), 1, "color=c=gray:s=160x120:d=1"));
    }

    /** Opens the text screen from the save screen; its input dialog shows once the preview is prepared. */
    private static SMV_AddTextToVideo openText(SMV_SaveActivity save) {
        SMV_AddTextToVideo text = SaveTest.openEditor(save, R.id.video_text);
        // 600 ms gives the preview time to be prepared, after which the input dialog must already
        // be showing.
        Phone.idleFor(600);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return text;
    }

    private static RelativeLayout stickers(Activity screen) {
        return screen.findViewById(R.id.txt_stkr_rel);
    }

    @Test
    public void addWithAnEmptyTextIsRefused() {
        SMV_AddTextToVideo text = openText(openSave());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Add with nothing typed must toast, keep the dialog open and leave the sticker layout
        // empty.
        dialog.findViewById(R.id.btn_add_text_dialog).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, stickers(text).getChildCount());
    }

    @Test
    public void styledTextBecomesAStickerThatIsBurnedIntoTheSavedVideo() {
        SMV_SaveActivity save = openSave();
        SMV_AddTextToVideo text = openText(save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_save)).setText("Hello");
        // btn_cap upper-cases the box, which is why "Hello" is later expected as "HELLO".
        dialog.findViewById(R.id.btn_cap).performClick();
        dialog.findViewById(R.id.btn_color).performClick();
        Phone.idle();
        GridView colours = dialog.findViewById(R.id.grid_view_color);
        // Picks the colour at grid position 1, which must be red; btn_set_color then applies it to
        // the box.
        colours.performItemClick(colours.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.btn_set_color).performClick();
        Phone.idle();
        RecyclerView fonts = dialog.findViewById(R.id.font_recycler_view);
        // Picks the second font; the sticker must then report DejaVuSerif-Bold.ttf.
        fonts.getChildAt(1).performClick();
        EditText box = dialog.findViewById(R.id.et_save);
        assertEquals("HELLO", box.getText().toString());
        assertEquals(RED, box.getCurrentTextColor());
        dialog.findViewById(R.id.btn_add_text_dialog).performClick();

        assertEquals(1, stickers(text).getChildCount());
        TextStickerView sticker = (TextStickerView) stickers(text).getChildAt(0);
        assertEquals("HELLO", sticker.getText());
        assertEquals(RED, sticker.getTextInfo().getTextColor());
        assertEquals("DejaVuSerif-Bold.ttf", sticker.getTextInfo().getFontName());

        text.findViewById(R.id.btn_save).performClick();
        Phone.idle();
        // Saving finishes with RESULT_OK and puts style 1, the 200x130 sticker size, its position
        // and the preview size it was placed on (oldW, oldH) in the extras.
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        assertEquals("HELLO", result.getStringExtra("text"));
        assertEquals("DejaVuSerif-Bold.ttf", result.getStringExtra("font"));
        assertEquals(RED, result.getIntExtra("color", 0));
        assertEquals(1, result.getIntExtra("style", 0));
        assertTrue(result.hasExtra("x") && result.hasExtra("y"));
        assertEquals(200, result.getIntExtra("w", 0));
        assertEquals(130, result.getIntExtra("h", 0));
        assertTrue(result.getIntExtra("oldW", 0) > 0 && result.getIntExtra("oldH", 0) > 0);
        Bitmap overlay = BitmapFactory.decodeFile(Media.external("IMG_STR.png").getPath());
        // Counts exactly red pixels in the overlay bitmap; more than 20 shows the text was drawn
        // into it in that colour.
        int red = 0;
        for (int y = 0; y < overlay.getHeight(); y++) {
            for (int x = 0; x < overlay.getWidth(); x++) {
                red += overlay.getPixel(x, y) == RED ? 1 : 0;
            }
        }
        assertTrue(red > 20);

        // The save screen receives the text screen's result and must then hold one sticker of its
        // own.
        Phone.returnResult(save, text, text.getIntent());
        assertEquals(1, stickers(save).getChildCount());
        File saved = SaveTest.saveRendered(save);
        byte[] frame = Media.frame(saved, 0.5);
        // the sticker stood at the top left, 200 of the preview's width wide
        int stickerWidth = 160 * 200 / result.getIntExtra("oldW", 0);
        int stickerHeight = 120 * 130 / result.getIntExtra("oldH", 0);
        // The frame taken at 0.5 s must have more than 10 red pixels inside the scaled box and
        // none in the region from the box's far corner to 160x120.
        assertTrue(Media.countNear(frame, 160, 0, 0, stickerWidth, stickerHeight, RED) > 10);
        assertEquals(0, Media.countNear(frame, 160, stickerWidth, stickerHeight, 160, 120, RED));
    }
}
