package com.ybkk.look.yuan.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorsalin.video.common.WeChatHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * The WeChat SDK's entry point (<applicationId>.wxapi.WXEntryActivity): WeChat starts it with the
 * answer to a login or share request, which goes on to [WeChatHelper.onResponse].
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // An intent that is not a valid WeChat message reaches neither handler method.
        if (!WeChatHelper.api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) = finish()

    override fun onResp(resp: BaseResp) {
        WeChatHelper.onResponse(resp)
        finish()
    }
}
