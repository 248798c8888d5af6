package unnamed

interface Described {

    fun getCode(): Int

    fun getLabel(): String
}
