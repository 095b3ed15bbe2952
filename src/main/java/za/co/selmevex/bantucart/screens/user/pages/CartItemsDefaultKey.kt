/*
 * Default key function: ignores its argument and always returns null.
 */
package za.co.selmevex.bantucart.screens.user.pages

private val CartItemsDefaultKey: (Any?) -> Any? = { null }
