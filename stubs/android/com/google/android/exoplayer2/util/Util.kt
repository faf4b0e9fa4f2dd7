// Stand-in for ExoPlayer's Util (com.google.android.exoplayer2.util), not served: only what this app calls.
package com.google.android.exoplayer2.util

import android.content.Context
import android.os.Build

object Util {
    fun getUserAgent(context: Context, applicationName: String): String {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return "$applicationName/$version (Linux;Android ${Build.VERSION.RELEASE})"
    }
}
