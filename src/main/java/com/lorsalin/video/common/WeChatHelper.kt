/*
 * Wraps the WeChat Open SDK for login and web-page sharing through one lazily registered IWXAPI.
 * Login and sharing both check that WeChat is installed before sending a request. Results come
 * back through onResponse, which forwards them to respLiveData when a caller has set it.
 * shareDefaultLink supplies the launcher icon drawn on white and uses a timestamp as the
 * transaction.
 */
package com.lorsalin.video.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.lifecycle.MutableLiveData
import com.lorsalin.video.App
import com.lorsalin.video.net.EventTracker
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ybkk.look.yuan.R

object WeChatHelper {

    /**
     * Stays null until a caller assigns it; responses that arrive before then are dropped.
     */
    var respLiveData: MutableLiveData<BaseResp>? = null
    private var apiInstance: IWXAPI? = null

    /**
     * Created and registered on first access, then reused.
     */
    val api: IWXAPI
        get() {
            if (apiInstance == null) {
                val wxapi = WXAPIFactory.createWXAPI(App.instance, "YOUR_WECHAT_APP_ID", true)
                // 将该app注册到微信
                wxapi.registerApp("YOUR_WECHAT_APP_ID")
                apiInstance = wxapi
            }
            return apiInstance!!
        }

    /**
     * Paints the image over white so that transparent pixels come out white; a null source gives a
     * blank 150 by 150 bitmap with no white fill.
     */
    private fun drawOnWhite(src: Bitmap?): Bitmap {
        val width = src?.width ?: 150
        val height = src?.height ?: 150
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        src?.also {
            val canvas = Canvas(result)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(it, 0f, 0f, Paint())
        }
        return result
    }

    private fun postResponse(resp: BaseResp) {
        // LiveData.setValue must run on the main thread.
        respLiveData?.value = resp
    }

    /**
     * True means the auth request was sent, not that login succeeded; the outcome arrives via
     * onResponse.
     */
    fun loginWithWeChat(): Boolean {

        if (isInstalled().not()) {
            showToast(R.string.please_install_wechat_first)
            return false
        }
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wechat_sdk_sample"
        }
        api.sendReq(req)
        return true
    }

    fun onResponse(baseResp: BaseResp) {
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                (baseResp as? SendAuth.Resp)?.also {
                    EventTracker.report("wx_login_succ")
                    postResponse(it)
                }
            }
            else -> {
                // Every non-OK code, including a user cancel, is posted whatever the response
                // type.
                postResponse(baseResp)
            }
        }
    }

    fun isInstalled(): Boolean {
        return api.isWXAppInstalled
    }

    fun shareWebpage(isFriend: Boolean, bitmap: Bitmap?, webpageUrl: String?, transaction: String?, description: String) {
        if (isInstalled().not()) {
            showToast(R.string.please_install_wechat_first)
            return
        }
        try {
            val webpage = WXWebpageObject().apply {
                this.webpageUrl = webpageUrl
            }
            val msg = WXMediaMessage(webpage)
            // Chats use the app name as the title, while the timeline uses the description as both
            // title and description.
            msg.title = if (isFriend) App.instance.getString(com.qq.e.R.string.app_name) else description
            msg.description = description
            // A null bitmap throws here and is caught below, so nothing is sent.
            val thumb = Bitmap.createScaledBitmap(bitmap!!, 150, 150, true)
            msg.thumbData = bitmapToByteArray(thumb, true)

            val req = SendMessageToWX.Req()
            req.transaction = transaction
            req.message = msg
            if (isFriend) {// 表示发送给朋友
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline // 表示发送到朋友圈
            }
            api.sendReq(req)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun shareDefaultLink(isFriend: Boolean, url: String?) {
        val bitmap = BitmapFactory.decodeResource(App.instance.resources, R.mipmap.ic_launcher)
        val timestamp = System.currentTimeMillis()
        shareWebpage(
            isFriend,
            drawOnWhite(bitmap),
            url,
            timestamp.toString(),
            "\u8ddf\u6211\u4e00\u8d77\u8d5a\u96f6\u82b1\u94b1\u5427\uff0c\u91d1\u8c46\u7ea2\u5305\u65e0\u9650\u7545\u9886!"
        )
    }

}
