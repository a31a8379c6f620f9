package com.lorsalin.video.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.`fun`.ad.sdk.FunNativeAd2
import com.lorsalin.video.databinding.LayoutAdCardBinding

/**
 * A native-ad card: the ad's title and description with its own close button (R.id.ad_close),
 * whose click the hosting dialog handles.
 */
class AdCardView(context: Context) : FrameLayout(context) {

    private val binding = LayoutAdCardBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Fills the card with [ad] and returns it, ready to add to a container. [sid] and [extra] are
     * the slot and the ad SDK's tracking extras, which the stand-in SDK does not use.
     */
    fun bindAd(ad: FunNativeAd2, sid: String, extra: Any?): View {
        binding.adTitle.text = ad.title
        binding.adDesc.text = ad.description
        return this
    }
}
