package unnamed;

import android.database.Cursor;
import android.net.Uri;

/**
 * Interface for querying a cursor.
 */
interface CursorQuery {
    /**
     * Runs a query on a content Uri.
     *
     * @param uri Uri to query on.
     * @return Cursor containing the data.
     */
    Cursor query(Uri uri);
}
