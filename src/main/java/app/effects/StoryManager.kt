/*
 * Tracks story state (memory flags, remembered text replacements and inventories) and decides
 * which JSON story items are available. parseItems builds Project objects and skips entries whose
 * "Conditions" fail against memory. mergeItem applies a chosen item, and applyConditions applies
 * condition blocks. Both record only the changes that took effect in the pending lists, which
 * clearPending empties while clearAll also wipes the persistent state. getActions applies queued
 * actions to the global inventory, and formatText turns remembered values and markup into HTML.
 */
package app.effects

import android.content.Context
import android.util.Log

import androidx.core.content.ContextCompat

import com.jalnovel.yannick.feld.storyapp.R

import java.io.ObjectOutputStream

import org.json.JSONArray
import org.json.JSONObject

import util.colors.toHex

class StoryManager(val context : Context){

    /**
     * Maps a regex key to its replacement text. formatText substitutes these, and "Forget?" pairs
     * read their values from here.
     */
    @JvmField val rememberedValues = HashMap<String, String>()
    @JvmField var memory = HashSet<String>()
    /**
     * globalInventory keeps its contents until clearAll. currentInventory holds only what was
     * merged since the last clearPending.
     */
    @JvmField var globalInventory = Inventory()
    private var currentInventory = Inventory()

    /**
     * getActions applies these lists but does not empty them, so they are applied again on each
     * call until clearPending runs.
     */
    private var rememberActions = ArrayList<Action>()
    private var conditionActions = ArrayList<Action>()

    /**
     * Only keys and pairs that actually changed memory or rememberedValues are added here.
     */
    var rememberList = ArrayList<String>()
    var forgetList = ArrayList<String>()
    var rememberPairs = ArrayList<Replacement>()
    var forgetPairs = ArrayList<Replacement>()

    /**
     * Non-negative keys ("0", "1", …) must be in memory, and negative keys ("-1", …) must not be.
     * An object without "Conditions" throws on the lookup and counts as met.
     */
    fun conditionsMet(nxt: JSONObject): Boolean{
        try{
            val jArr = nxt.getJSONObject("Conditions")
            // The "Or:" part fails only when no "Or:0", … value is in memory while at least one
            // "Or:-1", … exists and all of those are in memory. Example: with memory {a}, the
            // conditions {"0":"a","-1":"b"} pass; adding b to memory makes them fail.
            return !(matchKeys(jArr, true,"") || matchKeys(jArr, false, "")) && !(matchKeys(jArr, false, "Or:") && matchKeys(jArr, true, "Or:"))
        }catch( e: java.lang.Exception){
            return true
        }
    }

    /**
     * The list keeps only entries that change the map: with putIn, absent keys are stored, and
     * without it, present keys are removed. So an existing value is never overwritten, and the
     * same list is returned.
     */
    fun applyPairs(list : ArrayList <Replacement>, putIn : Boolean): ArrayList <Replacement> {
        val iter = list.iterator()
        while(iter.hasNext()){
            val ent = iter.next()
            if(putIn != rememberedValues.containsKey(ent.key))
                if (putIn) rememberedValues[ent.key] = ent.replacement
                else rememberedValues.remove(ent.key)
            else
                iter.remove()
        }
        return list
    }

    fun clearPending(){
        rememberList.clear()
        forgetList.clear()
        rememberPairs.clear()
        forgetPairs.clear()
        currentInventory.clearAll()
        rememberActions.clear()
        conditionActions.clear()
    }

