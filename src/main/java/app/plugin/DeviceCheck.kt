/*
 * Runs four device checks synchronously on the calling thread and passes their trip codes to the
 * callback once, in ascending order. For example, an emulator build with USB debugging on gives
 * [1, 3]. Every check reads live state on each call, and nothing is cached between runs.
 */
package app.plugin

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings

import java.io.File

/**
 * The device checks that "cheat_app" reports: 1 emulator, 2 root, 3 USB debugging, 4 VPN.
 */
class DeviceCheck private constructor(private val context: Context) {

    /** Calls back once with the codes of the checks that tripped, in order. */
    fun runChecks(callback: (List<Int>) -> Unit) {
        val codes = mutableListOf<Int>()
        if (isEmulator()) codes.add(1)
        // Only the existence of a file named su in one of SU_FOLDERS counts; whether it can be run
        // is not checked.
        if (SU_FOLDERS.any { File(it, "su").exists() }) codes.add(2)
        // An unset setting reads as the default 0, so only an explicit 1 trips code 3.
        if (Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1) codes.add(3)
        if (isVpn()) codes.add(4)
        callback(codes)
    }

    /**
     * Matches substrings ignoring case, so a fingerprint holding sdk_gphone64 trips on sdk_gphone.
     * A null Build field never matches.
     */
    private fun isEmulator(): Boolean =
        listOf(Build.FINGERPRINT, Build.MODEL, Build.HARDWARE, Build.PRODUCT).any { field ->
            EMULATOR_MARKS.any { field?.contains(it, ignoreCase = true) == true }
        }

    private fun isVpn(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or one without capabilities, counts as no VPN.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    companion object {
        private val EMULATOR_MARKS = listOf("generic", "emulator", "goldfish", "ranchu", "sdk_gphone")
        private val SU_FOLDERS = listOf(
            "/system/bin", "/system/xbin", "/sbin", "/system/sd/xbin",
            "/data/local/xbin", "/data/local/bin", "/su/bin"
        )

        fun create(context: Context) = DeviceCheck(context)
    }
}
