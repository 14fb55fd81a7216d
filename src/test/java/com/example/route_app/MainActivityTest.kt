/*
 * Drives MainActivity's screen under Robolectric by its visible labels and checks each point list
 * twice: in the numbered rows and in the Intent that a map button starts. Buttons and fields are
 * found by text and scrolled to before clicking, since the column scrolls. openMap takes the next
 * started activity from Robolectric's shadow and returns its "points" and "route_mode" extras. The
 * rule starts a fresh activity for each test, so lists never carry over.
 */
package com.example.route_app

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * These labels are written as Unicode escapes and must equal the screen's texts exactly, because
 * nodes are looked up by text.
 */
private const val ADDRESS_FIELD = "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0430\u0434\u0440\u0435\u0441 \u0438\u043b\u0438 \u0442\u043e\u0447\u043a\u0443"
private const val ADD_POINT = "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0442\u043e\u0447\u043a\u0443"
private const val MY_LOCATION = "\uD83D\uDCCD \u0414\u043E\u0431\u0430\u0432\u0438\u0442\u044C \u043C\u043E\u0451 \u043C\u0435\u0441\u0442\u043E\u043F\u043E\u043B\u043E\u0436\u0435\u043D\u0438\u0435"
private const val LIST_FIELD = "\u0412\u0441\u0442\u0430\u0432\u044c\u0442\u0435 \u0441\u043f\u0438\u0441\u043e\u043a \u0430\u0434\u0440\u0435\u0441\u043e\u0432 \u0438\u043b\u0438 \u0441\u0442\u0440\u043e\u043a\u0438 \u0442\u0430\u0431\u043b\u0438\u0446\u044b"
private const val ADD_LIST = "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043a\u043e\u043c"
private const val SWAP = "\u21c5 \u041f\u043e\u043c\u0435\u043d\u044f\u0442\u044c \u0441\u0442\u0430\u0440\u0442 \u0438 \u0444\u0438\u043d\u0438\u0448"
private const val CLEAR = "\uD83D\uDDD1 \u041E\u0447\u0438\u0441\u0442\u0438\u0442\u044C \u0432\u0441\u0435"
private const val OPEN_MAP = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u0440\u0442\u0443"
private const val ROUTE = "\u041c\u0430\u0440\u0448\u0440\u0443\u0442"
private const val UP = "\u2191"
private const val DOWN = "\u2193"
private const val DELETE = "\u2715 \u0423\u0434\u0430\u043b\u0438\u0442\u044c"

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)

    private fun addList(vararg lines: String) {
        // The lines are joined with newlines so that the screen splits them back into one entry
        // per line.
        type(LIST_FIELD, lines.joinToString("\n"))
        click(ADD_LIST)
    }

    // Opens the map and gives what MainActivity handed to MapActivity.
    private fun openMap(button: String): Pair<List<String>?, String?> {
        click(button)
        // nextStartedActivity also removes the intent from Robolectric's queue, so each call sees
        // only the activity that this click started.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(MapActivity::class.java.name, intent.component?.className)
        return intent.getStringArrayListExtra("points") to intent.getStringExtra("route_mode")
    }

    @Test
    fun startsWithOpenMapButton() {
        compose.onNodeWithText(OPEN_MAP).assertExists()
    }

    @Test
    fun addPointTrimsTextAndSkipsBlank() {
        type(ADDRESS_FIELD, "  Кремль  ")
        click(ADD_POINT)
        // A blank address adds nothing, so only one row and one extra are expected.
        type(ADDRESS_FIELD, "   ")
        click(ADD_POINT)
        compose.onNodeWithText("1. Кремль").assertExists()
        assertEquals(listOf("Кремль") to "ordered", openMap(OPEN_MAP))
    }

    @Test
    fun myLocationFromNetworkWhenGpsHasNone() {
        // With the permission granted, a click reads the location at once. The first click finds
        // no fix anywhere and shows the toast; the next one finds the network-only fix through the
        // fallback.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = compose.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        click(MY_LOCATION)
        assertEquals("Местоположение неизвестно", ShadowToast.getTextOfLatestToast())
        shadowOf(locationManager).setLastKnownLocation(
            LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 55.79; longitude = 49.12 }
        )
        click(MY_LOCATION)
        compose.onNodeWithText("1. Моё местоположение").assertExists()
        assertEquals(listOf("MY_LOCATION|55.79,49.12"), openMap(OPEN_MAP).first)
    }

    @Test
    fun myLocationAsksPermissionFirst() {
        // No permission is granted here, so the click must start a request for fine location
        // instead of reading one.
        click(MY_LOCATION)
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
    }

    @Test
    fun addListJoinsTableCellsAndSkipsBlankLines() {
        // The empty line is skipped and the table row's empty cells are dropped, giving the second
        // entry that is checked on screen.
        addList("Кремль", "", "вокзал\t\tКазань\t")
        addList("Баумана")
        compose.onNodeWithText("2. вокзал, Казань").assertExists()
        assertEquals(listOf("Кремль", "вокзал, Казань", "Баумана"), openMap(OPEN_MAP).first)
    }

    @Test
    fun entryButtonsMoveAndDelete() {
        addList("A", "B", "C")
        compose.onAllNodesWithText(UP)[0].assertIsNotEnabled()
        compose.onAllNodesWithText(DOWN)[2].assertIsNotEnabled()
        // From [A, B, C]: down on A gives [B, A, C], up on the last row gives [B, C, A], and
        // deleting the first gives [C, A].
        compose.onAllNodesWithText(DOWN)[0].performScrollTo().performClick()
        compose.onAllNodesWithText(UP)[2].performScrollTo().performClick()
        compose.onAllNodesWithText(DELETE)[0].performScrollTo().performClick()
        assertEquals(listOf("C", "A"), openMap(OPEN_MAP).first)
    }

    @Test
    fun swapAndClear() {
        addList("A", "B", "C")
        // Swap exchanges only the ends, which with three entries gives [C, B, A].
        click(SWAP)
        assertEquals(listOf("C", "B", "A"), openMap(OPEN_MAP).first)
        click(CLEAR)
        compose.onNodeWithText("1. C").assertDoesNotExist()
        // Clearing still lets the map open, with an empty list as its extra.
        assertEquals(emptyList<String>(), openMap(OPEN_MAP).first)
    }

    @Test
    fun routeModeFollowsCheckbox() {
        addList("A", "B")
        assertEquals(listOf("A", "B") to "fixed_optimized", openMap(ROUTE))
        // The checkbox is the only toggleable node; unticking it switches the mode.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        assertEquals("full_optimized", openMap(ROUTE).second)
    }
}
