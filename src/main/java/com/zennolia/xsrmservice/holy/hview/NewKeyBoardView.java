/*
 * Draws an 88-key piano keyboard (52 white keys and 36 black keys) inside a framed background, and
 * highlights chosen keys as correct or wrong. The sized constructor runs setViewSize and
 * initPaints, which fix the drawing area and the background outline. layoutKeys turns that area
 * and the white-key gap ratio into KeyBounds for every key. On first need, onDraw turns those
 * bounds into cached Paths (style 0) or RectFs (style 1), plus an 88-entry pitch-ordered lookup:
 * keyInfos together with keyPaths or keyRects. setHighlightedKeys sorts pitch positions 0..87 into
 * white and black lists through keyInfos, and onDraw paints those lists in layers over the plain
 * keys. Setup therefore runs in this order: construct with a size, set the style and ratio, call
 * layoutKeys, let a size change or draw happen, then set highlights.
 */
package com.zennolia.xsrmservice.holy.hview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import lib.app.common.util.FileExtensionUtil;

import com.zennolia.xsrmservice.R;

import java.util.ArrayList;
import java.util.List;

public class NewKeyBoardView extends View {
    private KeyBounds[] whiteKeyBounds = new KeyBounds[52];
    /**
     * blackKeyBounds[k] sits in the gap to the left of white key blackKeyIndices.get(k).
     */
    private KeyBounds[] blackKeyBounds = new KeyBounds[36];
    private List<Path> whiteKeyPaths = new ArrayList<>();
    private List<Path> blackKeyPaths = new ArrayList<>();
    /**
     * Holds 88 entries in pitch order, filled by getAllKeyPathInfo from the cached white and black
     * paths. Highlight positions index straight into it, and onDraw skips highlights while it is
     * empty.
     */
    private List<Path> keyPaths = new ArrayList<>();
    /**
     * layoutKeys builds it as 1, followed by 3, 4, 6, 7 and 8 plus 7 times each octave 0..6,
     * giving 36 entries.
     */
    private List<Integer> blackKeyIndices; // 黑键在白键中的位置
    private Path bgPath; // 背景框路径，cornerStyle 0 带圆角，1 不带圆角
    private Path linePath; // 第23个白键的中线
    private String centerLabel = "中央C"; // 竖排绘制的标注文字
    private int cornerRadius = 50; // 圆角矩形半径
    private int bgStartX = 50; // 左/右留出x的空白
    private int bgStrokeWidth = 6; // 钢琴背景框宽度
    private int cornerStyle = 0; // 钢琴背景框圆角/直角，默认需有圆角
    private int drawingStyle = 0;// 绘制风格，0:自绘矢量图，1：外部图片
    private Paint bgFillPaint;
    private Paint bgStrokePaint;
    private Paint whiteKeyPaint;
    private Paint blackKeyPaint;
    private Paint correctWhitePaint;
    private Paint correctBlackPaint;
    private Paint wrongWhitePaint;
    private Paint wrongBlackPaint;
    private Paint textPaint; // 文字

    /**
     * layoutKeys derives lineX and lineEndY from white key 23; onDraw centres the vertical label
     * on lineX and stacks it upward from lineEndY.
     */
    private float lineX;
    private float lineEndY;
    private List<Integer> wrongWhiteIndices = new ArrayList<>(); // 错误的白键下标
    private List<Integer> wrongBlackIndices = new ArrayList<>(); // 错误的黑键下标

    private int keyStrokeWidth = 3; // 键描边宽度
    private Paint keyStrokePaint;
    private int textStrokeWidth = 2; // 文字描边宽度
    protected double keySep; // 每个白键之间的间距
    protected double whiteKeySepRatio; // 白键间距占白键宽度比例
    /**
     * layoutKeys sets only slots 0, 1, 3, 4 and 6. blackIndex % 7 only yields those values, so
     * slots 2 and 5 keep 0.
     */
    protected double keyOffsets[] = new double[7]; // 黑键相对白键的偏移量，按白键下标%7取
    private double halfKeyWidth; // 半个黑键宽度，用来计算黑键两端的x轴位置
    private double keyUnit; // 白键宽度
    private double drawHeight; // 绘制总高度
    /**
     * setViewSize sets these: 0 and the full height for drawingStyle 1, otherwise inset by
     * bgStrokeWidth so the outline stroke stays inside the view.
     */
    private int viewWidth, viewTop; // view宽度和键盘顶部y
    private int viewHeight, viewBottom; // view高度和键盘底部y
    private int drawWidth; // 绘制总宽度
    /**
     * Null after layoutKeys. It is rebuilt in onDraw once the key paths or rects exist; onSizeChanged
     * runs onDraw once, so setHighlightedKeys works once the view has its size.
     */
    List<KeyInfo> keyInfos; // 全部88键信息列表，按音高顺序排列
    /**
     * Corner boxes for the rounded outline, set by buildBackgroundPath when cornerStyle is 0.
     */
    RectF topLeftRect, topRightRect, bottomRightRect, bottomLeftRect;


