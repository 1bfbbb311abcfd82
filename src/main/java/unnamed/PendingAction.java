/*
 * One static field that any class can read and overwrite.
 */
package unnamed;

/** The screen that a button's broadcast asks the receiver to open; the receiver clears it. */
public class PendingAction {
    public static String action = "";
}
