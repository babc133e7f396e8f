/*
 * Keeps an off-screen image as a circular buffer of period rows, so scrolling repaints only the
 * rows that come into view. scrollPos is the image row shown at the view's top; endPaint draws
 * rows scrollPos to period - 1 first, then rows 0 to scrollPos - 1 below them. scroll(dy) splits
 * the newly exposed band into one or two segments, two when the band crosses the image's last row.
 * While hasNextRegion is true, each getRegionGraphics call must be paired with nextRegion: the
 * first clips drawing to the current segment, the second undoes the translation and moves
 * scrollPos past it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * ScrollBuffer实现了循环滚动的效果。
 *
 */
public final class ScrollBuffer
{

    /**
     * 缓冲图像
     */
    private Image image;

    /**
     * 缓冲图像的画笔
     */
    private Graphics graphics;

    /**
     * 背景色; 当<code>backgroundColor</code>为定值-1时表示背景为透明色。
     */
    private int backgroundColor = -1;

    /**
     * X轴偏移量
     */
    private int offsetX;

    /**
     * Y轴偏移量
     */
    private int offsetY;

    /**
     * 缓冲宽度.
     */
    private int width;

    /**
     * 缓冲高度
     */
    private int height;

    /**
     * 当前缓冲的滚动位置位置，可取值[0, scrollPeriod-1]
     */
    private int scrollPos;

    /**
     * 滚动的增量. 正数表示拉动时下滚，负数表示上滚。
     */
    private int scrollDelta;

    /**
     * 待刷新的分段高度，带方向符号
     */
    private int[] segments;

    /**
     * 当前刷新的分段下标
     */
    private int segmentIndex;

    /**
     * 当前分段的基准Y坐标
     */
    private int baseY;

    /**
     * 当前帧在缓冲中的绘制Y坐标
     */
    private int drawY;

    /**
     * 滚动的增量周期，同缓冲高度
     */
    private int period;

