package za.co.selmevex.bantucart.domain.enums

/**
 * Kinds of vehicle a courier can register. Gson reads and writes the constant names as they are.
 */
enum class VEHICLE_TYPE {
    Car,
    Motorcycle,
    Bicycle,
    Truck,
    Van
}
