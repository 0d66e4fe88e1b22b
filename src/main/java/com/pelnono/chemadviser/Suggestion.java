/*
 * Immutable ranking entry; only compareTo reads the weight.
 */
package com.pelnono.chemadviser;

/**
 * A suggested compound and its weight, the smaller the better. Ordered from the largest weight, so
 * a PriorityQueue holds the worst suggestion at its head.
 */
final class Suggestion implements Comparable<Suggestion> {
    private final String text;
    private final double weight;

    Suggestion(String text, double weight) {
        this.text = text;
        this.weight = weight;
    }

    String getText() {
        return text;
    }

    @Override
    public int compareTo(Suggestion o) {
        // Operands are swapped: against a weight of 0.5, one of 0.2 compares greater, so it sorts
        // later.
        return Double.compare(o.weight, weight);
    }
}
