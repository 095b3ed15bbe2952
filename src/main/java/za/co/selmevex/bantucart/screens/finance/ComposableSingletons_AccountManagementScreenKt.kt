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
object `ComposableSingletons$AccountManagementScreenKt` {

    /**
     * This icon stands alone without a text label, so its content description is the only
     * accessible label.
     */
    internal val `lambda$_1898811869`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add Account",
        )
    }

    /**
     * The icon's description is null because the "Add Bank Account" text in the same row labels
     * the control; the 8.dp spacer separates icon and text.
     */
    internal val `lambda$_91424716`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Add Bank Account")
    }

    internal val `lambda$_1920631053`: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }

    internal val `lambda$689813393`: @Composable () -> Unit = {
        Text("Bank Accounts")
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so "Back" always points toward the
     * leading edge.
     */
    internal val `lambda$613386450`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    internal val `lambda$849408881`: @Composable () -> Unit = {
        Text("Delete Account")
    }

    internal val `lambda$_1648107952`: @Composable () -> Unit = {
        Text(
            "Are you sure you want to delete this bank account? This action cannot be undone."
        )
    }

    internal val `lambda$_288413545`: @Composable () -> Unit = {
        Text("Success")
    }

    internal val `lambda$1930777597`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val `lambda$1235081622`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val `lambda$559111580`: @Composable () -> Unit = {
        Text("Account Name")
    }

    internal val `lambda$852182373`: @Composable () -> Unit = {
        Text("Account Number")
    }

    internal val `lambda$829683972`: @Composable () -> Unit = {
        Text("Bank")
    }

    internal val `lambda$72093609`: @Composable () -> Unit = {
        Text("Country")
    }

    /**
     * The error colour marks this as the destructive choice, matching the delete confirmation text
     * that warns it cannot be undone.
     */
    internal val `lambda$1935147992`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Delete",
            color = MaterialTheme.colorScheme.error,
        )
    }

    internal val `lambda$587485122`: @Composable () -> Unit = {
        Text("Add Bank Account")
    }

    /**
     * The icon has no content description because the "Set Primary" text beside it already labels
     * the control, so screen readers would otherwise announce it twice.
     */
    internal val `lambda$1815553826`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("Set Primary")
    }

    /**
     * The icon is sized 18.dp with a 4.dp gap, matching "Set Primary", so the two action rows line
     * up when shown together.
     */
    internal val `lambda$2133385031`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("Delete")
    }

    internal val `lambda$342377790`: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    /**
     * The text is drawn in onPrimary, so it is only readable when the caller places it on a
     * primary-coloured surface; the padding sets the badge size around the label.
     */
    internal val `lambda$901960276`: @Composable () -> Unit = {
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