    /**
     * 由于图片填充，需要指定宽高，才能去计算每个矩形框
     *
     * @param context
     */
    public NewKeyBoardView(Context context, int width, int height) {
        super(context);
        // Must run before initPaints, which ends by building bgPath from viewWidth, viewTop and
        // viewBottom. drawingStyle is still 0 at this point, so the inset top and bottom of the
        // self-drawn style are used.
        setViewSize(width, height);
        // The bitmaps are static, so the first sized instance decodes all six resources and later
        // instances reuse them. Each source Rect covers the whole bitmap, so drawBitmap stretches
        // it into the key rectangle.
        if (keyBitmaps[0] == null){
            //for white keys
            Bitmap wKey = BitmapFactory.decodeResource(getResources(), R.mipmap.nls_wkey);
            keyBitmaps[0] = wKey;
            keyBitmapRects[0] = new Rect(0, 0, wKey.getWidth(), wKey.getHeight());
            //for black keys
            Bitmap bKey = BitmapFactory.decodeResource(getResources(), R.mipmap.nls_bkey);
            keyBitmaps[1] = bKey;
            keyBitmapRects[1] = new Rect(0, 0, bKey.getWidth(), bKey.getHeight());
            //for right white keys
            Bitmap wKeyRight = BitmapFactory.decodeResource(getResources(), R.mipmap.nls_wkey_right);
            keyBitmaps[2] = wKeyRight;
            keyBitmapRects[2] = new Rect(0, 0, wKeyRight.getWidth(), wKeyRight.getHeight());
            //for right black keys
            Bitmap bKeyRight = BitmapFactory.decodeResource(getResources(), R.mipmap.nls_bkey_right);
            keyBitmaps[3] = bKeyRight;
            keyBitmapRects[3] = new Rect(0, 0, bKeyRight.getWidth(), bKeyRight.getHeight());
            //for wrong white keys
            Bitmap wKeyWrong = BitmapFactory.decodeResource(getResources(), R.mipmap.nls_wkey_wrong);
            keyBitmaps[4] = wKeyWrong;
            keyBitmapRects[4] = new Rect(0, 0, wKeyWrong.getWidth(), wKeyWrong.getHeight());
            //for wrong black keys
            Bitmap bKeyWrong = BitmapFactory.decodeResource(getResources(), R.mipmap.nls_bkey_wrong);
            keyBitmaps[5] = bKeyWrong;
            keyBitmapRects[5] = new Rect(0, 0, bKeyWrong.getWidth(), bKeyWrong.getHeight());
        }
        initPaints();
    }

    /**
     * This constructor leaves the paints and bgPath unset; only the sized constructor runs
     * setViewSize and initPaints.
     */
    public NewKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared by every instance and filled once by the sized constructor.
     */
    protected static Bitmap[] keyBitmaps = new Bitmap[6];//白键0/黑键1/白键正确/黑键正确/白键错误/黑键错误
    /**
     * Source rectangle for the bitmap with the same index.
     */
    protected static Rect[] keyBitmapRects = new Rect[6];//白键0/黑键1/白键正确/黑键正确/白键错误/黑键错误

    /**
     * Made lazily in onDraw from the bounds when drawingStyle is 1, and cleared by layoutKeys.
     * keyRects then holds these same objects in pitch order.
     */
    protected RectF[] whiteKeyRects = new RectF[52];
    protected RectF[] blackKeyRects = new RectF[36];
    protected List<RectF> keyRects = new ArrayList<>();
    /**
     * These hold pitch-order positions 0..87, not white or black array indices, because onDraw
     * looks them up in keyPaths or keyRects.
     */
    List<Integer> correctWhiteIndices = new ArrayList<>();
    List<Integer> correctBlackIndices = new ArrayList<>();

