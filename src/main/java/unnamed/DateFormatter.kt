/*
 * Formats millisecond timestamps as text through one SimpleDateFormat built from a decoded
 * pattern.
 */
package unnamed

import android.annotation.SuppressLint
import com.applovin.impl.sdk.SOpz5c9
import java.text.SimpleDateFormat

object DateFormatter {

    init {
        // constructed but not kept
        SimpleDateFormat(SOpz5c9.SOpz5c9(""))
    }

    /**
     * The pattern-only constructor uses the default locale, which the lint suppression accepts.
     */
    @SuppressLint("SimpleDateFormat")
    private var dateFormat = SimpleDateFormat(SOpz5c9.SOpz5c9(""))

    //辅助方法：格式化时间
    fun formatMillis(millis: Long): String {
        return dateFormat.format(millis)
    }
}
