/*
 * Wraps the given content in MaterialTheme's defaults, adding nothing of its own.
 */
package com.example.route_app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun Route_appTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
