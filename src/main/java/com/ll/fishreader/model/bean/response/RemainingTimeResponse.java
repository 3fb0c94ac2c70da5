/*
 * Gson reads "data" into the nested RemainingTime and reads its "remaining_time" value into a
 * Long.
 */
package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the user's remaining reading time.
 */
public class RemainingTimeResponse {
    @SerializedName("data")
    private RemainingTime data;

    public RemainingTime getData() {
        return data;
    }

    public static class RemainingTime {
        @SerializedName("remaining_time")
        private Long remainingTime;

        /**
         * Boxed, so a missing value gives null rather than 0; unboxing it without a check throws.
         */
        public Long getRemainingTime() {
            return remainingTime;
        }
    }
}
