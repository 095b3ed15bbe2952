/*
 * Room type converters that turn dates, UUIDs, decimals, maps, lists and domain model objects into
 * single column values and back. Most object and collection types become JSON text through a new
 * Gson instance on each call. Dates use their ISO-8601 text, and the legacy Date type uses epoch
 * milliseconds. Room matches each writer and reader by parameter and return type, so every reader
 * must accept exactly what its writer produced. Several nullable writers store a fallback such as
 * an empty list, an empty map or zero, so a stored null can come back as an empty value.
 */
package za.co.selmevex.bantucart.domain.utils

import androidx.room.TypeConverter
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.models.AttributeValue
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.CartItem
import za.co.selmevex.bantucart.domain.models.Category
import za.co.selmevex.bantucart.domain.models.Courier
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.models.ProductImage
import za.co.selmevex.bantucart.domain.models.ReadSubscriptionPackage
import za.co.selmevex.bantucart.domain.models.Shop
import za.co.selmevex.bantucart.domain.models.ShopRead
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.domain.models.Vehicle
import za.co.selmevex.bantucart.domain.models.data_models.CartItemData

class Converters {

    /**
     * ISO_DATE_TIME prints a LocalDateTime with no offset and parses that text back, so
     * fromDateTime and toDateTime round-trip through this one formatter.
     */
    private val dateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

    /**
     * The whole User object is stored as JSON built from its fields, so renaming a User field
     * changes the stored key, and older rows lose that value when read.
     */
    @TypeConverter
    fun fromUser(user: User): String = Gson().toJson(user)

    @TypeConverter
    fun toUser(user: String?): User? = user?.let { Gson().fromJson(it, User::class.java) }

    /**
     * LocalDate.toString gives ISO-8601 year-month-day text, which LocalDate.parse reads back
     * directly.
     */
    @TypeConverter
    fun fromDate(date: LocalDate): String {
        return date.toString()
    }

    @TypeConverter
    fun toDate(value: String): LocalDate {
        return LocalDate.parse(value)
    }

    /**
     * Null passes through in both directions, so an address without created_at stores NULL.
     */
    @TypeConverter
    fun fromDateTime(dateTime: LocalDateTime?): String? {
        return dateTime?.format(dateTimeFormatter)
    }

    @TypeConverter
    fun toDateTime(value: String?): LocalDateTime? {
        return value?.let { LocalDateTime.parse(it, dateTimeFormatter) }
    }

    /**
     * Null passes through in both directions, and toString keeps the offset, so the parsed value
     * has the same instant and offset as the stored one.
     */
    @TypeConverter
    fun fromOffsetDateTime(value: OffsetDateTime?): String? {
        return value?.toString()
    }

    @TypeConverter
    fun toOffsetDateTime(value: String?): OffsetDateTime? {
        return value?.let { OffsetDateTime.parse(it) }
    }

    /**
     * The canonical hyphenated text form is stored, and malformed text makes UUID.fromString throw
     * IllegalArgumentException.
     */
    @TypeConverter
    fun fromUUID(uuid: UUID?): String? {
        return uuid?.toString()
    }

    @TypeConverter
    fun toUUID(uuid: String?): UUID? {
        return uuid?.let { UUID.fromString(it) }
    }

    /**
     * A product without a shop stores a null column, and a null column reads back as no shop.
     */
    @TypeConverter
    fun fromShopRead(shop: ShopRead?): String? {
        return shop?.let { Gson().toJson(it) }
    }

    @TypeConverter
    fun toShopRead(json: String?): ShopRead? {
        return json?.let { Gson().fromJson(it, ShopRead::class.java) }
    }

    /**
     * A null address is stored as a null column, not as the JSON text null.
     */
    @TypeConverter
    fun fromAddress(address: Address?): String? {
        return address?.let { Gson().toJson(it) }
    }

    @TypeConverter
    fun toAddress(json: String?): Address? {
        return json?.let { Gson().fromJson(it, Address::class.java) }
    }

    /**
     * The anonymous TypeToken subclass keeps the Address element type, which a plain class literal
     * would erase, so Gson builds Address objects rather than generic maps.
     */
    @TypeConverter
    fun toAddressList(json: String?): List<Address> {
        val type = object : TypeToken<List<Address>>() {}.type
        return Gson().fromJson(json, type)
    }


    @TypeConverter
    fun fromAddressList(list: List<Address>?): String? {
        val type = object : TypeToken<List<Address>>() {}.type
        return Gson().toJson(list, type)

    }

    @TypeConverter
    fun fromCategory(category: Category): String = Gson().toJson(category)

    @TypeConverter
    fun toCategory(json: String): Category = Gson().fromJson(json, Category::class.java)

    @TypeConverter
    fun fromSubscriptionPackage(pkg: ReadSubscriptionPackage): String = Gson().toJson(pkg)

    @TypeConverter
    fun toSubscriptionPackage(json: String): ReadSubscriptionPackage = Gson().fromJson(json, ReadSubscriptionPackage::class.java)

    @TypeConverter
    fun fromShop(shop: Shop): String = Gson().toJson(shop)

    @TypeConverter
    fun toShop(json: String): Shop = Gson().fromJson(json, Shop::class.java)

    @TypeConverter
    fun fromProduct(product: Product): String = Gson().toJson(product)

    @TypeConverter
    fun toProduct(json: String): Product = Gson().fromJson(json, Product::class.java)

    @TypeConverter
    fun fromProductImage(image: ProductImage): String =Gson().toJson(image)

