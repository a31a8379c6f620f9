/*
 * Lists the user's withdrawals as plain text lines in a scrolling column. onCreate shows loading
 * and asks the coin SDK for the records. When the callback comes, it hides loading and adds one
 * line per record. An empty list adds a single empty-state line. A failed request shows the error
 * as a toast and then adds the same empty-state line.
 */
package com.lorsalin.video.ui

import ad.AdError
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import callback.DataCallback
import coin.sdk.CoinSdk
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.common.showToast
import com.lorsalin.video.utils.DensityUtils
import com.ybkk.look.yuan.R
import model.WithdrawalRecord

/** The user's past withdrawals, newest first, as the coin server lists them. */
class WithdrawalRecordActivity : BaseActivity() {

    lateinit var list: LinearLayout
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.withdrawal_record)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(list) })
        showLoading()
        CoinSdk.getInstance().fetchWithdrawalRecords(object : DataCallback<List<WithdrawalRecord>> {
            override fun onSaveSucceeded(result: List<WithdrawalRecord>) {
                hideLoading()
                if (result.isEmpty()) addLine(getString(R.string.withdrawal_record_empty))
                result.forEach { addLine(describe(it)) }
            }

            override fun onError(error: AdError) {
                hideLoading()
                // Uses the client message first, then the plain message, and an empty text when
                // both are null.
                showToast(error.clientMessage ?: error.message ?: "")
                addLine(getString(R.string.withdrawal_record_empty))
            }
        })
    }

    /**
     * One record becomes one line. A type of "red" shows as red and any other type as coin. The
     * amount goes from cents to yuan. Channel 1 shows as Alipay and any other value as WeChat.
     * Status 0 is pending, 1 is done and any other value is failed. The time is formatted as
     * yyyy-MM-dd HH:mm.
     */
    private fun describe(r: WithdrawalRecord) = getString(
        R.string.withdrawal_record_item,
        getString(if (r.type == "red") R.string.record_type_red else R.string.record_type_coin),
        CommonUtils.centToYuan(r.amount),
        getString(if (r.channel == 1) R.string.alipay else R.string.wechat),
        getString(when (r.status) { 0 -> R.string.record_status_pending; 1 -> R.string.record_status_done; else -> R.string.record_status_failed }),
        DateFormat.format("yyyy-MM-dd HH:mm", r.time),
    )

    private fun addLine(text: String) {
        // 16 dp at the sides and half that above and below, e.g. 48 px and 24 px at density 3.
        val pad = DensityUtils.dp2px(16f)
        list.addView(TextView(this).apply {
            this.text = text
            setPadding(pad, pad / 2, pad, pad / 2)
        })
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, WithdrawalRecordActivity::class.java))
    }
}
