/*
 * Holds the compound data loaded from JSON and answers three kinds of query over it: a compound id
 * from its notation, ranked name suggestions for a row of recognised symbols, and the cheapest
 * reaction sequences between two compounds. loadCompounds must run first. It fills the name index
 * and the compound array, gives G one empty step list per compound, and allocates the dist, from,
 * visited and finished arrays that the searches share. findSequences calls the private Dijkstra
 * repeatedly and relies on from and finished keeping their contents between those calls.
 */
package com.pelnono.chemadviser;

import com.lorritra.Symbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Singleton storing information about compounds
enum CompoundTable {
    INSTANCE;

    /**
     * Set to true only at the end of loadCompounds, after every array exists.
     */
    private boolean loaded;
    // Map from string representation of compound(in lower case) to
    // compound name id
    private Map<String, List<Integer>> index = new HashMap<>();
    // Compound properties (frequency and HTML-formatted representation)
    private Compound[] compounds;
    // Graph between compounds (for finding sequences)
    public SequenceStep.SequenceStepList[] G;
    /**
     * Search scratch arrays sized by loadCompounds: dist and from hold the best known cost and
     * incoming step per compound, visited marks compounds reached, and finished marks compounds
     * settled or excluded.
     */
    private double[] dist = null;
    private SequenceStep[] from = null;
    private boolean[] visited = null;
    private boolean[] finished = null;

    // Get compound id by compound notation
    public int getCompoundId(String compoundOriginalName) {
        // The lookup ignores case first; among ids sharing that key an exact-case name wins,
        // otherwise the first loaded id is returned. With Co and CO loaded, CO returns the CO id,
        // while cO returns whichever was loaded first.
        String compoundName = compoundOriginalName.toLowerCase(Locale.ENGLISH);
        if (!index.containsKey(compoundName))
            throw new IllegalArgumentException(compoundOriginalName);
        List<Integer> possibleIds = index.get(compoundName);
        for (int compoundId : possibleIds) {
            if (compounds[compoundId].name.equals(compoundOriginalName))
                return compoundId;
        }
        return possibleIds.get(0);
    }

    public boolean haveCommonElements(int compoundAId, int compoundBId, boolean forceNonOnlyOH) {
        return compounds[compoundAId].hasCommonElements(compounds[compoundBId], forceNonOnlyOH);
    }

    // Check if data need to be loaded
    public boolean needLoadData() {
        return !loaded;
    }


    // HTML representation of given compound
    public String getHtml(int compoundId) {
        return compounds[compoundId].html;
    }

    // Frequency of some compound in reactions database
    public double getFrequency(int compoundId) {
        return compounds[compoundId].frequency;
    }

    // If given compound is hydroxyl-only
    public boolean isOHOnly(int compoundId) {
        return compounds[compoundId].isOHOnly;
    }

    // Get suggestions for symbols
    public List<String> getSuggestions(ArrayList<Symbol> symbols, int maxSuggestions) {
        // nD is the number of symbols; with none there is nothing to match and null is returned
        // instead of a list.
        int nD = symbols.size();
        if (nD == 0)
            return null;
        // Queue sorted increasing
        Queue<Suggestion> compoundsQueue = new PriorityQueue<>();
        double[][] res;
        for (Compound compound : compounds) {
            // Compounds with zero frequency never appear as suggestions.
            if (compound.frequency == 0)
                continue;
            String compoundName = compound.name;
            int nC = compoundName.length();
            // res[i][j] is the cheapest cost of aligning the first i name characters with the
            // first j symbols. Skipping a character or a symbol costs 1, and pairing them costs 1
            // minus the symbol's probability for that character, or 1 if the symbol has none.
            res = new double[nC + 1][nD + 1];
            for (int i = 0; i <= nC; i++)
                for (int j = 0; j <= nD; j++)
                    res[i][j] = Double.POSITIVE_INFINITY;
            for (int i = 0; i <= nC; i++)
                for (int j = 0; j <= nD; j++) {
                    if (i == 0 && j == 0) {
                        res[i][j] = 0.0;
                        continue;
                    }
                    if (i > 0)
                        res[i][j] = Math.min(res[i][j], 1.0 + res[i - 1][j]);
                    if (j > 0)
                        res[i][j] = Math.min(res[i][j], 1.0 + res[i][j - 1]);
                    if (i > 0 && j > 0) {
                        Symbol curSymbol = symbols.get(j - 1);
                        char prevCompoundChar = compoundName.charAt(i - 1);
                        // For name CO and one symbol giving C 0.9: res[1][1] = 0.1, and res[2][1]
                        // = min(0.1 + 1 for skipping O, 1 + 1 for pairing O with no probability) =
                        // 1.1, the weight queued.
                        Double prob = curSymbol.getResults().get(prevCompoundChar);
                        double add = prob == null ? 1.0 : (1.0 - prob);
                        res[i][j] = Math.min(res[i][j], res[i - 1][j - 1] + add);
                    }
                }
            // Add suggestion in increasing order of weight, remove big weights
            compoundsQueue.add(new Suggestion(compoundName, res[nC][nD]));
            // Only the head is polled off, so at most maxSuggestions entries remain; which ones
            // survive follows Suggestion's ordering.
            while (compoundsQueue.size() > maxSuggestions)
                compoundsQueue.poll();
        }
        List<String> compoundsList = new ArrayList<>();
        while (!compoundsQueue.isEmpty())
            compoundsList.add(compoundsQueue.poll().getText());
        // The list is reversed, so it ends with the first entry polled.
        Collections.reverse(compoundsList);
        return compoundsList;
    }

