package za.co.selmevex.bantucart.screens.networkmarketer

/**
 * Returns null for every input, leaving overview items without explicit keys.
 */
object OverviewNullKeyLambda : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