    /**
     * Menu items need "name" and "path" and skip the condition check. Each optional section has
     * its own try, so a missing key only leaves that field unset.
     */
    fun parseItems(array: JSONArray, isMenu : Boolean = false) : ArrayList<Project>{
        val vars = ArrayList<Project>()
        val repls = ArrayList<Replacement>()
        // Parsing stops at the first item that cannot be read; items read so far are returned
        try {
            loop@ for(i in 0..array.length()){
                val nxt = array.getJSONObject(i)
                if(!isMenu)
                    if (!conditionsMet(nxt)) continue@loop
                var v: Project =
                    if(isMenu){
                        val name = nxt.getString("name")
                        val file = nxt.getString("path")
                        Project(name, file)
                    }
                    else{
                        val name = nxt.getString("name")
                        Project(name)
                    }
                try {
                    val jArr = nxt.getJSONArray("Inventory")
                    v.inventory = Inventory(jArr)
                }catch(e: java.lang.Exception){}
                try {
                    val jArr = nxt.getJSONArray("Actions")
                    v.actions = ArrayList(Action.fromJson(jArr))
                }catch(e: Exception){}
                try{
                    val jArr = nxt.getJSONObject("Remember?")
                    val arr = jArr.valueList()
                    v.rememberKeys  = ArrayList(arr)
                    v.rememberKeys?.trimToSize()
                }catch(e : java.lang.Exception){}
                try{
                    val jArr = nxt.getJSONObject("Forget?")
                    val arr = jArr.valueList()
                    v.forgetKeys  = ArrayList(arr)
                    v.forgetKeys?.trimToSize()
                }catch(e : java.lang.Exception){}
                // Negative indices of "Remember?" hold "key,value" pairs
                var j : Int = -1
                try{
                    while(true){
                        val jArr = nxt.getJSONObject("Remember?")
                        val av = jArr.getString(j.toString())
                        val vals = av.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Example: "-1": "Name,Anna" gives Replacement("Name", "Anna"). A value
                        // without a comma throws at vals[1] and ends the loop.
                        repls.add(Replacement(vals[0], vals[1]))
                        j--
                    }
                }catch (e: java.lang.Exception){}
                // j drops below -1 only after a pair was added.
                if(j != -1) {
                    v.rememberPairs = ArrayList(repls)
                    v.rememberPairs?.trimToSize()
                }
                j = -1
                // repls is reused across both loops and all items.
                repls.clear()
                try{
                    // Here each value is a key, paired with its current remembered value. The loop
                    // stops at the first key that has none.
                    while(true){
                        val jArr = nxt.getJSONObject("Forget?")
                        val av = jArr.getString(j.toString())
                        val value = rememberedValues[av] ?: break
                        repls.add(Replacement(av, value))
                        j--
                    }
                }catch (e: java.lang.Exception){}
                if(j != -1) {
                    v.forgetPairs = ArrayList(repls)
                    v.forgetPairs?.trimToSize()
                }
                repls.clear()
                try{
                    val jArr = nxt.getJSONObject("Disable")
                    val arr = jArr.valueList()
                    v.disables  = ArrayList(arr)
                    v.disables?.trimToSize()
                }catch(e : Exception){}
                if(isMenu) {
                    var saves : JSONObject?
                    try {
                        saves = nxt.getJSONObject("SaveConditions")
                    }catch (e: Exception){
                        saves = null
                    }
                    v.saveConditions = saves
                }
                vars.add(v)
            }
        }catch (e: Exception){}
        return vars
    }

    fun saveMemory(name : String){
        try {
            // Writes memory and then rememberedValues, so they must be read back in that order.
            // Failures are only logged.
            val fos = context.openFileOutput("$name.save_h", Context.MODE_PRIVATE)
            val oo = ObjectOutputStream(fos)
            oo.writeObject(memory)
            oo.writeObject(rememberedValues)
            oo.close()
        }catch(e : Exception){
            e.printStackTrace()
            Log.e("SAVING_h", "ERROR")
        }
    }

    /**
     * Entries that throw are logged, and the remaining entries still run. Forgetting comes before
     * remembering, so a flag in both lists ends up in memory.
     */
    fun applyConditions(arr: JSONArray?){
        if(arr == null) return
        for(i in 0 until arr.length()){
            try {
                val cond = arr.getJSONObject(i)
                if(conditionsMet(cond)){
                    // A missing key gives null. A value of another type fails the cast, and the
                    // outer catch handles it.
                    val forget = try { cond.get("forgetAll") } catch (e: Exception) { null } as JSONObject?
                    forget?.let { obj ->
                        updateMemory(obj.valueList(), false).let {forgetList.addAll(it)}
                    }
                    val remember = try { cond.get("rememberAll") } catch (e: Exception) { null } as JSONObject?
                    remember?.let { obj ->
                        updateMemory(obj.valueList(), true).let {rememberList.addAll(it)}
                    }
                    val v = try { cond.get("Actions") } catch (e: Exception) { null } as JSONArray?
                    conditionActions.addAll(Action.fromJson(v))
                }else{
                    Log.e("Condition", "FAiled")
                }
            }catch (e: Exception){
                e.printStackTrace()
            }

        }
    }

    fun clearAll() {
        clearPending()
        rememberedValues.clear()
        memory.clear()
        globalInventory.clearAll()
    }

