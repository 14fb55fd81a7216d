/*
 * Collects an ordered list of route points on one Compose screen and hands it to MapActivity.
 * Points come from a typed address, the device's last known location or pasted lines. They live in
 * a remembered snapshot state list, so every add, move, swap or delete redraws the numbered rows.
 * A location is stored as "MY_LOCATION|lat,lon" and shown under a fixed label. openMap sends a
 * copy of the list as the "points" extra with a "route_mode" string: "ordered" from the map
 * button, or "fixed_optimized" or "full_optimized" from the route button, chosen by the checkbox.
 */
package com.example.route_app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletonsMainActivityKt.appContent)
    }
}

@Composable
fun RouteAppScreen(modifier: Modifier) {
    val context = LocalContext.current
    // remember keeps these through recompositions only; without rememberSaveable they are lost
    // when the activity is recreated, for example on rotation.
    val points = remember { mutableStateListOf<String>() }
    var address by remember { mutableStateOf("") }
    var pastedList by remember { mutableStateOf("") }
    // Starts checked, so the route button sends fixed_optimized until the user unticks it.
    var keepStartAndFinish by remember { mutableStateOf(true) }

    // Stored in the form MapActivity reads: "MY_LOCATION|lat,lon".
    fun addMyLocation() {
        // Reached only after fine location is known to be granted, either from the button's own
        // check or from the launcher's callback.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only cached fixes are read, GPS first and network when GPS has none. No new fix is
        // requested, so a device with no stored location gets the toast and nothing is added.
        val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location == null) {
            Toast.makeText(context, "Местоположение неизвестно", Toast.LENGTH_LONG).show()
        } else {
            points.add("MY_LOCATION|${location.latitude},${location.longitude}")
        }
    }

    // A refusal adds nothing and shows no message.
    val locationPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> if (granted) addMyLocation() }

    fun openMap(routeMode: String) {
        // putStringArrayListExtra needs an ArrayList, so the state list is copied into one before
        // sending.
        context.startActivity(
            Intent(context, MapActivity::class.java)
                .putStringArrayListExtra("points", ArrayList(points))
                .putExtra("route_mode", routeMode)
        )
    }

    Column(
        modifier = modifier.padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        OutlinedTextField(
            value = address,
            onValueChange = { address = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsMainActivityKt.addressFieldLabel
        )
        // Input is trimmed before it is stored and blank input is dropped, yet the field is
        // cleared in both cases; "  Кремль  " is stored as "Кремль".
        Button(
            onClick = {
                if (address.isNotBlank()) points.add(address.trim())
                address = ""
            },
            content = ComposableSingletonsMainActivityKt.addPointButtonText
        )
        // If fine location is not yet granted, the system dialog runs and the point is added only
        // from the launcher callback.
        Button(
            onClick = {
                val permission = Manifest.permission.ACCESS_FINE_LOCATION
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    addMyLocation()
                } else {
                    locationPermission.launch(permission)
                }
            },
            content = ComposableSingletonsMainActivityKt.addMyLocationButtonText
        )
        OutlinedTextField(
            value = pastedList,
            onValueChange = { pastedList = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsMainActivityKt.pastedListFieldLabel,
            minLines = 3
        )
        // Each line becomes one entry: its cells are trimmed, empty cells are dropped and the rest
        // are joined with ", ". So вокзал, tab, tab, Казань, tab gives "вокзал, Казань". Lines
        // that end up empty are skipped, and duplicates are kept.
        Button(
            onClick = {
                // A row copied from a table has its cells separated by tabs.
                points.addAll(
                    pastedList.lines()
                        .map { line -> line.split('\t').map { it.trim() }.filter { it.isNotEmpty() }.joinToString(", ") }
                        .filter { it.isNotEmpty() }
                )
                pastedList = ""
            },
            content = ComposableSingletonsMainActivityKt.addListButtonText
        )
        points.forEachIndexed { index, point ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "${index + 1}. " + if (point.startsWith("MY_LOCATION|")) "Моё местоположение" else point,
                    modifier = Modifier.weight(1f)
                )
                // removeAt returns the moved entry, which goes back in one slot earlier, so [A, B,
                // C] at index 1 becomes [B, A, C]. The button is disabled on the first row, where
                // index - 1 would be -1.
                TextButton(
                    onClick = { points.add(index - 1, points.removeAt(index)) },
                    enabled = index > 0,
                    content = ComposableSingletonsMainActivityKt.moveUpButtonText
                )
                // After the removal the list is one shorter, so index + 1 is at most its size, a
                // valid insert position; [A, B, C] at index 1 becomes [A, C, B].
                TextButton(
                    onClick = { points.add(index + 1, points.removeAt(index)) },
                    enabled = index < points.lastIndex,
                    content = ComposableSingletonsMainActivityKt.moveDownButtonText
                )
                TextButton(
                    onClick = { points.removeAt(index) },
                    content = ComposableSingletonsMainActivityKt.deleteButtonText
                )
            }
        }
        // Middle entries stay put, and fewer than two points leave the list unchanged; [A, B, C,
        // D] becomes [D, B, C, A].
        Button(
            onClick = {
                // set() gives back the old last entry, which becomes the first.
                if (points.size > 1) points[0] = points.set(points.lastIndex, points[0])
            },
            content = ComposableSingletonsMainActivityKt.swapStartAndFinishButtonText
        )
        Button(onClick = { points.clear() }, content = ComposableSingletonsMainActivityKt.clearAllButtonText)
        Button(onClick = { openMap("ordered") }, content = ComposableSingletonsMainActivityKt.openMapButtonText)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = keepStartAndFinish, onCheckedChange = { keepStartAndFinish = it })
            Text("Старт и финиш на месте")
        }
        Button(
            onClick = { openMap(if (keepStartAndFinish) "fixed_optimized" else "full_optimized") },
            content = ComposableSingletonsMainActivityKt.routeButtonText
        )
    }
}
