package unnamed;

/** A listener kept in the {@link ListenerRegistry2}. */
public interface RegistryListener {
}
