/*
 * Lets a user request a password reset link by email. The email is checked with FormValidation and
 * then sent through authViewModel.forgotPassword in a coroutine tied to this screen; the boolean
 * result decides whether the form is replaced by a success card. The fixed visual pieces come from
 * ComposableSingletonsForgotPasswordScreen and are passed straight into slot parameters, while the
 * layout, state and control flow live here. Every way back, whether the top bar icon or either
 * back-to-login button, just pops the back stack.
 */
package za.co.selmevex.bantucart.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.utils.FormValidation
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgotPasswordScreen(navController: NavController, authViewModel: AuthViewModel) {
    val pieces = ComposableSingletonsForgotPasswordScreen
    var email by remember { mutableStateOf("") }
    var emailError by remember { mutableStateOf<String?>(null) }
    // isSent becomes true only when forgotPassword reports success; a false result keeps the form
    // on screen for another try.
    var isSent by remember { mutableStateOf(false) }
    // isLoading disables the send button while a request is running, so a second tap cannot start
    // another request.
    var isLoading by remember { mutableStateOf(false) }
    // This scope is cancelled when the screen leaves the composition, which cancels a coroutine
    // still waiting for the reset result.
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Forgot Password") },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }, content = pieces.backIcon) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Card(modifier = Modifier.size(120.dp), content = pieces.logoCardContent)
            Spacer(modifier = Modifier.height(24.dp))
            if (isSent) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                    content = pieces.successCardContent
                )
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.fillMaxWidth(),
                    content = pieces.backToLoginButtonContent
                )
            } else {
                Text("Enter your email address and we will send you a link to reset your password.")
                Spacer(modifier = Modifier.height(16.dp))
                // Editing the email clears any error at once, so the error state lasts only until
                // the next keystroke.
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it; emailError = null },
                    label = pieces.emailLabel,
                    leadingIcon = pieces.emailLeadingIcon,
                    isError = emailError != null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                emailError?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = {
                        emailError = FormValidation.getValidationErrorMessage("email", email.trim())
                        if (emailError == null) {
                            isLoading = true
                            scope.launch {
                                isSent = authViewModel.forgotPassword(email.trim())
                                // isLoading is cleared whatever the result, so a failed request
                                // enables the button again.
                                isLoading = false
                            }
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Send Reset Link")
                }
                TextButton(onClick = { navController.popBackStack() }, content = pieces.backToLoginTextButtonContent)
            }
        }
    }
}
