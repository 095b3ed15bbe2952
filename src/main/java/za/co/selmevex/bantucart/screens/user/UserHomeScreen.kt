/*
 * Builds the signed-in user's main screen: a bottom navigation bar over a horizontal pager of five
 * pages (home, product search, carts, orders, profile). Tapping a bar item animates the pager to
 * that page, and the bar highlights whatever page the pager shows, so swiping and tapping stay in
 * step. The auth view model's network-marketer and user flows choose the first tab's icon and
 * content. Actions that leave the pager navigate through the nav controller to routes defined in
 * Screen, and logout is passed up unchanged through onLogout.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.domain.repositories.CourierRepository
import za.co.selmevex.bantucart.domain.repositories.NetworkMarketerRepository
import za.co.selmevex.bantucart.domain.repositories.UserRepository
import za.co.selmevex.bantucart.nagivation.Screen
import za.co.selmevex.bantucart.screens.common.ProfilePage
import za.co.selmevex.bantucart.screens.networkmarketer.NetworkMarketerProgressScreen
import za.co.selmevex.bantucart.screens.user.pages.CartPage
import za.co.selmevex.bantucart.screens.user.pages.HomePage
import za.co.selmevex.bantucart.screens.user.pages.ProductSearch
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.HomeViewModel
import za.co.selmevex.bantucart.viewmodels.NetworkMarketerViewModel
import za.co.selmevex.bantucart.viewmodels.OrderViewModel
import za.co.selmevex.bantucart.viewmodels.ProductViewModel
import za.co.selmevex.bantucart.viewmodels.ShopViewModel

/**
 * All view models and repositories come from the caller, and the screen passes them on to its
 * pages; onLogout defaults to doing nothing.
 */
@Composable
fun UserHomeScreen(
    homeViewModel: HomeViewModel,
    productViewModel: ProductViewModel,
    navController: NavHostController,
    cartViewModel: CartViewModel,
    shopViewModel: ShopViewModel,
    authViewModel : AuthViewModel,
    courierRepository: CourierRepository,
    orderViewModel: OrderViewModel,
    userRepository: UserRepository,
    networkMarketerRepository: NetworkMarketerRepository,
    onLogout: () -> Unit = {}
) {
    // Create NetworkMarketerViewModel
    val networkMarketerViewModel = remember {
        // With no remember key the view model is built once while this screen stays in
        // composition, so later changes to the repository or auth view model arguments do not
        // replace it.
        NetworkMarketerViewModel(networkMarketerRepository, authViewModel)
    }
    
    // Reading this state subscribes the screen, so a change in the marketer value recomposes the
    // bar and pager.
    val networkMarketer by authViewModel.networkMarketer.collectAsState()
    
    // Keyed on the marketer value, so the list is rebuilt only when it changes; a non-null
    // marketer gives the first tab the trending icon, a null one the home icon.
    val navItems = remember(networkMarketer) {
        listOf(
            NavItem("Home", if (networkMarketer != null) Icons.Default.TrendingUp else Icons.Default.Home),
            NavItem("Products", Icons.Default.ShoppingBag),
            NavItem("Carts", Icons.Rounded.ShoppingCart),
            NavItem("Orders", Icons.Default.Receipt),
            NavItem("Profile", Icons.Default.AccountCircle)
        )
    }
    // The count lambda reads the list size, which is five in both cases, so the pager's pages 0 to
    // 4 line up with the when branches below.
    val pagerState = rememberPagerState(pageCount = { navItems.size })
    // animateScrollToPage and scrollToPage are suspend functions, so click callbacks launch them
    // in this composition-bound scope.
    val scope = rememberCoroutineScope()

    Scaffold(
        bottomBar = {
            NavigationBar {
                // The item's list index is used as its pager page, so selection follows the
                // pager's current page after swipes as well as taps.
                navItems.forEachIndexed { index, item ->
                    NavigationBarItem(
                        selected = pagerState.currentPage == index,
                        onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                        icon = { Icon(item.icon, item.label) },
                        label = { Text(item.label) }
                    )
                }
            }
        }
    ) { innerPadding ->
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            // Re-evaluate when networkMarketer changes
            networkMarketer
            
            // Branch numbers must match the order of navItems; reordering one without the other
            // would put the wrong content under a tab label.
            when (page) {
                0 -> {
                    // Collected inside the page lambda, so the subscription exists only while page
                    // 0 is composed.
                    val user by authViewModel.user.collectAsState()
                    // The page content is chosen by the user's group string, while the tab icon is
                    // chosen by whether the marketer value is null; the two are read
                    // independently.
                    if (user?.group == "NetworkMarketer") {
                        NetworkMarketerProgressScreen(innerPadding, authViewModel, networkMarketerRepository)
                    } else {
                        // onNavigateToProducts jumps to page 1, the product search, with no
                        // animation, unlike the bar's animated scroll.
                        HomePage(
                            padding = innerPadding,
                            homeViewModel = homeViewModel,
                            productViewModel = productViewModel,
                            cartViewModel = cartViewModel,
                            onProductViewMore = {
                                navController.navigate(Screen.ProductDetail.route)
                            },
                            shopViewModel = shopViewModel,
                            onNavigateToProducts = {
                                scope.launch { pagerState.scrollToPage(1) }
                            }
                        )
                    }
                }
                // Like the home page, this navigates to the product detail route without passing
                // any argument in the route.
                1 -> ProductSearch(
                    innerPadding,
                    productViewModel = productViewModel,
                    cartViewModel = cartViewModel,
                    onProductViewMore = {
                        navController.navigate(Screen.ProductDetail.route)
                    },
                    shopViewModel = shopViewModel
                )
                // Checkout goes to the checkout route; "view all carts" to the cart detail route.
                2 -> CartPage(
                    innerPadding,
                    productViewModel = productViewModel,
                    cartViewModel = cartViewModel,
                    onCheckout = { navController.navigate(Screen.CartCheckout.route) },
                    onViewAllCarts = {
                        // Navigate to full cart details screen
                        navController.navigate(Screen.CartDetail.route)
                    }
                )
                // The orders page receives the scaffold padding directly rather than through a
                // wrapping box.
                3 -> UserOrdersScreen(innerPadding, authViewModel, orderViewModel)
                // The page takes no padding of its own: the box keeps it above the navigation bar.
                4 -> Box(Modifier.padding(innerPadding)) { ProfilePage(
                    authViewModel = authViewModel,
                    networkMarketerViewModel = networkMarketerViewModel,
                    onEditProfileClick = {
                        navController.navigate(Screen.EditProfile.route)
                    },
                    onAddressManagementClick = {
                        navController.navigate(Screen.AddressManagement.route)
                    },
                    onCourierRegistrationClick = {
                        navController.navigate(Screen.CourierRegistration.route)
                    },
                    onNetworkMarketerRegistrationClick = {
                        navController.navigate(Screen.NetworkMarketerRegistration.route)
                    },
                    onLogout = onLogout
                ) }
            }
        }
    }
}
