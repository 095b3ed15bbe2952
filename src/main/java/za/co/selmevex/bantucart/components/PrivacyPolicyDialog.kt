/*
 * Shows a full-screen privacy policy dialog that the caller opens and closes through a visibility
 * flag and a dismiss callback. The public composable builds a fixed header, a scrolling body of
 * titled sections and a fixed footer, and passes each title and text pair to a private section
 * renderer. A private helper formats the current date for the "Last updated" line. The dialog
 * keeps no state of its own apart from the scroll position, so closing it depends on the caller
 * setting the flag back to false.
 */
package za.co.selmevex.bantucart.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Emits nothing while isVisible is false; the caller owns the flag and must set it to false inside
 * onDismiss, or the dialog stays open after any close action.
 */
@Composable
fun PrivacyPolicyDialog(
    isVisible: Boolean,
    onDismiss: () -> Unit
) {
    if (isVisible) {
        // Back press, a tap outside the card, the header close icon and the footer Close button
        // all call the same onDismiss. Turning off usePlatformDefaultWidth lets the card's 0.95
        // width fraction measure against the whole window instead of the platform's narrower
        // dialog width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            // Sized as fractions of the window, so the card covers 95% of its width and 90% of its
            // height whatever the screen size.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.95f)
                    .fillMaxHeight(0.9f),
                shape = MaterialTheme.shapes.large
            ) {
                // The middle column has weight 1f, so it takes whatever height the header, the two
                // dividers and the footer leave. This keeps the title row and the Close button in
                // view while only the policy sections scroll; without the weight, long content
                // would push the footer off the card.
                Column(
                    modifier = Modifier.fillMaxSize().padding(16.dp)
                ) {
                    // Header
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Privacy Policy",
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold
                        )
                        // The icon button and the footer TextButton give the same dismiss action
                        // at the top and at the bottom.
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Default.Close, contentDescription = "Close")
                        }
                    }
                    
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                    
                    // Content
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                    ) {
                        // The date comes from getCurrentDate each time this text is composed, and
                        // it is dimmed to 70% alpha of onSurface.
                        Text(
                            text = "Last updated: ${getCurrentDate()}",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                        )
                        
                        // This 16dp spacer plus the first section's 8dp top padding leaves 24dp
                        // between the date line and the first title.
                        Spacer(modifier = Modifier.height(16.dp))
                        
                        // Sections appear in call order. Each body is one string whose "\n" breaks
                        // give the numbered lines, and "\n\n" leaves a blank line after an intro
                        // sentence.
                        PrivacyPolicySection("Information We Collect", 
                            "1. Personal Information: Name, email address, phone number, and delivery address\n" +
                            "2. Account Information: Username, password (encrypted), and profile information\n" +
                            "3. Usage Data: App usage patterns, preferences, and interaction data\n" +
                            "4. Device Information: Device type, operating system, and unique identifiers\n" +
                            "5. Location Data: GPS coordinates for delivery services (with your consent)\n" +
                            "6. Payment Information: Processed securely through third-party payment processors")
                        
                        PrivacyPolicySection("How We Use Your Information", 
                            "1. Service Provision: To provide and maintain our delivery and marketplace services\n" +
                            "2. Account Management: To manage your account and provide customer support\n" +
                            "3. Communication: To send you important updates, notifications, and marketing communications\n" +
                            "4. Payment Processing: To process payments and prevent fraud\n" +
                            "5. Service Improvement: To analyze usage patterns and improve our services\n" +
                            "6. Legal Compliance: To comply with applicable laws and regulations")
                        
                        PrivacyPolicySection("Information Sharing", 
                            "We do not sell, trade, or rent your personal information to third parties. " +
                            "We may share your information only in the following circumstances:\n\n" +
                            "1. Service Providers: With trusted third-party service providers who assist in operating our platform\n" +
                            "2. Legal Requirements: When required by law or to protect our rights and safety\n" +
                            "3. Business Transfers: In connection with a merger, acquisition, or sale of assets\n" +
                            "4. Consent: When you have given explicit consent for specific sharing")
                        
                        PrivacyPolicySection("Data Security", 
                            "We implement appropriate technical and organizational measures to protect your personal information:\n\n" +
                            "1. Encryption: Data is encrypted in transit and at rest\n" +
                            "2. Access Controls: Strict access controls and authentication mechanisms\n" +
                            "3. Regular Audits: Regular security assessments and updates\n" +
                            "4. Employee Training: Staff training on data protection and privacy\n" +
                            "5. Incident Response: Procedures for handling data breaches")
                        
                        PrivacyPolicySection("Your Rights", 
                            "You have the following rights regarding your personal information:\n\n" +
                            "1. Access: Request access to your personal information\n" +
                            "2. Correction: Request correction of inaccurate information\n" +
                            "3. Deletion: Request deletion of your personal information\n" +
                            "4. Portability: Request a copy of your data in a portable format\n" +
                            "5. Objection: Object to certain processing activities\n" +
                            "6. Withdrawal of Consent: Withdraw consent for data processing")
                        
                        // This body is shown exactly as written, with no links or tap actions
                        // attached to the email or phone text.
                        PrivacyPolicySection("Contact Us", 
                            "If you have any questions about this Privacy Policy or our data practices, please contact us:\n\n" +
                            "Email: privacy@shop.example\n" +
                            "Address: Example Shop Privacy Team\n" +
                            "1 Sample Street, Sample City, Sample Country\n" +
                            "Phone: +00 00 000 0000")
                    }
                    
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                    
                    // Footer
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        TextButton(onClick = onDismiss) {
                            Text("Close")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one titled block: a primary-coloured semi-bold title, a 4dp gap, then the body text with
 * wider line spacing.
 */
@Composable
private fun PrivacyPolicySection(
    title: String,
    content: String
) {
    Column(
        modifier = Modifier.padding(vertical = 8.dp)
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Multiplying the theme's lineHeight by 1.4 scales the spacing with the text style, so a
        // 20.sp line height would become 28.sp.
        Text(
            text = content,
            style = MaterialTheme.typography.bodyMedium,
            lineHeight = MaterialTheme.typography.bodyMedium.lineHeight * 1.4
        )
        // Together with the 8dp bottom padding and the next section's 8dp top padding, this spacer
        // leaves 32dp between one section's body and the next title.
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Builds the date from the device clock each time it is called, so the shown value is the day on
 * which the dialog is composed.
 */
private fun getCurrentDate(): String {
    val currentDate = Calendar.getInstance().time
    // The pattern gives the full month name, a zero-padded two-digit day and a four-digit year.
    // The default locale sets the month name's language.
    val dateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
    return dateFormat.format(currentDate)
}
