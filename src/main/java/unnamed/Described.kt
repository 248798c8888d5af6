package unnamed

/**
 * Gives an implementer a numeric code and a text label.
 */
interface Described {

    val code: Int

    val label: String
}
