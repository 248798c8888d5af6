/*
 * Checks for blank text; trimming first makes text of only spaces count as blank.
 */
package unnamed;

public class StringHelper {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
