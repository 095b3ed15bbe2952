/*
 * Parses a checkout JSON reply into a typed response. Amounts become BigDecimal, nested delivery
 * details and addresses go through their own fromJson, and delivery_quotes stays untyped.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal

import org.json.JSONObject

data class CheckoutResponse(
    val delivery: BigDecimal,
    val delivery_provider: String,
    val delivery_details: DeliveryDetails?,
    val delivery_quotes: Any?,
    val link: String,
    val reference: String,
    val access_code: String,
    val price: BigDecimal,
    val service_fee: BigDecimal,
    val total: BigDecimal,
    val courier_payment: BigDecimal,
    val addresses: Addresses?
) {
    companion object {
        /**
         * link, reference and access_code are required and throw JSONException when missing. Each
         * amount defaults to "0", so an absent total becomes BigDecimal zero, while a non-numeric
         * string throws NumberFormatException.
         */
        fun fromJson(json: JSONObject): CheckoutResponse {
            return CheckoutResponse(
                delivery = BigDecimal(json.optString("delivery", "0")),
                delivery_provider = json.optString("delivery_provider", ""),
                delivery_details = json.optJSONObject("delivery_details")
                    ?.let { DeliveryDetails.fromJson(it) },
                delivery_quotes = json.opt("delivery_quotes"),
                link = json.getString("link"),
                reference = json.getString("reference"),
                access_code = json.getString("access_code"),
                price = BigDecimal(json.optString("price", "0")),
                service_fee = BigDecimal(json.optString("service_fee", "0")),
                total = BigDecimal(json.optString("total", "0")),
                courier_payment = BigDecimal(json.optString("courier_payment", "0")),
                addresses = json.optJSONObject("addresses")
                    ?.let { Addresses.fromJson(it) }
            )
        }
    }
}
