/*
 * Package-private contract for a loader that reports readiness and loading state and can be
 * released.
 */
package unnamed;

interface Loader {
  boolean isReady();
  void release();
  boolean isLoading();
}
