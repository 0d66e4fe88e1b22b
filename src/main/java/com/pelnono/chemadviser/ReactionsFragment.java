/*
 * Lets the user build a reaction query by typing or by handwriting compounds, then lists the
 * reactions that match it. While the fragment is resumed, a RecognitionTimer fires 500 ms after
 * each start and sends the drawing area's strokes to RecognizingService. The service groups the
 * strokes into symbols, recognizes each one with the static shared recognizer, and broadcasts
 * compound suggestions. The receiver registered in onResume fills the suggestion grid and restarts
 * the timer, so recognition repeats about twice a second until onPause stops it. Tapping a
 * suggestion appends it to the query, and a successful search swaps the drawing layout for the
 * results layout.
 */
package com.pelnono.chemadviser;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritra.CanvasClass;
import com.lorritra.LipiTKJNIInterface;
import com.lorritra.LipitkResult;
import com.lorritra.Stroke;
import com.lorritra.Symbol;
import com.pelnono.canvas.DrawingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactionsFragment extends Fragment {

    private static final String TAG = "CAReactions";
    private DrawingView mDrawingArea;
    private ListView mFoundReactions;
    private EditText mSearchText;
    private LinearLayout mDrawingLayout;
    private FrameLayout mResultsLayout;
    private GridView mSearchSuggestions;
    /**
     * Created in the constructor and set to null in onPause, so onResume builds a new one before
     * starting it.
     */
    private RecognitionTimer mCounter;

    /**
     * Registered in onResume and unregistered and nulled in onPause; the null check in onResume
     * keeps it from being registered twice.
     */
    private BroadcastReceiver mRecognizingReceiver;
    /**
     * The service broadcasts with this action and the receiver's filter matches it.
     */
    private static final String RECOGNIZING_FINISHED = "com.pelnono.chemadviser.RECOGNIZING_FINISHED";
    /**
     * Static because RecognizingService has no reference to a fragment; it is created and
     * initialized at most once per process, in the first onCreateView.
     */
    private static LipiTKJNIInterface mRecognizer;

    // The tutorial drawing plays on the first drawing area of a run of the app.
    private static boolean mTutorialPlayed = false;

    /**
     * This value sets the grid's column count, the size of the suggestion cell array and how many
     * suggestions CompoundTable is asked for.
     */
    private static final int NUMBER_OF_SUGGESTIONS = 4;
    /**
     * Shared empty list; passing it to fillSuggestions leaves every cell as an empty string.
     */
    private static final List<String> EMPTY_SUGGESTIONS = new ArrayList<String>();

    public static ReactionsFragment newInstance() {
        return new ReactionsFragment();
    }

    public ReactionsFragment() {
        mCounter = new RecognitionTimer(500, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Remove last compound and return new query. It also removes the plus symbols after it.
     */
    private String removeLastCompound(String query) {
        // Scans backwards, first skipping characters for which isOnMolecule is false and then the
        // run for which it is true, and keeps everything up to index i. If the query is empty or
        // has no molecule characters, i ends at -1 and an empty string is returned.
        int i = query.length() - 1;
        while (i >= 0 && !ReactionTokenizer.isOnMolecule(query.charAt(i))) {
            i--;
        }
        while (i >= 0 && ReactionTokenizer.isOnMolecule(query.charAt(i))) {
            i--;
        }
        return query.substring(0, i + 1);
    }

    private void showReactions(List<String> filteredReactions) {
        // Builds a new adapter on each call, replacing the previous list, and renders every item
        // as HTML at the reaction_text_size dimension in pixels.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, filteredReactions)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                TextView textView=(TextView) view;
                float reactionTextSize = getResources().getDimension(R.dimen.reaction_text_size);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, reactionTextSize);
                textView.setText(Html.fromHtml(getItem(position)));
                return view;
            }
        };
        mFoundReactions.setAdapter(adapter);
    }

    /**
     * Find all search results and display them in the list view
     *
     * @return true if everything is fine
     */
    private boolean updateReactions() {
        String query = mSearchText.getText().toString();
        List<String> filteredReactions;
        try {
            // The exception's message is put into the unknown_compound string, and returning false
            // keeps the drawing layout on screen.
            filteredReactions = ReactionTable.INSTANCE.filterReactionsSource(query);
        } catch (IllegalArgumentException e) {
            String message = String.format(getString(R.string.unknown_compound), e.getMessage());
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return false;
        }

        showReactions(filteredReactions);

        int reactionsCount = filteredReactions.size();
        // Plural resource chosen by count, with the count also used as the format argument.
        String toast = getResources().getQuantityString(R.plurals.reactions_count, reactionsCount, reactionsCount);
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_reactions, container, false);
        mFoundReactions = (ListView) v.findViewById(R.id.found_reactions);
        mFoundReactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                Utility.hideKeyboard(view);
            }

        });

        mSearchText = (EditText) v.findViewById(R.id.search_text);
        mSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed here, so the matching key-up still
                // reaches other listeners.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    boolean success = updateReactions();
                    // hide drawing area and show results area
                    if (success) {
                        mDrawingLayout.setVisibility(View.GONE);
                        mResultsLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                return false; // pass on to other listeners
            }
        });
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (view.getId() == R.id.search_text && !isFocus) {
                    Utility.hideKeyboard(view);
                }
            }
        });

        ImageButton btn = (ImageButton) v.findViewById(R.id.search_button);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.hideKeyboard(v);
                boolean success = updateReactions();
                // hide drawing area and show results area
                if (success) {
                    mDrawingLayout.setVisibility(View.GONE);
                    mResultsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        Utility.makeViewSquare(btn);

        ImageButton undoButton = (ImageButton) v.findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Editable is cleared and refilled in place rather than replaced, so the same
                // text object stays attached to the field.
                Editable query = mSearchText.getText();
                String newQuery = removeLastCompound(query.toString());
                query.clear();
                query.append(newQuery);
            }
        });
        Utility.makeViewSquare(undoButton);

        btn = (ImageButton) v.findViewById(R.id.clear_button);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawingArea.clear();
            }
        });
        // The clear button is given the undo button's size, and so is the show-drawing button
        // below.
        Utility.copyViewSize(btn, undoButton);

        btn = (ImageButton) v.findViewById(R.id.show_drawing_area_button);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.hideKeyboard(v);
                mDrawingLayout.setVisibility(View.VISIBLE);
                mResultsLayout.setVisibility(View.GONE);
            }
        });
        Utility.copyViewSize(btn, undoButton);

        mDrawingArea = (DrawingView)v.findViewById(R.id.drawing_area);
        // The flag is static, so the tutorial runs only for the first view created in the process,
        // not again after rotation or when the fragment is recreated.
        if (!mTutorialPlayed) {
            mTutorialPlayed = true;
            playTutorial(mDrawingArea);
        }

        mSearchSuggestions = (GridView) v.findViewById(R.id.search_suggestions);
        mSearchSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                TextView suggestText = (TextView) view.findViewById(R.id.suggesion_text);
                String suggestion = suggestText.getText().toString();

                // Empty strings come from unused leading cells in fillSuggestions, so tapping
                // those cells does nothing.
                if (!suggestion.isEmpty()) {
                    Editable query = mSearchText.getText();

                    // Add plus symbol before the compound (if it necessary)
                    if (query.length() > 0) {
                        // A '+' is inserted only when the query ends on a molecule character, so a
                        // query that already ends in the separator added below does not get a
                        // second one.
                        char lastSymbol = query.charAt(query.length() - 1);
                        if (ReactionTokenizer.isOnMolecule(lastSymbol)) {
                            query.append("+");
                        }
                    }

                    query.append(suggestion);
                    query.append("+");
                    // Clearing the drawing stops the same strokes from being recognized into the
                    // same suggestion again.
                    mDrawingArea.clear();
                }
            }

        });
        mSearchSuggestions.setNumColumns(NUMBER_OF_SUGGESTIONS);
        fillSuggestions(EMPTY_SUGGESTIONS);

        // The listeners above read these layouts only when an event fires, which is after these
        // assignments have run.
        mDrawingLayout = (LinearLayout) v.findViewById(R.id.drawing_layout);
        mResultsLayout = (FrameLayout) v.findViewById(R.id.results_layout);

        // Initialize one time JNI Interface
        File dir = getActivity().getExternalFilesDir(null);
        String path = dir.getPath();
        Log.e("JNI", "Path: " + path);
        // Later fragment instances reuse the recognizer built with the first instance's external
        // files path.
        if (mRecognizer == null) {
            mRecognizer = new LipiTKJNIInterface(path, "SHAPEREC_ALPHANUM");
            mRecognizer.initialize();
        }

        return v;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();

        // Unregistering the receiver and cancelling the timer both end the recognition loop while
        // the fragment is paused.
        if (mRecognizingReceiver != null) {
            getActivity().unregisterReceiver(mRecognizingReceiver);
            mRecognizingReceiver = null;
        }

        if (mCounter != null) {
            mCounter.cancel();
            mCounter = null;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECOGNIZING_FINISHED);

        // The filter above is built on every resume but is used only when a new receiver is
        // registered.
        if (mRecognizingReceiver == null) {
            mRecognizingReceiver = new BroadcastReceiver() {

                @SuppressWarnings("unchecked")
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The service puts this list under the "suggestions" key.
                    List<String> suggestions = intent.getStringArrayListExtra("suggestions");
                    fillSuggestions(suggestions);

                    // set counter for new event
                    mCounter.start();
                }
            };
            getActivity().registerReceiver(mRecognizingReceiver, intentFilter);
        }

        if (mCounter == null) {
            mCounter = new RecognitionTimer(500, 500);
        }
        // The first recognition runs 500 ms after resume, and later ones are chained from the
        // receiver.
        mCounter.start();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        if (mDrawingArea != null) {
            // Releases the drawing area's resources once the fragment is destroyed.
            mDrawingArea.recycle();
            mDrawingArea = null;
        }
    }

    /**
     * Plays the drawing events loaded from tutorial.txt on the drawing area, each one timeDiff
     * after the one before.
     */
    private static void playTutorial(final DrawingView drawingArea) {
        // Delays accumulate, so each event is scheduled relative to the start. For example,
        // timeDiffs of 100, 50 and 200 post the events at 100, 150 and 350 ms. All events are
        // queued on the view at once.
        long delay = 0;
        for (final DrawingEvents.DrawingEvent event : DrawingEvents.INSTANCE.getEvents()) {
            delay += event.timeDiff;
            drawingArea.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawingArea.processEvent(event);
                }
            }, delay);
        }
    }

    /**
     * Display list of suggestions on screen
     */
    private void fillSuggestions(List<String> suggestions) {
        // The last suggestions go into the last cells; unused leading cells stay empty
        String[] cells = new String[NUMBER_OF_SUGGESTIONS];
        Arrays.fill(cells, "");
        // For example, suggestions [A, B] give cells ["", "", A, B]. With six suggestions, only
        // the last four are shown.
        for (int src = suggestions.size() - 1, dest = NUMBER_OF_SUGGESTIONS - 1;
                src >= 0 && dest >= 0; --src, --dest) {
            cells[dest] = suggestions.get(src);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.suggestion_item, R.id.suggesion_text, cells)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                TextView compoundText = (TextView) view.findViewById(R.id.suggesion_text);
                // Cells 0 and 1 are bold, at 1.4 and 1.2 times suggestion_text_size; the other
                // cells keep the layout's own styling.
                if (position < 2) {
                    compoundText.setTypeface(null, Typeface.BOLD);
                    float suggestionTextSize = getResources().getDimension(R.dimen.suggestion_text_size);
                    if (position == 0) {
                        compoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.4f * suggestionTextSize);
                    }
                    else {
                        compoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * suggestionTextSize);
                    }
                }

                // Every cell, including empty ones, goes through moleculeToHtml before being shown
                // as HTML.
                String molecule = Reaction.moleculeToHtml(getItem(position));
                compoundText.setText(Html.fromHtml(molecule));
                return view;
            }
        };
        mSearchSuggestions.setAdapter(adapter);
    }

    /**
     * Static so the service can call it without a fragment; a null result from CompoundTable
     * becomes the shared empty list.
     */
    public static List<String> getSuggestions(ArrayList<Symbol> symbols) {
        List<String> result = CompoundTable.INSTANCE.getSuggestions(symbols, NUMBER_OF_SUGGESTIONS);
        if (result == null) {
            result = EMPTY_SUGGESTIONS;
        }
        return result;
    }

    /**
     * Inner class so that onFinish can reach getActivity and the drawing area; it does nothing on
     * ticks and acts only when the 500 ms countdown ends.
     */
    public class RecognitionTimer extends CountDownTimer {

        RecognitionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Intent msgIntent = new Intent(getActivity(), RecognizingService.class);
            // The strokes are copied into the intent as parcelables, so the service works on a
            // snapshot rather than on the live view.
            msgIntent.putParcelableArrayListExtra("strokes", mDrawingArea.mStrokes);
            getActivity().startService(msgIntent);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Runs onHandleIntent on an IntentService worker thread, handling queued intents one at a
     * time; it depends on the static recognizer having been created in onCreateView.
     */
    public static class RecognizingService extends IntentService {

        public RecognizingService() {
            super("RecognizingService");
        }

        @Override
        protected void onHandleIntent(Intent workIntent) {
            ArrayList<Stroke> strokes = workIntent.getParcelableArrayListExtra("strokes");
            // CanvasClass groups the raw strokes into symbols, and each symbol is recognized on
            // its own.
            ArrayList<Symbol> symbols = CanvasClass.getSymbols(strokes);

            for (Symbol s: symbols) {
                LipitkResult result[] = mRecognizer.recognize(s.getStrokes());
                String path = mRecognizer.getLipiDirectory() + "/projects/alphanumeric/config/";
                for (LipitkResult r: result) {
                    // Each result's numeric Id is looked up in the alphanumeric project config,
                    // and Id is then overwritten with the first character of the symbol's name.
                    String name = mRecognizer.getSymbolName(r.Id, path);
                    char resultChar = name.charAt(0);
                    r.Id = resultChar;
                }
                // The symbols now carry character results, which getSuggestions turns into
                // compound suggestions.
                s.setResults(result);
            }

            Intent broadCastIntent = new Intent(RECOGNIZING_FINISHED);
            // The suggestions are copied into an ArrayList so the receiver can read them back with
            // getStringArrayListExtra.
            broadCastIntent.putExtra("suggestions", new ArrayList<String>(getSuggestions(symbols)));
            sendBroadcast(broadCastIntent);
        }
    }
}
