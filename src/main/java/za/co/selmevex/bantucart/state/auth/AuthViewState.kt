/*
 * Holds the sign-up and login form fields plus a loading flag; the defaults give an empty form
 * that is not loading.
 */
package za.co.selmevex.bantucart.state.auth

data class AuthViewState (
    val isLoading : Boolean = false,
    val email : String = "",
    val first_name : String = "",
    val last_name : String = "",
    val password: String = "",
    val confirmPassword: String = ""
)
