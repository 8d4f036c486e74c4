/*
 * Tests the story manager's rules for conditions, item parsing and memory merging against JSON
 * written inline. The manager's memory and rememberedValues persist between calls within a test.
 * For that reason, met clears memory first, and a test that relies on earlier entries adds them
 * itself.
 */
package app.effects;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryRulesTest {
    private final StoryManager manager = new StoryManager(RuntimeEnvironment.getApplication());

    /**
     * Makes memory exactly the given keys, then wraps the condition object under a Conditions key
     * the way an item carries it.
     */
    private boolean met(String conditions, String... remembered) throws Exception {
        manager.memory.clear();
        manager.memory.addAll(Arrays.asList(remembered));
        return manager.conditionsMet(new JSONObject("{\"Conditions\":" + conditions + "}"));
    }

    @Test
    public void conditionsNeedKeysInAndOutOfMemory() throws Exception {
        // An object with no Conditions key passes.
        assertTrue(manager.conditionsMet(new JSONObject("{}")));
        // Every non-negative key must be remembered, and every negative key must be absent.
        assertFalse(met("{\"0\":\"a\",\"1\":\"b\"}", "a"));
        assertTrue(met("{\"0\":\"a\",\"1\":\"b\"}", "a", "b"));
        assertFalse(met("{\"-1\":\"a\",\"-2\":\"b\"}", "b"));
        assertTrue(met("{\"-1\":\"a\",\"-2\":\"b\"}", "c"));
        // The Or group fails only when every Or:-n key is remembered and no Or:n key is.
        assertFalse(met("{\"Or:-1\":\"a\",\"Or:0\":\"b\"}", "a"));
        assertTrue(met("{\"Or:-1\":\"a\",\"Or:0\":\"b\"}", "a", "b"));
        // One Or:-n key that is not remembered, here c, is enough to pass, even though a is
        // remembered.
        assertTrue(met("{\"Or:-1\":\"a\",\"Or:-2\":\"c\",\"Or:0\":\"b\"}", "a"));
        // An Or group holding only Or:n keys passes with nothing remembered, since no Or:-n key
        // exists to be remembered.
        assertTrue(met("{\"Or:0\":\"b\"}"));
    }

    @Test
    public void itemsCarryKeysPairsAndForgottenValues() throws Exception {
        // Gives Old a current value, so that forgetting it can be recorded as a pair.
        manager.rememberedValues.put("Old", "gone");
        // Under Remember?, index 0 holds a plain key and the negative indices hold comma-separated
        // name,value pairs. Under Forget?, negative indices name values to forget.
        ArrayList<Project> items = manager.parseItems(new JSONArray("[{\"name\":\"A\","
                + "\"Remember?\":{\"0\":\"k\",\"-1\":\"Name,Ann\",\"-2\":\"Age,9\"},"
                + "\"Forget?\":{\"0\":\"z\",\"-1\":\"Old\",\"-2\":\"Missing\",\"-3\":\"Old\"},"
                + "\"Disable\":{\"0\":\"B\"}},"
                + "{\"name\":\"Hidden\",\"path\":\"X\",\"Conditions\":{\"0\":\"never\"},\"SaveConditions\":{}},"
                + "{\"name\":\"Last\"}]"), false);
        // Hidden fails its "never" condition and is dropped, which leaves two items.
        assertEquals(2, items.size());
        Project item = items.get(0);
        assertEquals(Arrays.asList("k"), item.rememberKeys);
        assertEquals(Arrays.asList(new Replacement("Name", "Ann"), new Replacement("Age", "9")), item.rememberPairs);
        assertEquals(Arrays.asList("z"), item.forgetKeys);
        // Forgetting stops at the first key with no remembered value.
        assertEquals(Arrays.asList(new Replacement("Old", "gone")), item.forgetPairs);
        assertEquals(Arrays.asList("B"), item.disables);
        assertEquals("Last", items.get(1).name);

        // Saved jumps ignore Conditions and keep their path and SaveConditions.
        ArrayList<Project> jumps = manager.parseItems(new JSONArray("[{\"name\":\"Hidden\",\"path\":\"X\",\"Conditions\":{\"0\":\"never\"},\"SaveConditions\":{\"0\":\"k\"}}]"), true);
        assertEquals("X", jumps.get(0).path);
        assertEquals("k", jumps.get(0).saveConditions.getString("0"));
    }

    @Test
    public void mergingRecordsOnlyRealChanges() throws Exception {
        // known is already remembered and Name already has a value, so merging must record neither
        // of them again.
        manager.memory.add("known");
        manager.rememberedValues.put("Name", "Bo");
        Project item = manager.parseItems(new JSONArray("[{\"name\":\"A\","
                + "\"Remember?\":{\"0\":\"known\",\"1\":\"new\",\"-1\":\"Name,Ann\",\"-2\":\"Age,9\"},"
                + "\"Forget?\":{\"0\":\"absent\"}}]"), false).get(0);
        manager.mergeItem(item);
        // Only "new" reaches the remember list. "absent" was never remembered, so forgetting it
        // records nothing. Age is the only pair, because Name keeps its value Bo.
        assertEquals(Arrays.asList("new"), manager.getRememberList());
        assertTrue(manager.getForgetList().isEmpty());
        assertEquals(Arrays.asList(new Replacement("Age", "9")), manager.getRememberPairs());
        assertEquals("Bo", manager.rememberedValues.get("Name"));

        // TempCoat is a Temp key. flushTemp(true) drops it from memory and puts it on the forget
        // list.
        manager.memory.add("TempCoat");
        manager.flushTemp(true);
        assertFalse(manager.memory.contains("TempCoat"));
        assertEquals(Arrays.asList("TempCoat"), manager.getForgetList());
    }
}
