package za.co.selmevex.bantucart.screens.networkmarketer

/**
 * Returns null for every input, so all overview cards share one null content type.
 */
object OverviewNullContentType : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
