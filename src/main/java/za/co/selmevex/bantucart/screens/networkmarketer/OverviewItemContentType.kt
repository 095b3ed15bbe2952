/*
 * Resolves a content type for an index by applying contentType to the OverviewCard there.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

class OverviewItemContentType(private val contentType: Function1<OverviewCard, Any?>, private val items: List<OverviewCard>) : Function1<Int, Any?> {
  override fun invoke(p1: Int): Any? {
    return contentType.invoke(items[p1])
  }
}
