/*
 * Holds the product-browsing state for a screen: the product list, categories, shops and the
 * chosen filters, each exposed as a flow backed by a private MutableStateFlow. The search, shop,
 * category and subcategory setters store their value, clear the paging token and call
 * loadProducts. loadProducts builds a query URL from every current filter and replaces the list
 * with the answer. loadNextProducts builds the same URL with the stored token and appends the page
 * it gets. Both pass results to ProductRepository, and a shared request counter lets answers from
 * replaced loads be dropped.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.models.Category
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.models.Shop
import za.co.selmevex.bantucart.domain.models.Subcategory
import za.co.selmevex.bantucart.domain.repositories.ProductRepository

class ProductViewModel @Inject constructor(
    private val productRepository: ProductRepository
) : ViewModel() {

    /**
     * Replaced by each loadProducts answer and extended by loadNextProducts; it stays empty until
     * the first answer arrives.
     */
    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products: StateFlow<List<Product>> = _products

    private val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories: StateFlow<List<Category>> = _categories

    private val _selectedCategory = MutableStateFlow<Category?>(null)
    val selectedCategory: MutableStateFlow<Category?> = _selectedCategory

    private val _subcategories = MutableStateFlow<List<Subcategory>>(emptyList())
    val subcategories: StateFlow<List<Subcategory>> = _subcategories

    private val _selectedSubcategory = MutableStateFlow<Subcategory?>(null)
    val selectedSubcategory: StateFlow<Subcategory?> = _selectedSubcategory

    private val _shops = MutableStateFlow<List<Shop>>(emptyList())
    val shops: MutableStateFlow<List<Shop>> = _shops

    private val _selectedShop = MutableStateFlow<Shop?>(null)
    val selectedShop: StateFlow<Shop?> = _selectedShop

    private val _featuredShops = MutableStateFlow<List<Shop>>(emptyList())
    val featuredShops: StateFlow<List<Shop>> = _featuredShops

    private val _selectedProduct = MutableStateFlow<Product?>(null)
    val selectedProduct: MutableStateFlow<Product?> = _selectedProduct

    /**
     * Only stores the product; unlike the filter setters it starts no load.
     */
    fun setSelectedProduct(product: Product) {
        _selectedProduct.value = product
    }

    /**
     * Every selection or query setter triggers a fresh reload with all current filters, from the
     * first page.
     */
    fun selectSubcategory(subcategory: Subcategory?) {
        _selectedSubcategory.value = subcategory
        // Clearing the token makes loadProducts ask for the first page rather than continue from
        // an old cursor.
        _next.value = ""
        loadProducts()
    }

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    /**
     * Paging cursor from the last answer's next field; empty means no further page is known or a
     * fresh load is due.
     */
    private val _next = MutableStateFlow("")

    /** Counts product loads, so the answer to a load that a newer one has replaced is dropped. */
    private var productsRequest = 0

    /**
     * Both loads start at construction; with no filters set, the first product URL trims down to
     * "product/".
     */
    init {
        loadCategories()
        loadProducts()
    }

    /**
     * Only stores the token; no request is made until loadNextProducts runs.
     */
    fun setNext(next: String) {
        _next.value = next
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        _next.value = ""
        loadProducts()
    }


    fun setSelectedCategory(category: Category?) {
        _selectedCategory.value = category
        _next.value = ""
        loadProducts()
    }

    fun setSelectedSubCategory(category: Category?) {
        _selectedCategory.value = category
        _next.value = ""
        loadProducts()
    }

    fun loadCategories() {
        viewModelScope.launch {
            // The callback launches its own coroutine to update state; a null or unparsable
            // response leaves the current categories unchanged.
            NetworkService.get("product/category/") { response, _ ->
                viewModelScope.launch {
                    if (response == null) {
                        return@launch
                    }
                    _categories.value = (NetworkService.parsePaginatedResponse(response, Category::class.java) ?: return@launch).results
                }
            }
        }
    }

    fun loadProducts() {
        viewModelScope.launch {
            // Each call takes a new number, and the callback compares it with the counter later,
            // so when two loads overlap only the newer one's answer is shown.
            val request = ++productsRequest

            // Parameters are appended in a fixed order, each ending in '&'. For example, search
            // "red shoes" with shop 3 gives "product/?search=red+shoes&shop=3&", trimmed to
            // "product/?search=red+shoes&shop=3".
            val url = StringBuilder("product/?")

            if (_searchQuery.value.isNotEmpty()) {
                url.append("search=${URLEncoder.encode(_searchQuery.value, "UTF-8")}&")
            }

            _selectedShop.value?.let {
                url.append("shop=${it.id}&")
            }

            _selectedCategory.value?.let {
                url.append("category=${it.id}&")
            }

            _selectedSubcategory.value?.let {
                url.append("sub_category=${it.id}&")
            }

            if (_next.value.isNotEmpty()) {
                // The setters clear the token before calling, so a token is sent here only when
                // loadProducts is called directly after setNext or an earlier answer.
                url.append("next=${_next.value}&")
            }

            // Remove the trailing '&' or '?' if present
            if (url.endsWith("&") || url.endsWith("?")) {
                url.setLength(url.length - 1)
            }

            NetworkService.get(url.toString()) { response, _ ->
                viewModelScope.launch {
                    // The staleness check comes first, so a failed answer to a replaced load does
                    // not wipe the newer load's list.
                    if (request != productsRequest) return@launch
                    if (response == null) {
                        // A failed fresh load clears the list rather than keeping results that
                        // match older filters.
                        _products.value = emptyList()
                        return@launch
                    }

                    val pagedResponse  = NetworkService.parsePaginatedResponse(response, Product::class.java)
                    pagedResponse?.results?.let {
                        productRepository.addProducts(it)
                    }

                    // A response that cannot be parsed also yields an empty list and an empty
                    // token.
                    _products.value = pagedResponse?.results ?: emptyList()
                    _next.value = pagedResponse?.next ?: ""
                }
            }
        }
    }

    fun setSelectedShop(shop: Shop?) {
        _selectedShop.value = shop
        _next.value = ""

        loadProducts()
    }

    fun loadNextProducts() {
        viewModelScope.launch {
            // The counter is read, not raised: a later loadProducts makes this page's answer
            // stale, while a page load never makes a pending fresh load stale.
            val request = productsRequest
            var url = "product/?"

            if (_searchQuery.value.isNotEmpty()) {
                url += "search=${URLEncoder.encode(_searchQuery.value, "UTF-8")}&"
            }

            _selectedShop.value?.let {
                url += "shop=${it.id}&"
            }

            _selectedCategory.value?.let {
                url += "category=${it.id}&"
            }

            _selectedSubcategory.value?.let {
                url += "sub_category=${it.id}&"
            }

            // With no next token, no request is made and the product list stays as it is. The
            // token is taken, so the same page is asked for once; the answer brings the next one.
            if (_next.value.isNotEmpty()) {
                url += "next=${_next.value}&"
                _next.value = ""

                // Remove the trailing '&' or '?' if present
                if (url.endsWith("&") || url.endsWith("?")) {
                    url = url.dropLast(1)
                }

                NetworkService.get(url) { response, _ ->
                    viewModelScope.launch {
                        // A stale or failed page answer is dropped without changing the list; the
                        // token was already cleared, so no further page is fetched until a later
                        // answer sets one.
                        if (request != productsRequest || response == null) {
                            return@launch
                        }

                        val pagedResponse  = NetworkService.parsePaginatedResponse(response, Product::class.java)
                        pagedResponse?.results?.let {
                            // Appended rather than replaced, so earlier pages stay in order ahead
                            // of this one.
                            _products.value += it
                            productRepository.addProducts(it)
                        }


                        _next.value = pagedResponse?.next ?: ""
                    }
                }
            }

        }
    }

}
