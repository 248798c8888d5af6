/*
 * Implemented by the Activity that the engine asks to close its page.
 */
package unnamed;

/** An Activity (the game's) that can close the page it shows when the engine asks it to. */
public interface PageCloseable {
    void closePage();
}
