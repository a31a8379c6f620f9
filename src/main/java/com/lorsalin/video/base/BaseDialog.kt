package com.lorsalin.video.base

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.lorsalin.video.utils.DensityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * A dialog is a CoroutineScope: what it launches itself (`launch {}`) runs on the main thread and
 * is cancelled when the dialog is dismissed. [scope] is for work the dialog hands on and that must
 * finish after it closes (a reward claim started right before dismiss()): it lives as long as the
 * host activity, or as the dialog when the context has no lifecycle.
 */
open class BaseDialog(context: Context) : Dialog(context), CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

    val scope: CoroutineScope = lifecycleOwner(context)?.lifecycleScope ?: this

    /** Runs [block] on the main thread until the dialog is dismissed (callable without an import). */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = CoroutineScope(coroutineContext).launch(block = block)

    override fun dismiss() {
        super.dismiss()
        job.cancelChildren()
    }

    /** Screen width less 30 dp on each side. */
    fun dialogWidth(): Int = context.resources.displayMetrics.widthPixels - DensityUtils.dp2px(60f)

    private fun lifecycleOwner(c: Context?): LifecycleOwner? = when (c) {
        is LifecycleOwner -> c
        is ContextWrapper -> lifecycleOwner(c.baseContext)
        else -> null
    }
}
