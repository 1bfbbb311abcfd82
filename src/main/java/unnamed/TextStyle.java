/*
 * Holds one text sticker's settings as plain mutable fields, each read and written through a
 * getter and setter. Nothing here checks ranges or draws anything, so every value is stored
 * exactly as set and read back unchanged. Text and font name start empty rather than null, the
 * colour starts as opaque black, and the three alpha-like values start at 255.
 */
package unnamed;

/**
 * The look and place of a text sticker: text, font file (SMV_inputfont asset, default when empty), colour,
 * alpha, place and size in px, outline width, rotation in degrees, letter spacing, background colour and shadow
 * radius.
 */
public class TextStyle {
    private String text = "";
    private String fontName = "";
    /**
     * ARGB colour int whose top byte 0xFF is full alpha, so the default is opaque black.
     */
    private int textColor = 0xFF000000;
    /**
     * Starts at 255 and is kept apart from the alpha byte inside textColor, so the two can differ.
     */
    private int textAlpha = 255;
    private int opacity = 255;
    /**
     * The position is a float, while width and height are whole pixels; all of them start at 0.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    /**
     * Outline width starts at 0 while outlineAlpha starts at 255, so setting only the width leaves
     * the outline's alpha at 255.
     */
    private int textOutline;
    private int outlineAlpha = 255;
    /**
     * The rotation is held as a String, so callers must parse it; the default is the text "0", not
     * a number.
     */
    private String textAngle = "0";
    private float textSpacing;
    private String backgroundDrawable = "";
    private int textBackground;
    private int textShadow;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getTextOutline() {
        return textOutline;
    }

    public void setTextOutline(int textOutline) {
        this.textOutline = textOutline;
    }

    public int getOutlineAlpha() {
        return outlineAlpha;
    }

    public void setOutlineAlpha(int outlineAlpha) {
        this.outlineAlpha = outlineAlpha;
    }

    public String getTextAngle() {
        return textAngle;
    }

    /**
     * No parsing or validation happens here; any string is stored, including one that is not a
     * number.
     */
    public void setTextAngle(String textAngle) {
        this.textAngle = textAngle;
    }

    public float getTextSpacing() {
        return textSpacing;
    }

    public void setTextSpacing(float textSpacing) {
        this.textSpacing = textSpacing;
    }

    public void setBackgroundDrawable(String backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public int getTextBackground() {
        return textBackground;
    }

    public void setTextBackground(int textBackground) {
        this.textBackground = textBackground;
    }

    public int getTextShadow() {
        return textShadow;
    }

    public void setTextShadow(int textShadow) {
        this.textShadow = textShadow;
    }
}
