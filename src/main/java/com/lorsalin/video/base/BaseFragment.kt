package com.lorsalin.video.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /** Called by the host each time this page comes to the front. */
    open fun onShow() {}
}
