package com.pelnono.chemadviser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Internal representation of reaction (e.g. "H2 + O2 = H2O").
// Can be loaded from reaction string (only for user input) or from pre-processed reaction table.
final class Reaction implements Comparable<Reaction> {
    /**
     * Weight stays 0 for user input, and html is "" when the string cannot be balanced.
     */
    Reaction(String reactionString) {
        weight = 0.0;
        html = processReaction(reactionString);
    }
    Reaction(List<Integer> leftIds, List<Integer> rightIds, double objWeight, String reactionHtml) {
        leftCompoundIds.addAll(leftIds);
        rightCompoundIds.addAll(rightIds);
        weight = objWeight;
        html = reactionHtml;
    }

    /**
     * Every digit is wrapped on its own, so "H12" gets two separate subscript tags.
     */
    static String moleculeToHtml(String molecule) {
        StringBuilder moleculeHtml = new StringBuilder();
        for (int index = 0; index < molecule.length(); index += 1) {
            char curChar = molecule.charAt(index);
            if (Character.isDigit(curChar)) {
                moleculeHtml.append("<sub><small>").append(curChar).append("</small></sub>");
            } else {
                moleculeHtml.append(curChar);
            }
        }
        return moleculeHtml.toString();
    }
    String getHtml() {
        return html;
    }
    private int[] findCoefficients(String reactionString) {
        // The key idea of the method is to find all elements in all compounds of the reaction
        // (left and right sides of the reaction),
        // then build an equation system where the coefficients should be found.
        // There should be the same quantities of each element on the left and right sides for any reaction.

        ReactionTokenizer tokenizer = new ReactionTokenizer(reactionString);
        ArrayList<Compound> compounds = new ArrayList<>();
        // Index of the last compound before '='. It stays -1 without '=', which puts every
        // compound on the right side. A later '=' overrides an earlier one.
        int lastLeftSide = -1;

        while (tokenizer.hasNext()) {
            String token = tokenizer.next();
            if (ReactionTokenizer.isOnMolecule(token.charAt(0))) {
                compounds.add(new Compound(token, 1.0));
            } else if (token.charAt(0) == '=') {
                lastLeftSide = compounds.size() - 1;
            }
        }

        if (compounds.size() == 0) {
            return new int[0];
        }

        // Find all elements in all compounds.
        Map<String, Integer> elements = new HashMap<>();
        for (Compound compound : compounds) {
            for (String element : compound.elements) {
                if (!elements.containsKey(element)) {
                    // Element ids follow first appearance, giving dense column indexes 0..n-1.
                    elements.put(element, elements.size());
                }
            }
        }

        // One row per compound and one column per element.
        int[] matrixSize = { compounds.size(), elements.size() };
        Rational[][] matrix = new Rational[matrixSize[0]][matrixSize[1]];

        // Build an equation system based on the moleculas' elements.
        // The left and the right sides of each element quantity must be equal in the system.
        for (int compoundId = 0; compoundId < compounds.size(); compoundId += 1) {
            // Clean the current equation side.
            for (int elementId = 0; elementId < elements.size(); elementId += 1) {
                matrix[compoundId][elementId] = new Rational(0, 1);
            }
            // Fill the current equation side.
            Map<String, Integer> compoundElementsFreq = compounds.get(compoundId).elementsFreq;
            for (String element : compoundElementsFreq.keySet()) {
                int elementId = elements.get(element);
                int quantity = compoundElementsFreq.get(element);
                // Right-side quantities are negated, so a balanced reaction makes each element
                // column sum to zero.
                if (compoundId > lastLeftSide) {
                    matrix[compoundId][elementId] = new Rational(-quantity, 1); // Right side
                } else {
                    matrix[compoundId][elementId] = new Rational(quantity, 1); // Left side
                }
            }
        }

        return Utility.solveSystem(matrix);
    }
    private String processReaction(String reactionString) {
        // An empty result means there were no compounds or no solution.
        int[] coefficients = findCoefficients(reactionString);
        if (coefficients.length == 0) {
            return "";
        }
        // Only positive coefficients make a valid reaction.
        for (int coeff : coefficients) {
            if (coeff <= 0) {
                return "";
            }
        }

        // Tokenize reaction string again.
        ReactionTokenizer tokenizer = new ReactionTokenizer(reactionString);
        StringBuilder reactionHtml = new StringBuilder();

        // Replace each molecule in the string by a modified version of the molecule (e.g. "HNO3" >> "HNO<sub>3</sub>")
        // and replace "=" by "&rarr;".

        int compoundIndex = 0;
        Pattern coeffPattern = Pattern.compile("^\\d+"); // Is there a number?
        while (tokenizer.hasNext()) {
            String token = tokenizer.next();
            char firstChar = token.charAt(0);
            if (ReactionTokenizer.isOnMolecule(firstChar)) {
                // A user-typed leading coefficient is dropped because coefficients are recomputed,
                // e.g. "2H2O" becomes "H2O".
                Matcher matcher = coeffPattern.matcher(token);
                if (matcher.find()) {
                    token = matcher.replaceFirst("");
                }
                // Tokenizing the same string again yields compounds in the same order as
                // findCoefficients, so coefficients[compoundIndex] matches this token.
                int nextCompoundIndex = compoundIndex + 1;
                int calcCoeff = coefficients[compoundIndex];
                // A coefficient of 1 is omitted, as in usual notation.
                if (calcCoeff != 1) {
                    token = String.valueOf(calcCoeff) + moleculeToHtml(token);
                } else {
                    token = moleculeToHtml(token);
                }
                compoundIndex = nextCompoundIndex;
            } else if (firstChar == '=') {
                token = " &rarr; ";
            } else if (firstChar == '+') {
                token = " + ";
            } else {
                // Any other token, such as a "{...}" group, empties the whole result, even though
                // findCoefficients ignored it.
                return "";
            }
            reactionHtml.append(token);
        }

        return reactionHtml.toString();
    }
    boolean containsCompoundSource(int compoundId) {
        return leftCompoundIds.contains(compoundId);
    }
    boolean containsCompoundTarget(int compoundId) {
        return rightCompoundIds.contains(compoundId);
    }
    @Override
    public int compareTo(Reaction o) {
        // Reactions with a single compound on the left side come before reactions with a more complicated left side.
        // Otherwise reactions are compared by the weight.
        if ((leftCompoundIds.size() == 1) && (o.leftCompoundIds.size() > 1))
            return -1;
        if ((leftCompoundIds.size() > 1) && (o.leftCompoundIds.size() == 1))
            return 1;
        return Double.compare(weight, o.weight);
    }

    /**
     * These are sets, so duplicate compound ids collapse.
     */
    private final Set<Integer> leftCompoundIds = new HashSet<>();
    private final Set<Integer> rightCompoundIds = new HashSet<>();
    private final double weight;
    private final String html;
}
