/*
 * Heartbeat answer for an ongoing call, nested as target.status.value; each level is null unless
 * the response set it.
 */
package cn.galvivel.android.entity.chat;

/**
 * 通话中心跳（call/heartbeat）：the other side's state.
 */
public class TalkHeartBeatInfo {

    private TargetBean target;

    public TargetBean getTarget() {
        return target;
    }

    public void setTarget(TargetBean target) {
        this.target = target;
    }

    /**
     * Wrapper holding the other side's status object.
     */
    public static class TargetBean {

        private StatusBean status;

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }
    }

    public static class StatusBean {

        /**
         * 1 normal, 2 network delay, 9 dropped
         */
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
