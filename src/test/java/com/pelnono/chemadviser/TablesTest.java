/*
 * Loads the tables straight from the bundled JSON, without an activity, and tests the lookups
 * behind the screens: reaction filtering and its order, the sequence search between two compounds,
 * and compound suggestions for recognized symbols. The tables are singletons, so the data loaded
 * once serves every test in the class.
 */
package com.pelnono.chemadviser;

import com.lorritra.Symbol;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TablesTest {
    @BeforeClass
    public static void load() throws Exception {
        // The path resolves against the working folder, so the tests must run from the module
        // folder.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(
                Paths.get("src/main/assets/reactions.txt")), StandardCharsets.UTF_8));
        CompoundTable.INSTANCE.loadCompounds(data.getJSONObject("compounds"));
        ReactionTable.INSTANCE.loadReactions(data.getJSONArray("reactions"));
        SequenceTable.INSTANCE.loadSequences(data.getJSONArray("schemes"));
    }

    private static String text(String html) {
        return html.replaceAll("<[^>]+>", "").replace("&rarr;", "->");
    }

    @Test
    public void filterKeepsTheChosenSideOnly() {
        List<String> from = ReactionTable.INSTANCE.filterReactionsSource("Na");
        List<String> to = ReactionTable.INSTANCE.filterReactionsTarget("Na");
        assertEquals(2, from.size());
        assertEquals(1, to.size());
        assertEquals("2NaCl -> 2Na + Cl2 (electrolysis of the melt)", text(to.get(0)));
        assertTrue(ReactionTable.INSTANCE.filterReactionsSource("+").isEmpty());
    }

    @Test
    public void oneCompoundOnTheLeftFirstThenMoreFrequentCompounds() {
        List<String> water = ReactionTable.INSTANCE.filterReactionsSource("H2O");
        // 2H2O has H2O alone on its left side, so it sorts before reactions with more reactants.
        assertEquals("2H2O -> 2H2 + O2 (electrolysis)", text(water.get(0)));
        List<String> oxygen = ReactionTable.INSTANCE.filterReactionsSource("O2");
        assertEquals("2H2 + O2 -> 2H2O", text(oxygen.get(0)));
        assertEquals("S + O2 -> SO2", text(oxygen.get(oxygen.size() - 1)));
    }

    @Test
    public void findSequencesGivesDistinctPathsByWeightAndRestoresEdges() {
        int h2 = CompoundTable.INSTANCE.getCompoundId("H2");
        // Asks for up to 10 paths; only three distinct ones exist, so the array holds null after
        // them.
        SequenceStep.Sequence[] found = CompoundTable.INSTANCE.findSequences(h2, CompoundTable.INSTANCE.getCompoundId("H2O"), 10);
        // 2H2 + O2, CuO + H2, then through HCl
        assertEquals(1, found[0].size());
        assertEquals(1, found[1].size());
        assertEquals(2, found[2].size());
        assertNull(found[3]);
        assertNotEquals(found[0], found[1]);
        assertTrue(found[0].getWeight() <= found[1].getWeight());
        assertTrue(found[1].getWeight() <= found[2].getWeight());
        // The search must leave every step enabled again once it returns.
        for (SequenceStep.SequenceStepList steps : CompoundTable.INSTANCE.G) {
            for (SequenceStep step : steps) {
                assertTrue(step.enabled);
            }
        }
    }

    @Test
    public void suggestionsRankTheBestMatchingCompoundFirst() {
        ArrayList<Symbol> symbols = new ArrayList<>();
        for (String results : new String[] {"H.9 N.4", "2.9", "O.8 C.6"}) {
            Symbol symbol = new Symbol(null);
            for (String result : results.split(" ")) {
                // Each token is a character and a score: H.9 puts H with 0.9 into the symbol's
                // results.
                symbol.getResults().put(result.charAt(0), Double.parseDouble(result.substring(1)));
            }
            symbols.add(symbol);
        }
        List<String> suggestions = CompoundTable.INSTANCE.getSuggestions(symbols, 4);
        assertEquals(4, suggestions.size());
        // With H, 2 and O as the best reading of each symbol, H2O ranks first, ahead of H2.
        assertEquals("H2O", suggestions.get(0));
        assertEquals("H2", suggestions.get(1));
        // An empty symbol list gives null, not an empty list.
        assertNull(CompoundTable.INSTANCE.getSuggestions(new ArrayList<Symbol>(), 4));
    }
}
