/*
 * Reports platform name and Android release, or "unknown" when absent.
 */
package app.garnera.shared.util

import android.os.Build

class Platform {
    val name: String = "android"
    val osVersion: String = Build.VERSION.RELEASE ?: "unknown"
}
