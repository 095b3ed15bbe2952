/*
 * Holds the signed-in user, their courier and network-marketer records, and the editable profile
 * and registration fields as state flows, and runs the account network calls. On creation it
 * copies any stored user into those flows. setApplicationContext must come first, because
 * syncUserData and the database part of clearAllUserData do nothing while no context is set. Each
 * suspending call wraps a callback-style NetworkService request in suspendCancellableCoroutine and
 * hands the continuation to a completion helper, so the caller stays suspended until that helper
 * resumes it. Logging out or clearing data wipes the repositories and returns every flow to its
 * starting value.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.database.DatabaseProvider
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.domain.models.Courier
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.domain.repositories.AddressRepository
import za.co.selmevex.bantucart.domain.repositories.AuthPermissionRepository
import za.co.selmevex.bantucart.domain.repositories.CartRepository
import za.co.selmevex.bantucart.domain.repositories.TokenRepository
import za.co.selmevex.bantucart.domain.repositories.UserRepository
import za.co.selmevex.bantucart.domain.utils.Converters
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.resume

/**
 * userRepository, addressRepository and tokenRepository are public, and the flows below are
 * internal or public, so code given this view model, such as the completion helpers, can read and
 * write them.
 */
class AuthViewModel @Inject constructor(
    private val authPermissionRepository: AuthPermissionRepository,
    val userRepository: UserRepository,
    val addressRepository: AddressRepository,
    val tokenRepository: TokenRepository,
    private val cartRepository: CartRepository
) : ViewModel() {

    // State for user data
    // store last network fetched user to be exposed

    internal val _user = MutableStateFlow<User?>(null)
    /**
     * The public flows are the same MutableStateFlow objects as the backing fields, so any holder
     * can write them directly without going through the update methods.
     */
    val user: MutableStateFlow<User?> = _user

    internal val _courier = MutableStateFlow<Courier?>(null)
    val courier: MutableStateFlow<Courier?> = _courier

    internal val _networkMarketer = MutableStateFlow<NetworkMarketer?>(null)
    val networkMarketer: MutableStateFlow<NetworkMarketer?> = _networkMarketer

    // User profile fields
    private val _userId = MutableStateFlow(UUID.randomUUID())
    /**
     * Starts as a random UUID so a new registration already has an id; a stored user's id replaces
     * it in init.
     */
    val userId: MutableStateFlow<UUID> = _userId

    private val _username = MutableStateFlow("")
    val username: MutableStateFlow<String> = _username

    private val _firstName = MutableStateFlow("")
    val firstName: MutableStateFlow<String> = _firstName

    private val _lastName = MutableStateFlow("")
    val lastName: MutableStateFlow<String> = _lastName

    private val _email = MutableStateFlow("")
    val email: MutableStateFlow<String> = _email

    /**
     * "User" matches the default group in register and the value resetFormFields restores.
     */
    private val _group = MutableStateFlow("User")
    val group: MutableStateFlow<String> = _group

    private val _profileImg = MutableStateFlow("")
    val profileImg: MutableStateFlow<String> = _profileImg

    private val _bio = MutableStateFlow("")
    val bio: MutableStateFlow<String> = _bio

    private val _password = MutableStateFlow("")
    /**
     * Neither password field is filled from the stored user; only updatePassword,
     * updatePasswordConfirm and resetFormFields change them.
     */
    val password: MutableStateFlow<String> = _password

    private val _passwordConfirm = MutableStateFlow("")
    val passwordConfirm: MutableStateFlow<String> = _passwordConfirm

    // Login-specific states
    internal val _loginError = MutableStateFlow<String?>(null)
    /**
     * Read-only to the UI; writes go through the internal _loginError.
     */
    val loginError: StateFlow<String?> = _loginError

    var isSyncing = false
    /**
     * Starting at 0 means the first call passes the cooldown, since the current time in
     * milliseconds is far above 5000.
     */
    private var lastSyncTime = 0L
    private val SYNC_COOLDOWN_MS = 5000L

    /**
     * Stays null until setApplicationContext is called.
     */
    var appContext: android.content.Context? = null

    init {
        // Runs on IO after construction. If no user is stored, the fields keep their defaults, and
        // a value typed before this read finishes is overwritten by the stored one.
        viewModelScope.launch(Dispatchers.IO) {
            val userData = userRepository.getUser()
            if (userData != null) {
                _user.value = userData
                _userId.value = userData.id
                _username.value = userData.username
                _firstName.value = userData.first_name
                _lastName.value = userData.last_name
                _email.value = userData.email
                _group.value = userData.group
                _profileImg.value = userData.profile_img
                _bio.value = userData.bio
            }
        }
    }

    /**
     * Storing the context is what lets syncUserData proceed, so the first call here starts a sync
     * unless the cooldown blocks it.
     */
    fun setApplicationContext(context: android.content.Context) {
        appContext = context
        syncUserData()
    }

    fun clearLoginError() {
        _loginError.value = null
    }

    fun updateUsername(value: String) {
        _username.value = value
    }

    fun updateFirstname(value: String) {
        _firstName.value = value
    }

    fun updateLastname(value: String) {
        _lastName.value = value
    }

    fun updateEmail(value: String) {
        _email.value = value
    }

    fun updateGroup(value: String) {
        _group.value = value
    }

    fun updateProfileImg(value: String) {
        _profileImg.value = value
    }

    fun updateBio(value: String) {
        _bio.value = value
    }

    fun updatePassword(value: String) {
        _password.value = value
    }

    fun updatePasswordConfirm(value: String) {
        _passwordConfirm.value = value
    }

    /**
     * Arguments are positional, so their order must follow User's parameter order. The passwords
     * are not part of User and are added in register.
     */
    private fun getRegistrationUser(): User = User(
        _userId.value,
        _username.value,
        _firstName.value,
        _lastName.value,
        _email.value,
        _group.value,
        _profileImg.value,
        _bio.value,
    )

    /**
     * The group argument goes to signUp separately; the User's own group field comes from _group.
     */
    fun register(
        group: String = "User",
        onResult: (String) -> Unit
    ) {
        val user = getRegistrationUser()
        val serializedUser = Converters().fromUser(user)
        // fromUser gives a JSON string that is parsed back into an object so the two password keys
        // can be added next to the user fields.
        val jsonObject = JSONObject(serializedUser)
        jsonObject.put("password1", _password.value)
        jsonObject.put("password2", _passwordConfirm.value)

        // signUp runs in viewModelScope, and its outcome reaches the caller only through onResult.
        viewModelScope.launch {
            signUp(
                group = group,
                json = jsonObject,
                model = this@AuthViewModel,
                onResult = onResult
            )
        }
    }

    fun syncUserData(force: Boolean = false) {
        val currentTime = System.currentTimeMillis()
        // Unless forced, drops the call while a sync is in flight or within 5000 ms of the last
        // start; e.g. a start at t=10000 blocks any call before t=15000. Nothing here clears the
        // in-flight flag, so any reset is left to the response handling.
        if (!force && (isSyncing || currentTime - lastSyncTime < SYNC_COOLDOWN_MS)) return
        if (appContext == null) return
        isSyncing = true
        lastSyncTime = currentTime

        viewModelScope.launch {
            NetworkService.get(
                "user",
            ) { response, error ->
                CoroutineScope(Dispatchers.IO).launch {
                    UserDataSync(response, error, this@AuthViewModel).run()
                }
            }
        }
    }

    // --- Login Function ---
    suspend fun login(username: String, password: String): User? = suspendCancellableCoroutine { continuation ->
        _loginError.value = null // reset error

        // The login identifier is sent under the "email" key, whatever the caller passes as
        // username.
        val loginJson = JSONObject()
            .put("email", username)
            .put("password", password)
            .toString()

        // completeLogin gets the error, the response and the continuation; login returns whatever
        // it resumes with.
        NetworkService.post(
            "auth/login/",
            loginJson,
        ) { response, error ->
            CoroutineScope(Dispatchers.IO).launch {
                completeLogin(this@AuthViewModel, error, response, continuation)
            }
        }
    }

    suspend fun forgotPassword(email: String): Boolean = suspendCancellableCoroutine { continuation ->
        val jsonBody = JSONObject()
            .put("email", email)
            .toString()

        NetworkService.post(
            "auth/password/reset/request/",
            jsonBody,
        ) { response, error ->
            viewModelScope.launch(Dispatchers.IO) {
                completeForgotPassword(response, error, continuation)
            }
        }
    }

    suspend fun fetchUserProfile(): JSONObject? = suspendCancellableCoroutine { continuation ->
        NetworkService.get(
            "api/user/profile/"
        ) { response, _ ->
            viewModelScope.launch(Dispatchers.IO) {
                completeUserProfileFetch(response, continuation)
            }
        }
    }

    suspend fun updateUserProfile(
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        username: String? = null,
        bio: String? = null,
        profileImg: String? = null
    ): JSONObject? = suspendCancellableCoroutine { continuation ->
        val jsonBody = JSONObject()
        
        // Only non-null arguments become keys, so an empty string is still sent while null leaves
        // the field out; updateUserProfile(bio = "x") sends {"bio":"x"}.
        firstName?.let { jsonBody.put("first_name", it) }
        lastName?.let { jsonBody.put("last_name", it) }
        email?.let { jsonBody.put("email", it) }
        username?.let { jsonBody.put("username", it) }
        bio?.let { jsonBody.put("bio", it) }
        profileImg?.let { jsonBody.put("profile_img", it) }
        
        // With every argument null there is nothing to send, so the call resumes with null at once
        // and makes no request.
        if (jsonBody.length() == 0) {
            continuation.resume(null)
            return@suspendCancellableCoroutine
        }

        NetworkService.put(
            "user/",
            jsonBody.toString(),
        ) { response, error ->
            viewModelScope.launch(Dispatchers.IO) {
                UserProfileUpdate(response, error, continuation, this@AuthViewModel).run()
            }
        }
    }

    /**
     * The response and error are ignored here; completeLogout alone decides the Boolean result.
     */
    suspend fun logout(): Boolean = suspendCancellableCoroutine { continuation ->
        NetworkService.post(
            "auth/logout/"
        ) { _, _ ->
            CoroutineScope(Dispatchers.IO).launch {
                completeLogout(this@AuthViewModel, continuation)
            }
        }
    }

    suspend fun clearAllUserData() {
        // Any exception stops the remaining steps, including resetFormFields, and is only printed.
        try {
            userRepository.clearUserData()
            tokenRepository.clearTokens()
            authPermissionRepository.clearPermissions()
            cartRepository.clearAllCartData()
            // The address and role rows that a sync stored are the user's too.
            addressRepository.getAllAddresses().first().forEach { addressRepository.deleteAddress(it) }
            // Runs only when a context has been set; otherwise the network-marketer and courier
            // rows stay in the database.
            appContext?.let { DatabaseProvider.getInstance(it) }?.run {
                networkMarketerDao().clearAll()
                // Deletes each courier in the first list the flow emits, one row at a time.
                courierDao().getAllCouriers().first().forEach { courierDao().delete(it) }
            }
            resetFormFields()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts to the logout endpoint and passes the continuation to LogoutAfterRegistration, which
     * supplies the result.
     */
    suspend fun registerNetworkMarketer(): Boolean = suspendCancellableCoroutine { continuation ->
        NetworkService.post(
            "auth/logout/"
        ) { _, _ ->
            CoroutineScope(Dispatchers.IO).launch {
                LogoutAfterRegistration(continuation, this@AuthViewModel).run()
            }
        }
    }


    /**
     * Gives a fresh random id so the next registration does not reuse the old one, and restores
     * group to "User" and every other field to empty or null.
     */
    private fun resetFormFields() {
        _user.value = null
        _courier.value = null
        _networkMarketer.value = null
        _userId.value = UUID.randomUUID()
        _username.value = ""
        _firstName.value = ""
        _lastName.value = ""
        _email.value = ""
        _group.value = "User"
        _profileImg.value = ""
        _bio.value = ""
        _password.value = ""
        _passwordConfirm.value = ""
    }
}
