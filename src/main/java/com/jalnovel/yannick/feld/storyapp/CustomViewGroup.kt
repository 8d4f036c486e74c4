/*
 * Hosts one effect view at a time in the inflated switcher container, picking it from an integer
 * type (from the XML viewType attribute or configure) plus an extra string. Each rebuild empties
 * the container and the views list, creates the matching child and keeps it in views. onLayout,
 * pause and resume later find that child at index 0. The first layout pass rebuilds so shader
 * views get the measured size, and later passes forward new sizes.
 */
package com.jalnovel.yannick.feld.storyapp

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.effects.ColorfulShader
import app.effects.FireView
import app.effects.FogShader
import app.effects.FrameView
import app.effects.LessonBackgroundView
import app.effects.MarbleShader
import app.effects.RainView
import app.effects.ShaderSurfaceView

class CustomViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr)
{
    /**
     * -1 matches no type resource, so rebuildView leaves the container empty until a type is set.
     */
    private var viewType: Int = -1
    /**
     * Holds the current child at index 0, and is emptied by every rebuild.
     */
    private var views: ArrayList<Any> = ArrayList(0)
    var automaticResizing:Boolean = true
    /**
     * Becomes true on the first onLayout call, which then rebuilds once.
     */
    var laidOut = false
    var extra:String=""

    var attributeSet:AttributeSet? = attrs

    init
    {
        // Must run before any rebuild, because rebuildView looks up R.id.switcher inside this
        // inflated layout.
        LayoutInflater.from(this.context).inflate(R.layout.custom_view_group_layout, this, true)
        getOptionAttribute()
    }

    fun configure(type:Int, extra:String)
    {
        // Only rebuild when the content actually changes
        if(viewType!=type || this.extra!=extra)
        {
            viewType = type
            this.extra = extra
            rebuildView()
        }
    }

    /**
     * Shader views read frame.width and frame.height when built, and these are known only after
     * layout.
     */
    override fun onLayout(changed:Boolean, l:Int, t:Int, r:Int, b:Int)
    {
        super.onLayout(changed, l, t, r, b)
        val width = r-l
        Log.d("onLayout", "" + width)

        if(!laidOut)
        {
            laidOut = true
            rebuildView()
        }

        // A wrong cast, or an empty views list, throws here and is caught below, so layout itself
        // never fails on a mismatch.
        if(automaticResizing)
        {
            val height = b-t
            Log.d("Resize", "$width,$height")

            try
            {
                if(viewType==context.resources.getInteger(R.integer.FireView))
                    (views[0] as FireView).updateWorkerSize(width)
                else if(context.resources.getIntArray(R.array.glViews).contains(viewType))
                    (views[0] as ShaderSurfaceView).resize(width,height)
                else if(viewType==context.resources.getInteger(R.integer.IllusionLesson01))
                    (views[0] as LessonBackgroundView).layoutBackground(width,height)
            }
            catch(e:Exception)
            {
                e.printStackTrace()
            }
        }
    }

    private fun getOptionAttribute()
    {
        if(attributeSet!=null)
        {
            // Without an attribute set, viewType keeps -1.
            val a = context.obtainStyledAttributes(attributeSet, R.styleable.CustomViewGroup, 0, 0)
            viewType = a.getInt(R.styleable.CustomViewGroup_viewType, -1)
            a.recycle()
        }
    }

    /**
     * Each branch compares viewType with an integer resource, and the first match wins.
     */
    fun rebuildView()
    {
        val frame = findViewById<LinearLayout>(R.id.switcher)
        frame.removeAllViews()
        views.clear()
        var v:View? = null
        if(viewType==context.resources.getInteger(R.integer.FireView))
        {
            v = FireView(context)
            v.recolor(extra)
            views.add(v)
        }
        else if(viewType==context.resources.getInteger(R.integer.RainView))
        {
            v = RainView(context)
            views.add(v)
        }
        else if(viewType==context.resources.getInteger(R.integer.RDView))
        {
            v = FrameView(context)
            v.setText(extra)
        }
        else if(viewType==context.resources.getInteger(R.integer.FogView))
        {
            // The shader branches add their own child and return early, skipping the shared
            // addView below.
            FogShader(context, extra, frame.width, frame.height).let {
                views.add(it)
                frame.addView(it)
                Log.d("Fogview", "Created?")
                return
            }
        }
        else if(viewType==context.resources.getInteger(R.integer.ColorfulView))
        {
            ColorfulShader(context, extra, frame.width, frame.height).let {
                views.add(it)
                frame.addView(it)
                Log.d("ColorfulView", "Created?")
                return
            }
        }
        else if(viewType==context.resources.getInteger(R.integer.MarbleView))
        {
            MarbleShader(context, extra, frame.width, frame.height).let {
                views.add(it)
                frame.addView(it)
                Log.d("PatternView", "Created?")
                return
            }
        }
        else if(viewType==context.resources.getInteger(R.integer.IllusionLesson01))
        {
            v = LessonBackgroundView(context, extra)
            views.add(v)
        }
        else
        {
            // Unknown content type: leave the container empty
            return
        }


        // v is non-null here, because the fallback branch returned before this line.
        frame.addView(v)
    }

    fun refresh()
    {
        rebuildView()
    }

    /**
     * Only types listed in R.array.glViews hold a ShaderSurfaceView, so other types do nothing
     * here.
     */
    fun pause()
    {
        if(views.size>0 && context.resources.getIntArray(R.array.glViews).contains(viewType))
        {
            (views.first() as ShaderSurfaceView).onPause()
        }
    }
    fun resume()
    {
        if(views.size>0 && context.resources.getIntArray(R.array.glViews).contains(viewType))
        {
            (views.first() as ShaderSurfaceView).onResume()
        }
    }

    fun reload()
    {
        rebuildView()
    }
}
