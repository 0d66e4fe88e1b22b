/*
 * Shows a two-field chemical equation form and balances it on demand. The left and right sides are
 * read from the edit fields, joined with '=' and handed to Reaction. A non-empty HTML result goes
 * into the scrollable result view, and an empty one raises a toast. Balancing is triggered by
 * Enter in the right-side field or by the balance button, which also hides the keyboard.
 */
package com.pelnono.chemadviser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class BalanceFragment extends Fragment {

    private EditText mLeftSideText;
    private EditText mRightSideText;
    private TextView mBalancedReactionView;

    public static BalanceFragment newInstance() {
        BalanceFragment fragment = new BalanceFragment();
        return fragment;
    }

    public BalanceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_balance,
                container, false);

        String headerText = getString(R.string.balance_header_text);
        String footerText = getString(R.string.balance_footer_text);
        TextView balanceHeader = (TextView) rootView.findViewById(
                R.id.balance_header);
        // The footer is appended as a small italic line under the header in one HTML string.
        balanceHeader.setText(Html.fromHtml(headerText + "<br><small><i>"
                + footerText + "</i></small>"));

        TextView rightArrowView = (TextView) rootView.findViewById(
                R.id.right_arrow_view);
        rightArrowView.setText(Html.fromHtml("&rarr;"));

        mLeftSideText = (EditText) rootView.findViewById(
                R.id.equation_left_side);
        mRightSideText = (EditText) rootView.findViewById(
                R.id.equation_right_side);
        mRightSideText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on key down gives one balance per Enter press, and returning true
                // consumes the key so no newline is typed; other keys fall through to normal
                // editing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    balanceReaction();
                    return true;
                }
                return false;
            }
        });

        ImageButton balanceButton = (ImageButton) rootView.findViewById(
                R.id.balance_button);
        balanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balanceReaction();
                Utility.hideKeyboard(v);
            }
        });
        Utility.makeViewSquare(balanceButton);

        mBalancedReactionView = (TextView) rootView.findViewById(
                R.id.balanced_reaction_view);
        // Tapping the result area dismisses the keyboard without balancing.
        mBalancedReactionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeyboard(v);
            }
        });
        // Lets long balanced output scroll inside the view.
        mBalancedReactionView.setMovementMethod(new
                ScrollingMovementMethod());

        return rootView;
    }

    private void balanceReaction() {
        String leftSideString = mLeftSideText.getText().toString();
        String rightSideString = mRightSideText.getText().toString();
        // Example: 'H2+O2' and 'H2O' become 'H2+O2=H2O'; the sides are not trimmed or checked
        // here.
        Reaction reaction = new Reaction(leftSideString + "=" +
                rightSideString);
        // An empty HTML string is the failure signal; the previous result stays on screen under
        // the toast.
        if (reaction.getHtml().isEmpty()) {
            String balanceUnsuccessfulString =
                    getString(R.string.balance_unsuccessful);
            Toast.makeText(getActivity(),
                    balanceUnsuccessfulString, Toast.LENGTH_SHORT).show();
        } else {
            mBalancedReactionView.setText(Html.fromHtml(reaction.getHtml()));
        }
    }
}
