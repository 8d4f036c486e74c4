/*
 * Runs a two-substance reaction-diffusion simulation on a width×height grid and streams each
 * result as a bitmap. Each cell's Vector2 holds substance a in x and b in y. parseCommand picks
 * seeded rates and a starting pattern. Each step computes the interior into nextGrid from grid,
 * swaps the two, renders grid through the palette and hands the bitmap to callback. Rates vary per
 * column and per row, so a ramp can show several regimes at once.
 */
package app.effects

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.util.Log
import com.jalnovel.yannick.feld.storyapp.MainActivity
import java.util.Locale
import kotlin.random.Random

class ReactionDiffusion(
    val width: Int,
    val height: Int,
    private val callback: FrameListener
) {
    private val cellCount = width * height

    /**
     * Both buffers start at a=1, b=0; updateRow never writes border cells, so they keep that value
     * in both buffers.
     */
    private var grid = Array(height) { Array(width) { Vector2(1.0, 0.0) } } // value field
    private var nextGrid = Array(height) { Array(width) { Vector2(1.0, 0.0) } } // second buffer, swapped with grid each step

    private val diffusionU = 1.0
    private val diffusionV = .5

    private var feedStart = .062
    private var killStart = .055

    private var feedSpread = .0
    private var killSpread = .0


    /**
     * One rate per column, indexed by x; killRates has one per row, indexed by y. Both start flat
     * at the default starts.
     */
    private var feedRates = DoubleArray(width) { feedStart }
    private var killRates = DoubleArray(height) { killStart }
    private val pixels = IntArray(cellCount) // reusable array for pixel colors

    /**
     * Seed 0 until a recognised pattern in parseCommand reseeds it; the ramps and the init2 jitter
     * draw from it afterwards.
     */
    private var random = Random(0)

    private val palette = ColorGradient(
        arrayListOf(
            Color.parseColor("#FAFAFA"),
            Color.CYAN,
            Color.BLUE,
            Color.rgb(139,0,139),
            Color.BLACK
        )
    )

    fun cellIndex(x: Int, y: Int): Int {
        return if (x < 0 || x >= width || y < 0 || y >= height) -1
        else y * width + x
    }

    fun step() {
        // Rows are independent: each reads only grid and writes only its own row of nextGrid, so
        // order and concurrency do not change the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            (1 until height-1).toList().stream().parallel().forEach(ValueConsumer<Int>(this))
        }else {
            for (y in 1 until height-1) {
                this.updateRow(y)
            }
        }
        // swap grids
        val swap = grid
        grid = nextGrid
        nextGrid = swap

        val r = if(MainActivity.settings.isNightMode()) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO

        callback.onFrame(toBitmap(r))

    }

    fun updateRow(y:Int) {
        for (x in 1 until (width-1)) {
            val a = grid[y][x].x
            val b = grid[y][x].y
            val abb = a * b * b

            // laplacian: 3x3 kernel, orthogonal neighbors 0.2, corners 0.05, center -1
            val laplaceA = grid[y - 1][x].copy().apply {
                // orthogonal neighbors
                add(grid[y][x - 1])
                add(grid[y][x + 1])
                add(grid[y + 1][x])
                timesAssign(0.2)
                // center
                minusAssign(grid[y][x])
                // diag neighbors
                val diagV = grid[y + 1][x - 1].copy().apply {
                    add(grid[y + 1][x + 1])
                    add(grid[y - 1][x - 1])
                    add(grid[y - 1][x + 1])
                    timesAssign(0.05)
                }
                // Weights sum to zero (4·0.2 + 4·0.05 − 1), so a uniform neighbourhood gives a
                // Laplacian of 0.
                add(diagV)
            }

            // calc next values
            nextGrid[y][x].x = (1-a) * killRates[y] + ((diffusionU * laplaceA.x) - abb) + a
            nextGrid[y][x].y = (diffusionV * laplaceA.y) + abb - (b * (killRates[y] + feedRates[x])) + b

        }
    }

    fun toBitmap(uiMode: Int) : Bitmap {
        // Day mode maps 1 − a to the palette, night mode maps a directly, so the two themes invert
        // the gradient.
        if(uiMode != Configuration.UI_MODE_NIGHT_YES) for (y in 0 until height) {
            for (x in 0 until width) {
                val v = 1f - (grid[y][x].x.toFloat())
                val c = palette.lookupColor(v)
                pixels[cellIndex(x,y)] = c
            }
        }else for (y in 0 until height) {
            for (x in 0 until width) {
                val v = grid[y][x].x.toFloat()
                val c = palette.lookupColor(v)
                pixels[cellIndex(x,y)] = c
            }
        }

        return  Bitmap.createBitmap(pixels,width, height, Bitmap.Config.ARGB_8888)
    }

    fun parseCommand(command: String){
        // Expected form: seed~.~pattern[~.~options[~.~init]]; md[0] must parse as a Long, or
        // toLong throws.
        val md = command.split("~.~")
        Log.d("ReactionDiffusion.kt", "parsing ${md.size}")
        Log.d("command", command)
        Log.d("cmd1", md[0])
        Log.d("arr", md.joinToString(" "))
        if(md.size > 1) {
            val seed = md[0].toLong()

            // An unrecognised pattern keeps the previous starts, spreads and random. For example,
            // cell gives feedStart = 0.0625 − 0.004·(0.5 − r), within ±0.002 of 0.0625.
            when(md[1].toLowerCase(Locale.ROOT)){
                "coral" -> {
                    random = Random(seed);
                    feedStart = .063 - .002 * random.nextDouble()
                    killStart = .056 - .002 * random.nextDouble()

                    feedSpread = .001
                    killSpread = .0005
                }
                "cell" -> {
                    random = Random(seed)
                    feedStart = .0625 - .004 * (.5 - random.nextDouble())
                    killStart = .035 - .004 * (.5 - random.nextDouble())

                    feedSpread = .0005
                    killSpread = .0005
                }
                "spiral" -> {
                    random = Random(seed)
                    feedStart = .0475 - .0005 * (.5 - random.nextDouble())
                    killStart = .0118 - .00025 * (.5 - random.nextDouble())

                    feedSpread = .001
                    killSpread = .00025
                }

            }

            var option = if(md.size> 2) md[2] else ""
            // rK ramps feedRates linearly over columns, and rF below ramps killRates over rows.
            // For example, width 100, feedStart 0.062, spread 0.001 and a draw of 0.5 give feedEnd
            // 0.0625 and a rate of 0.06225 at x = 50.
            if(option.contains("rK")){
                val feedEnd = feedStart + (feedSpread * random.nextDouble())
                feedRates = DoubleArray(width) { x ->
                    (feedEnd - feedStart) * x / width + feedStart
                }
            }else feedRates = DoubleArray(width) { feedStart }

            option = if(md.size> 2) md[2] else ""
            if(option.contains("rF")){
                val killEnd = killStart + (killSpread * random.nextDouble())
                killRates = DoubleArray(height) { y ->
                    (killEnd - killStart) * y / height + killStart
                }
            }else killRates = DoubleArray(height) { killStart }

            option = if(md.size> 3) md[3] else ""

            // Both buffers are rebuilt so no state from the previous run survives.
            grid = Array(height) { Array(width) { Vector2(1.0, 0.0) }}
            nextGrid =  Array(height) { Array(width) { Vector2(1.0, 0.0) }}

            if( option != "init2") {
                // Seeds a 21×21 square of b = 1, a = 0 at the centre; a grid under 21 cells in
                // either dimension indexes out of bounds.
                val centreX = width / 2
                val centreY = height / 2
                for (x in -10..10) {
                    for (y in -10..10) {
                        grid[centreY + y][centreX + x].y = 1.0
                        grid[centreY+y][centreX+x].x = 0.0
                    }
                }
            }else{
                // init2 places four patches around the quarter points, with the x centres pulled
                // inward by 0 to 4 cells.
                val dx = listOf(width /4 + random.nextInt(5), width *3/4 - random.nextInt(5))
                val dy = listOf(height /4, height *3/4)
                // half sizes of the four patches, as x/y pairs
                val pp = listOf(7,7,3,3,7,3,3,7)
                var i = 0
                for (lx in dx) {

                    for (ly in dy) {
                        // Consumed in order (w/4,h/4), (w/4,3h/4), (3w/4,h/4), (3w/4,3h/4), giving
                        // 15×15, 7×7, 15×7 and 7×15 patches.
                        val rx = pp[i++]
                        val ry = pp[i++]

                        for (x in -rx..rx) {
                            for (y in -ry..ry) {
                                grid[ly+y][lx+x].y = 1.0
                                grid[ly+y][lx+x].x = 0.0

                            }
                        }

                    }


                }
            }


        }else Log.d("ReactionDiffusion.kt", "nothing to Parse!")
    }




}
