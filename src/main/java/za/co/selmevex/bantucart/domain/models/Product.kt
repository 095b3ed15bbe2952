/*
 * Describes a product with an optional shop, a BigDecimal price, sale details, images and
 * free-form JSON attributes.
 */
package za.co.selmevex.bantucart.domain.models

import com.google.gson.JsonElement
import java.math.BigDecimal
import java.util.UUID

/**
 * sale_percentage defaults to zero, and lastUpdated defaults to the construction time in epoch
 * milliseconds.
 */
data class Product(
    val id: UUID,
    val shop: ShopRead?,
    val name:String,
    val description:String,
    val price:BigDecimal,
    val is_on_sale: Boolean = false,
    val sale_percentage: BigDecimal = BigDecimal.valueOf(0.0),
    val images: List<ProductImage> = emptyList(),
    val attributes: Map<String, JsonElement> = emptyMap(),
    val lastUpdated: Long = System.currentTimeMillis()
)
