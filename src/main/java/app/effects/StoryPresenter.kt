/*
 * Runs a branching story read from JSON assets. loadJson indexes a file's scenes by the hash of
 * their id, and loadScene copies one scene's text, flags and choice lists into the presenter's
 * fields. showStory then builds a fresh page from those fields, with choice buttons, jump buttons,
 * radio buttons and check boxes. A click merges the picked items into the StoryManager, and
 * advanceScene records that page's changes on the last StoryState in history, appends a state for
 * the next scene, loads and draws it, and autosaves. restoreHistory rebuilds memory, inventory and
 * the pending return path by replaying every saved state in order, so loadScene must run before
 * showStory, and showStory before applyTheme.
 */
package app.effects

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.jalnovel.yannick.feld.storyapp.CustomViewGroup
import com.jalnovel.yannick.feld.storyapp.R
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStreamWriter
import java.util.ArrayList
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Holds one scene at a time. Constructing it loads the opening scene but draws nothing until
 * showStory, loadState or restoreHistory is called. parentLayout receives each inflated page, and
 * customViewGroup is reconfigured per scene in applyTheme.
 */
class StoryPresenter(@JvmField val context: Context, val parentLayout: LinearLayout, @JvmField val customViewGroup: CustomViewGroup) {

    /**
     * Compared in applyTheme against the RainView and FireView resource integers; a scene without
     * a layout key gets 1.
     */
    var layoutId = 0
    var deadEnd = false
    lateinit var story: String
    lateinit var storyText: TextView
    /**
     * Set to "file,sceneId" by a scene that has SaveJumps and cleared when a jump is taken;
     * saveState also writes it.
     */
    @JvmField var returnPath: String? = null
    /**
     * Passed to StoryManager.applyConditions when the player leaves this scene.
     */
    var conditions: JSONArray? = null
    /**
     * showStory turns jumpChoices into jump buttons only when this is true.
     */
    var makeJump = false
    /**
     * 0 means no radio is checked; otherwise it is the checked radio's index plus one, which is
     * also the key of the target a clicked button follows.
     */
    var radioChoice = 0
    var clearTemps = false
    var intentExtra: String = ""


    val buttonChoices = ArrayList<Project>()
    /**
     * buttonTargets[k] holds the "0", "1", ... targets of the k-th button whose conditions were
     * met, in array order.
     */
    val buttonTargets = ArrayList<ArrayList<String>>()
    val radioChoices = ArrayList<Project>()
    val checkBoxChoices = ArrayList<Project>()
    /**
     * The widget lists are rebuilt by showStory and match their choice lists by index.
     */
    val radioButtons = ArrayList<RadioButton>()
    val choiceButtons = ArrayList<Button>()
    val checkBoxes = ArrayList<CheckBox>()
    /**
     * The last entry is the page being shown; advanceScene fills it with the changes made there
     * before appending the next page.
     */
    @JvmField var history = LinkedList<StoryState>()
    /**
     * Replaced only by a scene with SaveJumps, so it can carry over to later scenes; showStory
     * drops entries whose saveConditions fail.
     */
    var jumpChoices = ArrayList<Project>()
    val jumpButtons = LinkedList<Button>()
    /**
     * Keyed by scene id hashCode, so two ids with equal hashes share a slot and the later one in
     * the file wins.
     */
    val scenes = SparseArray<JSONObject>()


    /**
     * loadJson updates this only after the whole file has parsed.
     */
    @JvmField var currentFile = "Day01/Day01.json"
    @JvmField val storyManager = StoryManager(this.context)

