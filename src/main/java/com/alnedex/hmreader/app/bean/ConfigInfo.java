package com.alnedex.hmreader.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app configuration from the server: the charge switch and the batch order and batch download
 * choices.
 */
public class ConfigInfo {

    //1 为开启收费
    private int chargeSwitch;
    /**
     * These start empty, so a reply without these keys gives no choices instead of null.
     */
    public List<BatchOrderChapterScope> batchOrderChapterScope = new ArrayList<>();
    public int[] batchDownChapterScope = new int[0];

    public int getChargeSwitch() {
        return chargeSwitch;
    }

    /**
     * Only exactly 1 turns charging on; 0 and every other value mean free.
     */
    public boolean isSupportCharge() {
        return chargeSwitch == 1;
    }

    /**
     * Buying count chapters at once costs discount (1.0 = full price) of their price.
     */
    public static class BatchOrderChapterScope {
        public int count;
        public float discount;

        public BatchOrderChapterScope(int count, float discount) {
            this.count = count;
            this.discount = discount;
        }
    }
}
