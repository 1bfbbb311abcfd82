/*
 * A plain mutable holder; the grid adapter uses id as the item id and path as the thumbnail key
 * and source.
 */
package unnamed;

/** One video of the picker's grid. */
public class VideoItem {
    public long id;
    public String name;
    public String path;
    public String ref;

    public VideoItem(long id, String name, String path, String ref) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.ref = ref;
    }
}
