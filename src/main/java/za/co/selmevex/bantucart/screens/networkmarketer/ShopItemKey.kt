/*
 * Maps an index to an item key by applying key to the ReferredShop stored at that index.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import za.co.selmevex.bantucart.domain.models.ReferredShop

class ShopItemKey(private val key: Function1<ReferredShop, Any>, private val items: List<ReferredShop>) : Function1<Int, Any> {
  override fun invoke(p1: Int): Any {
    return key.invoke(items[p1])
  }
}
