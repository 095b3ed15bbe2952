/*
 * Builds the app's Compose navigation graph and decides where the user lands. A one-off effect
 * checks on the IO dispatcher whether a session exists, loads the user and registers the device
 * token, and a loading screen is shown until that finishes. The start route then follows the
 * result: courier home for the courier group, user home for any other logged-in user, and the
 * welcome screen otherwise. View models created once at the top are passed to several routes, so
 * state one screen sets, such as the selected product or cart, is what the next route reads. Login
 * and logout change the remembered auth state instead of navigating, which recomputes the start
 * destination. A notification action is routed only after authentication is known and loading has
 * ended.
 */
package za.co.selmevex.bantucart.nagivation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import za.co.selmevex.bantucart.Bantucart
import za.co.selmevex.bantucart.domain.database.DatabaseProvider
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.screens.LoadingScreen
import za.co.selmevex.bantucart.screens.WelcomeScreen
import za.co.selmevex.bantucart.screens.auth.CourierRegistrationScreen
import za.co.selmevex.bantucart.screens.auth.ForgotPasswordScreen
import za.co.selmevex.bantucart.screens.auth.LoginScreen
import za.co.selmevex.bantucart.screens.auth.NetworkMarketerRegistrationScreen
import za.co.selmevex.bantucart.screens.auth.RegisterScreen
import za.co.selmevex.bantucart.screens.common.ProductDetailsScreen
import za.co.selmevex.bantucart.screens.courier.CourierHomePage
import za.co.selmevex.bantucart.screens.user.AddressManagementScreen
import za.co.selmevex.bantucart.screens.user.EditProfileScreen
import za.co.selmevex.bantucart.screens.user.UserHomeScreen
import za.co.selmevex.bantucart.screens.user.pages.CartCheckoutPage
import za.co.selmevex.bantucart.screens.user.pages.CartDetailsPage
import za.co.selmevex.bantucart.utils.NotificationManager
import za.co.selmevex.bantucart.viewmodels.AddressViewModel
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.HomeViewModel
import za.co.selmevex.bantucart.viewmodels.NetworkMarketerViewModel
import za.co.selmevex.bantucart.viewmodels.OrderViewModel
import za.co.selmevex.bantucart.viewmodels.ProductViewModel
import za.co.selmevex.bantucart.viewmodels.ShopViewModel

/**
 * Expects navController to be a NavHostController, because it is cast to one before building the
 * host and any other type throws there. A null notificationAction means no notification routing
 * happens.
 */
