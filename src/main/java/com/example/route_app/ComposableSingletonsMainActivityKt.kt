/*
 * Holds the composable content lambdas as fields of one object, so each is created once and the
 * same instance can be handed to composable slots on every recomposition. The root chain runs from
 * appContent to themedContent to scaffoldContent, which draws RouteAppScreen. The other fields are
 * fixed text slots for buttons and field labels. None of them capture outside state, so sharing
 * them is harmless.
 */
package com.example.route_app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.route_app.ui.theme.Route_appTheme

// Composable lambdas that capture nothing, kept as single shared instances.
internal object ComposableSingletonsMainActivityKt {
    // Root content: the app theme wrapping the scaffold.
    internal val appContent: @Composable () -> Unit = {
        Route_appTheme(
            content = themedContent,
        )
    }

    /**
     * appContent reads this property when its lambda runs, not when the object is built, so
     * declaring this field after appContent does not leave that read null.
     */
    internal val themedContent: @Composable () -> Unit = {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            content = scaffoldContent,
        )
    }

    /**
     * Scaffold passes in the padding it reserves around its content, which includes its content
     * window insets. Applying that padding to RouteAppScreen keeps the screen out of those
     * reserved areas.
     */
    internal val scaffoldContent: @Composable (PaddingValues) -> Unit =
        { innerPadding: PaddingValues ->
            RouteAppScreen(
                modifier = Modifier.padding(innerPadding),
            )
        }

    /**
     * The RowScope receiver matches the content slot of a Material3 Button, so this field and the
     * other RowScope fields fit there directly.
     */
    internal val openMapButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u0440\u0442\u0443",
        )
    }

    /**
     * This lambda has no receiver, which is the shape a text field label slot takes, unlike the
     * RowScope button texts.
     */
    internal val addressFieldLabel: @Composable () -> Unit = {
        Text(
            text = "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0430\u0434\u0440\u0435\u0441 \u0438\u043b\u0438 \u0442\u043e\u0447\u043a\u0443",
        )
    }

    internal val addMyLocationButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\uD83D\uDCCD \u0414\u043E\u0431\u0430\u0432\u0438\u0442\u044C \u043C\u043E\u0451 \u043C\u0435\u0441\u0442\u043E\u043F\u043E\u043B\u043E\u0436\u0435\u043D\u0438\u0435",
        )
    }

    internal val addPointButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0442\u043e\u0447\u043a\u0443",
        )
    }

    internal val routeButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u041c\u0430\u0440\u0448\u0440\u0443\u0442",
        )
    }

    internal val pastedListFieldLabel: @Composable () -> Unit = {
        Text(
            text = "\u0412\u0441\u0442\u0430\u0432\u044c\u0442\u0435 \u0441\u043f\u0438\u0441\u043e\u043a \u0430\u0434\u0440\u0435\u0441\u043e\u0432 \u0438\u043b\u0438 \u0441\u0442\u0440\u043e\u043a\u0438 \u0442\u0430\u0431\u043b\u0438\u0446\u044b",
        )
    }

    internal val addListButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043a\u043e\u043c",
        )
    }

    internal val swapStartAndFinishButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u21c5 \u041f\u043e\u043c\u0435\u043d\u044f\u0442\u044c \u0441\u0442\u0430\u0440\u0442 \u0438 \u0444\u0438\u043d\u0438\u0448",
        )
    }

    internal val clearAllButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\uD83D\uDDD1 \u041E\u0447\u0438\u0441\u0442\u0438\u0442\u044C \u0432\u0441\u0435",
        )
    }

    internal val moveUpButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u2191",
        )
    }

    internal val moveDownButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u2193",
        )
    }

    /**
     * Like every text in this object, this string is fixed in code rather than loaded from Android
     * string resources, so it does not change with the device locale.
     */
    internal val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u2715 \u0423\u0434\u0430\u043b\u0438\u0442\u044c",
        )
    }
}
