package app.effects;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Both constructors require a non-null name. The list fields start empty, while settings, sections
 * and json stay null until set elsewhere.
 */
public final class Project {
    public String name;
    public String path;
    public Inventory settings;
    public ArrayList<Action> sections;
    public JSONObject json;
    public ArrayList<String> includes = new ArrayList<>();
    public ArrayList<String> excludes = new ArrayList<>();
    public ArrayList<Replacement> replacements = new ArrayList<>();
    public ArrayList<Replacement> extraReplacements = new ArrayList<>();
    public ArrayList<String> defines = new ArrayList<>();

    /**
     * path stays null with this constructor.
     */
    public Project(String name) {
        if (name != null) {
            this.name = name;
            this.path = null;
            this.json = null;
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
