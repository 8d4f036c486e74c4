/*
 * Copies an inventory's keys and counters into two parallel lists so they can be serialized, and
 * rebuilds an Inventory from them; entry i of keys belongs to entry i of counters.
 */
package app.effects;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;

public final class InventorySnapshot implements Serializable {
    public ArrayList<Integer> keys;
    public ArrayList<LearningCounter> counters;

    public final Inventory toInventory() {
        Inventory inv = new Inventory();
        int i = 0;

        for(int size = this.keys.size(); i < size; ++i) {
            Integer key = keys.get(i);
            int hash = key.intValue();
            LearningCounter counter = this.counters.get(i);
            // If keys repeat, the first counter for a key wins; counters must hold at least as
            // many entries as keys.
            if (!inv.contains(hash)) {
                inv.counters.put(hash, counter);
            }
        }

        return inv;
    }

    public InventorySnapshot(Inventory inv) {
        this.keys = new ArrayList<>();
        this.counters = new ArrayList<>();
        SparseArray<LearningCounter> counters = inv.counters;
        int i = 0;

        for(int size = counters.size(); i < size; ++i) {
            this.keys.add(counters.keyAt(i));
            this.counters.add(counters.valueAt(i));
        }

    }
}
