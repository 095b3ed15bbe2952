/*
 * Runs the application under Robolectric with the in-process backend in place, and checks that
 * onCreate has left every repository property set.
 */
package za.co.selmevex.bantucart

import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start of the program: the manifest's application class builds every repository. */
@RunWith(RobolectricTestRunner::class)
class BantucartTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun onCreateSetsEveryRepository() {
        // The application object Robolectric created from the manifest, with onCreate already run.
        val app = backend.app
        listOf(
            app.userRepository, app.tokenRepository, app.authPermissionRepository,
            app.networkMarketerRepository, app.productRepository, app.categoryRepository,
            app.subcategoryRepository, app.shopRepository, app.courierRepository,
            app.cartRepository, app.addressRepository,
        ).forEach { assertNotNull(it) }
    }
}
