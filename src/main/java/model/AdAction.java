package model;

import java.util.Map;

/**
 * One ad event sent by CoinSdk.reportAdAction: the common fields, then extras, then the fields of
 * a reward or click action.
 */
public class AdAction {
    public String reqId;
    public String taskCode;
    public String adPid;
    public String tid;
    public long vsTs;
    public long vfTs;
    public long vdur;
    public int adAppId;
    public String ylhTraceId;
    public String ylhTransId;
    public boolean cvValid;
    public String cvCode;
    public Map<String, Object> extras;

    /** A watched reward video; rewardType 3 claims red (baseAmount), 4 claims the task's coins. */
    public static class RewardAction extends AdAction {
        public int rewardType;
        public long redenv;
        public long baseAmount;
        public int round;
    }

    public static class ClickAction extends AdAction {
        public int actionType;
        public boolean hasClick;
        public String ctoken;
        public String arpuChannel;
        public long beginTime;
    }
}
