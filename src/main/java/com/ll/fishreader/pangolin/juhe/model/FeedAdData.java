package com.ll.fishreader.pangolin.juhe.model;

import com.ll.fishreader.pangolin.juhe.model.JuheAdData;

/**
 * Adds nothing beyond the position id, which is passed straight up to JuheAdData.
 */
public class FeedAdData extends JuheAdData {
    public FeedAdData(String posId ){
        super(posId);
    }
}