    fun flushTemp(shouldFlush: Boolean){
        if(shouldFlush) forgetList.addAll(memory.toList().filter{it.startsWith("Temp")}.also{memory.removeAll(it)})
    }

    /**
     * Keys act as regex patterns and values as replacement strings, applied in HashMap order.
     * Example: "<m-Hi->>" becomes "Hi" wrapped in a font tag coloured ChatColorMaster.
     */
    fun formatText(txt : String): String{
        var ret = txt
        for((key, value) in rememberedValues){
            Log.d("Check", key)
            ret = ret.replace(key.toRegex(), value)
        }
        val color = ContextCompat.getColor(context, R.color.ChatColorMaster).toHex()
        val color2 = ContextCompat.getColor(context, R.color.ChatColorYou).toHex()
        val color3 = ContextCompat.getColor(context, R.color.BookColor).toHex()
        return ret.replace("\n".toRegex(), "<br/>")
            .replace("<m-".toRegex(), "<font color=\"$color\">")
            .replace("<y-".toRegex(), "<font color=\"$color2\">")
            .replace("<book-".toRegex(), "<font color=\"$color3\">")
            .replace("->>".toRegex(), "</font>")
    }

    /**
     * The four key and pair lists must be non-null, or the !! throws. They are trimmed in place to
     * the effective changes.
     */
    fun mergeItem(v : Project){
        rememberList.addAll(updateMemory(v.rememberKeys!!, true))
        forgetList.addAll(updateMemory(v.forgetKeys!!, false))
        rememberPairs.addAll(applyPairs(v.rememberPairs!!, true))
        forgetPairs.addAll(applyPairs(v.forgetPairs!!, false))
        v.inventory?.let{
            currentInventory.merge(it)
            globalInventory.merge(it)
        }
        v.actions?.let{if(it.isNotEmpty()) rememberActions.addAll(it)}
    }

    /**
     * Remember actions are applied before condition actions. Returns null when nothing is queued.
     */
    fun getActions(): ArrayList<Action>? {
        val temp: ArrayList<Action> = ArrayList()
        if(rememberActions.isNotEmpty()){
            globalInventory.applyActions(rememberActions)
            temp.addAll(rememberActions)
        }
        if(conditionActions.isNotEmpty()){
            globalInventory.applyActions(conditionActions)
            temp.addAll(conditionActions)
            Log.e("Action", "HERE")
        }
        return if(temp.isEmpty()) null else temp
    }

    /**
     * Example: with memory {a} and shouldAdd, the list [a, b] becomes [b] and memory becomes {a,
     * b}.
     */
    private fun updateMemory(list: ArrayList<String>, shouldAdd : Boolean) : ArrayList<String>{
        val iter = list.iterator()
        while(iter.hasNext()){
            val ent = iter.next()
            if(shouldAdd && !memory.add(ent) || !shouldAdd && !memory.remove(ent)) iter.remove()
        }
        return list
    }

    /**
     * The keys are key+"-1", key+"-2", … when keysIn is set, otherwise key+"0", key+"1", …, read
     * until one is missing. Without a prefix, it returns true at the first value whose presence in
     * memory equals keysIn. With a prefix, it returns false at the first value that does not, and
     * at the end it returns true unless no "-1" key existed.
     */
    fun matchKeys(jArr: JSONObject, keysIn: Boolean, key : String) : Boolean{
        var num : Int = if(keysIn) -1 else 0
        var found : Boolean
        val check : Boolean = (key == "")
        while(try{val keyTC = jArr.getString(key+num); found = keyTC in memory ; true}catch(e : Exception){if(!check && num != -1){return true}else return false}) {
            if(keysIn == found){
                if(check) return true
            }else if(!check){
                return false
            }
            if(keysIn)num-- else num++
        }
        return check
    }

    /**
     * Returns the live object, so later merges and clearPending show through.
     */
    fun getCurrentInventory(): Inventory {
        return currentInventory
    }

    fun printMemory(){
        Log.d("printCurrentMemory:", "empty if nothing follows")
        memory.forEachIndexed {ind, it ->  Log.d("Mem $ind" , it)}
    }


}

/**
 * The values under the keys "0", "1", … up to the first missing key; the negative keys hold pairs
 * and are read elsewhere.
 */
fun JSONObject.valueList(): ArrayList<String> {
    val values = ArrayList<String>()
    while (has(values.size.toString())) values.add(getString(values.size.toString()))
    return values
}
