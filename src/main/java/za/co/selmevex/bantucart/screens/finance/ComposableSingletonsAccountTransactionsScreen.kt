/*
 * Holds three fixed composable lambdas for the account transactions screen: a retry label, a title
 * and a back icon. They match same-named values in the account management object but are separate
 * instances. The retry label's RowScope receiver fits it to a button's content slot.
 */
package za.co.selmevex.bantucart.screens.finance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the account transactions screen. */
object ComposableSingletonsAccountTransactionsScreen {

    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }

    internal val accountTransactionsTitle: @Composable () -> Unit = {
        Text("Account Transactions")
    }

    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }
}
