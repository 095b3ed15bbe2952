/*
 * Pairs the seller and buyer addresses. fromJson needs both nested objects and parses each through
 * AddressInfo.fromJson, so a failure in either one fails the whole parse.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class Addresses(
    val seller: AddressInfo,
    val buyer: AddressInfo
) {
    companion object {
        fun fromJson(json: JSONObject): Addresses {
            return Addresses(
                seller = AddressInfo.fromJson(json.getJSONObject("seller")),
                buyer = AddressInfo.fromJson(json.getJSONObject("buyer"))
            )
        }
    }
}
