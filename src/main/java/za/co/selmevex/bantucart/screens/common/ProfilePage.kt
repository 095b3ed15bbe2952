/*
 * Builds the profile tab from state collected from two view models. AuthViewModel supplies the
 * user and the courier and marketer roles. A second marketer lookup in NetworkMarketerViewModel
 * re-runs whenever the user's id changes. The header and role labels show whichever of these
 * values are present, and the same values decide which registration rows the menu card hides. The
 * rows are ProfileEntry items, and logout runs in a coroutine of this composition so that onLogout
 * follows authViewModel.logout.
 */
package za.co.selmevex.bantucart.screens.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.NetworkMarketerViewModel

/**
 * The Profile tab: the signed-in user's picture, names, username, email and bio, and the entries
 * its callbacks name. The registration entries are left out once the user holds that role. Logout
 * clears the device (AuthViewModel.logout) before handing on to onLogout.
 */
@Composable
fun ProfilePage(
    authViewModel: AuthViewModel,
    networkMarketerViewModel: NetworkMarketerViewModel,
    onEditProfileClick: () -> Unit,
    onAddressManagementClick: () -> Unit,
    onCourierRegistrationClick: () -> Unit,
    onNetworkMarketerRegistrationClick: () -> Unit,
    onLogout: () -> Unit
) {
    // Each flow is collected as state, so a change in any of them recomposes the whole page.
    val user by authViewModel.user.collectAsState()
    val courier by authViewModel.courier.collectAsState()
    val networkMarketer by authViewModel.networkMarketer.collectAsState()
    // Filled by the lookup below; it is a second source for the marketer label and for hiding the
    // marketer registration row.
    val existingMarketer by networkMarketerViewModel.existingMarketer.collectAsState()
    val scope = rememberCoroutineScope()

    // The view model looks the marketer up only for a user present when it was built.
    LaunchedEffect(user?.id) {
        // Keyed on user?.id, so the lookup re-runs when the signed-in user changes. With no user,
        // nothing is loaded; the id is passed as a string.
        user?.let { networkMarketerViewModel.loadMarketerByUserId(it.id.toString()) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // orEmpty turns a missing user or missing picture into an empty string, so blank and
        // absent pictures both fall through to the placeholder icon.
        val picture = user?.profile_img.orEmpty()
        if (picture.isNotBlank()) {
            AsyncImage(
                model = picture,
                contentDescription = "Profile picture",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(96.dp).clip(CircleShape)
            )
        } else {
            Icon(
                Icons.Default.AccountCircle,
                contentDescription = "Profile picture",
                modifier = Modifier.size(96.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
        // Without a user, no name, username, email or bio line is drawn; the bio line also needs
        // non-blank text.
        user?.let {
            Text(
                text = "${it.first_name} ${it.last_name}",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            Text(text = "@${it.username}", style = MaterialTheme.typography.bodyMedium)
            Text(text = it.email, style = MaterialTheme.typography.bodyMedium)
            if (it.bio.isNotBlank()) {
                Text(text = it.bio, style = MaterialTheme.typography.bodyLarge)
            }
        }
        (networkMarketer ?: existingMarketer)?.let {
            // The auth view model's marketer is used before the looked-up one. A non-null status
            // is added in brackets, so a status X reads "Network marketer (X)", and a null status
            // gives just "Network marketer".
            Text(
                text = "Network marketer" + (it.status?.let { status -> " ($status)" } ?: ""),
                color = MaterialTheme.colorScheme.primary
            )
        }
        if (courier != null) {
            Text(text = "Courier", color = MaterialTheme.colorScheme.primary)
        }

        Card(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            ProfileEntry("Edit Profile", Icons.Default.Edit, onClick = onEditProfileClick)
            HorizontalDivider()
            ProfileEntry("Manage Address", Icons.Default.LocationOn, onClick = onAddressManagementClick)
            // Hidden when the auth view model holds a courier or the user's group is exactly
            // "Courier". With no user, group is null, so only the courier value decides.
            if (courier == null && user?.group != "Courier") {
                // Each divider sits inside its row's condition, so dividers appear only between
                // rows that are actually drawn.
                HorizontalDivider()
                ProfileEntry("Register as Courier", Icons.Default.LocalShipping, onClick = onCourierRegistrationClick)
            }
            // Hidden if either marketer source is present or the group is exactly
            // "NetworkMarketer"; the string comparison is case-sensitive.
            if (networkMarketer == null && existingMarketer == null && user?.group != "NetworkMarketer") {
                HorizontalDivider()
                ProfileEntry(
                    "Become a Network Marketer", Icons.AutoMirrored.Filled.TrendingUp,
                    onClick = onNetworkMarketerRegistrationClick
                )
            }
            HorizontalDivider()
            ProfileEntry("Logout", Icons.AutoMirrored.Filled.Logout, color = MaterialTheme.colorScheme.error) {
                // Both calls run in one coroutine, so onLogout is reached only after logout
                // returns. If the page leaves composition first, the coroutine is cancelled.
                scope.launch {
                    authViewModel.logout()
                    onLogout()
                }
            }
        }
    }
}

/**
 * One clickable menu row. The label is drawn in color. The icon uses the same color unless it is
 * Unspecified, in which case the theme's primary colour is used. The icon has no content
 * description because the label already names the row.
 */
@Composable
private fun ProfileEntry(label: String, icon: ImageVector, color: Color = Color.Unspecified, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(label, color = color) },
        leadingContent = { Icon(icon, contentDescription = null, tint = if (color == Color.Unspecified) MaterialTheme.colorScheme.primary else color) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
