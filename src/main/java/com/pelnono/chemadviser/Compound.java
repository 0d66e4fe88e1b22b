/*
 * Parses a formula string into per-element atom counts, a sorted array of its distinct elements,
 * display HTML and a flag for whether only oxygen and hydrogen occur. hasCommonElements compares
 * two compounds by a merge walk over their sorted element arrays.
 */
package com.pelnono.chemadviser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Compound {
    String[] elements;
    String name;
    String html;
    double frequency;
    boolean isOHOnly;
    Map<String, Integer> elementsFreq;

    Compound(String compound, double frequency) {
        elementsFreq = new HashMap<String, Integer>();

        this.name = compound;
        this.html = Reaction.moleculeToHtml(compound);
        this.frequency = frequency;
        CompoundTokenizer tokenizer = new CompoundTokenizer(compound);
        parseCompound(tokenizer, 1);

        elements = elementsFreq.keySet().toArray(new String[0]);
        Arrays.sort(elements);

        // An empty element set leaves this flag true.
        boolean isOHOnly = true;
        for (String element : elements) {
            if (element.compareTo("O") != 0 && element.compareTo("H") != 0) {
                isOHOnly = false;
                break;
            }
        }
        this.isOHOnly = isOHOnly;
    }

    boolean hasCommonElements(Compound other, boolean isNonOHForced) {
        int i = 0;
        int j = 0;
        boolean hasCommonElements = false;
        // Both arrays are sorted, so the side with the smaller name advances. With isNonOHForced,
        // shared O and H are passed over, and only another shared element counts.
        while (i < elements.length && j < other.elements.length) {
            int cmp = elements[i].compareTo(other.elements[j]);
            if (cmp == 0) {
                if (isNonOHForced) {
                    if (elements[i].compareTo("O") == 0 ||
                            elements[i].compareTo("H") == 0) {
                        i++;
                        continue;
                    }
                }
                hasCommonElements = true;
                break;
            }
            if (cmp <= 0) {
                ++i;
            }
            if (cmp >= 0) {
                ++j;
            }
        }

        return hasCommonElements;
    }

    private void parseCompound(CompoundTokenizer tokenizer, int mult) {
        int nextmul = 1;
        while (tokenizer.hasNext()) {
            CompoundTokenizer.TokenType token = tokenizer.next();
            // A NUMBER multiplies the next element or group, and a group runs from BRACKET_CLOSE
            // to BRACKET_OPEN, so counts must arrive before what they count. Example: tokens 2, ),
            // H, O, (, Ca give H 2, O 2, Ca 1.
            if (token == CompoundTokenizer.TokenType.BRACKET_OPEN) {
                // A BRACKET_OPEN at top level ends parsing, and later tokens are left unread.
                break;
            }
            if (token == CompoundTokenizer.TokenType.NUMBER) {
                nextmul = Integer.parseInt(tokenizer.getToken());
                continue;
            }
            int multiplier = nextmul * mult;
            nextmul = 1;
            if (token == CompoundTokenizer.TokenType.ELEMENT) {
                String name = tokenizer.getToken();
                if (!elementsFreq.containsKey(name)) {
                    elementsFreq.put(name, 0);
                }
                // Repeated elements add up rather than replace.
                elementsFreq.put(name, elementsFreq.get(name) + multiplier);
            }
            if (token == CompoundTokenizer.TokenType.BRACKET_CLOSE) {
                parseCompound(tokenizer, multiplier);
            }
        }
    }
}
