/*
 * Keeps learning counters in a SparseArray keyed by the String hash code of each counter's key,
 * and changes them by applying or reverting Action lists. Counters come from a JSON array of
 * entries with id, key, optional name and optional increment, or from merging another inventory.
 * Both the JSON keys and Action.keyHash use String.hashCode, so an action reaches a counter only
 * when its key string matches the entry's key.
 */
package app.effects;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Inventory {
    public final SparseArray<LearningCounter> counters;

    public final void applyAction(Action action) {
        // Only target 0 is handled: operation -1 forgets, 1 learns, and any other value does
        // nothing. A counter for the action's key must already be present.
        if (action.target == 0) {
            switch(action.operation) {
                case -1:
                    // An increment of exactly 0 means the counter's own rate; e.g. increment 0.5
                    // forgets 0.5, while increment 0 forgets counter.rate.
                    if (action.increment == 0.0F) {
                        LearningCounter counter = this.counters.get(action.keyHash());
                        counter.forget(counter.rate);
                    } else {
                        this.counters.get(action.keyHash()).forget(action.increment);
                    }
                    break;
                case 1:
                    if (action.increment == 0.0F) {
                        LearningCounter counter = this.counters.get(action.keyHash());
                        counter.learn(counter.rate);
                    } else {
                        this.counters.get(action.keyHash()).learn(action.increment);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public final void revertActions(ArrayList<Action> actions) {
        for (Action action : actions) {
            // Negating the operation swaps learn (1) and forget (-1) with the same increment;
            // actions are undone in list order, not reversed, and operation 0 stays ignored.
            this.applyAction(new Action(action.target, -action.operation, action.key,
                    action.increment));
        }

    }

    public final void removeAll(Inventory toRemove) {
        int i = 0;

        // Only keys are compared: each key in toRemove is dropped here whatever counter it holds,
        // and keys absent here are skipped.
        for(int size = toRemove.counters.size(); i < size; ++i) {
            int key = toRemove.counters.keyAt(i);
            this.counters.remove(key);
        }

    }

    public final void applyActions(ArrayList<Action> actions) {
        for (Action action : actions) {
            this.applyAction(action);
        }

    }

    public final void clearAll() {
        this.counters.clear();
    }

    public final boolean contains(int key) {
        return this.counters.get(key) != null;
    }

    public final void merge(Inventory inv) {
        if (inv == null) {
            Log.d("Inventory", "NO INVENTORY");
        } else {
            int i = 0;

            for(int size = inv.counters.size(); i < size; ++i) {
                int key = inv.counters.keyAt(i);
                // On a duplicate key the counter already here is kept and the incoming one is only
                // logged; other counters are stored as the same objects inv holds, so both
                // inventories share them.
                if (!this.contains(key)) {
                    this.counters.put(key, inv.counters.valueAt(i));
                } else {
                    Log.e("Inventory", "Cant add inventory, already existing");
                }
            }

        }
    }

    public Inventory() {
        this.counters = new SparseArray<>();
    }

    // Reads entries until the array runs out or an entry cannot be read.
    public Inventory(JSONArray arr) {
        this.counters = new SparseArray<>();

        // Only entries with id 0 create counters; other ids are logged and skipped, and a missing
        // id or key ends the loop through the outer catch.
        for (int i = 0; ; ++i) {
            try {
                JSONObject counter = arr.getJSONObject(i);
                int id = counter.getInt("id");
                String key = counter.getString("key");
                int keyHash = key.hashCode();
                float increment = 0.0F;
                if (id == 0) {
                    try {
                        increment = (float)counter.getDouble("increment");
                    } catch (Exception ignored) {
                        // increment is optional
                    }

                    try {
                        String name = counter.getString("name");
                        // With a name: an increment of 0 or none builds a counter with 0 and a
                        // third argument of 2, otherwise one from name and increment. The first
                        // entry for a key wins; later duplicates are only logged.
                        if (increment == 0.0F) {
                            if (!this.contains(keyHash)) {
                                this.counters.put(keyHash, new LearningCounter(name,
                                        0.0F, 2));
                                continue;
                            }
                            Log.e("Inventory", "Counter already existing");
                            continue;
                        }

                        if (!this.contains(keyHash)) {
                            this.counters.put(keyHash, new LearningCounter(name,
                                    increment));
                            continue;
                        }

                        Log.e("Inventory", "Counter already existing");
                    } catch (Exception noName) {
                        // Without a name the same split applies, passing null, 0 and 3 when
                        // increment is 0 and using the increment-only constructor otherwise.
                        if (increment == 0.0F) {
                            if (!this.contains(keyHash)) {
                                this.counters.put(keyHash, new LearningCounter(null, 0.0F, 3));
                                continue;
                            }
                            Log.e("Inventory", "Counter already existing");
                            continue;
                        }
                        if (!this.contains(keyHash)) {
                            this.counters.put(keyHash, new LearningCounter(increment));
                            continue;
                        }

                        Log.e("Inventory", "Counter already existing");
                    }
                    continue;
                }

                Log.e("Inventory", "ERROR - JSON - non existing ID");
            } catch (Exception e) {
                return;
            }
        }
    }
}
