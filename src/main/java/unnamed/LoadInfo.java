package unnamed;

/** What a {@link LoadCallback} is told at the start and end of a load. */
public class LoadInfo {
}
