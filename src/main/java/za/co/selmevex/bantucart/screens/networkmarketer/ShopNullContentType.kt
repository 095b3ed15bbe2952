package za.co.selmevex.bantucart.screens.networkmarketer

/**
 * Returns null for every input, so all referred shops share one null content type.
 */
object ShopNullContentType : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
