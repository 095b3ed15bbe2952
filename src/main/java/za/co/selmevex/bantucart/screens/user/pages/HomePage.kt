/*
 * Builds the user home screen as one vertical lazy list: a greeting, a pinned header with a search
 * box and category chips, a horizontal strip of shops, and then products laid out two per row.
 * Data comes from flows on the home, product and shop view models, collected as Compose state, so
 * each new emission recomposes the parts that read it. User input goes back the other way. Typing,
 * chip taps, shop taps and product taps call setters on the product or shop view model, and shop
 * and product taps then call the navigation callbacks supplied by the caller.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import za.co.selmevex.bantucart.composables.FeaturedShopCard
import za.co.selmevex.bantucart.composables.ProductCard
import za.co.selmevex.bantucart.domain.models.Category
import za.co.selmevex.bantucart.domain.models.Shop
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.HomeViewModel
import za.co.selmevex.bantucart.viewmodels.ProductViewModel
import za.co.selmevex.bantucart.viewmodels.ShopViewModel

/**
 * The opt-in covers stickyHeader, which the foundation library marks as experimental.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomePage(
    padding: PaddingValues,
    homeViewModel: HomeViewModel,
    productViewModel: ProductViewModel,
    cartViewModel: CartViewModel,
    onProductViewMore: () -> Unit,
    shopViewModel: ShopViewModel,
    onNavigateToProducts: () -> Unit
) {

    // The user can be null until the flow supplies one, and the greeting below falls back for that
    // case.
    val user by homeViewModel.user.collectAsState()
    val products by productViewModel.products.collectAsState()
    val categories by productViewModel.categories.collectAsState()

    // Remembering the list state keeps the scroll position across recompositions caused by any of
    // the collected flows.
    val listState = rememberLazyListState()

    LazyColumn(
        modifier = Modifier
            .padding(padding)
            .fillMaxSize(),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {

        // Greeting
        item {
            // If user is null or has no first_name, the text reads "Welcome Back, User 👋".
            Text(
                text = "Welcome Back, ${user?.first_name ?: "User"} 👋",
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }

        // Sticky search + categories
        stickyHeader {
            // An opaque background is needed so that items scrolling under the pinned header do
            // not show through it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 16.dp)
            ) {
                // The field displays whatever query the view model holds, so typed text appears
                // only after setSearchQuery updates the searchQuery flow.
                OutlinedTextField(
                    value = productViewModel.searchQuery.collectAsState().value,
                    onValueChange = { productViewModel.setSearchQuery(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    placeholder = { Text("Search") },
                    singleLine = true
                )

                Text(
                    text = "Categories",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                )

                CategoryFilterRow(
                    categories = categories,
                    productViewModel = productViewModel
                )
            }
        }

        item {
            Text(
                text = "Popular Shops",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }

        // Popular Shops
        item {
            // Collecting inside this item keeps the shops subscription local to it. While the list
            // is empty, nothing is drawn here and only the "Popular Shops" heading shows.
            val shops by shopViewModel.shops.collectAsState()
            if (shops.isNotEmpty()) {
                // Both view models get the tapped shop before navigation, so the shop screen and
                // its product list agree on the selection when onNavigateToProducts runs.
                FeaturedShopsSection(
                    shops = shops,
                    onShopClick = { shop ->
                        shopViewModel.setSelectedShop(shop)
                        productViewModel.setSelectedShop(shop)
                        onNavigateToProducts()
                    }
                )
            }
        }

        item {
            Text(
                text = "Products",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }

        // Products Grid (always last)
        items(products.chunked(2)) { rowItems ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each chunk holds one or two products, and weight(1f) gives each card an equal
                // share of the row.
                rowItems.forEach { product ->
                    ProductCard(
                        product = product,
                        modifier = Modifier.weight(1f),
                        cartViewModel = cartViewModel,
                        onClick = {
                            productViewModel.setSelectedProduct(product)
                            onProductViewMore()
                        }
                    )
                }
                // With an odd count, such as 5 products chunked into [2, 2, 1], the last row gets
                // a spacer so its single card keeps half the width instead of stretching across
                // it.
                if (rowItems.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}


@Composable
fun FeaturedShopsSection(
    shops: List<Shop>,
    modifier: Modifier = Modifier,
    onShopClick: (Shop) -> Unit = {}
) {
    // The content padding insets the first and last cards by 16dp while still letting the strip
    // scroll edge to edge.
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every card is fixed at 90dp wide, and a tap passes that card's shop to onShopClick.
        items(shops) { shop ->
            FeaturedShopCard(
                shop = shop,
                modifier = Modifier
                    .width(90.dp) // fixed width for all cards
                    .clickable { onShopClick(shop) },
                onClick = { onShopClick(shop) }
            )
        }
    }
}


@Composable
fun CategoryFilterRow(
    categories: List<Category>,
    productViewModel: ProductViewModel
) {
    // Horizontal scrolling lets chips beyond the screen width be reached, and the remembered
    // scroll state keeps the offset across recompositions.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // "All" is selected exactly when no category is set, and tapping it clears the filter by
        // setting null.
        FilterChip(
            selected = productViewModel.selectedCategory.collectAsState().value == null,
            onClick = { productViewModel.setSelectedCategory(null) },
            label = { Text("All") }
        )
        // Selection is compared by id, so a different Category object with the same id still shows
        // as selected. These chips read selectedCategory.value directly. They refresh because the
        // collectAsState call on the "All" chip recomposes this row whenever the selection
        // changes.
        categories.forEach { category ->
            FilterChip(
                selected = category.id == productViewModel.selectedCategory.value?.id,
                onClick = { productViewModel.setSelectedCategory(category) },
                label = { Text(category.name) }
            )
        }
    }
}
