/*
 * Static helpers shared by the app's screens: an integer gcd, an elimination solver over Rational
 * matrices that returns integer weights, two layout callbacks that resize a view once after its
 * first layout pass, a keyboard hider, and a check of whether any data table still needs loading.
 */
package com.pelnono.chemadviser;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

class Utility {
    /**
     * Euclid's algorithm by repeated remainders on absolute values, returning whichever value is
     * nonzero at the end. For example, (-12, 18) becomes (12, 18), then 18 % 12 gives (12, 6),
     * then 12 % 6 gives (0, 6), so the result is 6. (0, 0) returns 0.
     */
    static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (a != 0 && b != 0) {
            if (a > b)
                a %= b;
            else
                b %= a;
        }
        return a + b;
    }

    /**
     * Modifies the matrix in place. For each row but the last, it finds a nonzero entry at or
     * right of the diagonal, swaps that column into the diagonal, and subtracts multiples of it so
     * the row is zero to the right of the diagonal. Back-substitution then finds one weight per
     * row, with the last row's weight fixed at 1, so that the weighted sum of rows vanishes in
     * each of the first m-1 reduced columns. The weights are converted to integers by
     * Rational.makeIntegers.
     */
    static int[] solveSystem(Rational[][] coefficientMatrix) {
        int m = coefficientMatrix.length;
        int n = coefficientMatrix[0].length;
        for (int i = 0; i < m - 1; ++i) {
            int k = -1;
            for (int j = i; j < n; ++j) {
                if (!coefficientMatrix[i][j].isZero()) {
                    k = j;
                    break;
                }
            }
            // A row with no usable pivot means no solution is found, and all-zero weights are
            // returned.
            if (k == -1) {
                return new int[m];
            }
            if (i != k) {
                for (int i1 = i; i1 < m; ++i1) {
                    Rational tmp = coefficientMatrix[i1][i];
                    coefficientMatrix[i1][i] = coefficientMatrix[i1][k];
                    coefficientMatrix[i1][k] = tmp;
                }
            }
            for (int j = i + 1; j < n; ++j) {
                if (!coefficientMatrix[i][j].isZero()) {
                    Rational lambda = coefficientMatrix[i][j].div(coefficientMatrix[i][i]);
                    for (int i1 = i; i1 < m; ++i1) {
                        Rational tmp = lambda.mul(coefficientMatrix[i1][i]);
                        coefficientMatrix[i1][j] = coefficientMatrix[i1][j].sub(tmp);
                    }
                }
            }
        }

        Rational[] solution = new Rational[m];
        solution[m - 1] = new Rational(1, 1);
        for (int i = m - 2; i >= 0; --i) {
            solution[i] = new Rational(0, 1);
            for (int j = i + 1; j < m; ++j) {
                Rational tmp = coefficientMatrix[j][i].mul(solution[j]);
                solution[i] = solution[i].sub(tmp);
            }
            solution[i] = solution[i].div(coefficientMatrix[i][i]);
        }
        return Rational.makeIntegers(solution);
    }

    static void makeViewSquare(final View view) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout, so squaring happens only once.
                // The method name depends on the API level. A view that is not shown at that
                // moment is never squared.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                if (view.isShown()) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // Uses the smaller measured side, so a 120×80 view becomes 80×80.
                    layoutParams.width = Math.min(view.getWidth(), view.getHeight());
                    layoutParams.height = layoutParams.width;
                    view.setLayoutParams(layoutParams);
                }
            }
        });
    }

    static void copyViewSize(final View view, final View from) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unlike makeViewSquare, the size is applied even when the view is hidden, and it
                // is taken from the other view: a square whose side is the smaller side of that
                // view.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = Math.min(from.getWidth(), from.getHeight());
                layoutParams.height = layoutParams.width;
                view.setLayoutParams(layoutParams);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                view.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly on screen.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    static boolean needLoadData() {
        // True if any of the four tables still needs loading; the check stops at the first one
        // that does.
        return CompoundTable.INSTANCE.needLoadData() ||
                ReactionTable.INSTANCE.needLoadData() ||
                SequenceTable.INSTANCE.needLoadData() ||
                DrawingEvents.INSTANCE.needLoadData();
    }
}
