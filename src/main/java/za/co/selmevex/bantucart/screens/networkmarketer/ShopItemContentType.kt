/*
 * Resolves a content type for an index by applying contentType to the ReferredShop at that index.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import za.co.selmevex.bantucart.domain.models.ReferredShop

class ShopItemContentType(private val contentType: Function1<ReferredShop, Any?>, private val items: List<ReferredShop>) : Function1<Int, Any?> {
  override fun invoke(p1: Int): Any? {
    return contentType.invoke(items[p1])
  }
}
