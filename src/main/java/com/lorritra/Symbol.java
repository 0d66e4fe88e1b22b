/*
 * Holds the strokes of one drawn symbol and a map from candidate character to confidence, filled
 * from recognizer results.
 */
package com.lorritra;

import java.util.HashMap;
import java.util.Map;

public class Symbol {
    private Stroke[] strokes;
    private Map<Character, Double> mResults;

    public Symbol(Stroke[] strokes) {
        mResults = new HashMap<Character, Double>();
        this.strokes = strokes;
    }

    public Stroke[] getStrokes() {
        return strokes;
    }

    public void  setResults(LipitkResult[] results) {
        for (LipitkResult r : results) {
            mResults.put((char)r.Id, (double)r.Confidence);
        }
    }

    /**
     *
     * @return a map containing the recognized characters and their confidence
     */
    public Map<Character, Double> getResults() {
        return mResults;
    }
}
