/*
 * Splits a compound formula into bracket, number and element tokens, reading right to left after
 * all whitespace is removed. Each next() call returns a type and sets the text that getToken
 * returns, which is empty for brackets, until hasNext is false.
 */
package com.pelnono.chemadviser;

/** Class to tokenize compound name
 * Need special class to tokenize strings
 * because of correct notation of following compounds :
 * 1) H2502
 * 2) CO2
 * 3) C2H4O2S
 * 4) Ca(OH)2 and [Ag(NH3)2]OH
 */

final class CompoundTokenizer {
    private final String compoundName;
    private int curPos;
    private String curToken;

    CompoundTokenizer(String compoundOriginalName) {
        compoundName = compoundOriginalName.replaceAll("\\s", "");
        curPos = this.compoundName.length() - 1;
    }

    // Check whether there's more tokens available
    boolean hasNext() {
        return curPos >= 0;
    }

    // Get current token
    String getToken() {
        return curToken;
    }

    // Get current token type
    TokenType next() {
        if (!hasNext()) {
            return TokenType.ERROR;
        }
        curToken = "";
        char curChar = compoundName.charAt(curPos);
        curPos--;
        if (curChar == ')' || curChar == ']')
            return TokenType.BRACKET_CLOSE;
        if (curChar == '(' || curChar == '[')
            return TokenType.BRACKET_OPEN;
        // A digit run is read backwards as one number: in CO2 the first call sees 2 at index 2,
        // stops at O and yields substring(2, 3), which is 2.
        if (Character.isDigit(curChar)) {
            int endPos = curPos + 2;
            while (curPos >= 0 && Character.isDigit(compoundName.charAt(curPos)))
                curPos--;
            curToken = compoundName.substring(curPos + 1, endPos);
            return TokenType.NUMBER;
        }
        // Letters are read backwards until the last character taken is uppercase, so Ca yields one
        // element.
        if (Character.isLetter(curChar)) {
            int endPos = curPos + 2;
            while (curPos >= 0 && !Character.isUpperCase(compoundName.charAt(curPos + 1)))
                curPos--;
            curToken = compoundName.substring(curPos + 1, endPos);
            return TokenType.ELEMENT;
        }
        return TokenType.ERROR;
    }

    enum TokenType {BRACKET_CLOSE, BRACKET_OPEN, NUMBER, ELEMENT, ERROR}
}
