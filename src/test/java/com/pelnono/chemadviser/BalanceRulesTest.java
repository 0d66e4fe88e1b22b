/*
 * Exercises the balancing pieces below the UI with small equations whose answers can be checked by
 * hand: Reaction's HTML output, Compound's element counting, Rational arithmetic and
 * Utility.solveSystem.
 */
package com.pelnono.chemadviser;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BalanceRulesTest {
    // The balanced equation as text, without its HTML tags.
    private static String balance(String equation) {
        // Strips every tag and turns the arrow entity into ->, so a failed balance compares as the
        // empty string.
        return new Reaction(equation).getHtml().replaceAll("<[^>]+>", "").replace("&rarr;", "->");
    }

    @Test
    public void coefficientsAreSmallestWholeNumbers() {
        assertEquals("2H2 + O2 -> 2H2O", balance("H2 + O2 = H2O"));
        assertEquals("2H2 + O2 -> 2H2O", balance("3H2 + 5O2 = 7H2O")); // typed coefficients are replaced
        assertEquals("CH4 + 2O2 -> CO2 + 2H2O", balance("CH4+O2=CO2+H2O"));
    }

    @Test
    public void bracketsMultiplyTheirGroup() {
        assertEquals("Ca(OH)2 + 2HCl -> CaCl2 + 2H2O", balance("Ca(OH)2 + HCl = CaCl2 + H2O"));
        assertEquals("[Ag(NH3)2]OH + 3HNO3 -> AgNO3 + 2NH4NO3 + H2O",
                balance("[Ag(NH3)2]OH + HNO3 = AgNO3 + NH4NO3 + H2O"));
    }

    @Test
    public void unbalanceableOrStrayTokenGivesNothing() {
        // Fe on one side and H and O on the other share no element, so no coefficients exist; a
        // stray braced token or an empty input also gives the empty string.
        assertEquals("", balance("Fe = H2O"));
        assertEquals("", balance("H2 + O2 = H2O {x}"));
        assertEquals("", balance(""));
    }

    @Test
    public void compoundCountsElementsThroughNestedBrackets() {
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Ag", 1);
        expected.put("N", 2);
        expected.put("H", 7);
        expected.put("O", 1);
        // The brackets give N as 1 times 2 and H as 3 times 2, plus one H from OH, so H is 7.
        assertEquals(expected, new Compound("[Ag(NH3)2]OH", 1).elementsFreq);
        // Elements come out in String order, where C sorts before Ca.
        assertArrayEquals(new String[] {"C", "Ca", "O"}, new Compound("CaCO3", 1).elements);
    }

    @Test
    public void commonElementsCanLeaveOutOxygenAndHydrogen() {
        Compound naoh = new Compound("NaOH", 1);
        Compound water = new Compound("H2O", 1);
        assertTrue(naoh.hasCommonElements(water, false));
        // With true, O and H are left out of the comparison, and NaOH and H2O share nothing else.
        assertFalse(naoh.hasCommonElements(water, true));
        assertTrue(naoh.hasCommonElements(new Compound("NaCl", 1), true));
        assertTrue(water.isOHOnly);
        assertFalse(naoh.isOHOnly);
    }

    @Test
    public void rationalsStayReducedWithPositiveDenominator() {
        // The sign moves to the numerator and 6/8 is reduced by 2; zero is kept as 0/1.
        assertEquals("-3/4", new Rational(6, -8).toString());
        assertEquals("0/1", new Rational(1, 2).sub(new Rational(2, 4)).toString());
        assertEquals("5/6", new Rational(1, 2).add(new Rational(1, 3)).toString());
        assertEquals("3/2", new Rational(3, 4).div(new Rational(1, 2)).toString());
        // The least common denominator of 2, 3 and 1 is 6, giving 3, 4 and 6.
        assertArrayEquals(new int[] {3, 4, 6}, Rational.makeIntegers(
                new Rational[] {new Rational(1, 2), new Rational(2, 3), new Rational(1, 1)}));
    }

    @Test
    public void solveSystemGivesZerosWithoutASingleAnswer() {
        // rows are compounds, columns elements: H2 + O2 = H2O
        assertArrayEquals(new int[] {2, 1, 2}, Utility.solveSystem(matrix(new int[][] {{2, 0}, {0, 2}, {-2, -1}})));
        // H2 + O2 = H2O + H2O2: more compounds than elements and one, so no single answer
        assertArrayEquals(new int[] {0, 0, 0, 0},
                Utility.solveSystem(matrix(new int[][] {{2, 0}, {0, 2}, {-2, -1}, {-2, -2}})));
    }

    /**
     * Wraps each integer as n/1; every row must have the length of the first.
     */
    private static Rational[][] matrix(int[][] values) {
        Rational[][] m = new Rational[values.length][values[0].length];
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[0].length; j++) {
                m[i][j] = new Rational(values[i][j], 1);
            }
        }
        return m;
    }
}
