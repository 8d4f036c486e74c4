/*
 * Drives MainActivity through the story screen under Robolectric and checks the shown text, the
 * buttons and the story controller's state after each step. Each test calls start, which sets up
 * an activity, records its controller for teardown and drains the main looper. The helpers then
 * find views by id, click buttons by label and run toolbar menu items, idling the looper after
 * every action so posted updates land before the next assertion. The tests reach each page through
 * a fixed click sequence from the first page.
 */
package com.jalnovel.yannick.feld.storyapp;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.effects.LearningCounter;
import app.effects.StoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StoryScreenTest {
    /**
     * Holds every controller started in a test, including repeated starts, so destroy can tear
     * them all down; controller and activity track only the newest one.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        ShadowLooper.idleMainLooper();
        // Assigning the field makes every helper below read the newest activity.
        return activity = controller.get();
    }

    // AppCompat keeps every live activity and recreates them all when the night mode changes.
    @After
    public void destroy() {
        // Takes each activity through pause, stop and destroy in that order. The loop variable
        // shadows the list field of the same name.
        for (ActivityController<MainActivity> started : started) {
            started.pause().stop().destroy();
        }
    }

    private StoryManager memory() {
        // Reads the controller's storyManager directly; the tests assert on its memory set, its
        // rememberedValues map and its globalInventory counters.
        return activity.storyController.storyManager;
    }

    private SharedPreferences preferences() {
        // These are the default preferences of the test application, which hold the Night and
        // highPerformance keys that the activity reads on start.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.txt1)).getText().toString();
    }

    /**
     * Returns the first action button whose label equals name exactly, and throws an
     * AssertionError naming it when none matches, so a missing choice fails with a clear message.
     */
    private Button button(String name) {
        LinearLayout buttons = activity.findViewById(R.id.buttonLayout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(name)) return b;
        }
        throw new AssertionError("no button " + name);
    }

    private CompoundButton choice(int index) {
        // The index counts every child of the list layout, so choice(0) is the first radio or
        // checkbox on the page.
        return (CompoundButton) ((LinearLayout) activity.findViewById(R.id.list)).getChildAt(index);
    }

    /**
     * Clicks each name in order and idles the looper after each click, so the next label is looked
     * up on the page that the previous click produced.
     */
    private void click(String... names) {
        for (String name : names) {
            button(name).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns the action-button labels in layout order, so tests compare the whole list, order
     * included.
     */
    private List<String> buttons() {
        LinearLayout buttons = activity.findViewById(R.id.buttonLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            names.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return names;
    }

    // Names the cat Biscuit and walks through the woods to the clearing, studying the patterns.
    private void walkToClearing(String memorise) {
        // Checking radio 0 on the first page picks the name Biscuit, which later tests read back
        // from CATNAME.
        choice(0).setChecked(true);
        // memorise is the label clicked on the patterns page, either "Memorise them" or "Forget
        // them", and it decides how the lore counter moves.
        click("Get up", "Go outside", "Walk to the woods", "Study the patterns", memorise);
    }

    private LearningCounter lore() {
        // Counters are keyed by the String hashCode of their name. The result is null while no
        // lore counter exists.
        return memory().globalInventory.counters.get("lore".hashCode());
    }

    private void menu(int id) {
        // The activity's toolbar has AppCompat's action_bar id; performIdentifierAction runs a
        // menu item as if the user had picked it.
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startReadsPreferencesAndResumesFromSystemSave() {
        // commit writes synchronously, so both keys are stored before start reads them.
        preferences().edit().putBoolean("Night", false).putBoolean("highPerformance", true).commit();
        start();
        assertFalse(MainActivity.nightMode);
        assertTrue(MainActivity.highPerformance);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(text().startsWith("Day one."));
        assertEquals(Arrays.asList("Get up"), buttons());

        choice(1).setChecked(true);
        click("Get up");
        // Choosing the second name and moving on autosaves, so a fresh start must resume on the
        // Porch page rather than the first page.
        start();
        assertTrue(text().startsWith("Rain drums on the porch roof. Pepper hides"));
    }

    @Test
    public void sceneShowsStoryPlusValuesMarkersAndDeadEnd() {
        start();
        // The first page has no image; the Drowned scene, loaded directly further down, does have
        // one.
        assertNull(((android.widget.ImageView) activity.findViewById(R.id.img)).getDrawable());
        click("Get up");
        // Get up with no radio checked stays on the page and puts the warning line in front of the
        // page's own text.
        assertTrue(text().startsWith("The cat still has no name.\nDay one."));
        choice(0).setChecked(true);
        click("Get up");
        assertEquals("A fire crackles in the kitchen.\nBiscuit: \"Breakfast?\"\nYou: \"Soon.\"", text());
        Spanned shown = (Spanned) ((TextView) activity.findViewById(R.id.txt1)).getText();
        // Only the two dialogue lines are coloured: the cat's line with ChatColorMaster and the
        // You line with ChatColorYou, while the narration line has no span.
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals("Biscuit: \"Breakfast?\"", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        assertEquals(ContextCompat.getColor(activity, R.color.ChatColorMaster), spans[0].getForegroundColor());
        assertEquals(ContextCompat.getColor(activity, R.color.ChatColorYou), spans[1].getForegroundColor());

        // Loads a scene by id without any click, to reach a page that has an image.
        activity.storyController.loadScene("Drowned");
        activity.storyController.showStory();
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.img)).getDrawable());
    }

    @Test
    public void buttonTakesTheRadiosTargetAppliesActionsAndAutosaves() {
        start();
        choice(1).setChecked(true);
        click("Get up");
        assertTrue(text().startsWith("Rain drums"));
        // History keeps the first page, Prolog, and ends at the newest page, Porch.
        assertEquals(Arrays.asList("Prolog", "Porch"), Arrays.asList(activity.storyController.history.getFirst().storyId, activity.storyController.history.getLast().storyId));
        // After two pages memory holds exactly named and awake, and CATNAME holds Pepper, the
        // second radio's value.
        assertEquals(new java.util.HashSet<>(Arrays.asList("named", "awake")), memory().memory);
        assertEquals("Pepper", memory().rememberedValues.get("CATNAME"));
        // The page change has already written System Save.save into the app's files directory.
        assertTrue(new File(activity.getFilesDir(), "System Save.save").exists());
    }

    @Test
    public void radiosAreExclusiveAndCheckboxesDisableButtons() {
        start();
        choice(0).setChecked(true);
        // Checking the second radio unchecks the first. getRadioChoice counts from 1, so the
        // second radio reads 2.
        choice(1).setChecked(true);
        assertFalse(choice(0).isChecked());
        assertEquals(2, activity.storyController.getRadioChoice());
        choice(0).setChecked(true);
        click("Get up");
        assertTrue(text().startsWith("A fire crackles"));
        // On the kitchen page choice 0 blocks Go outside while checked, making it unclickable at
        // alpha 0.5 while Make tea stays usable; unchecking it makes Go outside clickable again.
        choice(0).setChecked(true);
        assertFalse(button("Go outside").isClickable());
        assertEquals(0.5f, button("Go outside").getAlpha(), 0f);
        assertTrue(button("Make tea").isClickable());
        choice(0).setChecked(false);
        assertTrue(button("Go outside").isClickable());
    }

    @Test
    public void memoryKeysPairsConditionArrAndClearTemps() {
        start();
        choice(0).setChecked(true);
        click("Get up");
        choice(0).setChecked(true);
        click("Make tea");
        // Make tea with choice 0 checked sets the pyjamas text, and the next Get dressed removes
        // TempPyjamas from memory.
        assertEquals("You boil water for tea. You shiver in your pyjamas.", text());
        click("Get dressed");
        assertFalse(memory().memory.contains("TempPyjamas"));
        assertTrue(text().endsWith("Your cup stands empty. You got dressed."));
        click("Make tea");
        // A second Make tea takes the branch for tea already drunk.
        assertEquals("The pot is empty. You already had your tea.", text());

        // Forgetting the patterns and leaving Biscuit behind leaves memory with exactly awake,
        // hadTea and lost, and removes the CATNAME pair.
        click("Get dressed", "Go outside", "Walk to the woods", "Study the patterns", "Forget them", "Leave Biscuit behind");
        assertTrue(text().endsWith("You are alone."));
        assertEquals(new java.util.HashSet<>(Arrays.asList("awake", "hadTea", "lost")), memory().memory);
        assertFalse(memory().rememberedValues.containsKey("CATNAME"));
    }

    @Test
    public void inventoryCountersLearnAndForget() {
        start();
        walkToClearing("Memorise them");
        // Memorising gives lore whole 1 and fraction 0; leaving the clearing with Biscuit then
        // adds 0.5 to the fraction.
        assertEquals(1, lore().whole);
        assertEquals(0f, lore().fraction, 1e-6f);
        click("Take Biscuit along");
        // The clearing's ConditionArr learns once more, and swaps studied for wise.
        assertEquals(0.5f, lore().fraction, 1e-6f);
        assertTrue(memory().memory.contains("wise"));
        assertFalse(memory().memory.contains("studied"));

        // Restart clears all progress, so forgetting starts a new counter at whole 0 and fraction
        // 0.25.
        menu(R.id.restart);
        walkToClearing("Forget them");
        assertEquals(0, lore().whole);
        assertEquals(0.25f, lore().fraction, 1e-6f);
    }

    @Test
    public void savedJumpsAreFilteredAndUsedOnce() {
        start();
        walkToClearing("Memorise them");
        click("Take Biscuit along", "Row to the tower");
        // Taking Biscuit along saved a jump, which appears as the extra third button, Ask Biscuit
        // the way.
        assertEquals(Arrays.asList("Climb the stairs", "Return to the lake", "Ask Biscuit the way"), buttons());
        click("Ask Biscuit the way");
        assertTrue(text().startsWith("From the roof"));
        // Using the jump clears returnPath and empties the jump choices, so it cannot be taken
        // twice.
        assertNull(activity.storyController.returnPath);
        assertTrue(activity.storyController.getJumpChoices().isEmpty());

        // A second activity is restarted; leaving Biscuit behind saves no jump, so only the two
        // fixed buttons remain.
        start();
        menu(R.id.restart);
        walkToClearing("Memorise them");
        click("Leave Biscuit behind", "Row to the tower");
        assertEquals(Arrays.asList("Climb the stairs", "Return to the lake"), buttons());
    }

    @Test
    public void targetWithAFileLoadsTheNextChapter() {
        start();
        walkToClearing("Memorise them");
        click("Take Biscuit along", "Row to the tower", "Climb the stairs");
        assertTrue(text().startsWith("Day two."));
        // Both currentFile and the path of the newest history entry switch to the chapter file; Go
        // home switches them back to the first chapter.
        assertEquals("Day02/Day02.json", activity.storyController.currentFile);
        assertEquals("Day02/Day02.json", activity.storyController.history.getLast().path);
        click("Keep climbing", "Go home");
        assertTrue(text().startsWith("Day one."));
        assertEquals("Day01/Day01.json", activity.storyController.currentFile);
    }

    @Test
    public void backUndoesTheLastPage() {
        start();
        walkToClearing("Forget them");
        // Each back removes one page and undoes its effects, so studied and the lore counter
        // disappear once the patterns page is undone.
        menu(R.id.back);
        assertTrue(text().startsWith("Fog rolls"));
        assertTrue(memory().memory.contains("studied"));
        menu(R.id.back);
        assertTrue(text().startsWith("Strange patterns"));
        assertNull(lore());
        assertFalse(memory().memory.contains("studied"));
        menu(R.id.back);
        menu(R.id.back);
        menu(R.id.back);
        assertTrue(text().startsWith("Day one."));
        assertTrue(memory().memory.isEmpty());
        assertTrue(memory().rememberedValues.isEmpty());
        // Back on the first page keeps its single history entry and leaves the page shown.
        menu(R.id.back);
        assertEquals(1, activity.storyController.history.size());
        assertTrue(text().startsWith("Day one."));
    }

    @Test
    public void backRestoresForgottenPairsAndUndoesConditionArr() {
        start();
        walkToClearing("Memorise them");
        click("Leave Biscuit behind");
        assertFalse(memory().rememberedValues.containsKey("CATNAME"));
        // Back after Leave Biscuit behind restores the forgotten CATNAME pair and reverses the
        // clearing's swap of studied for wise, along with its extra lore learning.
        menu(R.id.back);
        assertTrue(text().startsWith("Colours swirl"));
        assertEquals("Biscuit", memory().rememberedValues.get("CATNAME"));
        assertTrue(memory().memory.containsAll(Arrays.asList("named", "studied")));
        assertFalse(memory().memory.contains("wise"));
        assertEquals(1, lore().whole);
        assertEquals(0f, lore().fraction, 1e-6f);
    }

    @Test
    public void loadReplaysSavedJumpsAndTheirUse() {
        start();
        // Loading before anything has been saved leaves the first page shown.
        menu(R.id.load);
        assertTrue(text().startsWith("Day one."));
        walkToClearing("Memorise them");
        click("Take Biscuit along", "Row to the tower");
        // save and save2 write separate slots, which load and load2 read back.
        menu(R.id.save);
        click("Ask Biscuit the way");
        menu(R.id.save2);
        menu(R.id.restart);
        menu(R.id.load);
        // Slot one was saved before the jump was used, so it brings back the Ask Biscuit the way
        // button; slot two brings it back already used.
        assertEquals(Arrays.asList("Climb the stairs", "Return to the lake", "Ask Biscuit the way"), buttons());
        menu(R.id.load2);
        assertTrue(text().startsWith("From the roof"));
        assertNull(activity.storyController.returnPath);
        // The stairs save a jump and use it on the same page; a load keeps it used.
        menu(R.id.load);
        // Climbing the stairs and then the ladder saves a jump and uses it on the same page.
        click("Climb the stairs", "Take the ladder to the roof");
        menu(R.id.save2);
        menu(R.id.load2);
        assertNull(activity.storyController.returnPath);
    }

    @Test
    public void saveAndLoadReplayTheHistory() {
        start();
        choice(0).setChecked(true);
        click("Get up");
        menu(R.id.save);
        click("Go outside", "Walk to the woods", "Study the patterns");
        menu(R.id.save2);
        // Loading slot one replays history up to that save: two pages, Biscuit named, and no lore
        // counter yet.
        menu(R.id.load);
        assertTrue(text().startsWith("A fire crackles"));
        assertEquals(2, activity.storyController.history.size());
        assertEquals("Biscuit", memory().rememberedValues.get("CATNAME"));
        assertNull(lore());
        menu(R.id.load2);
        assertTrue(text().startsWith("Fog rolls"));
        // Slot two restores the patterns page: lore fraction 0.5 and studied in memory.
        assertEquals(0.5f, lore().fraction, 1e-6f);
        assertTrue(memory().memory.contains("studied"));
    }

    @Test
    public void restartClearsAndStartsChapterOne() {
        start();
        choice(0).setChecked(true);
        click("Get up", "Go outside");
        // Restart leaves a single history entry on chapter one, with memory and remembered values
        // empty.
        menu(R.id.restart);
        assertTrue(text().startsWith("Day one."));
        assertEquals(1, activity.storyController.history.size());
        assertTrue(memory().memory.isEmpty());
        assertTrue(memory().rememberedValues.isEmpty());
    }

    @Test
    public void graphicsMenuTogglesPerformance() {
        start();
        choice(0).setChecked(true);
        click("Get up");
        android.view.ViewGroup background = activity.findViewById(R.id.switcher);
        // Keeps the current background child, to show later that the toggle builds a new one.
        android.view.View fire = background.getChildAt(0);
        menu(R.id.performance);
        assertTrue(MainActivity.highPerformance);
        // Each toggle shows a toast, changes the menu title and stores highPerformance in
        // preferences.
        assertEquals(activity.getString(R.string.toast_graphics_high), ShadowToast.getTextOfLatestToast());
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertEquals(activity.getString(R.string.graphics_high), bar.getMenu().findItem(R.id.performance).getTitle().toString());
        assertTrue(preferences().getBoolean("highPerformance", false));
        assertNotSame(fire, background.getChildAt(0));
        menu(R.id.performance);
        assertFalse(MainActivity.highPerformance);
        assertEquals(activity.getString(R.string.toast_graphics_low), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeMenuTogglesNightAndResumesAtTheSamePage() {
        start();
        // With no Night preference stored, the test expects night mode to start on.
        assertTrue(MainActivity.nightMode);
        choice(1).setChecked(true);
        click("Get up");
        MainActivity before = activity;
        menu(R.id.toogleTheme);
        // The theme change recreates the activity, so the controller is asked again for the new
        // instance.
        activity = controller.get();
        assertNotSame(before, activity);
        assertFalse(MainActivity.nightMode);
        assertFalse(preferences().getBoolean("Night", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The recreated activity resumes on the Porch page with the same two-page history.
        assertTrue(text().startsWith("Rain drums on the porch roof. Pepper"));
        assertEquals(2, activity.storyController.history.size());
    }
}
