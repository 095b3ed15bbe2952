/*
 * Shows a search-and-filter page that reads products, categories, the query and the selected shop
 * from ProductViewModel, and the shop list from ShopViewModel. Each input writes back into a view
 * model, and the page redraws only from what the flows then emit, so the controls show the view
 * model's state. The grid drives paging: composing its last cell asks ProductViewModel for more. A
 * tapped product is stored as the selected product before onProductViewMore navigates.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import za.co.selmevex.bantucart.composables.ProductCard
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.ProductViewModel
import za.co.selmevex.bantucart.viewmodels.ShopViewModel

/**
 * The Products tab: search text, a shop filter (also set by a tap on a shop on the home page) and
 * the category chips over a two-column grid of products. Reaching the end of the grid asks for the
 * next page; a tapped product opens its details.
 */
@Composable
fun ProductSearch(
    innerPadding: PaddingValues,
    productViewModel: ProductViewModel,
    cartViewModel: CartViewModel,
    onProductViewMore: () -> Unit,
    shopViewModel: ShopViewModel
) {
    val products by productViewModel.products.collectAsState()
    val categories by productViewModel.categories.collectAsState()
    // The field's text is the flow's value, so each keystroke round-trips through setSearchQuery
    // before it appears.
    val query by productViewModel.searchQuery.collectAsState()
    val selectedShop by productViewModel.selectedShop.collectAsState()
    val shops by shopViewModel.shops.collectAsState()

    // innerPadding is applied before the 16 dp side padding, so the side padding sits inside the
    // inner padding.
    Column(modifier = Modifier.padding(innerPadding).fillMaxSize().padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = { productViewModel.setSearchQuery(it) },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            label = { Text("Search products") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true
        )
        // Scrolls sideways so a long shop list stays on one row.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Counts as selected whenever no shop is set. Its tap clears the shop in both view
            // models.
            FilterChip(
                selected = selectedShop == null,
                onClick = { shopViewModel.setSelectedShop(null); productViewModel.setSelectedShop(null) },
                label = { Text("All shops") }
            )
            // Matches by id rather than by object, so a chip stays selected when the shop list is
            // reloaded with new objects.
            shops.forEach { shop ->
                FilterChip(
                    selected = shop.id == selectedShop?.id,
                    onClick = { shopViewModel.setSelectedShop(shop); productViewModel.setSelectedShop(shop) },
                    label = { Text(shop.name) }
                )
            }
        }
        CategoryFilterRow(categories = categories, productViewModel = productViewModel)

        // Only the results area swaps for the message. The search field and chips stay above it,
        // so the user can change them.
        if (products.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("No products found", style = MaterialTheme.typography.titleMedium)
                Text("Try another search or filter", style = MaterialTheme.typography.bodyMedium)
            }
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cells are identified by position. If the first page held 20 products, composing
                // index 19 asks for the next page. Once products grows to 40, the effect's key
                // changes and index 39 asks again.
                itemsIndexed(products) { index, product ->
                    if (index == products.lastIndex) {
                        // Once per list: loadNextProducts asks for each next page once, and does
                        // nothing when there is none.
                        LaunchedEffect(products) { productViewModel.loadNextProducts() }
                    }
                    // The selection is set before navigating so the details page finds this
                    // product in the view model.
                    ProductCard(
                        product = product,
                        cartViewModel = cartViewModel,
                        onClick = {
                            productViewModel.setSelectedProduct(product)
                            onProductViewMore()
                        }
                    )
                }
            }
        }
    }
}
