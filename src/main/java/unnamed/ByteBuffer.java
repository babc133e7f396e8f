package unnamed;

/**
 * The pair of ints a layout pass returns: the x and y where the laid-out content ends. A
 * HttpRequest also keeps one as the page's scroll position (endX = scrollX, endY = zoom).
 */
final class ByteBuffer {
    public int endX;
    public int endY;

    /**
     * Both ends stay 0 until a layout pass or caller sets them.
     */
    ByteBuffer() {
    }

    ByteBuffer(int endX, int endY) {
        this.endX = endX;
        this.endY = endY;
    }
}
