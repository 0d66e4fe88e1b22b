/*
 * Holds one recognition candidate: a character code and its confidence, defaulting to -1 and 0.
 */
package com.lorritra;

public final class LipitkResult {
    public int Id;
    float Confidence;

    public LipitkResult() {
        this.Id = -1;
        this.Confidence = 0;
    }
}
