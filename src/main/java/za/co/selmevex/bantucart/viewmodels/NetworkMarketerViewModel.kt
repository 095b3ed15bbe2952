/*
 * Backs the network marketer screens in three parts. A registration form lives in one state flow
 * and is validated before NetworkMarketerRepository saves it. A multipart sign-up is sent to the
 * server together with cached copies of the chosen documents. Dashboard, earnings and shop figures
 * are fetched from hub endpoints. Each area has its own private MutableStateFlow exposed
 * read-only, and each fetch marks loading first; its NetworkService callback then relaunches on
 * viewModelScope to store the parsed model or an error message. The current marketer is read from
 * AuthViewModel's flow, which a successful registration updates.
 */
package za.co.selmevex.bantucart.viewmodels

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.domain.models.EarningsTimeSeriesResponse
import za.co.selmevex.bantucart.domain.models.NetworkMarketerDashboard
import za.co.selmevex.bantucart.domain.models.PaginatedEarningsHistory
import za.co.selmevex.bantucart.domain.models.ShopPerformanceResponse
import za.co.selmevex.bantucart.domain.repositories.NetworkMarketerRepository
import za.co.selmevex.bantucart.utils.FormValidation

class NetworkMarketerViewModel(
    private val networkMarketerRepository: NetworkMarketerRepository,
    private val authViewModel: AuthViewModel
) : ViewModel() {
    private val _networkMarketer = MutableStateFlow<NetworkMarketer?>(null)
    // The marketer UserDataSync stores in AuthViewModel.
    val networkMarketer: StateFlow<NetworkMarketer?> = authViewModel.networkMarketer

    /**
     * Used only by registerNetworkMarketer; submitForm tracks its own isSubmitting flag inside
     * formState instead.
     */
    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    /**
     * Null means no outcome yet: registerNetworkMarketer resets it to null when it starts and sets
     * success or failure once the request ends.
     */
    private val _submissionResult = MutableStateFlow<Result<Unit>?>(null)
    val submissionResult: StateFlow<Result<Unit>?> = _submissionResult.asStateFlow()

    // Define the StateFlow for formState
    private val _formState = MutableStateFlow(NetworkMarketerFormState())
    val formState: StateFlow<NetworkMarketerFormState> = _formState.asStateFlow()

    /**
     * Holds whatever the repository returns for the id passed to loadMarketerByUserId, kept apart
     * from networkMarketer, which mirrors AuthViewModel.
     */
    private val _existingMarketer = MutableStateFlow<NetworkMarketer?>(null)
    val existingMarketer: StateFlow<NetworkMarketer?> = _existingMarketer.asStateFlow()

    private val _dashboardState = MutableStateFlow(DashboardState())
    val dashboardState: StateFlow<DashboardState> = _dashboardState.asStateFlow()

    /**
     * Shared by fetchEarningsTimeSeries and fetchEarningsHistory. Each keeps the other's data when
     * it copies, but both set and clear the same isLoading and error, so whichever finishes last
     * decides them.
     */
    private val _earningsState = MutableStateFlow(EarningsState())
    val earningsState: StateFlow<EarningsState> = _earningsState.asStateFlow()

    private val _shopsState = MutableStateFlow(ShopsState())
    val shopsState: StateFlow<ShopsState> = _shopsState.asStateFlow()

    /**
     * Runs once at construction. A lookup starts only if AuthViewModel already has a user with a
     * non-null id; a later sign-in does not start it from here.
     */
    init {
        authViewModel.user.value?.let {
            it.id?.let { userId ->
                loadMarketerByUserId(userId.toString())
            }
        }
    }

    /**
     * The repository result, null included, replaces existingMarketer when the call returns.
     */
    fun loadMarketerByUserId(userId: String) {
        viewModelScope.launch {
            val marketer = networkMarketerRepository.getMarketerByUserId(userId)
            _existingMarketer.value = marketer
        }
    }

    /**
     * Each change handler copies the whole form state with one field replaced, so errorMessage and
     * successMessage survive edits until clearMessages runs.
     */
    fun onIdNumberChange(newValue: String) {
        _formState.value = _formState.value.copy(idNumber = newValue)
    }

    fun onIdTypeChange(newType: NetworkMarketer.IdType) {
        _formState.value = _formState.value.copy(idType = newType)
    }

    fun onIdDocumentUriChange(uri: String) {
        _formState.value = _formState.value.copy(idDocumentUri = uri)
    }

    fun onProofResidenceUriChange(uri: String) {
        _formState.value = _formState.value.copy(proofResidenceUri = uri)
    }

    /**
     * Checks run in a fixed order and the first failure wins: a missing type, then a number
     * FormValidation rejects, then a null or empty ID document URI. Each failure writes its own
     * errorMessage. Proof of residence is not checked, so it may stay null.
     */
    private fun validateForm(): Boolean {
        val state = _formState.value

        // Validate ID Type selection
        if (state.idType == null) {
            _formState.value = state.copy(errorMessage = "Please select ID type")
            return false
        }

        // Validate ID/Passport number
        if (!FormValidation.isValidIdOrPassportNumber(state.idNumber)) {
            _formState.value = state.copy(errorMessage = "Please enter a valid ID or Passport number")
            return false
        }

        // Validate ID document upload
        if (state.idDocumentUri.isNullOrEmpty()) {
            _formState.value = state.copy(errorMessage = "Please upload your ID document")
            return false
        }

        return true
    }

    /**
     * Reads the form once before validating; if validation fails, the function returns with the
     * error already in formState and launches nothing.
     */
    fun submitForm(userId: String, approvedBy: String) {
        val currentState = _formState.value

        if (!validateForm()) {
            return
        }

        viewModelScope.launch {
            try {
                // Every later write in this coroutine copies the snapshot taken at the start, so
                // field edits made while the save is running are replaced when it finishes.
                _formState.value = currentState.copy(
                    isSubmitting = true,
                    errorMessage = null
                )

                val user = authViewModel.user.value
                // With no signed-in user the marketer is null here, and that null is what is
                // passed to addMarketer.
                val marketer = if (user != null) {
                    NetworkMarketer(
                        referralToken = "",
                        idType = currentState.idType,
                        idNumber = currentState.idNumber,
                        idDocument = currentState.idDocumentUri,
                        proofResidence = currentState.proofResidenceUri,
                        status = NetworkMarketer.Status.application, // Set default status
                        isActive = true, // Set default to active
                        user = user, // Set the current user object
                        approvedBy = approvedBy // Set the approver ID
                    )
                } else null

                // Any exception from the repository lands in the catch below, which puts its
                // message into errorMessage and clears isSubmitting.
                networkMarketerRepository.addMarketer(marketer)

                _formState.value = currentState.copy(
                    isSubmitting = false,
                    errorMessage = null,
                    successMessage = "Registration submitted successfully"
                )

            } catch (e: Exception) {
                _formState.value = currentState.copy(
                    isSubmitting = false,
                    errorMessage = "Error saving data: ${e.message}"
                )
            }
        }
    }

    /**
     * Clears both messages but keeps every entered field.
     */
    fun clearMessages() {
        _formState.value = _formState.value.copy(
            errorMessage = null,
            successMessage = null
        )
    }

    /**
     * Sends the registration as one multipart request and reports through isSubmitting and
     * submissionResult rather than a return value. The function returns once the request is handed
     * to NetworkService, and isSubmitting stays true until the callback sets a result.
     */
    suspend fun registerNetworkMarketer(
        marketer: NetworkMarketer,
        idDocumentUri: Uri?,
        proofOfResidenceUri: Uri?,
        context: Context
    ) {
        _isSubmitting.value = true
        _submissionResult.value = null

        try {
            // Convert marketer to map and add files
            val fields = mutableMapOf<String, String>(
                "referral_token" to marketer.referralToken,
                "id_type" to (marketer.idType?.name ?: ""),
                "id_number" to marketer.idNumber,
                "is_active" to marketer.isActive.toString(),
                "user" to marketer.user.id.toString(),
                "approved_by" to marketer.approvedBy
            )

            // The text fields carry the enum name of the ID type, or an empty value when it is
            // null, and the user id as a string. Documents go only in this map, and only URIs that
            // getFileFromUri manages to copy are added; one that fails is left out and the request
            // goes ahead without it.
            val files = mutableMapOf<String, File>()

            idDocumentUri?.let { uri ->
                getFileFromUri(context, uri, "id_document")?.let {
                    files["id_document"] = it
                }
            }

            proofOfResidenceUri?.let { uri ->
                getFileFromUri(context, uri, "proof_residence")?.let {
                    files["proof_residence"] = it
                }
            }

            // The callback body relaunches on viewModelScope, whose dispatcher is
            // Dispatchers.Main.immediate, so the flows are written on the main thread whichever
            // thread NetworkService answers on.
            NetworkService.sendMultipartRequest(
                url = "hub/network-marketer/",
                fields = fields,
                files = files
            ) { response, error ->
                viewModelScope.launch {
                    if (error != null) {
                        _submissionResult.value = Result.failure(error)
                        _isSubmitting.value = false
                    }
                    else if (response != null) {
                        try {
                            // The server's marketer is shown at once, as a new courier is; a body
                            // that is not a JSON object is reported as a failure.
                            val answer = JSONObject(response)
                            // Only id and referral_token come from the server; every other field
                            // is the local marketer as sent. getString throws if either key is
                            // missing, which also ends in the failure branch.
                            authViewModel.networkMarketer.value = marketer.copy(
                                id = answer.getString("id"),
                                referralToken = answer.getString("referral_token")
                            )
                            _submissionResult.value = Result.success(Unit)
                        } catch (e: Exception) {
                            _submissionResult.value = Result.failure(e)
                        }
                        // Cleared after both a parsed success and a parse failure, so the spinner
                        // ends either way.
                        _isSubmitting.value = false
                    }
                    else {
                        _submissionResult.value = Result.failure(
                            Exception("Unknown error occurred")
                        )
                        _isSubmitting.value = false
                    }
                }
            }

        } catch (e: Exception) {
            // Catches only what is thrown before or while the request is handed over, such as
            // building the fields map; errors that arrive later are handled inside the callback.
            _submissionResult.value = Result.failure(e)
            _isSubmitting.value = false
        }
    }

    /**
     * Copies a content URI into the app cache so it can be sent as a File. Returns null, after
     * printing the stack trace, if the stream cannot be opened or anything fails while copying.
     */
    private fun getFileFromUri(context: Context, uri: Uri, prefix: String): File? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            var fileName = "${prefix}.tmp"

            // Get original filename if possible
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst() && nameIndex >= 0) {
                    // Only the last path segment of the display name is kept, and blank, '.' and
                    // '..' are rejected. For example '../scan.pdf' becomes 'scan.pdf', while '..'
                    // keeps the default, such as 'id_document.tmp'.
                    cursor.getString(nameIndex)
                        ?.let { File(it).name }
                        ?.takeIf { it.isNotBlank() && it != "." && it != ".." }
                        ?.let { fileName = it }
                }
            }

            // The file is named after the display name, in a folder of the field's own, so two
            // documents with the same name do not overwrite each other.
            val tempFile = File(File(context.cacheDir, prefix).apply { mkdirs() }, fileName)
            // Both streams are closed by use even if the copy throws; an existing file with the
            // same name in that folder is overwritten.
            inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
            tempFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Marks loading before launching, so the UI can show it at once. forceRefresh only adds a
     * query flag: true gives '/hub/dashboard/?force_refresh=true'. The previous dashboard is kept
     * while loading and on failure; only a successful parse replaces it.
     */
    fun fetchDashboard(forceRefresh: Boolean = false) {
        _dashboardState.value = _dashboardState.value.copy(
            isLoading = true,
            error = null
        )
        viewModelScope.launch {
            val queryString = if (forceRefresh) "?force_refresh=true" else ""
            val endpoint = "/hub/dashboard/$queryString"
            NetworkService.get(endpoint) { response, error ->
                viewModelScope.launch {
                    if (error != null) {
                        _dashboardState.value = _dashboardState.value.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load dashboard"
                        )
                    } else if (response != null) {
                        try {
                            val jsonResponse = JSONObject(response)
                            val dashboard = NetworkMarketerDashboard.fromJson(jsonResponse)

                            _dashboardState.value = _dashboardState.value.copy(
                                dashboard = dashboard,
                                isLoading = false,
                                error = null
                            )
                        } catch (e: Exception) {
                            _dashboardState.value = _dashboardState.value.copy(
                                isLoading = false,
                                error = "Failed to parse dashboard data: ${e.message}"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the query in a fixed order: period, the force flag, then whichever dates are not
     * null. The defaults with forceRefresh true give
     * '/hub/dashboard/earnings/?period=monthly&force_refresh=true'. A success replaces
     * timeSeriesData only.
     */
    fun fetchEarningsTimeSeries(
        period: String = "monthly",
        startDate: String? = null,
        endDate: String? = null,
        forceRefresh: Boolean = false
    ) {
        _earningsState.value = _earningsState.value.copy(
            isLoading = true,
            error = null
        )

        viewModelScope.launch {
            val queryParts = mutableListOf<String>()
            queryParts.add("period=$period")
            if (forceRefresh) queryParts.add("force_refresh=true")
            if (startDate != null) queryParts.add("start_date=$startDate")
            if (endDate != null) queryParts.add("end_date=$endDate")

            val queryString = queryParts.joinToString("&")
            val endpoint = "/hub/dashboard/earnings/?$queryString"
            NetworkService.get(endpoint) { response, error ->
                viewModelScope.launch {
                    if (error != null) {
                        _earningsState.value = _earningsState.value.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load earnings data"
                        )
                    } else if (response != null) {
                        try {
                            val jsonResponse = JSONObject(response)
                            val timeSeriesData = EarningsTimeSeriesResponse.fromJson(jsonResponse)

                            _earningsState.value = _earningsState.value.copy(
                                timeSeriesData = timeSeriesData,
                                isLoading = false,
                                error = null
                            )
                        } catch (e: Exception) {
                            _earningsState.value = _earningsState.value.copy(
                                isLoading = false,
                                error = "Failed to parse earnings data: ${e.message}"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same flow as the time series but fills historyData. Page and pageSize are always
     * sent, so the defaults give '/hub/dashboard/earnings/history/?page=1&page_size=20'.
     */
    fun fetchEarningsHistory(
        startDate: String? = null,
        endDate: String? = null,
        page: Int = 1,
        pageSize: Int = 20,
        forceRefresh: Boolean = false
    ) {
        _earningsState.value = _earningsState.value.copy(
            isLoading = true,
            error = null
        )
        viewModelScope.launch {
            val queryParts = mutableListOf<String>()
            queryParts.add("page=$page")
            queryParts.add("page_size=$pageSize")
            if (forceRefresh) queryParts.add("force_refresh=true")
            if (startDate != null) queryParts.add("start_date=$startDate")
            if (endDate != null) queryParts.add("end_date=$endDate")

            val queryString = queryParts.joinToString("&")
            val endpoint = "/hub/dashboard/earnings/history/?$queryString"
            NetworkService.get(endpoint) { response, error ->
                viewModelScope.launch {
                    if (error != null) {
                        _earningsState.value = _earningsState.value.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load earnings history"
                        )
                    } else if (response != null) {
                        try {
                            val jsonResponse = JSONObject(response)
                            val historyData = PaginatedEarningsHistory.fromJson(jsonResponse)

                            _earningsState.value = _earningsState.value.copy(
                                historyData = historyData,
                                isLoading = false,
                                error = null
                            )
                        } catch (e: Exception) {
                            _earningsState.value = _earningsState.value.copy(
                                isLoading = false,
                                error = "Failed to parse earnings history: ${e.message}"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Answers through the two callbacks instead of a flow. A QR code already stored on the
     * marketer is read before the request and used only when the response has none; success
     * requires a non-blank registration URL.
     */
    fun getReferralDetails(
        onSuccess: (ReferralDetails) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            // First try to get from local storage
            val localQrCode = networkMarketer.value?.qr_code?.takeIf { it.isNotBlank() }

            NetworkService.get("/hub/share-token/") { response, error ->
                viewModelScope.launch {
                    if (error != null) {
                        val errorMsg = error.message ?: "Failed to get referral details"
                        if (localQrCode != null) {
                            onError(errorMsg)
                        } else {
                            onError(errorMsg)
                        }
                    }
                    else response?.let {
                        try {
                            val data = JSONObject(it)
                            val registrationUrl = data.optString("registration_url", "")
                            // optString with a null fallback yields null when qr_svg is absent,
                            // and blank values also become null, so only a real code is stored or
                            // returned. The repository copy is updated only when such a code
                            // arrives and the current marketer has an id; the in-memory
                            // networkMarketer is left as it is.
                            val apiQrCode = data.optString("qr_svg", null)
                                ?.takeIf { it.isNotBlank() }

                            // Update local storage with fresh QR code from API
                            apiQrCode?.let { code ->
                                networkMarketer.value?.id?.let { id ->
                                    networkMarketerRepository.updateQrCode(id, code)
                                }
                            }

                            val qrCode = apiQrCode
                                ?: localQrCode // Fall back to local QR if API doesn't return one

                            // A blank or missing registration_url is reported as an error even
                            // when a QR code is available.
                            if (registrationUrl.isNotBlank()) {
                                onSuccess(ReferralDetails(
                                    link = registrationUrl,
                                    qrCodeUrl = qrCode
                                ))
                            } else {
                                onError("Invalid referral details response")
                            }
                        } catch (e: Exception) {
                            onError("Failed to parse referral details: ${e.message}")
                        }
                    } ?: onError("No response received")
                }
            }
        }
    }

    /**
     * Same pattern as fetchDashboard against the shops endpoint, with its own ShopsState, so it
     * can run alongside the other fetches without sharing a loading flag.
     */
    fun fetchShopPerformance(forceRefresh: Boolean = false) {
        _shopsState.value = _shopsState.value.copy(
            isLoading = true,
            error = null
        )
        viewModelScope.launch {
            val queryString = if (forceRefresh) "?force_refresh=true" else ""
            val endpoint = "/hub/dashboard/shops/$queryString"
            NetworkService.get(endpoint) { response, error ->
                viewModelScope.launch {
                    if (error != null) {
                        _shopsState.value = _shopsState.value.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load shop performance"
                        )
                    } else if (response != null) {
                        try {
                            val jsonResponse = JSONObject(response)
                            val shopsData = ShopPerformanceResponse.fromJson(jsonResponse)

                            _shopsState.value = _shopsState.value.copy(
                                shopPerformance = shopsData,
                                isLoading = false,
                                error = null
                            )
                        } catch (e: Exception) {
                            _shopsState.value = _shopsState.value.copy(
                                isLoading = false,
                                error = "Failed to parse shop performance: ${e.message}"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server to drop its cached figures, then refetches only the dashboard with
     * force_refresh. An error or an empty response leaves every state as it was and reports
     * nothing.
     */
    fun invalidateCache() {
        viewModelScope.launch {
            NetworkService.post("/hub/dashboard/cache/invalidate/") { response, error ->
                viewModelScope.launch {
                    if (error == null && response != null) {
                        // Refresh dashboard after cache invalidation
                        fetchDashboard(forceRefresh = true)
                    }
                }
            }
        }
    }

    /**
     * Starts three independent fetches that may finish in any order; earnings history is not
     * refreshed. Because the time series shares earningsState with the history fetch, a history
     * call already running can still change isLoading and error.
     */
    fun refreshAllData(forceRefresh: Boolean = true) {
        fetchDashboard(forceRefresh)
        fetchEarningsTimeSeries("monthly", null, null, forceRefresh)
        fetchShopPerformance(forceRefresh)
    }

}
