// Stand-in for the closed ad SDK's load request and its builder.
package adsdk;

public final class AdRequest {
    public final String sid;
    public final float expressWidth;

    private AdRequest(Builder b) {
        sid = b.sid;
        expressWidth = b.expressWidth;
    }

    public static final class Builder {
        private String sid;
        private float expressWidth;

        public Builder setSid(String sid) {
            this.sid = sid;
            return this;
        }

        /** Width of an express (template) ad in dp. */
        public Builder setExpressWidth(float dp) {
            this.expressWidth = dp;
            return this;
        }

        public Builder setExpressWidth(int dp) {
            return setExpressWidth((float) dp);
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
