package unnamed;

/** A listener kept in the {@link GlobalListenerRegistry}. */
public interface RegistryListener {
}
