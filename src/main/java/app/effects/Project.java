/*
 * Data holder for a project: name, optional path, inventory, actions, save conditions, and lists
 * of remember and forget keys, Replacement pairs and disabled entries that other code reads and
 * fills.
 */
package app.effects;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Both constructors require a non-null name. The list fields start empty, while inventory, actions
 * and saveConditions stay null until set elsewhere.
 */
public final class Project {
    public String name;
    public String path;
    public Inventory inventory;
    public ArrayList<Action> actions;
    public JSONObject saveConditions;
    /**
     * These lists are public and mutable, so other code adds to them directly or replaces them.
     */
    public ArrayList<String> rememberKeys = new ArrayList<>();
    public ArrayList<String> forgetKeys = new ArrayList<>();
    public ArrayList<Replacement> rememberPairs = new ArrayList<>();
    public ArrayList<Replacement> forgetPairs = new ArrayList<>();
    public ArrayList<String> disables = new ArrayList<>();

    public Project(String name) {
        if (name != null) {
            this.name = name;
            // The one-argument form leaves path null, so code that reads path must allow for that.
            this.path = null;
            this.saveConditions = null;
        } else {
            Intrinsics.checkNotNullParameter(name, "name");
            throw null;
        }
    }

    public Project(String name, String path) {
        if (name == null) {
            Intrinsics.checkNotNullParameter(name, "name");
            throw null;
        } else if (path != null) {
            this.name = name;
            this.path = path;
        } else {
            Intrinsics.checkNotNullParameter(path, "path");
            throw null;
        }
    }

}
