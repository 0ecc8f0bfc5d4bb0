/*
 * Holds one recommendation channel tag, its list and selection flag.
 */
package com.ralnolio.familyhealth.mode;

public class RecommendTagBean {
    public String channelName;
    public int channelId;
    public RecommendListBean recommendList;
    public boolean isSelect = false;
}
