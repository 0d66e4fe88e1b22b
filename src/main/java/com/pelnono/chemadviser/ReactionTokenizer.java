/*
 * Reads a reaction string with a forward-only cursor. Whitespace is skipped between tokens. A run
 * of molecule characters becomes one token with its inner spaces removed, a brace group is kept
 * whole, and any other character is its own token. Scanning again requires a new tokenizer.
 */
package com.pelnono.chemadviser;

// Splits a reaction string by tokens. Supports molecules like "H2SO4" (e.g. without spaces).
class ReactionTokenizer {
    private void skipWhitespace() {
        while (curPos < reactionString.length()) {
            char curChar = reactionString.charAt(curPos);
            if (!Character.isWhitespace(curChar)) {
                break;
            }
            curPos += 1;
        }
    }
    ReactionTokenizer(String reactionString) {
        this.reactionString = reactionString;
    }
    static boolean isOnMolecule(char ch) {
        // Whitespace counts as part of a molecule, so "H2 SO4" becomes the single token "H2SO4",
        // while "H2 + O2" still splits at '+'. Digits are included, so a leading coefficient such
        // as "2H2O" stays in the token.
        return Character.isLetterOrDigit(ch) || (ch == '(') || (ch == '[') || Character.isWhitespace(ch) || (ch == ')') || ch == ']';
    }

    boolean hasNext() {
        // Advances the cursor past whitespace, so hasNext itself moves the position.
        skipWhitespace();
        return curPos < reactionString.length();
    }
    String next() {
        // Going through hasNext makes sure a token never starts on whitespace. It returns "" once
        // the string is used up.
        if (!hasNext()) {
            return "";
        }

        StringBuilder token = new StringBuilder();
        // Support compounds like "H2SO4".
        if (isOnMolecule(reactionString.charAt(curPos))) {
            while (curPos < reactionString.length()) {
                char curChar = reactionString.charAt(curPos);
                if (!isOnMolecule(curChar)) {
                    break;
                }
                curPos += 1;
                if (!Character.isWhitespace(curChar)) {
                    token.append(curChar);
                }
            }
        } else if (reactionString.charAt(curPos) == '{') {
            // Copies through the closing '}' inclusive, or to the end of the string if no '}'
            // follows.
            while (curPos < reactionString.length()) {
                char curChar = reactionString.charAt(curPos);
                token.append(curChar);
                curPos += 1;
                if (curChar == '}') {
                    break;
                }
            }
        } else {
            // Single-character tokens such as '=' or '+'.
            token.append(reactionString.charAt(curPos));
            curPos += 1;
        }

        return token.toString();
    }

    private int curPos = 0;
    private final String reactionString;
}
