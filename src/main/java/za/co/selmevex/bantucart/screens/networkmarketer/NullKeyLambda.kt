package za.co.selmevex.bantucart.screens.networkmarketer

/**
 * Returns null for every input, so any item it is used for gets no explicit key.
 */
object NullKeyLambda : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
