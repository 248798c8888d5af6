/*
 * Lets a map key be returned to its pool once it is no longer used.
 */
package unnamed;

/**
 * A key that can go back to the pool it came from once its map no longer needs it.
 */
interface PoolableKey {
  void offer();
}
