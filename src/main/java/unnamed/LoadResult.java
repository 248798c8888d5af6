package unnamed;

/** The outcome a {@link LoadCallback} is told with the loaded JSON. */
public class LoadResult {
}
