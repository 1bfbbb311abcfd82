/*
 * The fields are static, so one value is shared by every screen.
 */
package unnamed;

/** The save screen's preview size and the filter chosen on the filter screen (-1: none). */
public class VideoSize {
    public static int width;
    public static int height;
    public static int selectedFilter = -1;
}
