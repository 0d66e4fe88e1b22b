/*
 * Holds one step between two compounds: their ids, a weight, the step's HTML, and an enabled flag
 * that starts out true. Sequence is a list of steps that adds up their weights, and
 * SequenceStepList is a plain list of steps.
 */
package com.pelnono.chemadviser;

import java.util.ArrayList;

class SequenceStep {
    int curCompoundId;
    int newCompoundId;
    private double weight;
    private String html;
    boolean enabled;

    SequenceStep(int curCompoundId, int newCompoundId, double weight, String html) {
        this.curCompoundId = curCompoundId;
        this.newCompoundId = newCompoundId;
        this.weight = weight;
        this.html = html;
        enabled = true;
    }

    double getWeight() {
        return weight;
    }

    String getHtml() {
        return html;
    }

    static class Sequence extends ArrayList<SequenceStep> {
        double getWeight() {
            // The total is a plain sum of the step weights, and an empty sequence weighs 0.0.
            double w = 0.0;
            for (SequenceStep step: this) {
                w += step.weight;
            }
            return w;
        }
    }

    static class SequenceStepList extends ArrayList<SequenceStep> {
    }
}
