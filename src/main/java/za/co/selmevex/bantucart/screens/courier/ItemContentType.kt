package za.co.selmevex.bantucart.screens.courier

/**
 * Returns the content type of the item at the given index of [items].
 *
 * @param items the list the index points into.
 * @param contentType gives the content type of one item.
 */
class ItemContentType<T>(private val contentType: (T) -> Any?,private val items: List<T>) : (Int) -> Any? {
    /**
     * Index must be within items; items with equal content types can reuse each other's
     * composition.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
