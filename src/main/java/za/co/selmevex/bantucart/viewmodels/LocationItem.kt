/*
 * Pairs an integer id with a name, compared by value.
 */
package za.co.selmevex.bantucart.viewmodels

data class LocationItem(
    val id: Int,
    val name: String
)
