// Stands in for the CSJ (Pangle) ad SDK's ad request (slot).
package com.bytedance.sdk.openadsdk;

/**
 * The deep-link, ad-count, user-id and orientation setters drop their values in this stub, unlike
 * the CSJ SDK, whose slot keeps them.
 */
public class AdSlot {
    private String codeId;
    private int imageWidth;
    private int imageHeight;

    public String getCodeId() {
        return codeId;
    }

    int getImageWidth() {
        return imageWidth;
    }

    int getImageHeight() {
        return imageHeight;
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
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
