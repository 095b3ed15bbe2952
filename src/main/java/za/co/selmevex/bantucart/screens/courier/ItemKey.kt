package za.co.selmevex.bantucart.screens.courier

/**
 * Returns the key of the item at the given index of [items].
 *
 * @param items the list the index points into.
 * @param key gives the key of one item.
 */
class ItemKey<T>(private val key: (T) -> Any,private val items: List<T>) : (Int) -> Any {
    /**
     * Index must be within items; the key should be unique and stable across recompositions.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
