/*
 * Holds fixed composable lambdas for the account management screen: icons, titles, field labels
 * and button contents. Each value is created once when the object is first used, so the screen can
 * pass the same instance into a slot on every recomposition instead of building a new lambda each
 * time. Values typed with a RowScope receiver fit slots that lay content out in a row, such as a
 * Button's content. The rest fit slots without a receiver, such as titles, icons and text field
 * labels. None take parameters, and all text is fixed English strings.
 */
package za.co.selmevex.bantucart.screens.finance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the account management screen. */
object ComposableSingletonsAccountManagementScreen {

    /**
     * The icon has no visible text beside it, so this contentDescription is the only name a screen
     * reader can announce.
     */
    internal val addAccountIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add Account",
        )
    }

    /**
     * The icon's description is null because the Text next to it already names the action; the 8dp
     * spacer keeps the icon off the text.
     */
    internal val addBankAccountButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Add Bank Account")
    }

    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }

    internal val bankAccountsTitle: @Composable () -> Unit = {
        Text("Bank Accounts")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    internal val deleteAccountTitle: @Composable () -> Unit = {
        Text("Delete Account")
    }

    internal val deleteAccountConfirmationText: @Composable () -> Unit = {
        Text(
            "Are you sure you want to delete this bank account? This action cannot be undone."
        )
    }

    internal val successTitle: @Composable () -> Unit = {
        Text("Success")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * Same content as cancelLabel but a separate lambda object, so the two references are not
     * equal.
     */
    internal val secondCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val accountNameLabel: @Composable () -> Unit = {
        Text("Account Name")
    }

    internal val accountNumberLabel: @Composable () -> Unit = {
        Text("Account Number")
    }

    internal val bankLabel: @Composable () -> Unit = {
        Text("Bank")
    }

    internal val countryLabel: @Composable () -> Unit = {
        Text("Country")
    }

    /**
     * The color is read from MaterialTheme during composition, so it follows whichever error color
     * the current theme supplies.
     */
    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Delete",
            color = MaterialTheme.colorScheme.error,
        )
    }

    internal val addBankAccountTitle: @Composable () -> Unit = {
        Text("Add Bank Account")
    }

    /**
     * The icon is shrunk to 18dp from Icon's 24dp default, with a 4dp gap, so it sits at text
     * height inside a compact button.
     */
    internal val setPrimaryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("Set Primary")
    }

    internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("Delete")
    }

    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    /**
     * The text is drawn in onPrimary, so it is only legible on a container filled with the primary
     * color; the padding sets the badge's inner margin.
     */
    internal val primaryBadge: @Composable () -> Unit = {
        Text(
            text = "PRIMARY",
            modifier = Modifier.padding(
                horizontal = 8.dp,
                vertical = 4.dp,
            ),
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
