package com.lorsalin.video.dialog

import android.content.Context
import com.lorsalin.video.base.BaseDialog

/**
 * The treasure-box dialog a box reward is claimed from (see CloseAndRewardedSimple).
 */
open class BoxDialog(context: Context) : BaseDialog(context)
