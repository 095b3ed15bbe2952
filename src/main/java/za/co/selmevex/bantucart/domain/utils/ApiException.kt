/*
 * Exception that carries a status code and an optional parsed JSON error body.
 */
package za.co.selmevex.bantucart.domain.utils

import org.json.JSONObject

class ApiException(
    override val message: String,
    val statusCode: Int,
    val errorJson: JSONObject? = null
) : Exception(message)
