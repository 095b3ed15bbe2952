/*
 * Collects the details for a new account and submits them through AuthViewModel. Unlike the other
 * auth screens, the field values live in the view model's flows: each field reads one with
 * collectAsState and writes back through the matching update function, so the values outlive this
 * composable, and register itself is given only a callback. Submitting validates locally first,
 * then calls register with a callback that either shows an error or navigates to login.
 */
package za.co.selmevex.bantucart.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import za.co.selmevex.bantucart.utils.FormValidation
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

@Composable
fun RegisterScreen(
    navController: NavController,
    navigateToLogin: () -> Unit,
    authViewModel: AuthViewModel
) {
    val username by authViewModel.username.collectAsState()
    val firstName by authViewModel.firstName.collectAsState()
    val lastName by authViewModel.lastName.collectAsState()
    val email by authViewModel.email.collectAsState()
    val password by authViewModel.password.collectAsState()
    val passwordConfirm by authViewModel.passwordConfirm.collectAsState()
    // Holds either a local validation error or a failed result from register; each submit sets it
    // again, to null when every check passes.
    var message by remember { mutableStateOf<String?>(null) }
    // isSubmitting disables the button from the moment of submit until the callback runs, so one
    // tap sends one registration.
    var isSubmitting by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Create Account", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(16.dp))
        RegisterField("Username", username, authViewModel::updateUsername)
        RegisterField("First Name", firstName, authViewModel::updateFirstname)
        RegisterField("Last Name", lastName, authViewModel::updateLastname)
        RegisterField("Email", email, authViewModel::updateEmail)
        RegisterField("Password", password, authViewModel::updatePassword, secret = true)
        RegisterField("Confirm Password", passwordConfirm, authViewModel::updatePasswordConfirm, secret = true)
        message?.let {
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = it, color = MaterialTheme.colorScheme.error)
        }
        Spacer(modifier = Modifier.height(16.dp))
        Button(
            onClick = {
                message = when {
                    // Checks stop at the first failure in this order: username, email, password,
                    // then the match. An invalid email with mismatched passwords shows only the
                    // email message, and first and last name are not checked here.
                    !FormValidation.isValidUsername(username) -> FormValidation.getValidationErrorMessage("username", username)
                    !FormValidation.isValidEmail(email) -> FormValidation.getValidationErrorMessage("email", email)
                    !FormValidation.isValidPassword(password) -> FormValidation.getValidationErrorMessage("password", password)
                    // The match is tested only after the password itself passes, and it compares
                    // exact text, so a trailing space counts as a difference.
                    password != passwordConfirm -> "Passwords do not match"
                    else -> null
                }
                if (message == null) {
                    isSubmitting = true
                    // The callback's string decides the outcome: any result starting with "Error"
                    // is shown as the message, and any other text counts as success and goes to
                    // login.
                    authViewModel.register { result ->
                        isSubmitting = false
                        if (result.startsWith("Error")) message = result else navigateToLogin()
                    }
                }
            },
            enabled = !isSubmitting,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Register")
        }
        TextButton(onClick = navigateToLogin) {
            Text("Already have an account? Login")
        }
    }
}

@Composable
private fun RegisterField(label: String, value: String, onChange: (String) -> Unit, secret: Boolean = false) {
    // Masked fields use PasswordVisualTransformation, which changes only what is drawn; the value
    // passed to onChange stays the plain text.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    )
}
