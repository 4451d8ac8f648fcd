/*
 * Stand-in for the ad SDK's ad request description (com.bytedance.sdk.openadsdk.AdSlot), written for
 * this app: code id, accepted express/image sizes and ad count, set through the Builder.
 */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    final String codeId;
    final float expressViewAcceptedWidth;
    final float expressViewAcceptedHeight;
    final int imageAcceptedWidth;
    final int imageAcceptedHeight;
    final int adCount;

    private AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.expressViewAcceptedWidth = builder.expressViewAcceptedWidth;
        this.expressViewAcceptedHeight = builder.expressViewAcceptedHeight;
        this.imageAcceptedWidth = builder.imageAcceptedWidth;
        this.imageAcceptedHeight = builder.imageAcceptedHeight;
        this.adCount = builder.adCount;
    }

    /**
     * Only the code id can be read back in this stub, while the SDK's AdSlot also has getters for
     * the accepted sizes and the ad count.
     */
    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;
        private int imageAcceptedWidth;
        private int imageAcceptedHeight;
        private int adCount = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            this.expressViewAcceptedWidth = widthDp;
            this.expressViewAcceptedHeight = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            this.imageAcceptedWidth = widthPx;
            this.imageAcceptedHeight = heightPx;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
