/*
 * Holds the shared reaction table. loadReactions turns a JSON array into Reaction objects, sorts
 * them, and also appends SequenceStep entries to CompoundTable.INSTANCE.G for compound pairs that
 * share elements. filterReactionsSource and filterReactionsTarget then return the HTML of the
 * reactions whose left or right side contains every compound named in a query. Compound ids,
 * frequencies and element checks all come from CompoundTable.INSTANCE. The table is null until
 * loadReactions has run, so callers check needLoadData first.
 */
package com.pelnono.chemadviser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Singleton, which can load reaction table from JSON (provided by application),
// serve and filter reactions for a query.
enum ReactionTable {
    INSTANCE;

    /**
     * True until the first loadReactions call finishes successfully.
     */
    public boolean needLoadData() {
        return !loaded;
    }
    public List<String> filterReactionsSource(String reactionQuery) {
        return filterReactions(reactionQuery, true);
    }
    public List<String> filterReactionsTarget(String reactionQuery) {
        return filterReactions(reactionQuery, false);
    }
    /**
     * Compound names are taken from the query's molecule tokens and turned into ids. A reaction is
     * kept only if every one of those ids is on the chosen side: left for source, right for
     * target. Results keep the sorted table order.
     */
    private List<String> filterReactions(String reactionQuery, boolean filterSource) {
        ReactionTokenizer tokenizer = new ReactionTokenizer(reactionQuery);
        // Are there mentioned compounds in specified reaction?
        List<Integer> queryCompounds = new ArrayList<>();
        while (tokenizer.hasNext()) {
            String token = tokenizer.next();
            char firstChar = token.charAt(0);
            if (ReactionTokenizer.isOnMolecule(firstChar)) {
                queryCompounds.add(CompoundTable.INSTANCE.getCompoundId(token));
            }
        }

        List<String> filteredReactions = new ArrayList<>();
        // A query with no molecule tokens returns an empty list, not the whole table.
        if (queryCompounds.size() != 0) {
            for (Reaction reaction : table) {
                boolean ok = true;
                for (int compoundId : queryCompounds) {
                    boolean notInSource = false;
                    boolean notInTarget = false;
                    if (filterSource && (!reaction.containsCompoundSource(compoundId))) {
                        notInSource = true;
                    }
                    if ((!filterSource) && (!reaction.containsCompoundTarget(compoundId))) {
                        notInTarget = true;
                    }
                    // Only one of the two flags can be set for a given filterSource, so this
                    // checks the side selected by the caller.
                    if (notInSource || notInTarget) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    filteredReactions.add(reaction.getHtml());
                }
            }
        }

        return filteredReactions;
    }
    /**
     * The expected JSON is an array of reactions. Each reaction is an array of alternatives, each
     * alternative is an array of subreaction objects, and each object has a "comp" string and an
     * "html" string. Every call replaces table with a new list.
     */
    public void loadReactions(JSONArray reactionsJson) throws JSONException {
        table = new ArrayList<>();
        for (int reactionIdx = 0; reactionIdx < reactionsJson.length(); reactionIdx += 1) {
            // The sum of log frequencies over the left compounds of the first alternative's first
            // subreaction. At the end it is averaged and negated.
            double weight = 0.0;
            int nCompounds = 0;
            StringBuilder reactionHtml = new StringBuilder();
            // Gather all compounds of all alternatives of the reaction.
            List<Integer> reactionLeftCompounds = new ArrayList<>();
            List<Integer> reactionRightCompounds = new ArrayList<>();

            JSONArray alternatives = reactionsJson.getJSONArray(reactionIdx);

            for (int alternativeIdx = 0; alternativeIdx < alternatives.length(); alternativeIdx += 1) {
                JSONArray alternative = alternatives.getJSONArray(alternativeIdx);

                // Each alternative after the first gets a label and indented lines. Its small tag
                // is closed after its last subreaction.
                if (alternativeIdx > 0) {
                    reactionHtml.append("&emsp;<small><b>alternative:</b><br>");
                }
                for (int subreactionIdx = 0; subreactionIdx < alternative.length(); subreactionIdx += 1) {
                    JSONObject subreaction = alternative.getJSONObject(subreactionIdx);
                    String comp = subreaction.getString("comp");
                    String html = subreaction.getString("html");
                    if (alternativeIdx > 0) {
                        reactionHtml.append("&emsp;");
                    }
                    // Only the first subreaction of each alternative supplies compound ids. Later
                    // ones are shown as steps of a chain.
                    if (subreactionIdx > 0) {
                        reactionHtml.append("&#10149; "); // Chain of reactions.
                    } else {
                        // "comp" has the form "A,B|C". The -1 limit keeps an empty trailing side,
                        // so "A|" still yields two parts and sides[1] exists as an empty string.
                        String[] sides = comp.split("[|]", -1);
                        String[] leftSide = sides[0].isEmpty() ? new String[0] : sides[0].split(",");
                        String[] rightSide = sides[1].isEmpty() ? new String[0] : sides[1].split(",");
                        int[] leftCompounds = new int[leftSide.length];
                        int[] rightCompounds = new int[rightSide.length];
                        for (int idx = 0; idx < leftSide.length; idx += 1) {
                            leftCompounds[idx] = CompoundTable.INSTANCE.getCompoundId(leftSide[idx]);
                            reactionLeftCompounds.add(leftCompounds[idx]);
                            // Compounds from every alternative go into the side lists, but only
                            // the first alternative's left side feeds the weight.
                            if (alternativeIdx == 0) {
                                weight += Math.log(CompoundTable.INSTANCE.getFrequency(leftCompounds[idx]));
                                nCompounds += 1;
                            }
                        }
                        for (int idx = 0; idx < rightSide.length; idx += 1) {
                            rightCompounds[idx] = CompoundTable.INSTANCE.getCompoundId(rightSide[idx]);
                            reactionRightCompounds.add(rightCompounds[idx]);
                        }
                        processSides(leftCompounds, rightCompounds, html);
                    }

                    reactionHtml.append(html);
                    reactionHtml.append("<br>");
                }
                if (alternativeIdx > 0) {
                    reactionHtml.append("</small>");
                }

            }

            // Example: two left compounds with frequencies e^2 and e^4 give logs 2 + 4 = 6, so the
            // weight is -6 / 2 = -3. More frequent compounds give smaller weights.
            table.add(new Reaction(reactionLeftCompounds, reactionRightCompounds, -weight / nCompounds, reactionHtml.toString()));
        }
        // Reaction.compareTo puts reactions with a single left compound first, then orders by
        // ascending weight.
        Collections.sort(table);
        loaded = true;
    }
    /**
     * Computes the same negated average log frequency, but only over this subreaction's own left
     * side. It then appends one step to G[left id] for each left/right pair where
     * haveCommonElements(left, right, false) is true.
     */
    private void processSides(int[] leftCompounds, int[] rightCompounds, String html) {
        double weight = 0.0;
        for (int compoundId : leftCompounds) {
            weight += Math.log(CompoundTable.INSTANCE.getFrequency(compoundId));
        }
        int nCompounds = leftCompounds.length;
        // Add a sequence step for each left/right compound pair sharing elements.
        for (int firstCompoundId : leftCompounds) {
            for (int secondCompoundId : rightCompounds) {
                if (CompoundTable.INSTANCE.haveCommonElements(firstCompoundId, secondCompoundId, false)) {
                    List<SequenceStep> G = CompoundTable.INSTANCE.G[firstCompoundId];
                    G.add(new SequenceStep(firstCompoundId, secondCompoundId, -weight / nCompounds, html));
                }
            }
        }
    }

    /**
     * Null before the first load, so filtering before loadReactions would fail.
     */
    private List<Reaction> table;
    // Set once the reaction table has been loaded.
    private boolean loaded = false;
}
