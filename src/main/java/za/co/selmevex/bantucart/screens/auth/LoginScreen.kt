/*
 * Signs a user in with an email or username and a password. The button checks that both fields are
 * filled, then calls authViewModel.login in a coroutine scoped to this screen and navigates home
 * only when a user comes back. Errors come from two places: a local formError for empty fields and
 * the view model's loginError flow for failures it reports; typing in either field clears both.
 */
package za.co.selmevex.bantucart.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.nagivation.Screen
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

@Composable
fun LoginScreen(
    navController: NavController,
    navigateToRegister: () -> Unit,
    navigateToHome: () -> Unit,
    authViewModel: AuthViewModel
) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // Set only by the empty-field check, and shown in preference to loginError.
    var formError by remember { mutableStateOf<String?>(null) }
    // Collected so that a failure reported by login appears under the fields without this screen
    // handling it.
    val loginError by authViewModel.loginError.collectAsState()
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Login", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(24.dp))
        OutlinedTextField(
            value = username,
            onValueChange = { username = it; formError = null; authViewModel.clearLoginError() },
            label = { Text("Email or Username") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; formError = null; authViewModel.clearLoginError() },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        (formError ?: loginError)?.let {
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = it, color = MaterialTheme.colorScheme.error)
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Blank means empty or only whitespace, so "  " in either field stops at this check and no
        // network call is made.
        Button(
            onClick = {
                if (username.isBlank() || password.isBlank()) {
                    formError = "Please enter your email and password"
                    return@Button
                }
                isLoading = true
                scope.launch {
                    // Only the username is trimmed; the password is sent exactly as typed, leading
                    // and trailing spaces included.
                    val user = authViewModel.login(username.trim(), password)
                    // isLoading is cleared before any navigation, so a null result leaves the
                    // button enabled for another try.
                    isLoading = false
                    if (user != null) navigateToHome()
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            // While a login is running, the label is replaced by a spinner with its height set to
            // 20dp.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.height(20.dp)) else Text("Login")
        }
        // Forgot password is reached through the NavController and the Screen route, while
        // register goes through the caller's lambda.
        TextButton(onClick = { navController.navigate(Screen.ForgotPassword.route) }) {
            Text("Forgot password?")
        }
        TextButton(onClick = navigateToRegister) {
            Text("Don't have an account? Register")
        }
    }
}
