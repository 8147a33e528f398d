package rs.lib.mp.color

object ColorUtil {
    /** An opaque colour from 0xRRGGBB. */
    fun toArgb(rgb: Int) = rgb or -0x1000000
}
