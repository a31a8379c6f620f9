package reward

import com.lorsalin.video.common.AdManager
import model.AdAction
import java.util.UUID

class RewardReporter {

    /**
     * What one reward video gave, filled by the video listener and tagged by the claim's caller;
     * [toAction] turns it into the reward action the coin SDK reports. The ad's id and tid fall
     * back to the reward ad AdManager holds.
     */
    class RewardRecord {
        var adid: String = ""
            get() = field.ifEmpty { AdManager.rewardAd?.adId.orEmpty() }
        var tid: String = ""
            get() = field.ifEmpty { AdManager.rewardAd?.tid?.toString().orEmpty() }
        var taskCode = ""
        var taskId = 0L
        var rewardType = 0
        var baseAmount = 0L
        var round = 0
        var extra = ""
        var gdtExtraOne = ""
        var gdtExtraTwo = ""
        var sourceType = 0
        var tradeNo = ""
        var traceId = ""
        var startTime = 0L
        var showTime = 0L
        var duration = 0L
        var verified = false
        var code = ""
        var extraData: Map<String, Any> = emptyMap()

        fun toAction(): AdAction.RewardAction = AdAction.RewardAction().also {
            it.reqId = tradeNo.ifEmpty { UUID.randomUUID().toString() }
            it.taskCode = taskCode
            it.adPid = adid
            it.tid = tid
            it.vsTs = startTime
            it.vfTs = showTime
            it.vdur = duration
            it.adAppId = sourceType
            it.ylhTraceId = traceId
            it.ylhTransId = tradeNo
            it.cvValid = verified
            it.cvCode = code
            it.extras = buildMap<String, Any> {
                putAll(extraData)
                if (taskId != 0L) put("taskId", taskId)
                listOf("extra" to extra, "gdtExtraOne" to gdtExtraOne, "gdtExtraTwo" to gdtExtraTwo)
                    .forEach { (k, v) -> if (v.isNotEmpty()) put(k, v) }
            }
            it.rewardType = rewardType
            it.baseAmount = baseAmount
            it.round = round
        }
    }
}