    /**
     * Computes every key's bounds from drawWidth, viewTop, viewBottom, drawHeight,
     * whiteKeySepRatio and drawingStyle. It also drops all cached paths, rects and keyInfos, so
     * the next onDraw rebuilds them from the new bounds.
     */
    public void layoutKeys() {
        // 先清理现有数据
        keyInfos = null;
        keyPaths.clear();//绘制风格0会使用到
        whiteKeyPaths.clear();//绘制风格0会使用到
        blackKeyPaths.clear();//绘制风格0会使用到
        for (int i = 0; i < blackKeyRects.length; i++) {
            blackKeyRects[i] = null;
        }
        for (int i = 0; i < whiteKeyRects.length; i++) {
            whiteKeyRects[i] = null;
        }
        keyRects.clear();
        // 黑键相对左侧白键边缘的偏移，单位为白键宽度
        keyOffsets[3] = -0.09722222222222232;
        keyOffsets[4] = 0.09722222222222232;
        keyOffsets[6] = -0.14583333333333393;
        keyOffsets[0] = 0.0;
        keyOffsets[1] = 0.14583333333333304;
        double totalIntervalWidth = whiteKeySepRatio * (51); // 52个白键之间共51条缝
        // 先计算所有的逻辑上数值，真实尺寸由画布drawWidth决定
        keyUnit = drawWidth / (52 + totalIntervalWidth);
        keySep = keyUnit * whiteKeySepRatio; // 白键间距
        // 黑键宽度加一个间距：自绘时黑键为白键的7/12，外部图片时为0.7
        double actualWhiteKenWidth = drawingStyle == 1 ? (0.7 * keyUnit + keySep) : (keyUnit * 7 / 12 + keySep);
        halfKeyWidth = actualWhiteKenWidth / 2;

        double leftPx = 0;
        double rightPx = 0;
        double keyItv = keyUnit + keySep;

        for (int i = 0; i < whiteKeyBounds.length; i++) {// 白键
            // Each white key starts one keyItv further right of the margin. With bgStartX 50 and
            // keyUnit 20, key 3 spans x 110 to 130.
            leftPx = bgStartX + i * keyItv;
            rightPx = leftPx + keyUnit;
            whiteKeyBounds[i] = new KeyBounds((float)leftPx, (float)viewTop, (float)rightPx, (float)viewBottom); // 白键矩形.
            // White key 23 is the key that keyInfos position 39 maps to, and its centre line fixes
            // where the label is drawn.
            if (i == 23) {// 第23个白键的中线
                linePath = new Path();
                lineX = (float)FileExtensionUtil.divide(rightPx + leftPx, 2);
                float directionY = (float)FileExtensionUtil.divide((viewTop + viewBottom), 2);
                lineEndY = whiteKeyBounds[i].bottom;
                linePath.moveTo(lineX, directionY);
                linePath.lineTo(lineX, lineEndY);
            }
        }

        // 黑键所在的白键下标，一共36个黑键
        int[] firstBlackPosition = {3, 4, 6, 7, 8};
        blackKeyIndices = new ArrayList<>();
        blackKeyIndices.add(1);
        // Entries 1..35 repeat 3, 4, 6, 7 and 8 per octave, so i = 6 gives 45, 46, 48, 49 and 50.
        // The leading 1 covers the single black key before the first octave.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 5; j++) {
                blackKeyIndices.add(firstBlackPosition[j] + i * 7);
            }
        }
        double blackKeyHeight = drawHeight / 3 * 2; // 黑键高度
        for (int i = 0; i < blackKeyIndices.size(); i++) {
            int blackIndex = blackKeyIndices.get(i);
            // For this list, blackIndex % 7 is 1, 3, 4, 6 or 0, which picks the sideways shift for
            // that spot in the octave.
            int keyIndex = blackIndex % 7;
            double deltaX = keyOffsets[keyIndex] * keyUnit;
            KeyBounds whiteKeyBound = whiteKeyBounds[blackIndex];
            // The black key is centred on this gap midpoint, then shifted by deltaX. Example for
            // white index 3 with bgStartX 50, keyUnit 20, keySep 0 and style 0: the centre is 110
            // - 1.94 = 108.06, so the key spans about 102.2 to 113.9.
            double whiteX = whiteKeyBound.left - keySep / 2;  // 两个白键之间缝的中点
            float left1 = (float)(whiteX - halfKeyWidth + deltaX);
            float top1 = whiteKeyBound.top;
            float right = (float)(whiteX + halfKeyWidth + deltaX);
            // Black keys hang from the white-key top for two thirds of drawHeight. With a view
            // height of 300 in style 0, drawHeight is 288, so black keys are 192 tall.
            float bottom = (float)(whiteKeyBound.top + blackKeyHeight);
            KeyBounds blackKeyBounds = new KeyBounds(left1, top1, right, bottom);
            this.blackKeyBounds[i] = blackKeyBounds;
        }
    }

    /**
     * Draws once into a throwaway Canvas purely for the caches that onDraw leaves behind.
     * layoutKeys must already have filled the bounds arrays, because onDraw reads every entry.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onDraw(new Canvas()); // the keys (paths or rects, keyInfos) made as onDraw makes them, before the first draw
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 先画背景
        canvas.drawPath(this.bgPath, this.bgFillPaint); // 琴白
        canvas.drawPath(this.bgPath, this.bgStrokePaint); // 琴外框

        // 再依次画正常白键、正确白键、错误白键，因此后面的能盖住前面的
        if (drawingStyle == 1) {
            for (int i = 0; i < this.whiteKeyBounds.length; i++) {//白键
                RectF rectF = whiteKeyRects[i];
                if (rectF == null) {
                    rectF = new RectF(this.whiteKeyBounds[i].left, this.whiteKeyBounds[i].top, this.whiteKeyBounds[i].right, this.whiteKeyBounds[i].bottom);
                    whiteKeyRects[i] = rectF;
                }
                canvas.drawBitmap(this.keyBitmaps[0], keyBitmapRects[0], rectF, this.whiteKeyPaint);
            }
            int correctWhiteSize = this.correctWhiteIndices.size();
            // keyRects stays empty until getAllKeyRectInfo runs below, so the first pass after
            // layoutKeys skips white highlights. onSizeChanged and setHighlightedKeys make that
            // pass before any highlights are set.
            if (correctWhiteSize > 0 && this.keyRects.size() > 0) {
                for (int i = 0; i < correctWhiteSize; i++) {
                    int index = this.correctWhiteIndices.get(i);
                    RectF rectF = this.keyRects.get(index);
                    canvas.drawBitmap(this.keyBitmaps[2], keyBitmapRects[2], rectF, this.correctWhitePaint);
                }
            }
            int wrongWhiteSize = this.wrongWhiteIndices.size();
            if (wrongWhiteSize > 0 && this.keyRects.size() > 0) {
                for (int i = 0; i < wrongWhiteSize; i++) {
                    int wrongWhiteIndex = this.wrongWhiteIndices.get(i);
                    RectF rectF = this.keyRects.get(wrongWhiteIndex);
                    canvas.drawBitmap(this.keyBitmaps[4], keyBitmapRects[4], rectF, this.wrongWhitePaint);
                }
            }
            for (int i = 0; i < this.blackKeyBounds.length; i++) {
                RectF rectF = blackKeyRects[i];
                if (rectF == null) {
                    rectF = new RectF(this.blackKeyBounds[i].left, this.blackKeyBounds[i].top, this.blackKeyBounds[i].right, this.blackKeyBounds[i].bottom);
                    blackKeyRects[i] = rectF;
                }
                canvas.drawBitmap(this.keyBitmaps[1], keyBitmapRects[1], rectF, this.blackKeyPaint);
            }
            // Runs after both rect loops because getAllKeyRectInfo copies entries of whiteKeyRects
            // and blackKeyRects, which must be non-null by then.
            if (keyInfos == null) {//如果没有keyinfos列表，那么进行添加实例
                getAllKeyRectInfo();
            }
            int correctBlackSize = this.correctBlackIndices.size();
            if (correctBlackSize > 0 && this.keyRects.size() > 0) {
                for (int i = 0; i < correctBlackSize; i++) {
                    int correctBlackIndex = this.correctBlackIndices.get(i);
                    RectF rectF = keyRects.get(correctBlackIndex);
                    canvas.drawBitmap(this.keyBitmaps[3], keyBitmapRects[3], rectF, this.correctBlackPaint);
                }
            }
            int wrongBlackSize = this.wrongBlackIndices.size();
            if (wrongBlackSize > 0 && this.keyRects.size() > 0) {
                for (int i = 0; i < wrongBlackSize; i++) {
                    int wrongBlackIndex = this.wrongBlackIndices.get(i);
                    RectF rectF = this.keyRects.get(wrongBlackIndex);
                    canvas.drawBitmap(this.keyBitmaps[5], keyBitmapRects[5], rectF, this.wrongBlackPaint);
                }
            }
        } else {
            for (int i = 0; i < this.whiteKeyBounds.length; i++) {
                Path p = null;
                // Paths are appended in index order, so i < size means key i is already cached.
                if (i < this.whiteKeyPaths.size()) {
                    p = this.whiteKeyPaths.get(i);
                } else {
                    // The end keys are clipped so their outer corners follow the frame. setPath
                    // intersects bgPath with the key's integer rectangle, and getBoundaryPath
                    // returns the outline of that intersection.
                    if (i == 0 || i == this.whiteKeyBounds.length - 1) {
                        // 两端的白键裁剪到背景框内
                        Rect rect = new Rect((int)this.whiteKeyBounds[i].left, (int)this.whiteKeyBounds[i].top, (int)this.whiteKeyBounds[i].right, (int)this.whiteKeyBounds[i].bottom);
                        Region rgnBg = new Region();
                        rgnBg.setPath(this.bgPath, new Region(rect));
                        p = rgnBg.getBoundaryPath();
                    } else {
                        RectF rectF = new RectF(this.whiteKeyBounds[i].left, this.whiteKeyBounds[i].top, this.whiteKeyBounds[i].right, this.whiteKeyBounds[i].bottom);
                        p = new Path();
                        p.addRect(rectF, Path.Direction.CW); // 白键
                    }
                    whiteKeyPaths.add(p);
                }
                canvas.drawPath(p, this.whiteKeyPaint);
            }
            int correctWhiteSize = this.correctWhiteIndices.size();
            if (correctWhiteSize > 0 && this.keyPaths.size() > 0) {
                for (int i = 0; i < correctWhiteSize; i++) {
                    int index = this.correctWhiteIndices.get(i);
                    Path p = this.keyPaths.get(index);
                    canvas.drawPath(p, this.correctWhitePaint);
                    // Correct white keys get an extra black outline, 5 wide, on top of the fill;
                    // wrong white keys are only filled.
                    canvas.drawPath(p, this.keyStrokePaint);
                }
            }
            int wrongWhiteSize = this.wrongWhiteIndices.size();
            if (wrongWhiteSize > 0 && this.keyPaths.size() > 0) {
                for (int i = 0; i < wrongWhiteSize; i++) {
                    int wrongWhiteIndex = this.wrongWhiteIndices.get(i);
                    canvas.drawPath(this.keyPaths.get(wrongWhiteIndex), this.wrongWhitePaint);
                }
            }
            // 再画正常黑键、正确黑键、错误黑键
            for (int i = 0; i < this.blackKeyBounds.length; i++) {
                Path p = null;
                if (i < this.blackKeyPaths.size()) {
                    p = this.blackKeyPaths.get(i);
                } else {
                    RectF rectF = new RectF(this.blackKeyBounds[i].left, this.blackKeyBounds[i].top, this.blackKeyBounds[i].right, this.blackKeyBounds[i].bottom);
                    p = new Path();
                    p.addRect(rectF, Path.Direction.CW); // 黑键
                    this.blackKeyPaths.add(p);
                }
                canvas.drawPath(p, this.blackKeyPaint);
            }
            // Must follow both path loops, because getAllKeyPathInfo indexes into whiteKeyPaths
            // and blackKeyPaths.
            if (keyInfos == null) {
                getAllKeyPathInfo();
            }
            int correctBlackSize = this.correctBlackIndices.size();
            if (correctBlackSize > 0 && this.keyPaths.size() > 0) {
                for (int i = 0; i < correctBlackSize; i++) {
                    int correctBlackIndex = this.correctBlackIndices.get(i);
                    canvas.drawPath(this.keyPaths.get(correctBlackIndex), this.correctBlackPaint);
                }
            }
            int wrongBlackSize = this.wrongBlackIndices.size();
            if (wrongBlackSize > 0 && this.keyPaths.size() > 0) {
                for (int i = 0; i < wrongBlackSize; i++) {
                    int wrongBlackIndex = this.wrongBlackIndices.get(i);
                    canvas.drawPath(this.keyPaths.get(wrongBlackIndex), this.wrongBlackPaint);
                }
            }
        }
        // 然后自下而上竖排绘制文字
        Rect bounds = new Rect();
        // drawText takes a baseline, so each character steps yPos up by its own bounds height,
        // last character first. With three characters of height 16, the baselines land at lineEndY
        // - 16, - 32 and - 48.
        float xPos = 0, yPos = lineEndY;
        for (int i = this.centerLabel.length() - 1; i >= 0; i--) {
            textPaint.getTextBounds(this.centerLabel, i, i + 1, bounds);
            xPos = textPaint.measureText(this.centerLabel.charAt(i) + "");
            yPos -= bounds.height(); // 上移height
            canvas.drawText(this.centerLabel.charAt(i) + "", lineX - xPos * 0.5f, yPos, this.textPaint); // 以中线为中心
        }

    }

    /**
     * Maps one pitch-order position to a key: index points into the white arrays when isWhite is
     * true, otherwise into the black arrays.
     */
    class KeyInfo {
        public KeyInfo(int index, boolean isWhite) {
            this.index = index;
            this.isWhite = isWhite;
        }

        public int index;
        public boolean isWhite;
    }

    /**
     * Appends to bgPath without clearing it, so every caller first creates or resets the path. It
     * reads viewWidth, viewTop and viewBottom, so setViewSize must have run first.
     */
    private void buildBackgroundPath() {
        if (this.cornerStyle == 0) {
            this.bgPath.moveTo(bgStartX + this.cornerRadius, 0);
            /* 圆角矩形 */
            topLeftRect = new RectF(bgStartX, viewTop, bgStartX + this.cornerRadius, this.cornerRadius); // 左上
            topRightRect = new RectF(this.viewWidth - bgStartX - this.cornerRadius, viewTop, this.viewWidth - bgStartX, this.cornerRadius); // 右上
            bottomRightRect = new RectF(this.viewWidth - this.cornerRadius - bgStartX, viewBottom - this.cornerRadius, this.viewWidth - bgStartX, viewBottom); // 右下
            bottomLeftRect = new RectF(bgStartX, viewBottom - this.cornerRadius, this.cornerRadius + bgStartX, viewBottom); // 左下
            this.bgPath.moveTo(bgStartX + this.cornerRadius, viewTop);// 移动画笔到起始绘画位置
            this.bgPath.lineTo(this.viewWidth - bgStartX - this.cornerRadius, viewTop);// 画上横线
            // arcTo joins the current point to the arc start with a straight segment, so the
            // outline stays one connected shape. It is traced clockwise: top edge, then each
            // corner and side in turn, back to the start.
            this.bgPath.arcTo(topRightRect, 270, 90); // 右上
            this.bgPath.lineTo(this.viewWidth - bgStartX, this.cornerRadius); // 钢琴右边框
            this.bgPath.lineTo(this.viewWidth - bgStartX, viewBottom - this.cornerRadius); // 右边框
            this.bgPath.arcTo(bottomRightRect, 0, 90); // 右下角
            this.bgPath.lineTo(bgStartX + this.cornerRadius, viewBottom); // 底边框
            this.bgPath.arcTo(bottomLeftRect, 90, 90); // 左下角
            this.bgPath.lineTo(bgStartX, cornerRadius); // 左边框
            this.bgPath.arcTo(topLeftRect, 180, 90); // 左上角
            this.bgPath.lineTo(bgStartX + this.cornerRadius, viewTop); // 框头
        } else {
            // cornerStyle 1 gives a plain rectangle, inset by bgStartX on each side and spanning
            // viewTop to viewBottom.
            this.bgPath.moveTo(bgStartX, viewTop);
            /* 矩形 */
            this.bgPath.lineTo(this.viewWidth - bgStartX, viewTop);
            this.bgPath.lineTo(this.viewWidth - bgStartX, viewBottom);
            this.bgPath.lineTo(bgStartX, viewBottom);
            this.bgPath.lineTo(bgStartX, viewTop);
        }
    }

    /**
     * whiteKeyPaint only strokes, so white keys show the background fill inside their outline;
     * blackKeyPaint fills and strokes with round joins. The method ends by creating and building
     * bgPath, so the paints and the outline exist only after it runs.
     */
    private void initPaints() {
        bgFillPaint = new Paint();
        bgFillPaint.setColor(Color.parseColor("#FEFFFF"));
        bgFillPaint.setStrokeWidth(bgStrokeWidth);
        bgFillPaint.setStyle(Paint.Style.FILL); // 内填充
        bgFillPaint.setAntiAlias(true);

        bgStrokePaint = new Paint();
        bgStrokePaint.setColor(Color.parseColor("#494A4B"));
        bgStrokePaint.setStrokeWidth(bgStrokeWidth);
        bgStrokePaint.setStyle(Paint.Style.STROKE); // 不内填充
        bgStrokePaint.setAntiAlias(true);

        whiteKeyPaint = new Paint();
        whiteKeyPaint.setColor(Color.parseColor("#494A4B"));
        whiteKeyPaint.setStrokeWidth(keyStrokeWidth);
        whiteKeyPaint.setStyle(Paint.Style.STROKE);
        whiteKeyPaint.setAntiAlias(true);

        blackKeyPaint = new Paint();
        blackKeyPaint.setColor(Color.parseColor("#494A4B"));
        blackKeyPaint.setStrokeWidth(keyStrokeWidth);
        blackKeyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        blackKeyPaint.setStrokeJoin(Paint.Join.ROUND);//圆角连接
        blackKeyPaint.setAntiAlias(true);

        correctWhitePaint = new Paint();
        correctWhitePaint.setColor(Color.parseColor("#47D777"));//正确白键
        correctWhitePaint.setStrokeWidth(keyStrokeWidth);
        correctWhitePaint.setStyle(Paint.Style.FILL);
        correctWhitePaint.setAntiAlias(true);

        correctBlackPaint = new Paint();
        correctBlackPaint.setColor(Color.parseColor("#47D777"));
        correctBlackPaint.setStrokeWidth(keyStrokeWidth);
        correctBlackPaint.setStyle(Paint.Style.FILL);
        correctBlackPaint.setAntiAlias(true);

        keyStrokePaint = new Paint();
        keyStrokePaint.setColor(Color.BLACK);
        keyStrokePaint.setStrokeWidth(5);
        keyStrokePaint.setStyle(Paint.Style.STROKE);
        keyStrokePaint.setAntiAlias(true);

        wrongWhitePaint = new Paint();
        wrongWhitePaint.setColor(Color.parseColor("#CCCCCC"));//错误白键
        wrongWhitePaint.setStrokeWidth(keyStrokeWidth);
        wrongWhitePaint.setStyle(Paint.Style.FILL);
        wrongWhitePaint.setAntiAlias(true);
        //错误黑键
        wrongBlackPaint = new Paint();
        wrongBlackPaint.setColor(Color.parseColor("#CCCCCC"));
        wrongBlackPaint.setStrokeWidth(keyStrokeWidth);
        wrongBlackPaint.setStyle(Paint.Style.FILL);
        wrongBlackPaint.setAntiAlias(true);

        // 标注文字
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#33210F"));
        textPaint.setStrokeWidth(textStrokeWidth);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(20);
        textPaint.setAntiAlias(true);

        // 初始化bgPath
        bgPath = new Path();
        buildBackgroundPath();
    }

    /**
     * Builds keyInfos in pitch order: white 0, black 0, white 1, then 7 groups of 12, then white
     * 51, for 3 + 84 + 1 = 88 entries. It then fills keyPaths with the matching cached path for
     * each entry.
     */
    private void getAllKeyPathInfo() {
        int[] verticalMovePattern = { // 每组12个键的下标规律
                2, 1, 3, 2, 4, 5, 3, 6, 4, 7, 5, 8};
        keyInfos = new ArrayList<>();
        keyInfos.add(new KeyInfo(0, true));
        keyInfos.add(new KeyInfo(0, false));
        keyInfos.add(new KeyInfo(1, true));
        for (int i = 0; i < 7; i++) {
            List<KeyInfo> list = new ArrayList<>();
            // For group i, j = 1..12 yields white 2, black 1, white 3, black 2, white 4, white 5,
            // black 3, white 6, black 4, white 7, black 5, white 8. White indices are offset by 7i
            // and black by 5i. Example: position 39 is group 3 with j = 1, giving white 2 + 21 =
            // 23.
            for (int j = 1; j < 13; j++) {
                KeyInfo info;
                if (j == 6) {
                    info = new KeyInfo(verticalMovePattern[j - 1] + i * 7, true);
                } else if (j < 6) { // 1,2,3,4,5
                    if (j % 2 == 0) {
                        info = new KeyInfo(verticalMovePattern[j - 1] + i * 5, false);
                    } else {
                        info = new KeyInfo(verticalMovePattern[j - 1] + i * 7, true);
                    }
                } else { // 7,8,9,10,11,12
                    if (j % 2 == 0) {
                        info = new KeyInfo(verticalMovePattern[j - 1] + i * 7, true);
                    } else {
                        info = new KeyInfo(verticalMovePattern[j - 1] + i * 5, false);
                    }
                }
                list.add(info);
            }
            keyInfos.addAll(list);
        }
        keyInfos.add(new KeyInfo(51, true));

        // keyPaths.get(p) must be the path for position p, so entries are appended exactly in
        // keyInfos order.
        for (int i = 0; i < keyInfos.size(); i++) {
            if (keyInfos.get(i).isWhite) {
                this.keyPaths.add(this.whiteKeyPaths.get(keyInfos.get(i).index));
            } else {
                this.keyPaths.add(this.blackKeyPaths.get(keyInfos.get(i).index));
            }
        }
    }

    /**
     * Uses the same pitch-order mapping as getAllKeyPathInfo, but fills keyRects with the lazily
     * made RectFs of the bitmap style.
     */
    private void getAllKeyRectInfo() {
        int[] verticalMovePattern = { // 每组12个键的下标规律
                2, 1, 3, 2, 4, 5, 3, 6, 4, 7, 5, 8};
        keyInfos = new ArrayList<>();
        keyInfos.add(new KeyInfo(0, true));
        keyInfos.add(new KeyInfo(0, false));
        keyInfos.add(new KeyInfo(1, true));
        for (int i = 0; i < 7; i++) {
            List<KeyInfo> list = new ArrayList<>();
            for (int j = 1; j < 13; j++) {
                KeyInfo info;
                if (j == 6) {
                    info = new KeyInfo(verticalMovePattern[j - 1] + i * 7, true);
                } else if (j < 6) { // 1,2,3,4,5
                    if (j % 2 == 0) {
                        info = new KeyInfo(verticalMovePattern[j - 1] + i * 5, false);
                    } else {
                        info = new KeyInfo(verticalMovePattern[j - 1] + i * 7, true);
                    }
                } else { // 7,8,9,10,11,12
                    if (j % 2 == 0) {
                        info = new KeyInfo(verticalMovePattern[j - 1] + i * 7, true);
                    } else {
                        info = new KeyInfo(verticalMovePattern[j - 1] + i * 5, false);
                    }
                }
                list.add(info);
            }
            keyInfos.addAll(list);
        }
        keyInfos.add(new KeyInfo(51, true));

        for (int i = 0; i < keyInfos.size(); i++) {
            if (keyInfos.get(i).isWhite) {
                this.keyRects.add(whiteKeyRects[keyInfos.get(i).index]);
            } else {
                this.keyRects.add(blackKeyRects[keyInfos.get(i).index]);
            }
        }
    }

    /**
     * 设置背景的色值（填充+线）
     *
     * @param fillColor 填充色
     * @param lineColor 线色
     */
    public void setBgColors(int fillColor, int lineColor) {
        // Like the other colour setters, this takes effect on the next draw; none of them calls
        // invalidate.
        this.bgFillPaint.setColor(fillColor);
        this.bgStrokePaint.setColor(lineColor);
    }

    /**
     * 重新设定正确（正确白色&正确黑色）/错误（错误白色&错误黑色）键
     *
     * @param positions 正确的键下标列表
     * @param malposs   错误的键下标列表
     */
    public void setHighlightedKeys(List<Integer> positions, List<Integer> malposs) {
        // All four lists are cleared first, so each call replaces the previous highlights instead
        // of adding to them.
        this.correctWhiteIndices.clear();
        this.correctBlackIndices.clear();
        this.wrongWhiteIndices.clear();
        this.wrongBlackIndices.clear();
        if (this.keyInfos == null && (positions != null || malposs != null)) {
            onDraw(new Canvas()); // rebuild keyInfos as onSizeChanged does
        }
        // Positions index keyInfos, so they must lie in 0..87 or keyInfos.get throws. Duplicates
        // are kept and simply drawn twice.
        if (positions != null) {
            int correctSize = positions.size();
            if (correctSize > 0) {
                for (int i = 0; i < correctSize; i++) {
                    // Each position is sorted by the colour of the key it maps to, but stored
                    // unchanged for onDraw's lookup. For example, 39 maps to white key 23 and goes
                    // into correctWhiteIndices as 39.
                    if (this.keyInfos.get(positions.get(i)).isWhite)
                        this.correctWhiteIndices.add(positions.get(i));
                    else
                        this.correctBlackIndices.add(positions.get(i));
                }
            }
        }

        if (malposs != null) {
            int wrongSize = malposs.size();
            if (wrongSize > 0) {
                for (int i = 0; i < wrongSize; i++) {
                    if (this.keyInfos.get(malposs.get(i)).isWhite)
                        this.wrongWhiteIndices.add(malposs.get(i));
                    else
                        this.wrongBlackIndices.add(malposs.get(i));
                }
            }
        }
        this.invalidate();
    }

    /** Clears every highlighted key (a new practice starts). */
    public void reset() {
        // Passing null for both lists skips the keyInfos rebuild and only empties the lists.
        setHighlightedKeys(null, null);
    }

    /**
     * 设置view的宽高
     *
     * @param viewW
     * @param viewH
     */
    public void setViewSize(int viewW, int viewH) {
        // Example for style 0: a 1140 by 300 view gives viewTop 6, viewBottom 294, drawWidth 1040
        // and drawHeight 288.
        this.viewHeight = viewH;
        this.viewWidth = viewW;
        // drawingStyle is read here, so a later setDrawingStyle changes the inset only when
        // setViewSize runs again. Key bounds change only at the next layoutKeys, and bgPath is not
        // rebuilt here.
        if (drawingStyle == 1) {//外部图片填充
            this.viewTop = 0;
            this.viewBottom = viewH;
        } else {//自绘填充
            this.viewBottom = viewH - bgStrokeWidth;//留出背景描边宽度
            this.viewTop = bgStrokeWidth;
        }
        this.drawWidth = viewW - bgStartX * 2;//键盘绘制宽度
        this.drawHeight = viewH - viewTop * 2;//键盘绘制高度
    }

    /**
     * 左/右留出的空白
     *
     * @param bgStartX
     */
    public void setBgStartX(int bgStartX) {
        // drawWidth and bgPath change here. Keys move at the next layoutKeys, while bgPath is
        // rebuilt with the new margin.
        this.bgStartX = bgStartX;
        this.drawWidth = this.viewWidth - bgStartX * 2;
        if (bgPath != null) {
            bgPath.reset();
            buildBackgroundPath();
        }
    }

    /**
     * 设置背景框的外框圆角（0）直角(非0)，默认带圆角
     *
     * @param cornerStyle
     */
    public void setCornerStyle(int cornerStyle) {
        int oldStyle = this.cornerStyle;
        // Any non-zero value is stored as 1, and the outline is rebuilt only when the stored style
        // actually changes.
        this.cornerStyle = cornerStyle == 0 ? 0 : 1;
        if (oldStyle != this.cornerStyle) {
            if (bgPath != null) {
                bgPath.reset();
            } else {
                bgPath = new Path();
            }
            buildBackgroundPath();
        }
    }

    /**
     * setCorrectBlackKeyColor-正确的黑键颜色
     *
     * @param correctBlackKeyColor
     */
    public void setCorrectBlackKeyColor(int correctBlackKeyColor) {
        correctBlackPaint.setColor(correctBlackKeyColor);
    }

    /**
     * setCorrectWhiteKeyColor : 正确的白键颜色
     *
     * @param correctWhiteKeyColor
     */
    public void setCorrectWhiteKeyColor(int correctWhiteKeyColor) {
        correctWhitePaint.setColor(correctWhiteKeyColor);
    }

    /**
     * 设置绘图风格，0：自绘，1：通过参数指定外部图片绘制
     *
     * @param dStyle 对应上面的0，和1
     */
    public void setDrawingStyle(int dStyle) {
        // Read by setViewSize, layoutKeys and every onDraw; each of those governs when a change
        // takes effect.
        this.drawingStyle = dStyle;
    }

    /**
     * 设置文字颜色
     *
     * @param selectedTextColor
     */
    public void setTextColor(int selectedTextColor) {
        textPaint.setColor(selectedTextColor);
    }

    /**
     * 白键间距占比
     *
     * @param ratio
     */
    public void setWhiteKeySepRatio(double ratio) {
        // Read only by layoutKeys, so it has no effect until the next layout; a ratio of 0 gives
        // keys with no gaps.
        this.whiteKeySepRatio = ratio;
    }

    /**
     * A plain float rectangle filled by layoutKeys. onDraw copies it into a RectF or Path the
     * first time the key is drawn.
     */
    private class KeyBounds {
        private float left;
        private float top;
        private float right;
        private float bottom;

        public KeyBounds(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

}
