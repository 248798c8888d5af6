/*
 * Declares a single no-argument method, so a Java lambda can serve as the end-of-generation
 * callback.
 */
package unnamed;

/** Told when a query generation has ended, whatever its outcome (see {@link QueryInfoCallback}). */
public interface Completion {
    void complete();
}