    //  Yen's algorithm implemented on top of Dijkstra algorithm
    public SequenceStep.Sequence[] findSequences(int sourceId, int targetId, int numberOfSequences) {
        // numberOfSequences must be at least 1. Slots with no sequence stay null, and the array is
        // kept ordered by weight, so index 0 is the cheapest.
        SequenceStep.Sequence[] foundSequences = new SequenceStep.Sequence[numberOfSequences];
        // The plain shortest path clears finished itself; null means target is unreachable and
        // ends the loop at once.
        foundSequences[0] = Dijkstra(sourceId, sourceId, targetId, true);
        for (int curSequenceId = 0; curSequenceId < numberOfSequences - 1; curSequenceId++) {
            if (foundSequences[curSequenceId] == null)
                break;
            SequenceStep.Sequence curSequence = foundSequences[curSequenceId];
            // devStep is the spur position: the first devStep steps of curSequence form the root
            // that each new candidate shares.
            for (int devStep = 0; devStep < curSequence.size(); devStep++) {
                // Disable edges
                for (int thisOrHigherSequenceId = 0; thisOrHigherSequenceId <= curSequenceId; thisOrHigherSequenceId++) {
                    // Steps are compared by reference, so a found sequence shares the root only if
                    // it uses the very same step objects. Its step at devStep is then disabled,
                    // which forces the spur search to leave the root by another edge.
                    if (foundSequences[thisOrHigherSequenceId].size() <= devStep)
                        continue;
                    boolean isSameRoot = true;
                    for (int i = 0; i < devStep; i++) {
                        if (foundSequences[thisOrHigherSequenceId].get(i) != curSequence.get(i)) {
                            isSameRoot = false;
                            break;
                        }
                    }
                    if (isSameRoot) {
                        // Try to disable this step
                        foundSequences[thisOrHigherSequenceId].get(devStep).enabled = false;
                    }
                }
                // Mark root path as processed
                Arrays.fill(finished, false);
                // Root compounds are marked finished so the spur path cannot pass back through
                // them. from is seeded along the root so Dijkstra's backward walk from target can
                // continue past the spur compound to sourceId.
                for (int i = 0; i < devStep; i++) {
                    SequenceStep curSequenceStep = curSequence.get(i);
                    finished[curSequenceStep.curCompoundId] = true;
                    from[curSequenceStep.newCompoundId] = curSequenceStep;
                }
                // Calculate new sequences
                int curCompoundId = curSequence.get(devStep).curCompoundId;
                // initFinished is false so the root marks survive; the search starts at the spur
                // compound with distance 0 but still filters steps by the source's elements.
                SequenceStep.Sequence newSequence = Dijkstra(sourceId, curCompoundId, targetId, false);
                // Restore disabled edges
                for (int thisOrHigherSequenceId = 0; thisOrHigherSequenceId < curSequenceId + 1; thisOrHigherSequenceId++) {
                    // Re-enables exactly the steps the disabling loop could have touched, so later
                    // spurs start from an intact graph.
                    if (foundSequences[thisOrHigherSequenceId].size() <= devStep)
                        continue;
                    foundSequences[thisOrHigherSequenceId].get(devStep).enabled = true;
                }
                if (newSequence != null) {
                    // Check for any of old sequences with equal scheme
                    boolean isEqual = false;
                    // Duplicates are checked with Sequence.equals against every slot, including
                    // candidates not yet expanded.
                    for (int i = 0; i < numberOfSequences; i++) {
                        if (newSequence.equals(foundSequences[i])) {
                            isEqual = true;
                            break;
                        }
                    }
                    double newWeight = newSequence.getWeight();
                    // Now add new sequence to stored
                    if (!isEqual) {
                        int indx = -1;
                        // Inserts at the first null slot or before the first heavier sequence;
                        // arraycopy shifts later ones down and drops the last. With weights [2, 5,
                        // null] and new weight 3, indx is 1 and the array becomes [2, 3, 5]; a
                        // full array with nothing heavier discards the candidate.
                        for (int i = 0; i < numberOfSequences; i++)
                            if (foundSequences[i] == null || foundSequences[i].getWeight() > newWeight) {
                                indx = i;
                                break;
                            }
                        if (indx != -1) {
                            System.arraycopy(foundSequences, indx, foundSequences, indx + 1, numberOfSequences - indx - 1);
                            foundSequences[indx] = newSequence;
                        }
                    }
                }
            }
        }
        return foundSequences;
    }

