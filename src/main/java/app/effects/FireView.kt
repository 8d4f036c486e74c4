/*
 * Shows an animated fire by drawing bitmaps from a FireSimulation, which is given this view as its
 * BitmapListener. Each frame arrives in onFrame, which queues the bitmap on a background task and
 * calls propagate again, forming a producer chain that runs until continueLoop reports the view is
 * hidden. onDraw takes frames from the head of the shared list under the same lock, then posts
 * another invalidate, so drawing repeats continuously. Color and size changes only set
 * changeWorker, and the next onFrame replaces the simulation instead of queuing the frame.
 */
package app.effects

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.AsyncTask
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.jalnovel.yannick.feld.storyapp.R

class FireView(context: Context) : View(context), BitmapListener {


    /**
     * Updated on detachment and visibility changes and read by continueLoop to decide whether the
     * chain continues.
     */
    @JvmField var detached = false
    var colors = arrayListOf(Color.RED, Color.GREEN, Color.BLUE)
    private var worker: FireSimulation
    var imgList: MutableList<Bitmap>
    /**
     * Set by applyColors and updateWorkerSize and cleared by the next onFrame after it swaps the
     * simulation.
     */
    var changeWorker = false
    var lastCalled = System.currentTimeMillis()
    var workerWidth = 300
    var currentImage: Bitmap
    // True while a producer chain runs; onFrame clears it when the chain stops.
    var producing = false

    init {
        worker = FireSimulation(
                workerWidth,
                60,
                colors,
                this
        )
        // Seeds the list so imgList[0] exists before any frame arrives.
        currentImage = worker.renderBitmap()

        imgList = MutableList(1) {
            currentImage
        }

        worker.propagate()
        setBackgroundColor(ContextCompat.getColor(context, R.color.BackgroundFire))
    }

    override fun onFrame(nextImage: Bitmap) {

        // The incoming frame is dropped, and the new simulation starts its own chain on a
        // background task.
        if (changeWorker) {
            worker = FireSimulation(
                    workerWidth,
                    60,
                    colors,
                    this
            )

            AsyncTask.execute {
                worker.propagate()
            }
            changeWorker = false
            return
        }
        val currentTimeMillis = System.currentTimeMillis()
        // Throttle the producer while enough frames are queued
        val toSleep = 10 - (currentTimeMillis - lastCalled)
        // Example: if the last call was 3 ms ago and more than 4 frames are queued, this sleeps 7
        // ms; after 10 ms or more it does not sleep.
        if (toSleep > 0 && imgList.size > 4) {
            Thread.sleep(toSleep)
        }

        if (continueLoop()) {
            // The list is shared with onDraw on the UI thread, so both lock it.
            AsyncTask.execute {
                synchronized(imgList) {
                    imgList.add(nextImage)
                    if (imgList.size > 5) {
                        try {
                            // Index 1 is removed, not 0, so the head frame onDraw is about to show
                            // stays; the list is back to at most 5 after this.
                            imgList.removeAt(1)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                worker.propagate()
            }
        }
        lastCalled = System.currentTimeMillis()
    }

    override fun onDraw(canvas: Canvas) {
        try {
            val bm: Bitmap
            synchronized(imgList) {
                bm = imgList[0]
                // The head is removed only while more than two frames remain, so the list never
                // empties and a two-frame list keeps redrawing the same bitmap.
                if (imgList.size > 2) {
                    imgList.removeAt(0)
                }
            }

            // The whole bitmap is stretched to the clip bounds.
            canvas.drawBitmap(bm, Rect(0, 0, bm.width, bm.height), canvas.clipBounds, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDraw(canvas)
        this.postInvalidate()
    }

    fun recolor(extra: String) {
        if (extra.isNotBlank()) {
            try {
                // Colors are separated by "."; an invalid entry makes Color.parseColor throw,
                // which is caught, so the old colors stay.
                val extraSplit = extra.split(".")
                Log.d("FireView", "extraListLength ${extraSplit.size}")
                Log.d("FireView", "extra: ${extra.isBlank()}")
                val newColors = extraSplit.map {
                    Color.parseColor(it)
                }
                applyColors(ArrayList(newColors))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Log.e("FireView recolor", "blank colorString - will use default")
        }
    }


    fun applyColors(newColors: ArrayList<Int>) {
        // A single color is doubled to make two, and an empty list leaves the colors unchanged.
        if (newColors.size == 1)
            newColors.add(newColors[0])
        if (newColors.size >= 2) {
            colors = newColors
            changeWorker = true
        }
    }


    fun updateWorkerSize(width: Int) {
        val displayMetrics = DisplayMetrics()
        (this.context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Example: densityDpi 480, xdpi 480 and width 1000 give 0.3 × 1000 = 300.
        this.workerWidth = ((displayMetrics.densityDpi / displayMetrics.xdpi) * width * 0.3f).toInt()
        Log.d("width", "$workerWidth")
        changeWorker = true
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // This is the same lock as continueLoop, so checking and setting producing cannot
        // interleave with the chain stopping.
        synchronized(this) {
            detached = visibility != View.VISIBLE
            // Only a stopped chain restarts, so one producer runs at a time.
            if (detached || producing) return
            producing = true
        }
        worker.propagate()
    }

    @Synchronized
    private fun continueLoop(): Boolean {
        // Clearing producing on detach lets a later visibility change start a new chain.
        producing = !detached
        return producing
    }
}
