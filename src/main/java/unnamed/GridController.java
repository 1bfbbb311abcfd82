/*
 * A grid adapter implements release to free what it holds when its screen closes.
 */
package unnamed;

/** A grid's adapter that holds resources until the screen goes. */
public interface GridController {
    void release();
}
