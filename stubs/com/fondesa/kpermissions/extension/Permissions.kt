// Stand-in for KPermissions, which no reachable registry serves: the members the app calls. The
// request itself goes through androidx.activity's result registry.
package com.fondesa.kpermissions.extension

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class PermissionRequestBuilder(private val activity: ComponentActivity, private val permissions: Array<out String>) {
    fun build() = PermissionRequest(activity, permissions)
}

class PermissionRequest(private val activity: ComponentActivity, private val permissions: Array<out String>) {
    internal val accepted = mutableListOf<() -> Unit>()

    /** Asks for the permissions; the accepted callbacks run only when all are granted. */
    fun send() {
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register("permissions#" + System.identityHashCode(this),
                ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher.unregister()
            if (permissions.all { result[it] == true }) accepted.forEach { it() }
        }
        launcher.launch(arrayOf(*permissions))
    }
}

fun ComponentActivity.permissionsBuilder(vararg permissions: String) = PermissionRequestBuilder(this, permissions)

fun PermissionRequest.onAccepted(callback: () -> Unit) {
    accepted += callback
}
