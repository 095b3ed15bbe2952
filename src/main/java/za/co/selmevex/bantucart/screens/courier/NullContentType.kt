package za.co.selmevex.bantucart.screens.courier

/**
 * Returns a null item type for its content
 *
 */
internal object NullContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so all items share one reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
