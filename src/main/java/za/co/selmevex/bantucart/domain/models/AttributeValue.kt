package za.co.selmevex.bantucart.domain.models

/**
 * One value of a named attribute, stored through Converters' attribute-map converters as JSON.
 */
data class AttributeValue(
    val value: String? = null
)
