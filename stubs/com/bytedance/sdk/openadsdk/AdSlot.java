// Stands in for the CSJ (Pangle) ad SDK's ad request (slot).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private int imageWidth;
    private int imageHeight;
    private boolean supportDeepLink;
    private int adCount = 1;
    private String userId;
    private int orientation;
    private String rewardName;
    private int rewardAmount;

    public String getCodeId() {
        return codeId;
    }

    int getImageWidth() {
        return imageWidth;
    }

    int getImageHeight() {
        return imageHeight;
    }

    String getRewardName() {
        return rewardName;
    }

    int getRewardAmount() {
        return rewardAmount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
