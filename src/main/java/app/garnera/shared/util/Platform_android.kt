package app.garnera.shared.util

import android.os.Build

/**
 * Android user-agent string, naming OS release and device model.
 */
fun platformUserAgent(): String {
    val osVersion = Build.VERSION.RELEASE
    val model = Build.MODEL
    return "Garnera-Android/1.0 (Android $osVersion; $model)"
}