    @TypeConverter
    fun toProductImage(json: String): ProductImage =Gson().fromJson(json, ProductImage::class.java)

    /**
     * A null list (a product parsed without images) is written as "[]" and reads back empty.
     */
    @TypeConverter
    fun fromProductImageList(list: List<ProductImage>?): String = Gson().toJson(list ?: emptyList<ProductImage>())

    @TypeConverter
    fun toProductImageList(json: String?): List<ProductImage> {
        if (json.isNullOrBlank()) {
            return emptyList()
        }
        val type = object : TypeToken<List<ProductImage>>() {}.type
        return Gson().fromJson(json, type)
    }

    @TypeConverter
    fun fromCourier(courier: Courier): String = Gson().toJson(courier)

    @TypeConverter
    fun toCourier(json: String): Courier = Gson().fromJson(json, Courier::class.java)

    @TypeConverter
    fun fromVehicle(vehicle: Vehicle): String = Gson().toJson(vehicle)

    @TypeConverter
    fun toVehicle(json: String): Vehicle = Gson().fromJson(json, Vehicle::class.java)

    @TypeConverter
    fun fromCart(cart: Cart): String = Gson().toJson(cart)

    @TypeConverter
    fun toCart(json: String): Cart = Gson().fromJson(json, Cart::class.java)

    @TypeConverter
    fun fromCartItem(item: CartItem): String = Gson().toJson(item)

    @TypeConverter
    fun fromCartItemData(item: CartItemData): String = Gson().toJson(item)

    @TypeConverter
    fun toCartItem(json: String): CartItem = Gson().fromJson(json, CartItem::class.java)

    /**
     * A null list is written as "[]", so this column never holds null, and reading it back gives
     * an empty list.
     */
    @TypeConverter
    fun fromCartItemList(list: List<CartItem>?): String {
        val actualList = list ?: emptyList()
        return Gson().toJson(actualList)
    }

    @TypeConverter
    fun toCartItemList(json: String?): List<CartItem> {
        // Null or blank text returns an empty list before Gson runs, because Gson returns null for
        // empty input and the declared return type is non-null.
        if (json.isNullOrBlank()) {
            return emptyList()
        }
        val type = object : TypeToken<List<CartItem>>() {}.type
        return Gson().fromJson(json, type)
    }

    @TypeConverter
    fun fromNetworkMarketer(marketer: NetworkMarketer): String =Gson().toJson(marketer)

    @TypeConverter
    fun toNetworkMarketer(json: String): NetworkMarketer =Gson().fromJson(json, NetworkMarketer::class.java)

    @TypeConverter
    fun fromNetworkMarketerList(list: List<NetworkMarketer>): String =Gson().toJson(list)

    @TypeConverter
    fun toNetworkMarketerList(json: String) : List<NetworkMarketer>{
        val type = object : TypeToken<List<NetworkMarketer>>() {}.type
        return Gson().fromJson(json, type)
    }

    @TypeConverter
    fun fromStringMap(map: Map<String, String>): String {
        return Gson().toJson(map)
    }

    @TypeConverter
    fun toStringMap(json: String): Map<String, String> {
        val type = object : TypeToken<Map<String, String>>() {}.type
        return Gson().fromJson(json, type)
    }

    @TypeConverter
    fun fromAttributeMap(value: Map<String, AttributeValue>?): String {
        return Gson().toJson(value)
    }

    @TypeConverter
    fun toAttributeMap(value: String): Map<String, AttributeValue> {
        val mapType = object : TypeToken<Map<String, AttributeValue>>() {}.type
        return Gson().fromJson(value, mapType)
    }

    /**
     * A null map is written as "{}", so the column always holds a JSON object.
     */
    @TypeConverter
    fun fromJsonObjectMap(value: Map<String, JsonObject>?): String {
        val actualMap = value ?: emptyMap()
        return Gson().toJson(actualMap)
    }

    @TypeConverter
    fun toJsonObjectMap(value: String?): Map<String, JsonObject> {
        // The literal "null" is treated as empty as well, because Gson writes a null map as that
        // text. Returning an empty map keeps the non-null return type.
        if (value.isNullOrBlank() || value == "null") {
            return emptyMap()
        }
        val type = object : TypeToken<Map<String, JsonObject>>() {}.type
        return Gson().fromJson(value, type)
    }

    @TypeConverter
    fun fromJsonElementMap(value: Map<String, JsonElement>?): String {
        return Gson().toJson(value)
    }
    
    @TypeConverter
    fun toJsonElementMap(value: String?): Map<String, JsonElement>? {
        if (value.isNullOrBlank() || value == "null") {
            return null
        }
        val type = object : TypeToken<Map<String, JsonElement>>() {}.type
        return Gson().fromJson(value, type)
    }

    @TypeConverter
    fun fromStringList(list: List<String>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun toStringList(json: String): List<String> {
        val type = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(json, type)
    }

    @TypeConverter
    fun fromBigDecimal(value: BigDecimal?): String {
        return value?.toPlainString() ?: "0.00"
    }

    @TypeConverter
    fun toBigDecimal(string: String?): BigDecimal {
        // Null, blank or unparseable text yields BigDecimal.ZERO instead of throwing, so text such
        // as "abc" loads as 0 and the read never fails.
        return try {
            if (string.isNullOrBlank()) BigDecimal.ZERO
            else BigDecimal(string)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
    }

    @TypeConverter
    fun fromDateLegacy(date: java.util.Date): Long {
        return date.time
    }

    @TypeConverter
    fun toDateLegacy(timestamp: Long): java.util.Date {
        return java.util.Date(timestamp)
    }
}
