/*
 * Renders the shopping cart screen from the cart view model's selected cart. The screen has a top
 * bar with a back arrow, either a list of item cards or an empty-state message, and a bottom bar
 * with the total and a checkout button. CartDetailsPage collects selectedCart as state, picks the
 * content to show on each recomposition and passes the item list to CartItemsList, which builds
 * one CartProductCard per item, and to CartBottomBar, which totals it. Quantity changes and
 * removals travel back up as callbacks built from the view model, so cards keep no state and
 * redraw only when a new cart is emitted. Light or dark colors are chosen once from
 * isSystemInDarkTheme and passed down as a flag.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import java.math.BigDecimal
import za.co.selmevex.bantucart.composables.CachedImage
import za.co.selmevex.bantucart.composables.formatPrice
import za.co.selmevex.bantucart.composables.salePrice
import za.co.selmevex.bantucart.domain.models.CartItem
import za.co.selmevex.bantucart.nagivation.Screen
import za.co.selmevex.bantucart.viewmodels.CartViewModel

/**
 * Entry point for the cart screen. Checkout in the bottom bar navigates directly to
 * Screen.CartCheckout.route through navController, and the empty-state button pops the back stack.
 * onBack is wired only to the top bar arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartDetailsPage(
    navController: NavController,
    cartViewModel: CartViewModel = hiltViewModel(),
    onNavigateToCheckout: () -> Unit,
    onBack: () -> Boolean
) {
    // Collecting the view model's flow as state makes every new cart emission recompose the page.
    // The value can be null, and the bottom bar and the content slot each handle that case
    // separately below.
    val state by cartViewModel.selectedCart.collectAsState()
    val isDarkTheme = isSystemInDarkTheme()

    // Theme-aware colors
    val background = if (isDarkTheme) MaterialTheme.colorScheme.background else Color.White
    // In light theme the text color comes from onSurface rather than onBackground, to pair with
    // the plain white background chosen above instead of the scheme's background color.
    val onBackground = if (isDarkTheme) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurface

    // The Scaffold measures both bars and supplies innerPadding, which is forwarded to the content
    // so cards are not drawn beneath them. When the cart is null, the bottom bar still renders
    // with an empty list, so it shows a zero total and a disabled checkout rather than
    // disappearing.
    Scaffold(
        containerColor = background,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "Shopping Cart",
                        color = onBackground,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { onBack() }) {
                        // The back arrow calls onBack; its Boolean result is ignored here.
                        Icon(
                            Icons.Default.ArrowBack,
                            "Back",
                            tint = onBackground
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = if (isDarkTheme) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = onBackground,
                    titleContentColor = onBackground,
                )
            )
        },
        bottomBar = {
            state?.let { cart ->
                CartBottomBar(
                    cart.items,
                    { navController.navigate(Screen.CartCheckout.route) },
                    isDarkTheme
                )
            } ?: CartBottomBar(
                emptyList(),
                { navController.navigate(Screen.CartCheckout.route) },
                isDarkTheme
            )
        }
    ) { innerPadding ->
        if (state?.items?.isEmpty() == true) {
            // There are three outcomes here. An empty item list shows this view and a non-empty
            // list shows the cards. A null cart matches neither branch, so the content area stays
            // blank.
            EmptyCartView(
                Modifier.padding(innerPadding),
                isDarkTheme,
                onBrowse = { navController.popBackStack() })
        } else state?.items?.let {
            // The quantity and removal callbacks are built from the view model here and passed
            // down unchanged, so cards never touch the view model directly. The bottom padding
            // lets the last card scroll clear of the bottom bar.
            CartItemsList(
                it,
                CartItemQtyUpdater(cartViewModel),
                CartItemRemover(cartViewModel),
                Modifier.padding(innerPadding),
                isDarkTheme,
                bottomBarPadding = innerPadding.calculateBottomPadding()
            )
        }
    }
}

/**
 * Centered placeholder shown when the cart has no items. onBrowse comes from the caller, which
 * pops back to the previous screen.
 */
@Composable
fun EmptyCartView(
    modifier: Modifier = Modifier,
    isDarkTheme: Boolean,
    onBrowse: () -> Unit
) {
    // The secondary text and the icon use onSurface at 70% and 60% alpha, so they read as muted
    // next to the headline.
    val onBackground = if (isDarkTheme) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    val iconTint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Default.ShoppingCart,
            "Empty Cart",
            modifier = Modifier.size(64.dp),
            tint = iconTint
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            "Your cart is empty",
            color = onBackground,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "Add some items to get started",
            color = onSurfaceVariant
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The button's label content comes from ComposableSingletonsCartDetailsPage and is called
        // with this button's RowScope.
        Button(onClick = onBrowse) {
            ComposableSingletonsCartDetailsPage.browseProductsLabel(this)
        }

    }
}

/**
 * Scrollable list with one card per cart item. The quantity and removal callbacks are forwarded to
 * every card as they are.
 */
@Composable
fun CartItemsList(
    cartItems: List<CartItem>,
    onUpdateQuantity: (CartItem, Int) -> Unit,
    onRemoveItem: (CartItem) -> Unit,
    modifier: Modifier = Modifier,
    isDarkTheme: Boolean,
    bottomBarPadding: Dp = 0.dp
) {
    // Add extra padding to account for the navigation bar
    val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // The bottom padding adds 16dp, the bar height passed in and the system navigation bar inset.
    // For example, 16 + 80 + 24 gives 120dp, so the last card can scroll up past both bars.
    val contentPadding = PaddingValues(
        start = 16.dp,
        top = 16.dp,
        end = 16.dp,
        bottom = 16.dp + bottomBarPadding + navigationBarPadding
    )

    // Items are keyed by id, so each card's composition stays tied to the same item when others
    // are removed. Ids must be unique, because the lazy list throws on a duplicate key.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = {
            items(
                cartItems,
                key = { it.id }
            ) { cartItem ->
                CartProductCard(cartItem, onUpdateQuantity, onRemoveItem, isDarkTheme)
            }
        }
    )
}

