/*
 * Holds one vehicle linked to a courierId. Its type is a VEHICLE_TYPE, and imageUrl defaults to
 * null when not given.
 */
package za.co.selmevex.bantucart.domain.models

import za.co.selmevex.bantucart.domain.enums.VEHICLE_TYPE

data class Vehicle(
    val id: String,
    val courierId: String,
    val make: String,
    val model: String,
    val year: Int,
    val type: VEHICLE_TYPE,
    val vin: String,
    val color: String,
    val registrationNumber: String,
    val imageUrl: String? = null
)
