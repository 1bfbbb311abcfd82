/*
 * Draws a TextStyle's text scaled to fit its own box and can be moved by dragging; the parent
 * learns of each touch through StickerListener. setTextInfo copies the style's font, colour,
 * alpha, spacing, shadow, background, opacity and angle onto the paint and the view. Unless
 * keepPlace is set, it copies the style's size and position as well. refreshTextInfo works the
 * other way, writing the view's place and size back into the style. A touch that stays within the
 * touch slop, on a sticker already framed at touch-down, counts as a tap and asks for an edit.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A text sticker: draws its TextStyle's text in its font, colour and alpha inside its box, framed while
 * selected. A drag moves it; a tap on a selected sticker asks to edit it.
 */
public class TextStickerView extends View {
    public interface StickerListener {
        void onDelete();

        void onEdit();

        void onTouchDown(View view);

        void onTouchMove(View view);

        void onTouchUp(View view);

        void onScaleDown(View view);

        void onScaleMove(View view);

        void onScaleUp(View view);

        void onRotateDown(View view);

        void onRotateMove(View view);

        void onRotateUp(View view);
    }

    /**
     * The same asset folder the font list reads, so a font file name picked there loads here.
     */
    private static final String FONT_FOLDER = "SMV_inputfont/";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();
    private TextStyle textInfo = new TextStyle();
    private boolean borderVisible;
    private StickerListener listener;
    private float downX;
    private float downY;
    /**
     * Set once the finger passes the touch slop; from then on every move drags the sticker.
     */
    private boolean moved;
    /**
     * Read at touch-down, before onTouchDown runs, so a border change the listener makes there
     * does not count for this gesture.
     */
    private boolean selectedAtDown;

    public TextStickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    public String getText() {
        return textInfo.getText();
    }

    public TextStyle getTextInfo() {
        return textInfo;
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /** Takes the style; unless keepPlace, the sticker moves to its place and size. */
    public void setTextInfo(TextStyle style, boolean keepPlace) {
        textInfo = style;
        // A null or empty font name gives the default typeface.
        Typeface typeface = style.getFontName() == null || style.getFontName().isEmpty() ? Typeface.DEFAULT
                : Typeface.createFromAsset(getContext().getAssets(), FONT_FOLDER + style.getFontName());
        textPaint.setTypeface(typeface);
        textPaint.setColor(style.getTextColor());
        textPaint.setAlpha(style.getTextAlpha());
        textPaint.setLetterSpacing(style.getTextSpacing());
        // The shadow radius doubles as a switch: a positive radius gives a black shadow, otherwise
        // the colour is 0.
        textPaint.setShadowLayer(style.getTextShadow(), 0, 0, style.getTextShadow() > 0 ? Color.BLACK : 0);
        setBackgroundColor(style.getTextBackground());
        // The style's opacity is 0..255 but View alpha is 0..1, e.g. 128 gives about 0.5.
        setAlpha(style.getOpacity() / 255f);
        // The angle is kept as a string, so text that is not a number throws NumberFormatException
        // here.
        setRotation(Float.parseFloat(style.getTextAngle()));
        if (!keepPlace) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // A sticker not yet attached may have no layout params, so new ones are made.
            if (params == null) {
                params = new ViewGroup.LayoutParams(style.getWidth(), style.getHeight());
            }
            params.width = style.getWidth();
            params.height = style.getHeight();
            setLayoutParams(params);
            // setX and setY include translation, the same values that refreshTextInfo reads back.
            setX(style.getPosX());
            setY(style.getPosY());
        }
        invalidate();
    }

    /** Reads the sticker's current place and size back into its style. */
    public void refreshTextInfo() {
        textInfo.setPosX(getX());
        textInfo.setPosY(getY());
        textInfo.setWidth(getWidth());
        textInfo.setHeight(getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = textInfo.getText();
        if (text != null && !text.isEmpty() && getWidth() > 0) {
            // The largest size at which the text fits the box.
            textPaint.setTextSize(100);
            // Width scales linearly with text size, so measuring at 100 gives the size that fills
            // 90% of the width, capped at 70% of the height; e.g. a 300×100 box and text 600 px
            // wide at size 100 give 100 × 270 / 600 = 45, under the cap of 70.
            float size = Math.min(100 * getWidth() * 0.9f / Math.max(1, textPaint.measureText(text)), getHeight() * 0.7f);
            textPaint.setTextSize(size);
            // Centres the text horizontally by its width at the final size.
            float x = (getWidth() - textPaint.measureText(text)) / 2;
            // Ascent is negative, so this centres the ascent-to-descent band on half the height;
            // e.g. height 100, ascent −40 and descent 10 give a baseline of 65.
            float y = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
            if (textInfo.getTextOutline() > 0) {
                // A copy of the text paint, so the outline shares the size and typeface while the
                // fill paint stays unchanged.
                Paint outline = new Paint(textPaint);
                outline.setStyle(Paint.Style.STROKE);
                outline.setStrokeWidth(textInfo.getTextOutline());
                outline.setColor(Color.BLACK);
                outline.setAlpha(textInfo.getOutlineAlpha());
                // The outline is drawn first and the fill over it, so the fill covers the inner
                // half of the stroke.
                canvas.drawText(text, x, y, outline);
            }
            canvas.drawText(text, x, y, textPaint);
        }
        if (borderVisible) {
            // Inset by 1 px so the 2 px stroke is not half clipped at the view's edge.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, because the view itself moves during the drag and its
                // local coordinates would shift under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                selectedAtDown = borderVisible;
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Until the sticker has moved, the offset from the anchor must exceed the touch
                // slop; after that, every move event moves the view.
                if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    // Moves by the change since the last event, e.g. a raw x going from 200 to 212
                    // moves the sticker 12 px right.
                    setX(getX() + dx);
                    setY(getY() + dy);
                    // Resetting the anchor makes the next move add only its own change.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    if (listener != null) {
                        listener.onTouchMove(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchUp(this);
                    // Only a tap without a drag, on a sticker framed at touch-down, asks for an
                    // edit; any other lift sends just onTouchUp.
                    if (!moved && selectedAtDown) {
                        listener.onEdit();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