/**
 * Draws one cart item as a thumbnail, name, unit price, quantity stepper and remove button. Every
 * change leaves the card only through the two callbacks.
 */
@Composable
fun CartProductCard(
    cartItem: CartItem,
    onUpdateQuantity: (CartItem, Int) -> Unit,
    onRemoveItem: (CartItem) -> Unit,
    isDarkTheme: Boolean
) {
    // Theme-aware colors
    val surfaceColor = if (isDarkTheme) MaterialTheme.colorScheme.surface else Color.White
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    val surfaceVariantColor = MaterialTheme.colorScheme.surfaceVariant
    val onSurfaceVariantColor = MaterialTheme.colorScheme.onSurfaceVariant

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = surfaceColor
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (isDarkTheme) 0.dp else 2.dp
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Product Image/Placeholder
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .background(surfaceVariantColor, MaterialTheme.shapes.medium),
                contentAlignment = Alignment.TopStart
            ) {
                // Only the first product image is shown. With no images, a centered cart icon
                // fills the 80dp box instead.
                if (cartItem.product.images.isNotEmpty()) {
                    CachedImage(
                        cartItem.product.images.first().image,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    Icon(
                        Icons.Default.ShoppingCart,
                        "Product Image",
                        modifier = Modifier
                            .size(40.dp)
                            .align(Alignment.Center),
                        tint = onSurfaceVariantColor
                    )
                }
            }

            Spacer(modifier = Modifier.width(16.dp))

            // Weight 1f gives the text column all the width left over after the 80dp image, the
            // 16dp gap and the remove button. Long names therefore wrap within two lines instead
            // of pushing the button off the card.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    cartItem.product.name,
                    color = onSurfaceColor,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    formatPrice(cartItem.product.price),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Decrement stops at 1, so tapping at qty 1 does nothing. Dropping an item
                    // goes through the remove button rather than a zero quantity.
                    IconButton(
                        onClick = {
                            if (cartItem.qty > 1) {
                                onUpdateQuantity(cartItem, cartItem.qty - 1)
                            }
                        },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Text("-", color = onSurfaceColor, fontWeight = FontWeight.Bold)
                    }
                    Text(
                        "${cartItem.qty}",
                        modifier = Modifier.padding(horizontal = 8.dp),
                        color = onSurfaceColor,
                        fontWeight = FontWeight.Medium
                    )
                    // Increment has no upper bound here. For example, qty 3 sends 4 to
                    // onUpdateQuantity, and the number shown changes only once the cart state
                    // emitted upstream carries the new qty.
                    IconButton(
                        onClick = {
                            onUpdateQuantity(cartItem, cartItem.qty + 1)
                        },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Text("+", color = onSurfaceColor, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Removal hands the whole CartItem to the caller. The icon content comes from
            // ComposableSingletonsCartDetailsPage.
            IconButton(
                onClick = {
                    onRemoveItem(cartItem)
                }
            ) {
                ComposableSingletonsCartDetailsPage.removeItemIcon()
            }
        }
    }
}

/**
 * Bottom bar showing the cart total beside a checkout button. It receives the raw item list, which
 * is empty when the cart is null.
 */
@Composable
fun CartBottomBar(
    cartItems: List<CartItem>,
    onCheckout: () -> Unit,
    isDarkTheme: Boolean
) {
    // Total is the sum of price × qty over every item, the price less any sale percentage as the
    // server charges it, kept as BigDecimal so currency amounts are not rounded through floating
    // point; e.g. prices 19.99 and 5.00 with qty 2 and 3 give 39.98 + 15.00 = 54.98. An empty
    // list folds to 0, which still renders as a zero amount. Keyed on cartItems, so it is
    // recomputed only when a different list instance arrives.
    val totalPrice = remember(cartItems) {
        // BigDecimal(item.qty) converts the Int exactly with scale 0, so each product keeps the
        // scale of its sale price. For example, 2.50 × 3 gives 7.50.
        cartItems.fold(BigDecimal(0)) { acc, item ->
            acc + (salePrice(item.product) * BigDecimal(item.qty))
        }
    }

    // Theme-aware colors
    val surfaceColor = if (isDarkTheme) MaterialTheme.colorScheme.surface else Color.White
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    val onSurfaceVariantColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)

    // Get system navigation bar insets
    val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues()

    // Bottom padding lifts the bar above the system navigation bar. In dark theme the shadow is
    // dropped, leaving only tonal elevation to separate the bar from the list.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = navigationBarPadding.calculateBottomPadding()),
        color = surfaceColor,
        tonalElevation = 8.dp,
        shadowElevation = if (isDarkTheme) 0.dp else 8.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "Total",
                    color = onSurfaceVariantColor,
                    fontSize = 14.sp
                )
                Text(
                    formatPrice(totalPrice),
                    color = onSurfaceColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Checkout is enabled only when at least one item is present, which also covers the
            // null-cart case because an empty list arrives. The disabled colors differ by theme so
            // the disabled button stays visible on either surface.
            Button(
                enabled = cartItems.isNotEmpty(),
                onClick = {
                    onCheckout()
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    disabledContainerColor = if (isDarkTheme)
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
                    else
                        MaterialTheme.colorScheme.surfaceVariant,
                    disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                )
            ) {
                // The checkout label content comes from ComposableSingletonsCartDetailsPage and is
                // called with this button's RowScope.
                ComposableSingletonsCartDetailsPage.checkoutLabel(this)
            }
        }
    }
}
