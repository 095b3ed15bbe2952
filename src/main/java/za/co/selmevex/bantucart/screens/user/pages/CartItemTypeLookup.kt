/*
 * Maps an index to a content type by applying the given function to the item there.
 */
package za.co.selmevex.bantucart.screens.user.pages

private class CartItemTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
