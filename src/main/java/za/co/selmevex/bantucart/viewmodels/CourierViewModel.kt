package za.co.selmevex.bantucart.viewmodels

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.models.Courier
import za.co.selmevex.bantucart.domain.models.Vehicle
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.repositories.CourierRepository
import za.co.selmevex.bantucart.domain.repositories.UserRepository
import za.co.selmevex.bantucart.domain.utils.Converters

@HiltViewModel
class CourierViewModel @Inject constructor(
    private val courierRepository: CourierRepository,
    private val userRepository: UserRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // Pending file URIs set by the UI before calling registerAsCourier
    var pendingIdDocumentUri: Uri? = null
    var pendingLicenseUri: Uri? = null

    /** Copies a content-URI into the app cache and returns the File, or null on error. */
    private fun resolveUriToFile(context: Context?, uri: Uri, prefix: String): File? {
        // A null context returns null without touching the URI.
        context ?: return null
        return try {
            // Only the extension depends on the MIME type; unknown types give a temp file with no
            // extension, e.g. "id_document123.tmp" style naming is left to createTempFile.
            val mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream"
            val ext = when {
                mimeType.contains("pdf")  -> ".pdf"
                mimeType.contains("png")  -> ".png"
                mimeType.contains("jpeg") || mimeType.contains("jpg") -> ".jpg"
                else -> ""
            }
            // Files are created in the cache directory and are not deleted here.
            val tempFile = File.createTempFile(prefix, ext, context.cacheDir)
            context.contentResolver.openInputStream(uri)?.use { input ->
                tempFile.outputStream().use { output -> input.copyTo(output) }
            }
            // An empty copy, or a null stream from openInputStream, yields null so the document is
            // left out of the upload instead of sending a zero-byte file.
            if (tempFile.length() > 0) tempFile else null
        } catch (e: Exception) {
            null
        }
    }

    private val _courier = MutableStateFlow<Courier?>(null)
    val courier: StateFlow<Courier?> = _courier.asStateFlow()

    private val _vehicles = MutableStateFlow<List<Vehicle>>(emptyList())
    val vehicles: StateFlow<List<Vehicle>> = _vehicles.asStateFlow()

    private val _registrationState = MutableStateFlow<CourierRegistrationState>(CourierRegistrationState.Idle)
    val registrationState: StateFlow<CourierRegistrationState> = _registrationState.asStateFlow()

    private val _vehicleState = MutableStateFlow<VehicleState>(VehicleState.Idle)
    val vehicleState: StateFlow<VehicleState> = _vehicleState.asStateFlow()

    /**
     * Fetches the current user's courier profile from the API and caches it locally.
     */
    fun fetchCourierProfile() {
        viewModelScope.launch {
            // Parse errors are swallowed, leaving the previous courier value in place.
            NetworkService.get("courier/") { json, error ->
                if (error == null && json != null) {
                    try {
                        val courier = Converters().toCourier(json)
                        // The database write runs on IO, and the flow is updated on Main only
                        // after saving, so the cached copy and the exposed value stay in step.
                        viewModelScope.launch(Dispatchers.IO) {
                            courierRepository.saveCourier(courier)
                            withContext(Dispatchers.Main) { _courier.value = courier }
                        }
                        // Refresh the vehicles as well
                        fetchVehicles()
                    } catch (_: Exception) { }
                }
            }
        }
    }

    /**
     * POST courier/ to register the current user as a courier.
     * Sends the given [address] as a JSON string and optionally uploads the
     * two documents ([pendingIdDocumentUri] / [pendingLicenseUri] are set
     * by the UI before this call).
     */
    fun registerAsCourier(address: Address) {
        // Set synchronously before launching so the UI sees Loading immediately, even before the
        // coroutine starts.
        _registrationState.value = CourierRegistrationState.Loading
        viewModelScope.launch {
            try {
                // 1. Serialize the full address to a JSON object for the 'address' form field
                val addressJson = addressToCourierPayloadJson(address)

                // 2. Pick up files if available
                val files = mutableMapOf<String, File>()
                // Each document is optional: a null URI or a failed copy simply omits that key
                // from the multipart files.
                pendingIdDocumentUri?.let { uri ->
                    withContext(Dispatchers.IO) { resolveUriToFile(context, uri, "id_document") }?.also {
                        files["id_document"] = it
                    }
                }
                pendingLicenseUri?.let { uri ->
                    withContext(Dispatchers.IO) { resolveUriToFile(context, uri, "license") }?.also {
                        files["license"] = it
                    }
                }

                // 3. Execute multipart request using the centralized NetworkService
                var resultCourier: Courier? = null
                var errorMessage: String? = null
                
                // The callback-based request is bridged to this coroutine: the callback fills
                // resultCourier or errorMessage and then completes this deferred, so both are read
                // only after await returns.
                val requestDone = CompletableDeferred<Unit>()

                // We pass the address JSON string in the fields map as 'address' key
                NetworkService.sendMultipartRequest(
                    "courier/",
                    mapOf("address" to addressJson),
                    files = files
                ) { json, error ->
                    if (error == null && json != null) {
                        try {
                            resultCourier = Converters().toCourier(json)
                        } catch (e: Exception) {
                            errorMessage = "Registration succeeded but response could not be parsed: ${e.message}"
                        }
                    } else {
                        // Capture specific error messages if they come back from backend
                        val msg = error?.message
                        errorMessage = when {
                            // The backend's duplicate-profile text is matched case-insensitively
                            // and replaced with a friendlier message; any other error keeps its
                            // own message.
                            msg?.contains("already has a courier profile", ignoreCase = true) == true -> 
                                "You already have a courier profile."
                            error != null -> error.message ?: "Registration failed. Please try again."
                            else -> "Registration failed. Please try again."
                        }
                    }
                    // Completed on every path, including parse failure, so the await below cannot
                    // hang once the callback runs.
                    requestDone.complete(Unit)
                }

                requestDone.await()

                if (errorMessage != null) {
                    // Checked before resultCourier, so a parse failure after a successful request
                    // is reported as an error instead of being saved.
                    _registrationState.value = CourierRegistrationState.Error(errorMessage!!)
                    return@launch
                }

                // A success response that parsed to nothing leaves the state at Loading; only a
                // non-null courier reaches Success.
                val courier = resultCourier ?: return@launch
                withContext(Dispatchers.IO) { courierRepository.saveCourier(courier) }
                _courier.value = courier
                _registrationState.value = CourierRegistrationState.Success(courier)

            } catch (e: Exception) {
                _registrationState.value = CourierRegistrationState.Error(
                    "Unexpected error: ${e.message}"
                )
            }
        }
    }

    /**
     * Returns the flow to Idle so a later screen does not react again to an old Success or Error.
     */
    fun resetRegistrationState() {
        _registrationState.value = CourierRegistrationState.Idle
    }

    /**
     * Updates the courier profile and caches the result locally.
     *
     * @param courier Updated Courier object
     */
    fun updateCourierProfile(courier: Courier) {
        viewModelScope.launch {
            val payload = Converters().fromCourier(courier)
            NetworkService.put("courier/${courier.id}/", payload) { json, error ->
                if (error == null && json != null) {
                    try {
                        val updated = Converters().toCourier(json)
                        viewModelScope.launch(Dispatchers.IO) {
                            courierRepository.saveCourier(updated)
                            withContext(Dispatchers.Main) { _courier.value = updated }
                        }
                    } catch (_: Exception) { }
                }
            }
        }
    }

    /**
     * Deactivates the courier profile and marks the cached copy inactive.
     *
     * @param courierId The ID of the courier to deactivate
     */
    fun deactivateCourierProfile(courierId: String) {
        viewModelScope.launch {
            NetworkService.delete("courier/$courierId/") { _, error ->
                if (error == null) {
                    // The loaded courier is marked inactive and saved; if no courier is loaded this
                    // stays null.
                    _courier.value = _courier.value?.copy(isActive = false)
                    _courier.value?.let { viewModelScope.launch(Dispatchers.IO) { courierRepository.saveCourier(it) } }
                }
            }
        }
    }

    /**
     * Fetches all vehicles associated with the current courier from the backend.
     */
    fun fetchVehicles() {
        viewModelScope.launch {
            NetworkService.get("courier/vehicle/") { json, error ->
                if (error == null && json != null) {
                    try {
                        val paginatedResponse = NetworkService.parsePaginatedResponse(
                            json,
                            Vehicle::class.java
                        )
                        // A null paginated response clears the list rather than keeping the old
                        // one.
                        _vehicles.value = paginatedResponse?.results ?: emptyList()
                    } catch (_: Exception) { }
                }
            }
        }
    }

    /**
     * Updates an existing vehicle via PUT on the vehicle detail endpoint.
     * On success, the in-memory list is updated for reactive UI.
     *
     * @param vehicle Updated Vehicle object (must have a valid id)
     */
    fun updateVehicle(vehicle: Vehicle) {
        // Set before the request so the UI can block repeated submits; resetVehicleState returns
        // it to Idle afterwards.
        _vehicleState.value = VehicleState.Loading
        viewModelScope.launch {
            val payload = Converters().fromVehicle(vehicle)
            NetworkService.put("courier/vehicle/${vehicle.id}/", payload) { json, error ->
                if (error == null && json != null) {
                    try {
                        val updated = Converters().toVehicle(json)
                        // Replaces the matching vehicle by id and keeps list order; an id not in
                        // the list leaves it unchanged, so the update is not appended.
                        _vehicles.value = _vehicles.value.map { v ->
                            if (v.id == updated.id) updated else v
                        }
                        _vehicleState.value = VehicleState.Success(updated)
                    } catch (e: Exception) {
                        _vehicleState.value = VehicleState.Error(
                            "Failed to parse vehicle response: ${e.message}"
                        )
                    }
                } else {
                    _vehicleState.value = VehicleState.Error(
                        error?.message ?: "Failed to update vehicle."
                    )
                }
            }
        }
    }

    /**
     * Removes a vehicle from the list (client-side) and deletes it from the backend.
     *
     * @param vehicle Vehicle to remove
     */
    fun removeVehicle(vehicle: Vehicle) {
        // Optimistic update for instant UI response
        _vehicles.value = _vehicles.value.filter { it.id != vehicle.id }

        // The list was already filtered before this request; on failure the whole list is reloaded
        // from the server instead of reinserting the one vehicle.
        viewModelScope.launch {
            NetworkService.delete("courier/vehicle/${vehicle.id}/") { _, error ->
                if (error != null) {
                    // Rollback on failure
                    fetchVehicles()
                }
            }
        }
    }

    fun resetVehicleState() {
        _vehicleState.value = VehicleState.Idle
    }

    /**
     * Builds the address JSON sent with the courier registration request.
     * Missing fields are sent as JSON null; the coordinates are included.
     */
    private fun addressToCourierPayloadJson(address: Address): String {
        val jsonObj = org.json.JSONObject()
        
        // JSONObject drops a key whose value is Kotlin null, so JSONObject.NULL is used to keep
        // every key present with an explicit null.
        jsonObj.put("label", address.label ?: org.json.JSONObject.NULL)
        jsonObj.put("suburb", address.suburb ?: org.json.JSONObject.NULL)
        jsonObj.put("postal_code", address.postal_code ?: org.json.JSONObject.NULL)
        
        jsonObj.put("building_name", address.building_name ?: org.json.JSONObject.NULL)
        jsonObj.put("complex_name", address.complex_name ?: org.json.JSONObject.NULL)
        jsonObj.put("unit_number", address.unit_number ?: org.json.JSONObject.NULL)
        jsonObj.put("floor", address.floor ?: org.json.JSONObject.NULL)
        jsonObj.put("street_number", address.street_number ?: org.json.JSONObject.NULL)
        jsonObj.put("street", address.street ?: org.json.JSONObject.NULL)

        jsonObj.put("country", address.country ?: org.json.JSONObject.NULL)
        jsonObj.put("province", address.province ?: org.json.JSONObject.NULL)
        jsonObj.put("city", address.city ?: org.json.JSONObject.NULL)
        
        jsonObj.put("landmark", address.landmark ?: org.json.JSONObject.NULL)
        jsonObj.put("directions", address.directions ?: org.json.JSONObject.NULL)

        // Coordinates are sent with the same null handling as the text fields.
        jsonObj.put("latitude", address.latitude ?: org.json.JSONObject.NULL)
        jsonObj.put("longitude", address.longitude ?: org.json.JSONObject.NULL)

        return jsonObj.toString()
    }

    /**
     * Posts an address as a JSON body and returns the parsed response, or null.
     */
    private suspend fun postAddress(address: Address): Address? {
        var result: Address? = null
        // Same callback-to-coroutine bridge as registration; any error or unparsable body returns
        // null.
        val requestDone = CompletableDeferred<Unit>()
        NetworkService.post(
            "address/",
            Converters().fromAddress(address)
        ) { json, _ ->
            if (json != null) {
                try {
                    result = Converters().toAddress(json)
                } catch (_: Exception) { }
            }
            requestDone.complete(Unit)
        }
        requestDone.await()
        return result
    }
}