@Composable
fun NavGraph(
    navController: NavController,
    application: Bantucart,
    notificationAction: String? = null
) {
    // Remembered, so a route opened from a page finds the state that page set in them.
    val productViewModel = remember { ProductViewModel(application.productRepository) }
    // The cart model is shared, and its selectedCart is what the cart detail and checkout routes
    // read; if nothing is selected, those routes pop back.
    val cartViewModel = remember { CartViewModel(application.cartRepository ,application.userRepository) }
    val shopViewModel = remember { ShopViewModel(application.shopRepository) }
    val orderViewModel = remember { OrderViewModel(application.cartRepository) }
    // The application context is set inside the remember block, so it is set once per NavGraph
    // composition rather than on every recomposition.
    val authViewModel = remember { AuthViewModel(
        application.authPermissionRepository,
        application.userRepository,
        application.addressRepository,
        application.tokenRepository,
        application.cartRepository
    ).apply {
        setApplicationContext(application.applicationContext)
    } }
    
    // Track authentication state
    val isAuthenticated = remember { mutableStateOf<Boolean?>(null) }
    // Stays null unless the start-up check finds a session, or until login copies the view model's
    // user in; its group picks the start route.
    val user = remember { mutableStateOf<User?>(null) }
   // Starts as true, so the very first frame shows LoadingScreen before the start-up effect has
   // run.
   val isLoading = remember { androidx.compose.runtime.mutableStateOf(true) }
    
    // Handle notification navigation after authentication is ready
    // This ensures we navigate to the correct screen based on notification action
    LaunchedEffect(notificationAction, isAuthenticated.value, isLoading.value) {
        // The effect is keyed on the auth and loading values, so it restarts when the start-up
        // check completes. For example, with action "orders" at launch, the first run sees null
        // auth and does nothing, and the run after loading ends navigates. It never navigates for
        // a logged-out user.
        if (notificationAction != null && isAuthenticated.value == true && !isLoading.value) {
            handleNotificationNavigation(navController, notificationAction, application, productViewModel)
        }
    }
    
    // Initialize authentication state on first composition
    
    
    LaunchedEffect(Unit) {
        isLoading.value = true

        // Check if user is already logged in (using IO dispatcher)
        isAuthenticated.value = withContext(Dispatchers.IO) {
            application.userRepository.isAuthenticated()
        }

        // When no session is found, user stays null and the start route resolves to Welcome.
        if (isAuthenticated.value == true) {
            user.value = withContext(Dispatchers.IO) {
                application.userRepository.getUser()
            }

            // Handle notification token registration on app start
            withContext(Dispatchers.IO) {
                // A token registration error is printed and swallowed, so it cannot stop isLoading
                // from being cleared below.
                try {
                    NotificationManager.registerDeviceToken(
                        context = application.applicationContext
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Cleared only after token registration returns, so the loading screen covers that step
        // too.
        isLoading.value = false
    }

    // Show loading screen while checking auth state
    if (isAuthenticated.value == null || isLoading.value) {
        LoadingScreen()
        // Returning early keeps NavHost out of composition until auth state and user are known, so
        // the start destination is computed once from final values.
        return
    }
    
    val navHostController = navController as NavHostController
    // Determine start destination based on authentication state
    val startDestination = if (isAuthenticated.value == true && user.value != null) {
        // The group is compared in lower case: "Courier" and "COURIER" both give CourierHome,
        // while any other group or a null group gives UserHome.
        when (user.value?.group?.lowercase()) {
            "courier" -> Screen.CourierHome.route
            else -> Screen.UserHome.route
        }
    } else {
        // Reached when logged out, and also when a session exists but getUser returned null.
        Screen.Welcome.route
    }
    NavHost(navController = navHostController, startDestination = startDestination, modifier = Modifier.fillMaxSize()) {
        composable(Screen.Welcome.route) {
            WelcomeScreen(
                navigateToLogin = { navController.navigate(Screen.Login.route) },
                navigateToRegister = { navController.navigate(Screen.Register.route) }
            )
        }
        
        // On success this screen does not navigate itself. Setting user and isAuthenticated
        // recomposes NavGraph, and the start destination is recomputed from the new user's group.
        composable(Screen.Login.route) {
            LoginScreen(
                navController = navController,
                navigateToRegister = { navController.navigate(Screen.Register.route) },
                navigateToHome = {
                    // The start destination follows the logged-in user's group.
                    user.value = authViewModel.user.value
                    isAuthenticated.value = true
                },
                authViewModel = authViewModel
            )
        }

        composable(Screen.ForgotPassword.route) {
            ForgotPasswordScreen(
                navController = navController,
                authViewModel = authViewModel
            )
        }
        
        composable(Screen.Register.route) {
            RegisterScreen(
                navController = navController,
                navigateToLogin = { navController.navigate(Screen.Login.route) },
                authViewModel = authViewModel
            )
        }
        
        // HomeViewModel is remembered inside this destination only, so it is created again
        // whenever the destination re-enters composition, unlike the shared models above.
        composable(Screen.UserHome.route) {
            val homeViewModel = remember { HomeViewModel(application.userRepository) }
            val courierRepository = application.courierRepository
            val networkMarketerRepository = application.networkMarketerRepository
            // Logout sets isAuthenticated to false, so the recomputed start destination becomes
            // Welcome.
            UserHomeScreen(
                homeViewModel = homeViewModel,
                productViewModel = productViewModel,
                navController = navController,
                cartViewModel = cartViewModel,
                shopViewModel = shopViewModel,
                authViewModel = authViewModel,
                courierRepository = courierRepository,
                orderViewModel = orderViewModel,
                userRepository = application.userRepository,
                networkMarketerRepository = networkMarketerRepository,
                onLogout = {
                    // Use centralized logout handler
                    handleLogout(isAuthenticated, user, isLoading)
                }
            )
        }
        
        composable(Screen.ProductDetail.route) {
            // Reads the product another route set before navigating here;
            // handleNotificationNavigation sets it just before navigating.
            val product = productViewModel.selectedProduct.collectAsState().value
            product?.let {
                ProductDetailsScreen(
                    product = it,
                    onAddToCart = {},
                    onShare = { navController.popBackStack() },
                    cartViewModel = cartViewModel
                )
            } ?: run {
                // Popping runs inside an effect rather than directly during composition, and it
                // runs once because the key is Unit.
                LaunchedEffect(Unit) { navController.popBackStack() }
            }
        }
        
        // Detailed Cart screen (Cart details without checkout)
        composable(Screen.CartDetail.route) {
            // The detail page is handed only the view model and reads the cart from it itself;
            // this null check just guards entry.
            val cart = cartViewModel.selectedCart.collectAsState().value
            if (cart == null) {
                // Go back if no cart selected
                LaunchedEffect(Unit) { navController.popBackStack() }
            } else {
                CartDetailsPage(
                    navController = navController,
                    cartViewModel = cartViewModel,
                    onNavigateToCheckout = { navController.navigate(Screen.CartCheckout.route) },
                    onBack = { navController.popBackStack() }
                )
            }
        }
        
        // Cart Checkout screen
        composable(Screen.CartCheckout.route) {
            val cart = cartViewModel.selectedCart.collectAsState().value
            if (cart == null) {
                LaunchedEffect(Unit) { navController.popBackStack() }
            } else {
                // Unlike the detail page, checkout receives the selected cart directly as a
                // parameter.
                CartCheckoutPage(
                    navController = navController,
                    cart = cart,
                    cartViewModel = cartViewModel,
                    onAddItem = {},
                    onAddImageItem = {},
                    onBack = { navController.popBackStack() }
                )
            }
        }
        
        composable(Screen.CourierHome.route) {
            CourierHomePage(
                authViewModel = authViewModel,
                navController = navController,
                cartViewModel = cartViewModel,
                onLogout = {
                    // Use centralized logout handler
                    handleLogout(isAuthenticated, user, isLoading)
                }
            )
        }
        
        composable(Screen.EditProfile.route) {
            EditProfileScreen(
                authViewModel = authViewModel,
                userRepository = application.userRepository,
                onNavigateBack = { navController.popBackStack() },
                onSaveComplete = { navController.popBackStack() }
            )
        }
        
        composable(Screen.AddressManagement.route) {
            // Like HomeViewModel, this model is scoped to the destination and rebuilt on re-entry.
            val addressViewModel = remember { AddressViewModel(application.addressRepository) }
            AddressManagementScreen(
                addressViewModel = addressViewModel,
                onNavigateBack = { navController.popBackStack() }
            )
        }
        
        composable(Screen.CourierRegistration.route) {
            CourierRegistrationScreen(
                authViewModel = authViewModel,
                courierRepository = application.courierRepository,
                userRepository = application.userRepository,
                onNavigateBack = { navController.popBackStack() },
                onRegistrationComplete = { navController.popBackStack() }
            )
        }

        composable(Screen.NetworkMarketerRegistration.route) {
            val networkMarketerViewModel = remember { NetworkMarketerViewModel(
                networkMarketerRepository = application.networkMarketerRepository,
                authViewModel = authViewModel
            ) }
            // When the user is not yet known, the null id turns into the text "null" through
            // toString, so the screen always receives a string.
            val userId = authViewModel.user.collectAsState(initial = null).value?.id.toString()
            NetworkMarketerRegistrationScreen(
                userId = userId,
                viewModel = networkMarketerViewModel,
                onNavigateBack = { navController.popBackStack() },
                onRegistrationComplete = {
                    // The server has made the user a network marketer: the home follows the new group.
                    authViewModel.syncUserData(force = true)
                    navController.popBackStack()
                }
            )
        }

    }
}

/**
 * Centralized logout handler
 * Clears auth state and resets to unauthenticated state
 * Called from UserHomeScreen and CourierHomePage
 */
private fun handleLogout(
    isAuthenticated: MutableState<Boolean?>,
    user: MutableState<User?>,
    isLoading: MutableState<Boolean>
) {
    // Only these three in-memory values change. Setting isAuthenticated to false leads to the
    // Welcome start route, and isLoading is kept false so the loading screen does not reappear.
    isAuthenticated.value = false
    user.value = null
    isLoading.value = false
}

/**
 * Determine navigation action based on notification action/type
 * Falls back to UserHome if not recognized
 */
private suspend fun handleNotificationNavigation(
    navController: NavController,
    action: String,
    application: Bantucart,
    productViewModel: ProductViewModel
) {
    // Any exception from a branch is caught here, including UUID.fromString rejecting a malformed
    // product id, so a bad action only logs.
    try {
        when {
            // The branches are tested in order. "orders/12" matches this prefix, and the plain
            // "orders" is caught by the equality below. Each popUpTo on Welcome clears the entries
            // above Welcome when Welcome is on the back stack and keeps Welcome itself.
            action.startsWith("orders/") -> {
                val orderId = action.removePrefix("orders/")
                // Navigate to user home
                navController.navigate(Screen.UserHome.route) {
                    popUpTo(Screen.Welcome.route) { inclusive = false }
                }
            }
            action == "orders" -> {
                navController.navigate(Screen.UserHome.route) {
                    popUpTo(Screen.Welcome.route) { inclusive = false }
                }
            }
            // Any action starting with this prefix, such as "courier/deliveries/7", opens courier
            // home. The group is not checked here.
            action.startsWith("courier/deliveries") -> {
                // Navigate to courier home dashboard
                navController.navigate(Screen.CourierHome.route) {
                    popUpTo(Screen.Welcome.route) { inclusive = false }
                }
            }
            // A prefix match, so "shop", "shops" and "shop/42" all go to UserHome.
            action.startsWith("shop") -> {
                navController.navigate(Screen.UserHome.route) {
                    popUpTo(Screen.Welcome.route) { inclusive = false }
                }
            }
            action == "network-marketer/dashboard" -> {
                navController.navigate(Screen.UserHome.route) {
                    popUpTo(Screen.Welcome.route) { inclusive = false }
                }
            }
            action == "finance/transactions" -> {
                navController.navigate(Screen.UserHome.route) {
                    popUpTo(Screen.Welcome.route) { inclusive = false }
                }
            }
            // The text after "product/" must parse as a UUID. It is looked up in the local Room
            // product table, so only products already stored on the device can open details.
            action.startsWith("product/") -> {
                val productId = action.removePrefix("product/")
                // The details open for a product the app has loaded (cached in Room); else the home.
                val product = DatabaseProvider.getInstance(application).productDao().getById(UUID.fromString(productId))
                // The look-up may resume elsewhere; the NavController is used on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    // The product is set before navigating, because the detail route pops straight
                    // back when selectedProduct is null.
                    if (product != null) {
                        productViewModel.setSelectedProduct(product)
                        navController.navigate(Screen.ProductDetail.route)
                    } else {
                        navController.navigate(Screen.UserHome.route) {
                            popUpTo(Screen.Welcome.route) { inclusive = false }
                        }
                    }
                }
            }
            else -> {
                // Default to UserHome for unknown actions
                navController.navigate(Screen.UserHome.route) {
                    popUpTo(Screen.Welcome.route) { inclusive = false }
                }
            }
        }
    } catch (e: Exception) {
        // After a failure no navigation happens, and the user stays on the start destination.
        e.printStackTrace()
    }
}
