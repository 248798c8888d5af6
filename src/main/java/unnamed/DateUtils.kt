/*
 * Converts between millisecond timestamps, Date objects and text with SimpleDateFormat patterns,
 * and compares local calendar days. formatTime makes a round trip: parseTime formats the time with
 * the pattern and parses that text back, then formatDate writes the result with the same pattern.
 * Each format and parse call builds its own SimpleDateFormat, so these calls share no formatter
 * state.
 */
package unnamed

import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    @JvmField
    val PATTERN_1 = StringFog.decrypt("")
    @JvmField
    val PATTERN_2 = StringFog.decrypt("")
    @JvmField
    val PATTERN_3 = StringFog.decrypt("")
    @JvmField
    val DATE_PATTERN = StringFog.decrypt("")
    @JvmField
    val PATTERN_5 = StringFog.decrypt("")
    @JvmField
    val PATTERN_6 = StringFog.decrypt("")
    @JvmField
    val PATTERN_7 = StringFog.decrypt("")
    @JvmField
    val PATTERN_8 = StringFog.decrypt("")
    @JvmField
    val PATTERN_9 = StringFog.decrypt("")
    @JvmField
    val PATTERN_10 = StringFog.decrypt("")
    @JvmField
    val PATTERN_11 = StringFog.decrypt("")

    private var dateFormatter = SimpleDateFormat()

    // Convert time in milliseconds to a specified string format
    // 将毫秒表示的时间转换为指定的字符串格式
    fun formatTime(timeInMillis: Long, pattern: String?): String {
        // A text the pattern cannot read back (e.g. an empty pattern) formats the time as it is
        val date = parseTime(timeInMillis, pattern) ?: Date(timeInMillis)
        // When the round trip yields null, the original Date stands in, so formatting still
        // happens.
        return formatDate(date, pattern)
    }

    // Convert milliseconds to minutes
    // 将毫秒转换为分钟
    fun millisToMinutes(millis: Long): String {
        // Integer division truncates: 150000 ms gives 150000 / 60 = 2500, then 2500 / 1000 = 2, so
        // partial minutes are dropped.
        return (millis / 60 / 1000).toString() + StringFog.decrypt("")
    }

    fun parseDate(dateStr: String?, pattern: String?): Date? {
        val parser: DateFormat = SimpleDateFormat(pattern)
        var date: Date? = null
        try {
            // Only ParseException is caught: its stack trace is printed and null is returned.
            date = parser.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    fun formatDate(date: Date?, pattern: String?): String {
        val format: DateFormat = SimpleDateFormat(pattern)
        return format.format(date)
    }

    // Parse a timestamp in milliseconds and return the corresponding Date object
    fun parseTime(timeInMillis: Long, pattern: String?): Date? {
        // Fields the pattern does not print are lost in this text, so the parsed Date keeps only
        // what the pattern shows.
        val dateString = formatDate(Date(timeInMillis), pattern)
        return parseDate(dateString, pattern)
    }


    // Year, month and day of [timeInMillis] in the local calendar
    private fun dayFields(timeInMillis: Long): IntArray {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // Calendar.MONTH counts from 0, so 1 is added to give months 1 to 12.
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Returns true only when today's local date is a later calendar day than anotherTime's. It
     * compares year, then month, then day. The same day or any later day gives false. Example:
     * current fields (Y, 1, 2) against target (Y-1, 12, 31) return true at the year step.
     */
    fun isNewerThan(anotherTime: Long): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val currentArray = dayFields(currentTimeMillis)
        val targetArray = dayFields(anotherTime)

        //比较年份
        if (currentArray.isNotEmpty() && targetArray.isNotEmpty()) {
            val currentYear = Integer.valueOf(currentArray[0])
            val targetYear = Integer.valueOf(targetArray[0])
            if (currentYear > targetYear) {
                return true
            }

            val currentMonth = Integer.valueOf(currentArray[1])
            val targetMonth = Integer.valueOf(targetArray[1])
            if (currentYear == targetYear && currentMonth > targetMonth) {
                return true
            }

            val currentDay = Integer.valueOf(currentArray[2])
            val targetDay = Integer.valueOf(targetArray[2])
            if (currentYear == targetYear && currentMonth == targetMonth && currentDay > targetDay) {
                return true
            }
        }
        return false
    }
}
