/*
 * Draws the entry screen: the app logo, a greeting and two full-width buttons that hand navigation
 * to the caller's lambdas, one towards login and one towards account creation. The screen keeps no
 * state and makes no calls of its own, so where each button leads is decided entirely by whoever
 * supplies the two callbacks.
 */
package za.co.selmevex.bantucart.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import za.co.selmevex.bantucart.R

@Composable
fun WelcomeScreen(navigateToLogin: () -> Unit, navigateToRegister: () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Padding comes after fillMaxSize, so the 24dp inset sits inside the full-screen column
        // and the centred content never touches the edges.
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.bantucart),
                contentDescription = "BantuCart Logo",
                modifier = Modifier.size(120.dp)
            )
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "Welcome to Bantucart",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground
            )
            Spacer(modifier = Modifier.height(32.dp))
            // The filled button marks login as the main action, and the outlined one below is the
            // secondary choice.
            Button(onClick = navigateToLogin, modifier = Modifier.fillMaxWidth()) {
                Text("Login")
            }
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedButton(onClick = navigateToRegister, modifier = Modifier.fillMaxWidth()) {
                Text("Create Account")
            }
        }
    }
}
