/*
 * Holds one history entry's id and path plus the change lists recorded on it. The constructor
 * rejects a null id and starts the four string and replacement lists empty, while inventoryItems
 * and inventory stay null until set. Setters store copies of the lists they are given, but getters
 * and the public fields hand out the live lists, which MainActivity clears in place after undoing
 * a step.
 */
package app.effects;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * One history entry: the story id and path to return to, plus the changes recorded on it that
 * going back reverses. Because it is Serializable, Replacement, Action and InventorySnapshot must be
 * serializable too.
 */
public final class StoryState implements Serializable {
    public final String storyId;
    public String path;
    public String title;
    public String scene;
    public ArrayList<String> extraInfo;
    public ArrayList<String> removeExtraInfo;
    public ArrayList<Replacement> removeReplaceKeys;
    public ArrayList<Replacement> addReplaceKeys;
    public ArrayList<Action> inventoryItems;
    public InventorySnapshot inventory;

    public StoryState(String id, String path){
        // Fails before any field is set; path may be null.
        if (id == null) {
            Intrinsics.checkNotNullParameter(id, "id");
            throw null;
        }
        this.storyId = id;
        this.path = path;
        this.extraInfo = new ArrayList<>();
        this.removeExtraInfo = new ArrayList<>();
        this.removeReplaceKeys = new ArrayList<>();
        this.addReplaceKeys = new ArrayList<>();
    }

    public final void setAddReplaceKeys(ArrayList<Replacement> addReplaceKeys) {
        if (addReplaceKeys == null) {
            Intrinsics.checkNotNullParameter(addReplaceKeys, "addReplaceKeys");
            throw null;
        }
        // Copying means later changes to the caller's list do not reach this entry; trimToSize
        // drops the spare capacity.
        this.addReplaceKeys = new ArrayList<>(addReplaceKeys);
        this.addReplaceKeys.trimToSize();
    }

    public final void setExtraInfo(ArrayList<String> extraInfo) {
        if (extraInfo == null) {
            Intrinsics.checkNotNullParameter(extraInfo, "extraInfo");
            throw null;
        }
        this.extraInfo = new ArrayList<>(extraInfo);
        this.extraInfo.trimToSize();
    }

    public final void setRemoveExtraInfo(ArrayList<String> removeExtraInfo) {
        if (removeExtraInfo == null) {
            Intrinsics.checkNotNullParameter(removeExtraInfo, "removeExtraInfo");
            throw null;
        }
        this.removeExtraInfo = new ArrayList<>(removeExtraInfo);
        this.removeExtraInfo.trimToSize();
    }

    public final void setRemoveReplaceKeys(ArrayList<Replacement> removeReplaceKeys) {
        if (removeReplaceKeys == null) {
            Intrinsics.checkNotNullParameter(removeReplaceKeys, "removeReplaceKeys");
            throw null;
        }
        this.removeReplaceKeys = new ArrayList<>(removeReplaceKeys);
        this.removeReplaceKeys.trimToSize();
    }

    public final void setInventory(Inventory addedInventory) {
        if (addedInventory == null) {
            Intrinsics.checkNotNullParameter(addedInventory, "addedInventory");
            throw null;
        }
        // Stores an InventorySnapshot built from the inventory rather than the Inventory itself;
        // getInventory turns it back with toInventory.
        this.inventory = new InventorySnapshot(addedInventory);
    }

    public final ArrayList<Replacement> getAddReplaceKeys() {
        return addReplaceKeys;
    }

    public final Inventory getInventory() {
        InventorySnapshot snapshot = this.inventory;
        if (snapshot != null) {
            return snapshot.toInventory();
        }
        // Throws when no snapshot was set, so callers check hasInventory first, as the back step
        // in MainActivity does.
        Intrinsics.throwNpe();
        throw null;
    }

    public final ArrayList<String> getExtraInfo() {
        return extraInfo;
    }

    public final boolean hasInventory(){
        return inventory!=null;
    }

    public final void setInventoryItems(ArrayList<Action> inventoryItems) {
        // Null is allowed and clears the recorded actions.
        this.inventoryItems = (inventoryItems == null) ? null : new ArrayList<>(inventoryItems);
    }

    public final ArrayList<String> getRemoveExtraInfo() {
        return removeExtraInfo;
    }

    public final ArrayList<Replacement> getRemoveReplaceKeys() {
        return removeReplaceKeys;
    }

}
