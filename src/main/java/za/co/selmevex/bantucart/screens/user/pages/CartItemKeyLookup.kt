/*
 * Turns a per-item key function into an index-based lookup by applying it to the item at that
 * index.
 */
package za.co.selmevex.bantucart.screens.user.pages

private class CartItemKeyLookup<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