    // Simple Dijkstra algorithm
    private SequenceStep.Sequence Dijkstra(int sourceId, int curId, int targetId, boolean initFinished) {
        // Linear-scan Dijkstra: each round settles the cheapest reached but unfinished compound
        // and relaxes its enabled steps, which costs O(n^2) over n compounds.
        Arrays.fill(visited, false);
        // For a spur search finished already holds the root compounds and is left as it is.
        if (initFinished)
            Arrays.fill(finished, false);
        dist[curId] = 0.0;
        visited[curId] = true;
        // The flag is set whenever the source is not hydroxyl-only, and hasCommonElements decides
        // what it changes; steps whose product shares no elements with sourceId are skipped.
        boolean forceNonOnlyOH = false;
        if (!CompoundTable.INSTANCE.isOHOnly(sourceId))
            forceNonOnlyOH = true;
        while (true) {
            int v = -1;
            for (int curVertexId = 0; curVertexId < visited.length; curVertexId++) {
                boolean curVertexOK = (visited[curVertexId] && !finished[curVertexId]);
                boolean isOptimal = (v == -1 || dist[curVertexId] < dist[v]);
                // Choose optimal unfinished vertex
                if (curVertexOK && isOptimal)
                    v = curVertexId;
            }
            if (v == -1) {
                // All reachable vertexes are processed
                break;
            }
            finished[v] = true;
            // Stopping once target is settled leaves its dist and from final.
            if (v == targetId)
                // We found path from source to target
                break;
            for (SequenceStep curStep : CompoundTable.INSTANCE.G[v]) {
                if (!curStep.enabled)
                    continue;
                int nextId = curStep.newCompoundId;
                if (!CompoundTable.INSTANCE.haveCommonElements(sourceId, nextId, forceNonOnlyOH))
                    continue;
                // Relaxes only into unsettled compounds that are reached for the first time or
                // more cheaply now.
                if (!finished[nextId] &&
                        (!visited[nextId] || dist[nextId] > dist[v] + curStep.getWeight())) {
                    visited[nextId] = true;
                    dist[nextId] = dist[v] + curStep.getWeight();
                    from[nextId] = curStep;
                }
            }
        }
        // Restore path
        SequenceStep.Sequence curSequence = null;
        // Walks from back along curCompoundId from target to sourceId, then reverses into
        // source-to-target order; in a spur search the seeded root entries carry the walk past
        // curId.
        if (finished[targetId]) {
            curSequence = new SequenceStep.Sequence();
            int curCompoundId = targetId;
            while (curCompoundId != sourceId) {
                curSequence.add(from[curCompoundId]);
                curCompoundId = from[curCompoundId].curCompoundId;
            }
            Collections.reverse(curSequence);
        }
        return curSequence;
    }

    public void loadCompounds(JSONObject compoundsJson) throws JSONException {
        // total is read as an int into a double so the division below is floating-point: a count
        // of 5 with total 200 gives frequency 0.025.
        double total = compoundsJson.getInt("total");
        JSONArray compoundsFreq = compoundsJson.getJSONArray("freq");
        int size = compoundsFreq.length();
        this.compounds = new Compound[size];
        this.G = new SequenceStep.SequenceStepList[size];
        for (int curId = 0; curId < size; curId++)
            G[curId] = new SequenceStep.SequenceStepList();
        // Each entry is an array of name then count. Its position becomes the compound id, and the
        // id is appended to its lower-cased key, so load order decides getCompoundId's fallback.
        for (int curId = 0; curId < size; curId++) {
            JSONArray curData = compoundsFreq.getJSONArray(curId);
            String compoundOriginalName = curData.getString(0);
            String compoundName = compoundOriginalName.toLowerCase(Locale.ENGLISH);
            if (!index.containsKey(compoundName))
                index.put(compoundName, new ArrayList<Integer>());
            List<Integer> aliases = index.get(compoundName);
            aliases.add(curId);
            double freq = curData.getInt(1) / total;
            compounds[curId] = new Compound(compoundOriginalName, freq);
        }
        // The scratch arrays are sized once every compound is known, and loaded is set last.
        dist = new double[size];
        from = new SequenceStep[size];
        visited = new boolean[size];
        finished = new boolean[size];
        loaded = true;
    }
}
