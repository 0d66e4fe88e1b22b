/*
 * Indexes HTML descriptions of multi-step sequences by a pair of start and end compound ids, read
 * from a JSON array. The table stays null until loadSequences has run, so that must happen before
 * getSequences; needLoadData reports whether a load has finished.
 */
package com.pelnono.chemadviser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

enum SequenceTable {
    INSTANCE;

    private Map<String, List<String>> table;
    boolean loaded = false;

    public boolean needLoadData() {
        return !loaded;
    }

    public void loadSequences(JSONArray sequences) throws JSONException {
        table = new HashMap<String, List<String>>();

        for (int i = 0; i < sequences.length(); ++i) {
            StringBuilder sequenceHtml = new StringBuilder();

            JSONArray sequenceJson = sequences.getJSONArray(i);
            // Each entry is a two-element array: a "from|to" pair of compound names followed by an
            // array of step objects with "comp" and "html" fields. Passing -1 to split keeps
            // trailing empty fields.
            String[] words = sequenceJson.getString(0).split("[|]", -1);
            int from = CompoundTable.INSTANCE.getCompoundId(words[0]);
            int to = CompoundTable.INSTANCE.getCompoundId(words[1]);
            // Keys join the two ids with a bar, so ids 3 and 7 give "3|7", matching the key built
            // in getSequences.
            String key = from + "|" + to;

            JSONArray reactions = sequenceJson.getJSONArray(1);

            for (int j = 0; j < reactions.length(); ++j) {
                JSONObject object = reactions.getJSONObject(j);

                words = object.getString("comp").split("[|]", -1);
                from = CompoundTable.INSTANCE.getCompoundId(words[0]);
                to = CompoundTable.INSTANCE.getCompoundId(words[1]);

                // Each step becomes a numbered heading starting at 1, such as "1) A → B", followed
                // by that step's own HTML.
                sequenceHtml.append(String.format(Locale.ENGLISH, "<b><small>%d) ", j + 1));
                sequenceHtml.append(CompoundTable.INSTANCE.getHtml(from));
                sequenceHtml.append(" &rarr; ");
                sequenceHtml.append(CompoundTable.INSTANCE.getHtml(to));
                sequenceHtml.append("</b></small><br>");

                sequenceHtml.append(object.getString("html"));
                sequenceHtml.append("<br>");
            }

            // Several sequences for the same pair build up in one list, in JSON order.
            if (!table.containsKey(key)) {
                table.put(key, new ArrayList<String>());
            }

            List<String> list = table.get(key);
            list.add(sequenceHtml.toString());
        }

        // This is reached only after every entry has parsed; a JSONException leaves loaded false,
        // with the table holding only the entries read before the error.
        loaded = true;
    }

    /**
     * Get sequences for given reaction
     * @param from id of compound we start from
     * @param to id of compound we finish
     * @return list of sequence descriptions in HTML, or null if there are none
     */
    public List<String> getSequences(int from, int to) {
        String key = from + "|" + to;
        return table.containsKey(key) ? table.get(key) : null;
    }
}
