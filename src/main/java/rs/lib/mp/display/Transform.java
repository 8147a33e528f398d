package rs.lib.mp.display;

/**
 * An axis-aligned rectangle placed on screen or in a texture.
 */
public final class Transform {
    public float x;
    public float y;
    public float width;
    public float height;

    public Transform(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Left edge. */
    public float getLeft() {
        return x;
    }

    /** Right edge. */
    public float getRight() {
        return x + width;
    }

    /** Top edge. */
    public float getTop() {
        return y;
    }

    /** Bottom edge. */
    public float getBottom() {
        return y + height;
    }
}
