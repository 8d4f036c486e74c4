/*
 * Hosts the story screen. onCreate reads the night and graphics preferences into static fields,
 * builds a StoryPresenter on the layout and its CustomViewGroup, and restores the "System Save"
 * slot. MarbleShader reads these flags through the static settings object. The options menu steps
 * back through the presenter's history, undoing the changes recorded on the entry it returns to.
 * It also saves or loads slots "1" and "2", restarts at chapter one, and toggles graphics quality
 * or theme, writing each toggle to shared preferences. Pause and resume are passed on to the
 * CustomViewGroup.
 */
package com.jalnovel.yannick.feld.storyapp;

import app.effects.Action;
import app.effects.StoryManager;
import app.effects.Inventory;
import app.effects.Replacement;
import app.effects.StoryPresenter;
import app.effects.StoryState;
import app.effects.ViewIds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends AppCompatActivity {
    public Context context;
    public LinearLayout parentLinearLayout;
    public StoryPresenter storyController;

    /**
     * Maps view ids to the views found by findCachedViewById; it is created on first use and kept
     * for the life of this activity.
     */
    public HashMap viewCache;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (newConfig == null) {
            Intrinsics.checkNotNullParameter(newConfig, "newConfig");
            throw null;
        }
        super.onConfigurationChanged(newConfig);
        // Any other orientation leaves the view alone.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("renew", "land");
            ((CustomViewGroup) this.findCachedViewById(ViewIds.customViewGroup)).reload();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((CustomViewGroup) this.findCachedViewById(ViewIds.customViewGroup)).reload();
            Log.d("renew", "portrait");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // The preference defaults are night on and high performance off, and they replace the
        // static field values, including highPerformance's initial true.
        nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Night", true);
        highPerformance = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("highPerformance", false);
        // Posted with a 1 ms delay so the theme switch and view reload run after onCreate returns;
        // an exception from reload is printed and ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AppCompatDelegate.setDefaultNightMode(MainActivity.settings.isNightMode() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                        try {
                            ((CustomViewGroup) MainActivity.this.findCachedViewById(ViewIds.customViewGroup)).reload();
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 1L);
        this.context = this;
        final View viewById = this.findViewById(R.id.testing);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(R.id.testing)");
        this.parentLinearLayout = (LinearLayout) viewById;
        final CustomViewGroup customViewGroup = (CustomViewGroup) this.findViewById(R.id.customViewGroup);
        final LinearLayout parentLinearLayout = this.parentLinearLayout;
        if (parentLinearLayout != null) {
            Intrinsics.checkNotNullExpressionValue(customViewGroup, "customViewGroup");
            this.storyController = new StoryPresenter(this, parentLinearLayout, customViewGroup);
            // Restores the autosave slot that the back step and the theme toggle write.
            this.storyController.loadState("System Save");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("parentLinearLayout");
        throw null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (menu == null) {
            Intrinsics.checkNotNullParameter(menu, "menu");
            throw null;
        }
        final MenuInflater menuInflater = this.getMenuInflater();
        Intrinsics.checkNotNullExpressionValue(menuInflater, "menuInflater");
        menuInflater.inflate(R.menu.menu, menu);
        // The icon follows the stored preference, which the theme toggle writes before recreating
        // the activity.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Night", true)) {
            final MenuItem item = menu.findItem(R.id.toogleTheme);
            item.setIcon(R.drawable.moon);
        } else {
            final MenuItem item2 = menu.findItem(R.id.toogleTheme);
            item2.setIcon(R.drawable.sun);
        }
        // The title follows the static flag, already loaded from preferences in onCreate.
        final String string = getString(highPerformance ? R.string.graphics_high : R.string.graphics_low);
        final MenuItem performance = menu.findItem(R.id.performance);
        Intrinsics.checkNotNullExpressionValue(performance, "menu.findItem(R.id.performance)");
        performance.setTitle(string);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item == null) {
            Intrinsics.checkNotNullParameter(item, "item");
            throw null;
        }
        switch (item.getItemId()) {
            case R.id.back:
                // Step back in the history and undo the changes made by the dropped step
                final StoryPresenter storyController = this.storyController;
                if (storyController != null) {
                    try {
                        String scene;
                        // With one entry left there is nothing to undo, so the current scene is
                        // just reloaded. An empty history makes getLast throw, and the catch below
                        // prints it.
                        if (storyController.history.size() != 1) {
                            // removeLast drops the current entry. JSON is reloaded only when the
                            // entry now last has a different path, such as going back from one
                            // chapter file to a page in another.
                            if (!Intrinsics.areEqual(storyController.history.removeLast().path, storyController.history.getLast().path)) {
                                storyController.loadJson(storyController.history.getLast().path);
                            }
                            scene = storyController.history.getLast().storyId;
                            // The entry returned to holds the changes made after it: memory
                            // entries it added are removed, and those it removed are added back.
                            final ArrayList<String> extraInfo = storyController.history.getLast().getExtraInfo();
                            storyController.storyManager.memory.removeAll(extraInfo);
                            final ArrayList<String> removeExtraInfo = storyController.history.getLast().getRemoveExtraInfo();
                            storyController.storyManager.memory.addAll(removeExtraInfo);
                            // Keys that were added are dropped from rememberedValues, and replaced
                            // keys get their old value back in the next loop.
                            for (final Replacement replacement : storyController.history.getLast().getAddReplaceKeys()) {
                                final StoryManager storyManager = storyController.storyManager;
                                final String key = replacement.key;
                                if (key != null) {
                                    storyManager.rememberedValues.remove(key);
                                } else {
                                    // A null key throws here. The outer catch prints it, leaving
                                    // the changes already made in place and skipping loadScene and
                                    // the save.
                                    Intrinsics.checkNotNullParameter(key, "key");
                                    throw null;
                                }
                            }
                            for (final Replacement replacement : storyController.history.getLast().getRemoveReplaceKeys()) {
                                final StoryManager storyManager = storyController.storyManager;
                                final String key = replacement.key;
                                final String value = replacement.getReplacement();
                                if (key == null) {
                                    Intrinsics.checkNotNullParameter(key, "Key");
                                    throw null;
                                }
                                if (value == null) {
                                    Intrinsics.checkNotNullParameter(value, "data");
                                    throw null;
                                }
                                storyManager.rememberedValues.put(key, value);
                            }
                            // A recorded scene becomes the return path, and its jumps are
                            // reloaded.
                            if (storyController.history.getLast().scene != null) {
                                storyController.returnPath = storyController.history.getLast().scene;
                                storyController.loadJumps(storyController.returnPath);
                            }
                            final ArrayList<Action> inventoryItems = storyController.history.getLast().inventoryItems;
                            if (inventoryItems != null && !inventoryItems.isEmpty()) {
                                storyController.storyManager.globalInventory.revertActions(inventoryItems);
                            }
                            // Counters the page added go after the actions on them are reverted.
                            if (storyController.history.getLast().hasInventory()) {
                                final Inventory globalInventory = storyController.storyManager.globalInventory;
                                final Inventory inventory = storyController.history.getLast().getInventory();
                                globalInventory.removeAll(inventory);
                            }
                            // The change records are cleared so a later back step onto this entry
                            // does not undo them a second time; storyId and path stay.
                            final StoryState last = storyController.history.getLast();
                            last.removeExtraInfo.clear();
                            last.extraInfo.clear();
                            last.addReplaceKeys.clear();
                            last.removeReplaceKeys.clear();
                            last.title = null;
                            last.scene = null;
                            last.inventory = null;
                            last.inventoryItems = null;
                        }
                        else {
                            scene = storyController.history.getLast().storyId;
                        }
                        // Shows the scene of the entry now last and autosaves, so the step back is
                        // kept when "System Save" is next loaded.
                        storyController.loadScene(scene);
                        storyController.showStory();
                        storyController.saveState("System Save");
                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case R.id.load:
                if (this.storyController != null) {
                    this.storyController.loadState("1");
                }
                break;
            case R.id.load2:
                if (this.storyController != null) {
                    this.storyController.loadState("2");
                }
                break;
            case R.id.restart:
                if (this.storyController != null) {
                    // Clears the history and stored story data, then pushes one entry for chapter
                    // one, which the back step treats as the start.
                    this.storyController.history.clear();
                    this.storyController.storyManager.clearAll();
                    // currentFile is set first so the pushed entry records the chapter one path.
                    this.storyController.currentFile = this.storyController.context.getString(R.string.chapter1_path);
                    this.storyController.loadJson(this.storyController.currentFile);
                    final String string = this.storyController.context.getString(R.string.chapter1_id);
                    Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.chapter1_id)");
                    this.storyController.loadScene(string);
                    this.storyController.history.add(new StoryState(string, this.storyController.currentFile));
                    this.storyController.showStory();
                }
                break;
            case R.id.save:
                if (this.storyController != null) {
                    this.storyController.saveState("1");
                }
                break;
            case R.id.save2:
                if (this.storyController != null) {
                    this.storyController.saveState("2");
                }
                break;
            case R.id.performance:
                // The new value is stored at once and the view group is refreshed; MarbleShader
                // reads the flag when it picks its octave count.
                MainActivity.highPerformance = !MainActivity.highPerformance;
                String s;
                if (MainActivity.highPerformance) {
                    item.setTitle(this.getString(R.string.graphics_high));
                    s = this.getString(R.string.toast_graphics_high);
                    Intrinsics.checkNotNullExpressionValue(s, "getString(R.string.toast_graphics_high)");
                }
                else {
                    item.setTitle(this.getString(R.string.graphics_low));
                    s = this.getString(R.string.toast_graphics_low);
                    Intrinsics.checkNotNullExpressionValue(s, "getString(R.string.toast_graphics_low)");
                }
                Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
                final Context context = this.context;
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("highPerformance", MainActivity.highPerformance);
                editor.apply();
                ((CustomViewGroup)this.findCachedViewById(ViewIds.customViewGroup)).refresh();
                break;
            case R.id.toogleTheme:
                // The flag is written and the story autosaved before recreate, so the new
                // instance's onCreate reads the new theme and restores the same place.
                MainActivity.nightMode = !MainActivity.nightMode;
                final Context context2 = this.context;
                if (context2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                final SharedPreferences.Editor nightEditor = PreferenceManager.getDefaultSharedPreferences(context2).edit();
                nightEditor.putBoolean("Night", MainActivity.nightMode);
                nightEditor.apply();
                if (this.storyController != null) {
                    this.storyController.saveState("System Save");
                }
                super.recreate();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        final StoryPresenter storyController = this.storyController;
        if (storyController != null) {
            storyController.customViewGroup.pause();
        }
        final Context context = this.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Writes the night flag again on every pause, keeping the preference in step with the
        // static field.
        editor.putBoolean("Night", MainActivity.nightMode);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        final StoryPresenter storyController = this.storyController;
        if (storyController != null) {
            storyController.customViewGroup.resume();
        }
    }

    /**
     * Static so the value is shared by all instances and outlives recreate within the process.
     */
    public static boolean nightMode;
    /**
     * Holds this value only until onCreate loads the preference, whose default is false.
     */
    public static boolean highPerformance = true;
    public static final Settings settings = new Settings();

    public View findCachedViewById(int n) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view;
        // A null lookup is stored as null and searched again next time, since a null from get
        // cannot be told apart from a miss.
        if ((view = (View) viewCache.get(n)) == null) {
            view = findViewById(n);
            viewCache.put(n, view);
        }
        return view;
    }

    /**
     * Reads the static flags live, so a toggle takes effect without creating a new object.
     */
    public static final class Settings {
        public final boolean isNightMode() {
            return nightMode;
        }

        public final boolean isHighPerformance() {
            return highPerformance;
        }
    }
}
