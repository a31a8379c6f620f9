/*
 * Holds one shared Uri, parsed once from a fixed string.
 */
package com.lorsalin.video.common

import android.net.Uri

class DailyNotifyConfig {

    companion object {
        val notifyUri: Uri = Uri.parse("com.ybkk.look.yuan.daily.notify")
    }
}