    /**
     * 配置ScrollBuffer的起始坐标和宽、高属性。
     * 
     * @param x X轴值
     * @param y Y轴值
     * @param width 宽度
     * @param height 高度
     */
    public final void setBounds(final int x, final int y, final int width,
            final int height)
    {
        // 注意：会自动调用reset()重新初始化参数的.
        setOrigin(x, y);
        // 只有在更换缓冲buffer大小才重新创建图形缓冲上下文
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            // period defaults to the height, so the buffer wraps once per image height unless
            // setHeight changes it.
            this.period = height;
            // The image is replaced only on a size change, so a call with the same size keeps its
            // contents, though reset still schedules a full repaint.
            this.image = Image.createImage(width, height);
            this.graphics = this.image.getGraphics();
        }
        reset();
    }

    /**
     * 与user space之间的坐标转换。不是必需。
     * 
     * @param x x坐标
     * @param y y坐标
     */
    public final void setOrigin(final int x, final int y)
    {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     *
     * @param period 如：height
     */
    public final void setHeight(final int period)
    {
        this.period = period;
    }

    /**
     * 重置，并将offsetY作为基准点，
     */
    public final void reset()
    {
        this.scrollPos = 0;
        this.scrollDelta = 0;
        this.segmentIndex = 0;
        this.baseY = offsetY;
        // A single segment of the full period makes the next region cover the whole buffer: drawY
        // = (0 - period + period) % period = 0, and nextRegion leaves scrollPos at 0.
        this.segments = new int[]
        {
            this.period
        };
    }

    /**
     * 开始一帧的刷新操作，在调用该方法可以获取跟宿主缓冲对相连接的应用层Graphics画笔句柄， 在获取到画笔之后，可以调用draw
     * operations,并且，需要整一个Buffer的绘制，都不需要再进行clip了
     * <p>
     * 与该方法对应的就是nextRegion()方法，在整个Frame中所有的draw操作全部调用完Graphics subsystem 后，就可以调用
     * nextRegion()来完成该次frame，这样，所有的应用层的draw动作将被一次性作用于宿主缓冲buffer上，从而达到展示的效果
     * <p>
     * . 例如：onPainting(Graphics g){ Graphics _g = getRegionGraphics();
     * 在一次canvas.onPainting()回调完成之前， _g一直有效. ... 即_g.draw... loop}
     * 
     * @return Graphics
     */
    public final Graphics getRegionGraphics()
    {
        int segmentSize = 0;
        if (segments != null) {
            // segments is null once every region is done, which makes segmentHeight 0 and the clip
            // empty.
            segmentSize = segments[segmentIndex];
        }
        int segmentHeight = Math.abs(segmentSize);
        if (this.scrollDelta > 0) {
            // 下滚时，从scrollPos处开始绘制
            this.drawY = scrollPos;
        } else {
            // 上滚时(scrollDelta<=0)，从scrollPos之前segmentHeight处开始绘制(按period循环)
            this.drawY = (scrollPos - segmentHeight + period) % period;
        }

        // Up-scroll example: period 100, scrollPos 10 and dy -25 give segments {-10, -15}. The
        // first region draws at (10 - 10 + 100) % 100 = 0 and scrollPos becomes 0. The second
        // draws at (0 - 15 + 100) % 100 = 85, leaving scrollPos at 85.
        this.graphics.translate(this.offsetX, this.drawY);
        // The clip is in translated coordinates, so it covers only image rows drawY to drawY +
        // segmentHeight - 1.
        this.graphics.setClip(0, 0, width, segmentHeight);

        // 填充缓冲背景色(clear region.)
        if (backgroundColor != -1) {
            this.graphics.setColor(backgroundColor);
            this.graphics.fillRect(0, 0, width, segmentHeight);
        }
        return this.graphics;
    }

    /**
     * 设置滚动偏移，该方法应该紧随getRegionGraphics()之后.
     * 
     * @param dy 正数表示拉动时下滚，负数表示上滚.
     */
    public final void scroll(final int dy)
    {
        if (dy == 0) {
            return;
        }
        // A new scroll discards any regions not yet painted and starts again from the first
        // segment.
        segmentIndex = 0;
        this.scrollDelta = dy;
        int dyAbs = Math.abs(dy);
        // A scroll of a full period or more exposes every row, so reset schedules one full repaint
        // and also zeroes scrollDelta.
        if (dyAbs >= period) {
            // 需要翻过一页了,直接reset
            reset();
            return;
        }
        // segments表示的是frame buffer的实际刷新区域(可分为上下2片)
        if (dy > 0) {
            // 下滚
            // 重置preFrame的baseY值
            baseY = offsetY + period - dy;
            // Down-scroll example: period 100, scrollPos 90 and dy 25 give segments {10, 15}.
            // Image rows 90 to 99 are painted first, scrollPos wraps to 0, then rows 0 to 14
            // follow, ending at scrollPos 15.
            if (period - scrollPos < dyAbs) {
                // 中间部分需要分为一段I1一段I0刷新.
                segments = new int[]
                {
                        period - scrollPos, dyAbs - (period - scrollPos)
                };
            } else {
                segments = new int[]
                {
                    dyAbs
                };
            }
        } else {
            // 上滚

            // 重置preFrame的baseY值
            baseY = offsetY;
            if (dyAbs > period) {
                scrollPos = period;
                segments = new int[]
                {
                    -dyAbs
                };
            } else if (scrollPos - dyAbs < 0) {
                // The exposed band reaches past image row 0, so rows 0 to scrollPos - 1 are
                // painted first, then the last dyAbs - scrollPos rows of the image.
                segments = new int[]
                {
                        -scrollPos, -(dyAbs - scrollPos)
                };
            } else {
                segments = new int[]
                {
                    -dyAbs
                };
            }
        }
    }

    /**
     * 判断需要更新的区域是否与视区相交.
     * 
     * @param x 刷新区域的左上角X坐标
     * @param y 刷新区域的左上角Y坐标
     * @param w 刷新区域的宽度
     * @param h 刷新区域的高度
     * @return 是否需要刷新
     */
    public final boolean intersects(final int x, final int y, final int w,
            final int h)
    {
        boolean interact = false;
        // Tests against the band the last scroll exposed: the top -scrollDelta rows going up, the
        // bottom scrollDelta rows of the period going down, and the whole period only while a
        // reset's full repaint is pending.
        if (this.scrollDelta < 0) {
            // 上滚
            interact = CommonUtil.intersects(x, y, w, h, 0 /* regionX */,
                    0 /* regionY */, width, -this.scrollDelta);
        } else if (this.scrollDelta > 0) {
            // 下滚
            interact = CommonUtil.intersects(x, y, w, h, 0 /* regionX */, 0
                    + period - this.scrollDelta /* regionY */, width,
                    this.scrollDelta);
        } else {
            if (segments != null) {
                // 客户区域整个需要更新
                if (segments[0] == period) {
                    interact = CommonUtil.intersects(x, y, w, h, 0 /* regionX */,
                            0 /* regionY */, width, period);
                }
            }
        }

        return interact;
    }

    /**
     * 计算需要绘制的Region的y坐标.
     * <p>
     * 该方法应该在getRegionGraphics()调用之后被调用.
     * 
     * @param y 用于计算的y轴坐标.
     * @return 计算得到的y坐标.
     */
    public final int toBufferY(final int y)
    {
        int drawY = 0;

        // y is relative to the view top; adding offsetY puts it in the same space as baseY.
        int sy = y + this.offsetY; // 加上Y轴偏移后的坐标
        int segmentBaseY = this.baseY;

        if (segments != null) {
            if (segments.length > 1) {
                if (this.scrollDelta > 0) {
                    // 下滚
                    if (segmentIndex == 1) {
                        // 加上下面的部分
                        segmentBaseY = offsetY;
                        // The second down-scroll segment starts seg0 rows below baseY. With period
                        // 100, dy 25 and segments {10, 15}, y = 85 gives 85 - 75 - 10 = 0.
                        sy -= (this.baseY - segmentBaseY);
                        // 减去上面的部分
                        sy -= segments[0];
                    }
                } else if (this.scrollDelta < 0) {
                    // 上滚
                    if (segmentIndex == 0) {
                        // 加上上面的部分,便于正常绘制
                        sy += segments[1];
                    }
                }
            } // segments.length==1 不管上滚下滚，都不需要改变sy值.
            // For the up-scroll segments {-10, -15}, y = 15 maps to 15 - 15 = 0 in the first
            // region and y = 0 maps to 0 in the second, since the rows from the image's end sit at
            // the view top.
            drawY = sy - segmentBaseY;
        }

        return drawY;
    }

    /**
     * 结束一帧的刷新. 注：getRegionGraphics()和nextRegion()一定要成对出现。
     */
    public final void nextRegion()
    {

        // Undoes exactly the translation that getRegionGraphics applied, using the stored drawY,
        // which is why the two calls must alternate.
        this.graphics.translate(-this.offsetX, -this.drawY);
        this.graphics.setClip(0, 0, width, height);

        if (segments != null) {
            // Adding period before the modulo keeps scrollPos within 0 to period - 1 for negative
            // up-scroll segments.
            scrollPos = (scrollPos + segments[segmentIndex] + period) % period;
            if (segmentIndex == segments.length - 1) {
                segments = null; // 表示没有分片，可以开始frame buffer的刷新
            } else {
                segmentIndex++;
            }
        }
    }

    /**
     * 返回当刷新缓冲是否正在滚动.
     * 
     * @return boolean
     */
    public final boolean hasNextRegion()
    {
        return segments != null;
    }

    /**
     * 设置ScrollBuffer背景颜色.
     * 
     * @param rgb 色值
     */
    public final void beginPaint(final int rgb)
    {
        this.backgroundColor = rgb;
    }

    /**
     * 将该ScrollBuffer内部的宿主缓冲对应用户可视区域进行绘制.
     * 
     * @param g 用于画图的Graphics
     */
    public final void endPaint(final Graphics g)
    {
        // Saved so the caller's color and clip can be restored after this method's own clipping.
        int oldColor = g.getColor();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // View row v shows image row (scrollPos + v) % period. Example: with scrollPos 15 and
        // period 100, view rows 0 to 84 come from image rows 15 to 99 and the last 15 from rows 0
        // to 14.
        int segment_sz = period - scrollPos;
        // segment_sz --> segSize 是image空间最下面的部分， scrollPos --> scrollSize
        // 是image空间最上面的部分
        // 在paint一幅buffer时，首先需要对视区做些clip, 如下：
        g.setClip(this.offsetX, this.offsetY, width, segment_sz);
        // paint时，image空间的位置与用户空间原点对齐，所以paint的坐标位置均为ofx, ofy,
        // 另外，高度上需要减去scrollPos，这是显而易见的。
        // 很好理解，scrollPos表示image上面的一部分，相当于scroll pos，因此在paint上位置要进行变换。
        g.drawImage(image, this.offsetX, this.offsetY - scrollPos,
                Graphics.TOP | Graphics.LEFT);

        if (scrollPos != 0) {
            g.setClip(this.offsetX, this.offsetY + segment_sz, width, scrollPos);
            g.drawImage(image, this.offsetX, this.offsetY + segment_sz,
                    Graphics.TOP | Graphics.LEFT);
        }

        // 还原原先GraphicsContext的所有属性
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(oldColor);
    }

}
