/*
 * Holds the fixed pieces of a forgot-password screen as composable lambdas stored in object
 * properties, so every read of a slot returns the same lambda instance rather than a new one. None
 * of them take parameters, and the only thing they read is the current MaterialTheme, so they can
 * be passed straight into slot parameters. The ColumnScope and RowScope receivers mean the card
 * and button pieces only fit slots that supply those scopes.
 */
package za.co.selmevex.bantucart.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import za.co.selmevex.bantucart.R

object ComposableSingletonsForgotPasswordScreen {
    /**
     * Has no receiver, so it fits any icon slot; its tint follows onSurface from whichever theme
     * is active.
     */
    internal val backIcon:@Composable() () -> Unit =@Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * The Box and the image both fill the card, and Crop scales the picture to cover it fully,
     * trimming whichever sides overflow rather than leaving empty bands.
     */
    internal val logoCardContent:@Composable() ColumnScope.() -> Unit =@Composable {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.bantucart),
                contentDescription = "BantuCart Logo",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }

    /**
     * Centres a 24dp icon and a message in a full-width row with 16dp padding, and the 8dp spacer
     * keeps them apart.
     */
    internal val successCardContent:@Composable() ColumnScope.() -> Unit =@Composable {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = "Success",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Reset link sent successfully!", color = MaterialTheme.colorScheme.onPrimaryContainer, style = MaterialTheme.typography.bodyLarge)
        }
    }

    /**
     * Its RowScope receiver matches a button's content slot; it uses 16sp SemiBold, larger than
     * the primary-coloured 14sp text-button label below.
     */
    internal val backToLoginButtonContent:@Composable() RowScope.() -> Unit =@Composable {
        Text(text = "Back to Login", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }

    internal val emailLabel:@Composable() () -> Unit =@Composable {
        Text(text = "Email Address")
    }

    /**
     * Email field leading icon, tinted with the theme's primary colour.
     */
    internal val emailLeadingIcon:@Composable() () -> Unit =@Composable {
        Icon(
            imageVector = Icons.Default.Email,
            contentDescription = "Email",
            tint = MaterialTheme.colorScheme.primary
        )
    }

    internal val backToLoginTextButtonContent:@Composable() RowScope.() -> Unit =@Composable {
        Text(text = "Back to Login", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
    }
}