    /**
     * Kind 0 handles a radio button and kind 1 a check box; widget is the view the listener is
     * attached to, compared by identity or read for its index tag.
     */
    inner class ChoiceCheckListener(private val kind: Int, private val presenter: StoryPresenter, private val widget: Any) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            when(kind) {
                0 -> {
                    if(isChecked) {
                        // The radios sit in a plain LinearLayout, so exclusivity is done here:
                        // every other radio is unchecked, which calls their listeners with
                        // isChecked false and so changes nothing.
                        for(i in 0 until presenter.radioButtons.size) {
                            if(widget != presenter.radioButtons[i]) {
                                presenter.radioButtons[i].isChecked = false
                            } else {
                                // The radio at index 2 gives radioChoice 3, so a button click then
                                // follows that button's "3" target.
                                presenter.radioChoice = i + 1
                            }
                        }
                    }
                }
                1 -> {
                    val checkBox = widget as CheckBox
                    // The tag is this box's index into checkBoxChoices, set in showStory.
                    val index = checkBox.tag.toString().toInt()
                    for (disable in presenter.checkBoxChoices[index].disables) {
                        for (choice in presenter.choiceButtons) {
                            // Choice buttons are tagged with their formatted label, so each
                            // disable name is formatted the same way before comparing.
                            if (presenter.storyManager.formatText(disable) == choice.tag.toString()) {
                                // Checking greys the matching button to alpha 0.5 and blocks
                                // clicks; unchecking restores alpha 1 and clicks.
                                choice.isClickable = !isChecked
                                choice.alpha = if (isChecked) 0.5f else 1f
                            }
                        }
                    }
                }
                else -> throw NullPointerException()
            }
        }


    }

    init {
        // Opens the first day's file and its Prolog scene without drawing, which lets
        // restoreHistory and loadJumps build throwaway instances just to read a scene.
        loadJson(currentFile)
        history.add(StoryState("Prolog", currentFile))
        loadScene("Prolog")

    }

    fun loadScene(line: String?) {
        try {
            // A line is either a bare scene id or "file,sceneId"; "Day01/Day01.json,Prolog" loads
            // that asset first and then looks up Prolog in it.
            val sceneIDs = line!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var sceneId: String = line
            if (sceneIDs.size > 1) {
                loadJson(sceneIDs[0])
                this.currentFile = sceneIDs[0]
                // The caller must already have added the StoryState for this scene, so that its file
                // path can be corrected here to the newly loaded file.
                history.last.path = currentFile
                sceneId = sceneIDs[1]
            }

            // A missing id, or a file that failed to load, only logs and leaves the previous
            // scene's fields in place.
            val scene = scenes.get(sceneId.hashCode())

            if (scene == null) {
                Log.e("ChapterChange NULL", sceneId )
                return
            }

            // missing keys fall back to defaults
            deadEnd = (try { scene.get("DeadEnd") } catch (e: Exception) { false }) as Boolean
            // A present key of the wrong type fails its cast, and the outer catch then abandons
            // the rest of the scene.
            layoutId = ((try { scene.get("layout") } catch (e: Exception) { 1 }) as Number).toInt()
            intentExtra = (try { scene.get("intentExtra") } catch (e: Exception) { "" }) as String
            clearTemps = (try { scene.get("ClearTemps") } catch (e: Exception) { false }) as Boolean
            story = (try { scene.get("Story") } catch (e: Exception) { "" }) as String
            conditions = (try { scene.get("ConditionArr") } catch (e: Exception) { null }) as JSONArray?

            //////// Story/ Story+
            try {
                // Each entry whose conditions hold edits story by its "how?" value: add appends,
                // before prepends, replace overwrites, and any other value is ignored. Entries
                // apply in array order, so a later replace discards earlier edits. The loop ends
                // when getJSONObject runs past the end and throws.
                val storyPlus = scene.getJSONArray("Story+")
                //has additional Story entries
                var i = 0
                while (true) {
                    val passable = storyPlus.getJSONObject(i)
                    if(storyManager.conditionsMet(passable)) {
                        when(passable.getString("how?")) {
                            "add" -> story += passable.getString("Story")
                            "before" -> story = passable.getString("Story") + story
                            "replace" -> story = passable.getString("Story")
                            else -> {}
                        }
                    }
                    i++
                }
            } catch (e: Exception) { }

            //////// Buttons
            buttonChoices.clear()
            buttonTargets.clear()
            try {
                val btn = scene.getJSONArray("btn")
                // Every parsed item is kept, while targets below are kept only for buttons whose
                // conditions hold; showStory pairs the k-th button with the k-th target list.
                buttonChoices.addAll(storyManager.parseItems(btn))

                var i = 0
                while (true) {
                    //each button
                    val btnObject = btn.getJSONObject(i)
                    if(storyManager.conditionsMet(btnObject)) {
                        val targets = ArrayList<String>()
                        var j = 0
                        while (true) {
                            try {
                                // Targets are read from keys "0", "1", ... up to the first missing
                                // key, so the keys must be contiguous.
                                targets.add(btnObject.getString(j.toString()))
                                j++
                            } catch (e: Exception) {
                                buttonTargets.add(targets)
                                break
                            }
                        }
                    }
                    // This loop has no exit except an exception, so the catch below runs for every
                    // scene, with or without a btn array; check boxes, radios and jumps are read
                    // there.
                    i++
                }
            } catch (e: Exception) {
                //////// Checkbox
                checkBoxChoices.clear()
                try {
                    val cBarray = scene.getJSONArray("checkbox")
                    checkBoxChoices.addAll(storyManager.parseItems(cBarray) )
                } catch (e: Exception) {}

                //////// RadioButtons
                radioChoices.clear()
                try {
                    val cBarray = scene.getJSONArray("Radio")
                    radioChoices.addAll(storyManager.parseItems(cBarray) )
                } catch (e: Exception) {}

                //////// Jumps/Jumplist
                try {
                    val jumpList = scene.getJSONArray("SaveJumps")
                    // Marks this page as the place jumps return from and stores it on the current
                    // history entry, where restoreHistory finds it again.
                    returnPath = "$currentFile,$sceneId"
                    history.last.scene = returnPath
                    // Jump items are parsed with the extra flag set; showStory checks each one's
                    // saveConditions later.
                    jumpChoices = storyManager.parseItems(jumpList, true)
                } catch (e: Exception) {}
                // jumpChoices is not cleared here, so a scene can offer jumps saved by an earlier
                // scene without declaring its own.
                makeJump = (try { scene.get("makeJump") } catch (e: Exception) { false }) as Boolean
            }

        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showStory() {
        // Reset because the radio buttons below are rebuilt unchecked.
        radioChoice = 0
        try {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A fresh page is inflated each time, so colours and widgets from the previous scene
            // are not carried over.
            val v = inflater.inflate(R.layout.lay01, null)

            storyText = v.findViewById<TextView>(R.id.txt1)
            val image = v.findViewById(R.id.img) as ImageView

            if (deadEnd) {
                val mDrawable: Drawable?
                mDrawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.resources.getDrawable(R.drawable.ic_deadend2, null)
                } else {
                    context.resources.getDrawable(R.drawable.ic_deadend2)
                }
                mDrawable?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.DeadEnd))
                    } else {
                        // The drawable is mutated before the colour filter so that other users of
                        // the same resource keep their own colour.
                        it.mutate().setColorFilter(
                            ContextCompat.getColor(context, R.color.DeadEnd),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    image.setImageDrawable(it)
                }
            } else {
                image.setImageDrawable(null)
            }

            story = storyManager.formatText(story)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                storyText.text  = Html.fromHtml(story, Html.FROM_HTML_MODE_LEGACY)
            } else {
                storyText.text  = Html.fromHtml(story)
            }

            //////// Add Buttons
            val layout = v.findViewById(R.id.buttonLayout) as LinearLayout
            choiceButtons.clear()
            for (i in buttonChoices.indices) {
                val choiceButton = Button(context)
                choiceButton.isAllCaps = false
                val formattedText = storyManager.formatText(buttonChoices[i].name!!)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    choiceButton.text  = Html.fromHtml(formattedText, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    choiceButton.text  = Html.fromHtml(formattedText)
                }
                // The formatted label doubles as the tag that check-box disables are matched
                // against.
                choiceButton.tag = formattedText
                choiceButtons.add(choiceButton)
                layout.addView(choiceButtons[i])
            }

            for (i in choiceButtons.indices)
                // Kind 0 with index i ties a click to buttonChoices[i] and buttonTargets[i].
                choiceButtons[i].setOnClickListener(ChoiceClickListener(0, i, this))

            ////////jumpButtons
            jumpButtons.clear()
            if (makeJump) {
                val iterator = jumpChoices.iterator()
                while (iterator.hasNext()) {
                    val b = iterator.next()
                    if (b.saveConditions != null && !storyManager.conditionsMet(b.saveConditions)) {
                        // Failed jumps are removed from jumpChoices itself so its indices stay
                        // equal to those of jumpButtons for the kind 1 listener; they stay removed
                        // until the list is rebuilt.
                        iterator.remove()
                    } else {
                        val jumpButton = Button(context)

                        jumpButton.isAllCaps = false
                        val jumpTitle = storyManager.formatText(b.name!!)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            jumpButton.text  = Html.fromHtml(jumpTitle, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            jumpButton.text  = Html.fromHtml(jumpTitle)
                        }
                        jumpButton.tag = jumpTitle
                        jumpButtons.add(jumpButton)

                        layout.addView(jumpButtons.last)
                    }
                }
            }

            for (i in jumpButtons.indices)
                jumpButtons[i].setOnClickListener(ChoiceClickListener(1, i, this))

            //////// Render View
            parentLayout.removeAllViews()
            // After removeAllViews childCount is 0, so the index is -1, which ViewGroup treats as
            // append.
            parentLayout.addView(v, parentLayout.childCount -1 )

            ////////Radio
            val radioGroup = v.findViewById(R.id.list) as LinearLayout
            radioButtons.clear()
            for (i in 0 until radioChoices.size) {
                val radioButton = RadioButton(context)
                val radioChoice = storyManager.formatText(radioChoices[i].name!!)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    radioButton.text  = Html.fromHtml(radioChoice, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    radioButton.text  = Html.fromHtml(radioChoice)
                }
                radioButtons.add(radioButton)
                radioGroup.addView(radioButtons[i])
            }
            for (rb in radioButtons) {
                rb.setOnCheckedChangeListener(ChoiceCheckListener(0, this, rb))
            }

            ////////Checkbox
            checkBoxes.clear()
            for (i in checkBoxChoices.indices) {
                val checkBox = CheckBox(context)
                val checkToFormat = checkBoxChoices[i].name
                val checktext = storyManager.formatText(checkToFormat!!)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    checkBox.text  = Html.fromHtml(checktext, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    checkBox.text  = Html.fromHtml(checktext)
                }
                // Both listeners read this index tag back to find the matching checkBoxChoices
                // entry.
                checkBox.tag = i
                checkBoxes.add(checkBox)
                radioGroup.addView(checkBoxes[i])
            }
            for (rb in checkBoxes) {
                rb.setOnCheckedChangeListener(ChoiceCheckListener(1, this, rb))
            }

            // Runs last because it recolours storyText and the choice buttons created above.
            applyTheme(layoutId, intentExtra)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d("CurrentPath", history.last.path + "," + history.last.storyId )
        storyManager.printMemory()
    }


    fun loadState(key: String) {
        try {
            val fin = context.openFileInput("$key.save")
            // Only the history is read. returnPath is rebuilt from the page turns in
            // restoreHistory. The file is closed whether or not it reads.
            val m = fin.use { ObjectInputStream(it).readObject() } as LinkedList<StoryState>
            this.restoreHistory(m)
        } catch (e: Exception) {
            Log.e("LOADING Linked List", "ERROR")
            // A missing or unreadable save falls back to drawing the scene already loaded.
            showStory()
        }
    }

    fun saveState(key: String) {
        try {
            // Each key owns three files: the object stream here, a .META text file, and whatever
            // saveMemory writes.
            val fos = context.openFileOutput("$key.save", Context.MODE_PRIVATE)
            val out = ObjectOutputStream(fos)

            out.writeObject(history)
            out.writeObject(returnPath)
            out.close()

            //Meta data //
            val fos2 = context.openFileOutput("$key.META", Context.MODE_PRIVATE)
            val osw = OutputStreamWriter(fos2)
            osw.write("9")
            osw.write("\n")
            osw.close()

            storyManager.saveMemory(key)
        } catch(e: Exception) {
            e.printStackTrace()
            Log.e("SAVING","ERROR")
        }
    }

    fun restoreHistory (backTrack: LinkedList<StoryState>) {
        // The manager is emptied first, so the replay starts from nothing instead of adding onto
        // the current run.
        storyManager.clearAll()
        history.clear()
        // backTrack itself becomes the history, so later pages are appended to the loaded list.
        this.history = backTrack
        for (h in backTrack) {
            storyManager.memory.addAll(h.extraInfo)
            storyManager.memory.removeAll(h.removeExtraInfo)
            storyManager.applyPairs(h.addReplaceKeys,true)
            storyManager.applyPairs(h.removeReplaceKeys,false)

            if (h.scene != null ) {
                // Each page that saved jumps replaces returnPath, so the most recent one counts.
                returnPath = h.scene
            }
            // A page that saved jumps and then used one records both, so both are replayed.
            if (h.title != null && h.title == returnPath) {
                returnPath = null
            }

            if (h.inventory != null ) {
                storyManager.globalInventory.merge(h.inventory!!.toInventory())
            }
        }
        // A separate presenter loads the return scene only to collect its jump list, because
        // loading it here would replace this page's scene fields and file index.
        if(returnPath != null) {
            val dummy = StoryPresenter(context, parentLayout, customViewGroup)
            dummy.loadScene(returnPath)
            jumpChoices = dummy.jumpChoices
        }
        // The last page's file and scene are reloaded and drawn; if that page has SaveJumps, it
        // sets returnPath again.
        loadJson(backTrack.last.path)
        loadScene(backTrack.last.storyId)
        showStory()
    }

    /**
     * Kind 0 is a story choice button and kind 1 a jump button; index selects the matching entry
     * in buttonChoices and buttonTargets, or in jumpChoices.
     */
    inner class ChoiceClickListener(private val kind: Int, private val index: Int, private val presenter: StoryPresenter) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (kind) {
                0 -> {
                    // Items merge in a fixed order: pending items are cleared, then the checked
                    // radio, the button and each checked box are merged, before flushTemp commits
                    // them using this scene's clearTemps flag.
                    presenter.storyManager.clearPending()
                    if (radioChoice != 0) {
                        val choice = radioChoice - 1
                        presenter.storyManager.mergeItem(presenter.radioChoices[choice])
                    }
                    presenter.storyManager.mergeItem(presenter.buttonChoices[index])
                    for (checkBox in presenter.checkBoxes) {
                        if(checkBox.isChecked) {
                            val j = checkBox.tag.toString().toInt()
                            presenter.storyManager.mergeItem(presenter.checkBoxChoices[j])
                        }
                    }
                    presenter.storyManager.flushTemp(presenter.clearTemps)

                    // With no radio checked radioChoice is 0 and the button's "0" target is used;
                    // with the second radio checked it is 2 and the "2" target is used.
                    val nextScene = presenter.buttonTargets[index][presenter.radioChoice]

                    advanceScene(presenter,nextScene)
                }
                1 -> {
                    presenter.storyManager.clearPending()
                    if (radioChoice != 0) {
                        val choice = radioChoice - 1
                        presenter.storyManager.mergeItem(presenter.radioChoices[choice])
                    }
                    presenter.storyManager.mergeItem(presenter.jumpChoices[index])

                    presenter.storyManager.flushTemp(presenter.clearTemps)

                    val nextScene = presenter.jumpChoices[index].path

                    // Stamping the page with the return path it jumped from lets restoreHistory
                    // see that the jump was used and drop that path.
                    presenter.history.last.title = presenter.returnPath
                    // Cleared so that later pages with makeJump do not offer this jump again
                    // unless a new SaveJumps scene rebuilds the list.
                    presenter.jumpChoices.clear()
                    presenter.returnPath = null

                    advanceScene(presenter,nextScene)
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Records the changes made on the page being left into its history entry, then adds an entry
     * for nextScene, loads and draws it, and autosaves under "System Save". nextScene must not be
     * null.
     */
    fun advanceScene(presenter: StoryPresenter, nextScene: String?) {
        // Runs before the manager's remember and forget lists are copied into the page being left.
        presenter.storyManager.applyConditions(presenter.conditions)
        presenter.history.last.setAddReplaceKeys(presenter.storyManager.rememberPairs)
        presenter.history.last.setRemoveExtraInfo(presenter.storyManager.forgetList)
        presenter.history.last.setExtraInfo(presenter.storyManager.rememberList)
        presenter.history.last.setRemoveReplaceKeys(presenter.storyManager.forgetPairs)
        // The inventory is stored on the page only when it has at least one counter.
        if(presenter.storyManager.getCurrentInventory().counters.size() != 0) {
            presenter.history.last.setInventory(presenter.storyManager.getCurrentInventory())
        }
        presenter.history.last.setInventoryItems(presenter.storyManager.getActions())

        presenter.history.add(StoryState(nextScene!!, presenter.currentFile))

        presenter.loadScene(nextScene)
        presenter.showStory()

        // Runs after the new page is drawn, so the saved history ends with the page now on screen.
        presenter.saveState("System Save")
    }

    fun loadJson(filepath: String?) {
        // Cleared first, so a file that fails to open or parse leaves no scenes, and later lookups
        // only log and return.
        scenes.clear()

        try {
            val path = filepath!!
            // An unreadable asset yields null, and json!! then throws into the outer catch.
            val json: String? = try {
                val jsonStream = context.assets.open(path)

                val size = jsonStream.available()
                val buffer = ByteArray(size)
                jsonStream.read(buffer)
                jsonStream.close()
                String(buffer, charset("UTF-8"))
            } catch (ex: IOException) {
                Log.d("LoadJson", "Not Working")
                ex.printStackTrace()
                null
            }

            val storyFile = JSONObject(json!!)
            val scenes = storyFile.getJSONArray("scene")

            var i = 0
            // Reads scenes until getJSONObject runs past the end or a scene lacks an id, either of
            // which throws and stops the loop.
            while (true)
                try {
                    val scene = scenes.getJSONObject(i)
                    this.scenes.put(scene.getString("id").hashCode(), scene)
                    i++
                } catch (e: Exception) {
                    break
                }
            currentFile = path

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Takes the jump choices of another scene through a throwaway presenter and leaves this one's
     * scene untouched; a null line keeps the current jumpChoices.
     */
    fun loadJumps(line: String?) {
        if (line != null) {
            val dummy = StoryPresenter(context, parentLayout, customViewGroup)
            dummy.loadScene(line)
            jumpChoices = dummy.jumpChoices
        }
    }

    /**
     * storyText is lateinit and set in showStory, so this must not run before the first showStory.
     */
    fun applyTheme(id: Int, theme: String){

        Log.d("Layout starter", "called")

        // The view group is configured for every id, including those with no colour branch below.
        customViewGroup.configure(id, theme)

        val textColor: Int?
        val textBackgroundColor: Int?
        val buttonColor: Int?

        when (id) {
            // Rain recolours text and buttons but not the text background, fire sets all three,
            // and any other id changes no colours and keeps the defaults of the freshly inflated
            // page.
            context.resources.getInteger(R.integer.RainView) -> {
                textColor = ContextCompat.getColor(context, R.color.textcolorRain)
                buttonColor = ContextCompat.getColor(context, R.color.btnBackgroundRain)
                textBackgroundColor = null
            }
            context.resources.getInteger(R.integer.FireView) -> {
                textBackgroundColor = ContextCompat.getColor(context, R.color.textBackgroundFire)
                textColor = ContextCompat.getColor(context, R.color.textcolorFire)
                buttonColor = ContextCompat.getColor(context, R.color.btnBackgroundFire)
            }
            else -> {
                textColor = null
                textBackgroundColor = null
                buttonColor = null
            }
        }

        textColor?.let {
            storyText.setTextColor(it)
            // The background is applied only when a text colour is set as well.
            textBackgroundColor?.let {
                storyText.setBackgroundColor(textBackgroundColor)
            }
        }

        buttonColor?.let {
            // Only story choice buttons are recoloured; jump buttons keep their default look.
            for (b in choiceButtons) {
                if (textColor != null) {
                    b.setTextColor(textColor)
                }
                b.setBackgroundColor(it)
            }
        }
    }
}
