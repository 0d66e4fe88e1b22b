/*
 * Exact fraction arithmetic on an int numerator p and denominator q. Every constructor call runs
 * normalize, so each arithmetic method builds its result from the raw cross-products and lets the
 * constructor fix the sign and reduce. makeIntegers scales a whole array of fractions to integers
 * that keep the same ratios.
 */
package com.pelnono.chemadviser;

public final class Rational {
    private void normalize() {
        // Moves any negative sign onto the numerator, so 1/-2 is stored as -1/2 and q stays
        // positive after construction.
        if (q < 0) {
            p = -p;
            q = -q;
        }
        int g = Utility.gcd(p, q);
        if (g > 1) {
            p /= g;
            q /= g;
        }
    }
    @Override
    public String toString() {
        return String.valueOf(p) + "/" + String.valueOf(q);
    }
    public boolean isZero() {
        return p == 0;
    }
    private int p;
    private int q;
    public Rational add(Rational other) {
        return new Rational(p * other.q + q * other.p, q * other.q);
    }
    public Rational sub(Rational other) {
        return new Rational(p * other.q - q * other.p, q * other.q);
    }
    public Rational mul(int other) {
        return new Rational(p * other, q);
    }
    public Rational mul(Rational other) {
        return new Rational(p * other.p, q * other.q);
    }
    public Rational div(Rational other) {
        return new Rational(p * other.q, q * other.p);
    }
    public Rational(int p, int q) {
        this.p = p;
        this.q = q;
        normalize();
    }

    // Get all rational numbers (fractions) to equivalent integer numbers by the same multiplier.
    public static int[] makeIntegers(Rational[] array) {
        // The multiplier grows to a common multiple of all denominators: for 1/2, 1/3, 5/6 it goes
        // 1 → 2 → 6 → 6, giving results 3, 2, 5.
        int multiplier = 1;
        for (Rational obj : array) {
            int gcd = Utility.gcd(multiplier, obj.q);
            multiplier *= obj.q / gcd;
        }
        int[] result = new int[array.length];
        for (int index = 0; index < array.length; index += 1) {
            result[index] = array[index].p * (multiplier / array[index].q);
        }
        return result;
    }
}
