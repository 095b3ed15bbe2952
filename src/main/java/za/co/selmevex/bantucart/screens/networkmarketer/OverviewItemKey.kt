/*
 * Maps an index to a key by applying key to the OverviewCard at that index.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

class OverviewItemKey(private val key: Function1<OverviewCard, Any>, private val items: List<OverviewCard>) : Function1<Int, Any> {
  override fun invoke(p1: Int): Any {
    return key.invoke(items[p1])
  }
}
