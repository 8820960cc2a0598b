/*
 * Starts the app: it sets up token and language handling for this activity, shows a full-screen
 * splash image for 1.5 seconds, then loads feature flags and shows either a maintenance message or
 * the main app. Remembered Compose state holds the splash flag, and a one-shot effect flips it.
 * The feature flags are read as state, so the screen follows their changes.
 */
package com.beltavex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.FeaturesManager
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.ui.C_DARK
import com.beltavex.app.ui.OkexApp
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both init calls run before setContent, so the managers are set up before any composable
        // reads tokens or translations.
        TokenManager.init(this)
        LanguageManager.init(this)
        enableEdgeToEdge()
        setContent {
            var splash = remember { mutableStateOf(true) }
            // Show the splash image for 1.5 s before the app content
            LaunchedEffect(Unit) {
                // The effect is keyed on Unit, so it runs once when this content enters
                // composition. After 1500 ms it sets splash to false, which recomposes into the
                // else branch. Plain remember is not saved across activity recreation, so the
                // splash plays again then.
                delay(1500)
                splash.value = false
            }
            if (splash.value) {
                Image(
                    painter = painterResource(R.drawable.splash_bg),
                    contentDescription = "Splash",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                FeaturesManager.load()
                // Reading flags through the delegate makes this branch recompose when the flag
                // state changes.
                val flags by FeaturesManager.flags
                // In maintenance mode the whole app is replaced by a centered title and
                // description, both looked up as translation keys.
                if (flags.maintenanceMode) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = LanguageManager.t("app.maintenanceTitle"),
                                color = C_DARK,
                                fontSize = 20.sp
                            )
                            Text(
                                text = LanguageManager.t("app.maintenanceDesc"),
                                color = Color(0xFF999999),
                                fontSize = 14.sp
                            )
                        }
                    }
                } else {
                    // The main app UI is shown only when maintenance mode is off.
                    OkexApp()
                }
            }
        }
    }
}
