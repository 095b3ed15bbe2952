/*
 * Turns an index into a content type by passing the EarningsHistory at that index to contentType.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import za.co.selmevex.bantucart.domain.models.EarningsHistory

class EarningItemContentType(private val contentType: Function1<EarningsHistory, Any?>, private val items: List<EarningsHistory>) : Function1<Int, Any?> {
  override fun invoke(p1: Int): Any? {
    return contentType.invoke(items[p1])
  }
}
