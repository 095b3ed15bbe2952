/*
 * Maps a list index to an item key by applying key to the EarningsHistory stored at that index.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import za.co.selmevex.bantucart.domain.models.EarningsHistory

class EarningItemKey(private val key: Function1<EarningsHistory, Any>, private val items: List<EarningsHistory>) : Function1<Int, Any> {
  override fun invoke(p1: Int): Any {
    return key.invoke(items[p1])
  }
}
