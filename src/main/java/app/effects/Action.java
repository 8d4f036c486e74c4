/*
 * Holds one recorded change to a learning counter, named by a key string, a target and an
 * operation, plus an amount, and builds lists of them from a JSON array. Lists of actions are
 * serializable, and Inventory applies or reverts them.
 */
package app.effects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Action implements Serializable {
    // Fixed, so that adding members does not stop saved histories from loading.
    private static final long serialVersionUID = -2227422631481522711L;
    /**
     * Shared parser instance; fromJson hands its work to it.
     */
    public static final Companion Companion = new Companion();
    public String key;
    public int target;
    public int operation;
    /**
     * Amount to learn or forget; Inventory treats exactly 0 as "use the counter's own rate".
     */
    public float increment;

    /**
     * Inventory looks counters up by this hash, so key must not be null when this is called.
     */
    public final int keyHash() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Action))
            return false;

        if (obj == this) {
            return true;
        } else {
            Action against = (Action)obj;
            // increment is not compared, so two actions that differ only in amount are equal, and
            // hashCode agrees with that.
            boolean same = true;
            if (against.operation != operation || against.target != target)
                same = false;
            if (key == null ? against.key != null : !key.equals(against.key))
                same = false;

            return same;
        }
    }

    // Hashes the same fields that equals compares.
    @Override
    public int hashCode() {
        return Objects.hash(key, target, operation);
    }

    public Action(int target, int operation, String key, float increment) {
        this.key = key;
        this.target = target;
        this.operation = operation;
        this.increment = increment;
    }

    public static ArrayList<Action> fromJson(JSONArray actions) {
        return Companion.parseList(actions);
    }

    public static final class Companion {
        // Reads entries until the array runs out or an entry cannot be read.
        public final ArrayList<Action> parseList(JSONArray actions) {
            ArrayList<Action> resultActions = new ArrayList<>();
            if (actions == null) {
                return resultActions;
            }

            try {
                int i = 0;
                while(true) {
                    JSONObject action = actions.getJSONObject(i);
                    // JSON "which" becomes target and "what" becomes operation; a missing one, or
                    // a missing "key", throws and ends the list with the actions read so far.
                    int target = action.getInt("which");
                    int operation = action.getInt("what");
                    String key = action.getString("key");
                    Object increment = 0.0;
                    try {
                        increment = action.get("increment");
                    } catch (Exception ignored) {
                        // increment is optional
                    }

                    // A missing increment leaves the Double 0.0; a value that is not a number
                    // throws here and ends the list like any other bad entry.
                    double value = ((Number) increment).doubleValue();
                    resultActions.add(new Action(target, operation, key,
                            (float)value));
                    i++;
                }
            } catch (Exception e) {
                return resultActions;
            }
        }

        private Companion() {
        }
    }
}
