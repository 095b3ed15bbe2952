/*
 * Gives each navigation destination one route string, kept in a sealed class so the set is closed
 * and callers such as LoginScreen navigate by Screen.X.route instead of repeating literal text.
 */
package za.co.selmevex.bantucart.nagivation

/**
 * The routes NavGraph registers; none takes arguments.
 */
sealed class Screen(val route: String) {
    /**
     * Each route string must stay unique, because navigation picks a destination by matching this
     * text.
     */
    object Welcome : Screen("welcome")
    object Login : Screen("login")
    object Register : Screen("register")
    object ForgotPassword : Screen("forgot_password")
    object UserHome : Screen("user_home")
    object ProductDetail : Screen("product_detail")
    object CartDetail : Screen("cart_detail")
    object CartCheckout : Screen("cart_checkout")
    object CourierHome : Screen("courier_home")
    object EditProfile : Screen("edit_profile")
    object AddressManagement : Screen("address_management")
    object CourierRegistration : Screen("courier_registration")
    object NetworkMarketerRegistration : Screen("network_marketer_registration")
}
