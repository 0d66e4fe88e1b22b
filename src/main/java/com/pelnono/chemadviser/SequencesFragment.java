/*
 * Drives a search screen where the user names a source and/or target compound and gets up to ten
 * reaction sequences, shown as HTML rows in a list. A search is triggered by the find button or by
 * Enter in the target field; it fills foundSequenceHtmls, and the list adapter is then rebuilt
 * over it. A trial counter stored under "TRIAL_LEFT" in the activity's preferences gates searches:
 * a positive value counts down on each successful non-empty search, 0 blocks searching and shows
 * the buy button, and -1 means unlimited. Purchases go out as a START_PURCHASE broadcast, and
 * ownership comes back through an INVENTORY_UPDATED broadcast that sets the counter to -1.
 */
package com.pelnono.chemadviser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnono.billing.IabException;
import com.pelnono.billing.Inventory;
import com.pelnono.billing.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SequencesFragment extends Fragment {
    static final String TAG = "CASequences";
    /**
     * Caps both how many sequences CompoundTable is asked for and how many rows the merged result
     * list may reach.
     */
    private static final int NUMBER_OF_SEQUENCES = 10;
    /**
     * Used whenever "TRIAL_LEFT" has never been stored, or after consumeUnlimitedSequences removes
     * it, so a fresh install allows this many searches.
     */
    private static final int DEFAULT_TRIAL_LEFT = 10;
    private BroadcastReceiver mInventoryUpdatedReceiver;
    private EditText mSourceCompound;
    private EditText mTargetCompound;
    private TextView mSequencesHeader;
    private ListView mFoundSequences;
    private ImageButton mFindSequencesButton;
    private ImageButton mBuyUnlimitedSequencesButton;
    /**
     * Sent as the "item" extra of the purchase broadcast and looked up in the received inventory
     * list and in the billing inventory.
     */
    static final String SKU_UNLIMITED_SEQUENCES = "unlimited_schemes";

    public static SequencesFragment newInstance() {
        SequencesFragment fragment = new SequencesFragment();
        return fragment;
    }

    public SequencesFragment() {
    }

    /**
     * Backing list of the adapter built in updateSequenceList; it is mutated in place, so the
     * adapter must be rebuilt or reattached after it changes.
     */
    ArrayList<String> foundSequenceHtmls = new ArrayList<>();
    public SharedPreferences sharedPref;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sequences, container, false);
        // Activity-private preferences hold the trial counter, which is reread from here on every
        // check rather than cached in a field.
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        mSequencesHeader = (TextView) rootView.findViewById(R.id.sequences_header);
        TextView rightArrowView = (TextView) rootView.findViewById(R.id.right_arrow_view);
        rightArrowView.setText(Html.fromHtml("&rarr;"));

        mSourceCompound = (EditText) rootView.findViewById(R.id.source_compound);

        mTargetCompound = (EditText) rootView.findViewById(R.id.target_compound);
        mTargetCompound.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down half of Enter starts a search, so one press does not search
                // twice; other keys return false and reach the field normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    findSequencesClick(v);
                    handled = true;
                }
                return handled;
            }
        });

        mFindSequencesButton = (ImageButton) rootView.findViewById(R.id.find_sequences_button);
        mFindSequencesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findSequencesClick(v);
            }
        });

        mBuyUnlimitedSequencesButton = (ImageButton) rootView.
                findViewById(R.id.buy_unlimited_sequences_button);
        mBuyUnlimitedSequencesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase is requested indirectly by broadcasting the SKU and a request code
                // of 10001; the fragment learns the outcome only through the INVENTORY_UPDATED
                // receiver registered below.
                Intent intent =  new Intent("com.pelnono.chemadviser.START_PURCHASE");
                intent.putExtra("item", SKU_UNLIMITED_SEQUENCES);
                intent.putExtra("requestCode", 10001);
                getActivity().sendBroadcast(intent);
            }
        });

        mFoundSequences = (ListView) rootView.findViewById(R.id.found_sequences);
        mFoundSequences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utility.hideKeyboard(view);
            }
        });

        // Results restored from a saved state are put back before updateSequenceList, so the new
        // adapter shows them at once after rotation.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("foundSequenceHtmls")) {
            foundSequenceHtmls = savedInstanceState.getStringArrayList("foundSequenceHtmls");
        }

        updateSequenceList();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnono.chemadviser.INVENTORY_UPDATED");
        // Owning the SKU turns the counter into -1, which hides the trial text and keeps both the
        // decrement and the zero check from ever applying; without the SKU the counter is left
        // unchanged, and the header is refreshed either way.
        mInventoryUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Inventory updated.");
                ArrayList<String> newInventory =
                        intent.getStringArrayListExtra("inventory");
                if (newInventory.contains(SKU_UNLIMITED_SEQUENCES)) {
                    SharedPreferences.Editor prefEditor = sharedPref.edit();
                    prefEditor.putInt("TRIAL_LEFT", -1);
                    prefEditor.apply();
                }
                updateHeader();
            }
        };
        getActivity().registerReceiver(mInventoryUpdatedReceiver, filter);
        updateHeader();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null reset makes the unregister run at most once for the receiver registered in
        // onCreateView.
        if (mInventoryUpdatedReceiver != null) {
            getActivity().unregisterReceiver(mInventoryUpdatedReceiver);
            mInventoryUpdatedReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("foundSequenceHtmls", foundSequenceHtmls);
    }

    /**
     * Builds the header as HTML: with a counter of 0 or more, a small italic plural line is added,
     * for example 3 gives the plural text formatted with 3, while -1 shows only the base text. At
     * 0 the find button is hidden and the buy button shown; every other value does the opposite.
     * Both buttons are squared again because a visibility change alters their layout.
     */
    private void updateHeader() {
        StringBuilder headerTextBuilder = new StringBuilder();
        headerTextBuilder.append(getString(R.string.sequences_header_text));

        int trialLeft = sharedPref.getInt("TRIAL_LEFT", DEFAULT_TRIAL_LEFT);
        if (trialLeft >= 0) {
            headerTextBuilder.append("<br>");
            headerTextBuilder.append("<small><i>");
            headerTextBuilder.append(getResources().getQuantityString(R.plurals.sequences_trial_version_text, trialLeft, trialLeft));
            headerTextBuilder.append("</i></small>");
        }
        mSequencesHeader.setText(Html.fromHtml(headerTextBuilder.toString()));

        mFindSequencesButton.setVisibility(trialLeft == 0 ? View.GONE : View.VISIBLE);
        Utility.makeViewSquare(mFindSequencesButton);

        mBuyUnlimitedSequencesButton.setVisibility(trialLeft == 0 ? View.VISIBLE : View.GONE);
        Utility.makeViewSquare(mBuyUnlimitedSequencesButton);
    }

    private void updateSequenceList() {
        // A new adapter is built over the same list each time; getView renders each entry as HTML
        // and applies the reaction text size in pixels, because the dimension resource is already
        // converted to px.
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                        foundSequenceHtmls) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent){
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view;
                        float reactionTextSize = getResources().
                                getDimension(R.dimen.reaction_text_size);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, reactionTextSize);
                        textView.setText(Html.fromHtml(getItem(position)));
                        return view;
                    }
                };
        mFoundSequences.setAdapter(arrayAdapter);
    }

    /**
     * Renders one sequence as numbered steps, each a bold small line "n) current → new" made from
     * the compound tables' HTML, followed by the step's own HTML. For two steps the output starts
     * with "1) " and then "2) ". Equal step lists give equal strings, which the duplicate check in
     * findSequences relies on.
     */
    private static String buildSequenceHtml(List<SequenceStep> sequenceSteps) {
        StringBuilder sequenceHtmlBuilder = new StringBuilder();
        int stepNum = 0;
        for (SequenceStep sequenceStep : sequenceSteps) {
            sequenceHtmlBuilder.append(String.format(Locale.ENGLISH,
                    "<b><small>%d) ", ++stepNum));
            sequenceHtmlBuilder.append(CompoundTable.INSTANCE.getHtml(sequenceStep.curCompoundId));
            sequenceHtmlBuilder.append(" &rarr; ");
            sequenceHtmlBuilder.append(CompoundTable.INSTANCE.getHtml(sequenceStep.newCompoundId));
            sequenceHtmlBuilder.append("</b></small>");
            sequenceHtmlBuilder.append("<br>");
            sequenceHtmlBuilder.append(sequenceStep.getHtml());
            sequenceHtmlBuilder.append("<br>");
        }
        return sequenceHtmlBuilder.toString();
    }

    /**
     * A trial search is charged only when the search ran, produced at least one row, billing is
     * available and the counter is positive; for example 10 becomes 9, while -1 and 0 are never
     * changed here. An empty result shows a toast and costs nothing. updateSequenceList runs in
     * every case because findSequences always detaches the adapter first.
     */
    private void findSequencesClick(View v) {
        if (findSequences()) {
            if (foundSequenceHtmls.isEmpty()) {
                String message = getString(R.string.sequences_unsuccessful);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            else {
                int trialLeft = sharedPref.getInt("TRIAL_LEFT", DEFAULT_TRIAL_LEFT);
                if (BillingProvider.INSTANCE.available() && trialLeft > 0) {
                    SharedPreferences.Editor prefEditor = sharedPref.edit();
                    prefEditor.putInt("TRIAL_LEFT", trialLeft - 1);
                    prefEditor.apply();
                    updateHeader();
                }
            }
        }
        updateSequenceList();
        Utility.hideKeyboard(v);
    }

    private boolean findSequences() {
        // The adapter is detached before its backing list is cleared, and reattached by
        // updateSequenceList once the list has been refilled.
        mFoundSequences.setAdapter(null);
        foundSequenceHtmls.clear();

        int trialLeft = sharedPref.getInt("TRIAL_LEFT", DEFAULT_TRIAL_LEFT);

        // The exhausted trial blocks searches only when billing is available; without billing the
        // counter is ignored. Returning false leaves the list empty and uncharged.
        if (BillingProvider.INSTANCE.available() && trialLeft == 0) {
            String message = getString(R.string.sequences_trial_period_over);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return false;
        }

        List<String> unknownCompounds = new ArrayList<>();

        String sourceCompoundName = mSourceCompound.getText().toString();
        // -1 stands for an empty field or an unresolved name; getCompoundId reports unknown names
        // by throwing IllegalArgumentException.
        int sourceCompoundId = -1;
        if (!sourceCompoundName.isEmpty()) {
            try {
                sourceCompoundId = CompoundTable.INSTANCE.getCompoundId(sourceCompoundName);
            } catch (IllegalArgumentException e) {
                unknownCompounds.add(sourceCompoundName);
            }
        }

        String targetCompoundName = mTargetCompound.getText().toString();
        int targetCompoundId = -1;
        if (!targetCompoundName.isEmpty()) {
            try {
                targetCompoundId = CompoundTable.INSTANCE.getCompoundId(targetCompoundName);
            } catch (IllegalArgumentException e) {
                unknownCompounds.add(targetCompoundName);
            }
        }

        // Only the first unknown name is reported, so if both names are unknown the source is
        // named; the search then stops without charging the trial.
        if (!unknownCompounds.isEmpty()) {
            String message = String.format(getString(R.string.unknown_compound),
                    unknownCompounds.get(0));
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return false;
        }

        // With both compounds known, stored sequences from SequenceTable come first, and computed
        // sequences are appended after them.
        if (sourceCompoundId != -1 && targetCompoundId != -1) {
            SequenceStep.Sequence[] foundSequences =
                    CompoundTable.INSTANCE.findSequences(sourceCompoundId, targetCompoundId,
                            NUMBER_OF_SEQUENCES);

            List<String> preferredSequences =
                    SequenceTable.INSTANCE.getSequences(sourceCompoundId, targetCompoundId);
            if (preferredSequences != null) {
                foundSequenceHtmls.addAll(preferredSequences);
            }

            // Assumes the computed array has at least NUMBER_OF_SEQUENCES slots. Null slots are
            // skipped, and once the list holds ten rows the remaining slots are skipped too; for
            // example, with 3 stored rows and 9 distinct computed ones, only the first 7 computed
            // are added. A computed row whose HTML equals an existing row is dropped.
            for (int i = 0; i < NUMBER_OF_SEQUENCES; ++i) {
                if (foundSequences[i] == null || foundSequenceHtmls.size() >= NUMBER_OF_SEQUENCES)
                    continue;
                String sequenceHtml = buildSequenceHtml(foundSequences[i]);

                boolean isDuplicate = false;
                for (String foundSequenceHtml : foundSequenceHtmls) {
                    if (sequenceHtml.equals(foundSequenceHtml)) {
                        isDuplicate = true;
                        break;
                    }
                }
                if (!isDuplicate) {
                    foundSequenceHtmls.add(sequenceHtml);
                }
            }
        }
        else {
            // With only one compound known, single reactions are listed instead, filtered by the
            // typed name rather than the id and capped at ten. If neither field is filled the list
            // stays empty, which findSequencesClick reports as an unsuccessful search.
            if (sourceCompoundId != -1) {
                List<String> reactions =
                        ReactionTable.INSTANCE.filterReactionsSource(sourceCompoundName);
                foundSequenceHtmls.addAll(reactions.subList(0,
                        Math.min(reactions.size(), NUMBER_OF_SEQUENCES)));
            }
            if (targetCompoundId != -1) {
                List<String> reactions =
                        ReactionTable.INSTANCE.filterReactionsTarget(targetCompoundName);
                foundSequenceHtmls.addAll(reactions.subList(0,
                        Math.min(reactions.size(), NUMBER_OF_SEQUENCES)));
            }
        }

        return true;
    }

    /**
     * Queries the billing inventory synchronously, consumes the SKU's purchase if one is owned,
     * drops it from that inventory copy, and removes "TRIAL_LEFT" so the default of ten applies
     * again. A failed query or consume returns before the counter is touched, and nothing happens
     * when billing is unavailable.
     */
    private void consumeUnlimitedSequences() {
        Log.d(TAG, "DEBUG: Consuming unlimited sequences purchase.");
        if (BillingProvider.INSTANCE.available()) {
            Log.d(TAG, "Querying inventory.");
            Inventory inventory;
            try {
                inventory = BillingProvider.INSTANCE.getHelper().queryInventory();
            } catch (IabException e) {
                Log.e(TAG, "Failed to query inventory: " + e);
                return;
            }
            Log.d(TAG, "Consuming.");
            if (inventory.getPurchase(SKU_UNLIMITED_SEQUENCES) != null) {
                Purchase purchase = inventory.getPurchase(SKU_UNLIMITED_SEQUENCES);
                try {
                    BillingProvider.INSTANCE.getHelper().consume(purchase);
                } catch (IabException e) {
                    Log.e(TAG, "Failed to consume: " + e);
                    return;
                }
                inventory.erasePurchase(SKU_UNLIMITED_SEQUENCES);
            }
            SharedPreferences.Editor prefEditor = sharedPref.edit();
            prefEditor.remove("TRIAL_LEFT");
            prefEditor.apply();
        }
    }
}
