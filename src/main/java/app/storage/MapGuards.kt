package app.storage

object MapGuards {

    @JvmStatic
    fun isNotEmpty(map: Map<*, *>?): Boolean = !map.isNullOrEmpty()

    /**
     * The first element, or null for a null or empty list.
     */
    @JvmStatic
    fun <T> first(list: List<T>?): T? = list?.firstOrNull()
}
