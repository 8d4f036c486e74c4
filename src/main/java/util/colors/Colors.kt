package util.colors

/**
 * The colour as "#RRGGBB"; the alpha byte is dropped.
 */
fun Int.toHex(): String = String.format("#%06X", this and 0xFFFFFF)
