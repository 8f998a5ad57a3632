/*
 * Captures finger strokes as Glyph records on numbered pages and keeps undo and redo history for
 * each page in a DoodleStore. TouchHandler calls startAction, then moveAction for each move, then
 * finishAction or abortAction. The stroke in progress is drawn on viewBottom, and the finished
 * glyphs of the page are shown on viewTop. Each change is reported through the Dispatcher and the
 * DoodleListener. currentPage indexes store.pages and is shared by all these methods. Call
 * setPageNames, setViewport, setActionCallback and setDoodleControllerListener before touch input
 * and before undo, redo or selectPage, because those paths use all four without checking.
 */
package com.zennolia.xsrmservice.doodle;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import b.a.a.d.d_2;
import com.zennolia.xsrmservice.doodle.display.DisplayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DoodleLayout extends RelativeLayout implements TouchHandler.TouchListener, GestureDetector.GestureListener
{
    /**
     * viewTop shows the page's finished glyphs. viewBottom shows only the stroke in progress,
     * through setAction and its buffer.
     */
    private DoodleView viewTop, viewBottom;
    private Paint primaryPaint, secondaryPaint;
    private Path path;
    /**
     * Holds one matrix per display rotation. getTransformMatrix reads it using getRotation() as
     * the index.
     */
    private Matrix[] transformMatrices;
    private WindowManager windowManager;
    private TouchHandler touchHandler;
    /**
     * Pixel width used to normalise pen widths. startAction divides by it and mapScale and
     * prepareAction multiply by it.
     */
    private int viewWidth;
    /**
     * The stroke being built. It is null when no stroke is in progress.
     */
    private Glyph.Builder pendingAction;

    public DoodleLayout(Context context)
        {
        super(context);
        init(context);
        }
    
    public DoodleLayout(Context context, AttributeSet attrs)
        {
        super(context, attrs);
        init(context);
        }
    
    /**
     * Field initialisers run before the constructor body, so init already sees these starting
     * palette indices.
     */
    int colorIndex = 0;
    int penIndex = 1;
    private int doodleColor = DoodleConstants.COLORS[colorIndex];
    private int doodlePen = DoodleConstants.PEN_WIDTHS[penIndex];

    private Dispatcher callback;

    private void init(Context context)
        {
        doodleColor = DoodleConstants.COLORS[colorIndex];
        doodlePen = DoodleConstants.PEN_WIDTHS[penIndex];
        touchHandler = new TouchHandler();
        touchHandler.setListener(this);
        path = new Path();
        // Both paints get the same width and colour here. setDoodleColor and setDoodlePen keep
        // them equal afterwards.
        primaryPaint = d_2.a(0);
        primaryPaint.setStrokeWidth(doodlePen);
        primaryPaint.setColor(doodleColor);
        secondaryPaint = d_2.a(1);
        secondaryPaint.setStrokeWidth(doodlePen);
        secondaryPaint.setColor(doodleColor);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        transformMatrices = DisplayUtil.buildRotatedMatrices(windowManager);
        int height;
        int width;
        DisplayMetrics realDisplayMetrics = DisplayUtil.getRealDisplayMetrics(getContext());
        width = realDisplayMetrics.widthPixels;
        height = realDisplayMetrics.heightPixels;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // In a quarter-turn rotation the shorter side becomes the width. For example, a 2400x1080
        // landscape display gives width 1080 and height 2400.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            {
            width = Math.min(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
            height = Math.max(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
            }
        viewWidth = width;
        
        // Both views are sized from the display metrics, not from this layout's measured size.
        viewTop = new DoodleView(context, width, height);
        viewBottom = new DoodleView(context, width, height);
        
        // RelativeLayout draws later children on top, so viewBottom, added second, draws the live
        // stroke above viewTop.
        addView(viewTop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(viewBottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setDoodleMode(0);
        
        }
    
    /**
     * Both views get the viewport, but only viewTop receives the glyph list.
     */
    private void refreshView(List<Glyph> glyphs, Style viewport)
        {
        viewBottom.setViewport(viewport);
        viewTop.setViewport(viewport);
        viewTop.setJCActionList(glyphs);
        viewTop.invalidate();
        }

    private Matrix getTransformMatrix()
        {
        // Surface rotation constants run from 0 to 3 and are used directly as the index.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        return transformMatrices[rotation];
        }

    private void redrawCurrent()
        {
        // This throws if the store has no pages, so setPageNames must run first.
        List<Glyph> actions = store.pages.get(currentPage).actions;
        viewTop.setJCActionList(actions);
        viewTop.invalidate();
        }

    private void setDoodleColor(int i)
        {
        doodleColor = i;
        primaryPaint.setColor(doodleColor);
        secondaryPaint.setColor(doodleColor);
        }

    private void setDoodleMode(int doodle_mode)
        {
        // Modes 0 and 1 both map to touch mode 0, and mode 2 maps to touch mode 2. Any other value
        // leaves the touch mode unchanged.
        switch (doodle_mode)
            {
            case 0:
            case 1:
                touchHandler.setMode(0);
                break;
            case 2:
                touchHandler.setMode(2);
                
                break;
            }
        }

    private void setDoodlePen(int i)
        {
        doodlePen = i;
        primaryPaint.setStrokeWidth(doodlePen);
        secondaryPaint.setStrokeWidth(doodlePen);
        }
    
    @Override
    public float mapX(float x)
        {
        // Turns page x into view x by subtracting the viewport offset. startAction and moveAction
        // add the offset back.
        return x - viewport.offsetX;
        }

    public List<Glyph> getPageActions(int i)
        {
        // Out-of-range indices return null here. getActionsOf checks only that the store is not
        // empty.
        if (i >= 0 && i < store.pages.size())
            {
            PageState pageState = store.pages.get(i);
            return pageState.actions;
            }
        return null;
        }
    
    public void onDrawPoint(float x, float y)
        {
        if (!writable) return;
        String msg = "onDrawPoint pointX:" + x + " pointY:" + y;
        path.reset();
        }
    
    boolean writable = true;

    private DoodleListener listener;

    /**
     * Requires a pendingAction, for example one set up by prepareAction. Unlike moveAction, the
     * point is stored without the viewport offset and nothing is redrawn.
     */
    public void onPointMove(int curYSize, double pointX, double pointY)
        {
        pendingAction.addPoint(curYSize, (float) pointX, (float) pointY);
        }
  
    public void setPageData(int page, List<Glyph> glyphs, Set<Integer> undoneGlyphs)
        {
        if (store.pages.size() == 0) return;
        // Refills the existing lists in place, so lists handed out earlier by getActionsOf show
        // the new data. An out-of-range page is ignored.
        if (page >= 0 && page < store.pages.size())
            {
            PageState pageState = store.pages.get(page);
            pageState.actions.clear();
            pageState.actions.addAll(glyphs);
            pageState.undoneMarks.clear();
            pageState.undoneMarks.addAll(undoneGlyphs);
            }
        }
  
   
    static public interface DoodleListener
        {
        void onAction(Glyph action);
        
        }

    static public interface DoodleControllerListener extends DoodleListener
        {
        }

    public void setActionCallback(Dispatcher dispatcher)
        {
        callback = dispatcher;
        }
    private DoodleStore store = new DoodleStore();
    
    public void clearDoodle()
        {
        viewBottom.buffer.clear();
        viewBottom.invalidate();
        
        if (currentPage >= 0 && store.pages.size() > 0)
            {
            PageState pageState = store.pages.get(currentPage);
            
            // Redo entries count too, so a page holding only redo history still dispatches the
            // clear.
            int count = pageState.actions.size() + pageState.redoActions.size();
            
            pageState.actions.clear();
            pageState.undoneMarks.clear();
            pageState.redoActions.clear();
            pageState.redoMarks.clear();
            
            
            if (count > 0)
                callback.dispatch(new Glyph.Builder(259).setLane(currentPage).build());
            }
        
        // Always refreshes viewTop, even when there are no pages.
        redrawCurrent();
        String msg = "cleanDoodle(), currentpic: " + currentPage;
        
        }

    public boolean hasActions()
        {
        // Throws if the store has no pages. It gives the same answer as hasUndo.
        PageState pageState = store.pages.get(currentPage);
        if (pageState.actions.size() > 0 )
            return true;
        
        return false;
        }
  
  
    public List<Glyph> getActionsOf(int index)
        {
        if (store.pages.size() == 0) return null;
        // The index is not range-checked.
        PageState pageState = store.pages.get(index);
        return pageState.actions;
        }
 
    
    public Set<Integer> getUndoneOf(int index)
        {
        if (store.pages.size() == 0) return null;
        PageState pageState = store.pages.get(index);
        return pageState.undoneMarks;
        }
    
    public void clearActionsById()
        {
        // Forgets the id-to-glyph links, so the next finishAction with a reused id stores a new
        // glyph instead of merging.
        actionsById.clear();
        }
    
    @Override
    public float mapScale(float xV)
        {
        // Turns a width-relative value into pixels. For example, 0.005 with viewWidth 1080 gives
        // 5.4.
        return xV * viewWidth;
        }

    @Override
    public float mapY(float y)
        {
        return y - viewport.offsetY;
        }
    
    /**
     * Maps the id passed to finishAction to the glyph first stored under it, so later strokes with
     * that id merge into the same glyph.
     */
    protected SparseArray<Glyph> actionsById = new SparseArray<>();

    /**
     * Time of the previous point. moveAction advances it so that each point records the gap since
     * the last one.
     */
    private long touchStartTime = -1;

    public void moveAction(float x, float y, float px, float py)
        {
        if (!writable) return;
        if (pendingAction != null)
            {
            long time = SystemClock.elapsedRealtime();
            // Records a per-point delta. For example, with a start at 1000 and moves at 1016 and
            // 1030, the stored values are 16 and 14.
            long period = time - touchStartTime;
            touchStartTime += period;
            // Stores px and py, not x and y, shifted back into page coordinates by the viewport
            // offset.
            pendingAction.addPoint((int) period, px + viewport.offsetX, py + viewport.offsetY);
            viewBottom.setAction(pendingAction);
            viewBottom.invalidate();
            }
        }

    public void startAction(final float x, final float y)
        {
        if (!writable) return;
        touchStartTime = SystemClock.elapsedRealtime();
        pendingAction = new Glyph.Builder(260)
                .setLane(currentPage)
                .setColumn(doodleColor)
                .setWeight((float) (doodlePen) / viewWidth);
        pendingAction.addPoint(0, x + viewport.offsetX, y + viewport.offsetY);
        }
    
    /**
     * Despite its name, this ends the stroke and keeps it when it has at least two points. A
     * single tap is discarded.
     */
    public void abortAction()
        {
        if (!writable)
            return;
        touchStartTime = 0;
        path.reset();
        
        if (pendingAction != null)
            {
            if (callback != null)
                {
                Glyph action = pendingAction.build();
                if (action.points.size() > 1)
                    {
                    // The glyph is stored before it is dispatched, so receivers already find it on
                    // the page.
                    store.addAction(currentPage, action);
                    callback.dispatch(action);
                    listener.onAction(action);
                    }
                pendingAction = null;
                }
            }
        // viewTop redraws the page, including a kept stroke, and then the live stroke on
        // viewBottom is cleared.
        redrawCurrent();
        viewBottom.buffer.clear();
        viewBottom.invalidate();
        }
   
    public Glyph finishAction(int index)
        {
        // Returns null when no stroke is pending or no callback is set. With one point or fewer,
        // the stroke is dropped and null is returned.
        if (pendingAction != null && callback != null)
            {
            Glyph newAction = pendingAction.build();
            Glyph resultAction = null;
            if (newAction.points.size() > 1)
                {
                
                // The first stroke for an id is stored and registered. Later strokes with the same
                // id are merged into it.
                resultAction = actionsById.get(index, null);
                if (resultAction == null)
                    {
                    resultAction = newAction;
                    store.addAction(currentPage, resultAction);
                    actionsById.put(index, resultAction);
                    callback.dispatch(resultAction);
                    listener.onAction(resultAction);
                    }
                else
                    {
                    // Merge the new stroke's inner points into the action already stored under this id
                    int action_lane = resultAction.getLastIndex();
                    int new_lane = newAction.getLastIndex();
                    if (action_lane < new_lane) action_lane = new_lane;
                    // Sets the first value of the stored glyph's first point to 0 and of its last
                    // point to the larger getLastIndex. For example, with 40 and 55 the last point
                    // gets 55.
                    int size = resultAction.points.size();
                    if (size > 0)
                        {
                        List<Float> origStart = resultAction.points.get(0);
                        origStart.set(0, (float) 0);
                        List<Float> origEnd = resultAction.points.get(size - 1);
                        origEnd.set(0, (float) action_lane);
                        }
                    
                    // Each point is a list whose entries 1 and 2 are x and y. Only the new
                    // stroke's inner points are taken, so 5 points add indices 1 to 3.
                    for (int i = 1, oiSize = newAction.points.size(); i < oiSize - 1; i++)
                        {
                        List<Float> point = newAction.points.get(i);
                        float x = point.get(1);
                        float y = point.get(2);
                        resultAction.style.include(x, y);
                        resultAction.points.add(point);
                        }
                    // Reorders the merged points with FirstFloatComparator after appending.
                    resultAction.points.sort(new FirstFloatComparator(resultAction));
                    
                    callback.dispatch(resultAction);
                    listener.onAction(resultAction);
                    }
                
                }
            
            pendingAction = null;
            return resultAction;
            }
        
        return null;
        }
    
    public void undo()
        {
        if (store.pages.size() == 0)
            return;
        PageState pageState = store.pages.get(currentPage);
        List<Glyph> actions = pageState.actions;
        if (actions.size() == 0) return;
        
        // Only the view and the dispatch happen here. Moving the glyph into redo history is left
        // to PageState.undo.
        pageState.undo();
        refreshView(actions, viewport);
        callback.dispatch(new Glyph.Builder(258)
                .setLane(currentPage)
                .build());
        }
    
    public Glyph popUndo()
        {
        // Same as undo, but without redraw or dispatch. Returns the glyph from PageState.undo, or
        // null when there is nothing to undo.
        if (store.pages.size() == 0) return null;
        PageState pageState = store.pages.get(currentPage);
        List<Glyph> actions = pageState.actions;
        if (actions.size() == 0) return null;
        Glyph poppedAction = pageState.undo();
        
        return poppedAction;
        }
    
    public void redo()
        {
        if (store.pages.size() == 0)
            return;
        
        PageState pageState = store.pages.get(currentPage);
        
        List<Glyph> redos = pageState.redoActions;
        // Does nothing when redo history is empty. Otherwise it redraws and dispatches code 267.
        if (redos.size() == 0) return;
        
        pageState.redo();
        refreshView(pageState.actions, viewport);
        callback.dispatch(new Glyph.Builder(267)
                .setLane(currentPage)
                .build());
        }
    
    /**
     * Clears the current page as clearDoodle does, without dispatching 259: for a clear that came
     * from elsewhere (the teacher's command), like popUndo and popRedo.
     */
    public void clearGlyphs()
        {
        // Unlike clearDoodle, an empty store returns here before any view is touched.
        if (store.pages.size() == 0) return;
        PageState pageState = store.pages.get(currentPage);
        pageState.actions.clear();
        pageState.undoneMarks.clear();
        pageState.redoActions.clear();
        pageState.redoMarks.clear();
        viewBottom.buffer.clear();
        viewBottom.invalidate();
        redrawCurrent();
        }

    /** Fixes what is drawn when a doodle is finished: undo stops at it (markUndone). */
    public void commitGlyphs()
        {
        if (store.pages.size() == 0) return;
        markUndone();
        }

    /** The palette colour at index i, wrapped as in setColorIndex. */
    public int penColor(int i)
        {
        // Java's % keeps the sign, so i must be non-negative.
        return DoodleConstants.COLORS[i % DoodleConstants.COLORS.length];
        }

    public Glyph popRedo()
        {
        // Returns the glyph from PageState.redo, or null when there is none.
        if (store.pages.size() == 0) return null;
        PageState pageState = store.pages.get(currentPage);
        List<Glyph> redos = pageState.redoActions;
        if (redos.size() == 0) return null;
        
        return pageState.redo();
        }

    
    public void markUndone()
        {
        // Records the current glyph count as a barrier that canUndo refuses to cross.
        PageState pageState = store.pages.get(currentPage);
        int size = pageState.actions.size();
        pageState.undoneMarks.add(size);
        }
   
    
    public void selectPage(int p)
        {
        // Out-of-range pages are ignored without any dispatch. A valid page always redraws and
        // dispatches 1282, even when it is already selected.
        if (p < 0 ||  p >= store.pages.size())
            return;
        
        if (currentPage != p)
            {
            currentPage = p;
            }
        PageState pageState = store.pages.get(currentPage);
        String msg = "select: " + currentPage + "---" + pageState.index;
        refreshView(pageState.actions, viewport);
        callback.dispatch(new Glyph.Builder(1282)
                .setLane(p)
                .build());
        }
  
    
    /**
     * Stays null until setViewport is called. Every coordinate mapping dereferences it.
     */
    private Style viewport;
    private int currentPage = 0;
    
    public void setDoodleControllerListener(DoodleListener listener)
        {
        this.listener = listener;
        }
    
    public boolean canUndo()
        {
        PageState pageState = store.pages.get(currentPage);
        int size = pageState.actions.size();
        // For example, with 3 glyphs and markUndone recording 3, undo is refused until a fourth
        // glyph is added.
        if (size <= 0 || pageState.undoneMarks.contains(size))
            return false;
        return true;
        }
    
    public void setColorIndex(int i)
        {
        // Wraps the index. With N colours, i = N + 2 selects colour 2. A negative i gives a
        // negative index and throws.
        int index = i % DoodleConstants.COLORS.length;
        int iColor = DoodleConstants.COLORS[index];
        colorIndex = index;
        setDoodleColor(iColor);
        }
    
    public void setPenIndex(int index)
        {
        // Wraps the index the same way setColorIndex does.
        int n = index % DoodleConstants.PEN_WIDTHS.length;
        int iPen = DoodleConstants.PEN_WIDTHS[n];
        penIndex = n;
        setDoodlePen(iPen);
        }
    
    public int getDoodleColor()
        {
        // Returns the palette index, not the colour value. penColor turns an index into a colour.
        return colorIndex;
        }
    
    public int getDoodlePen()
        {
        return penIndex;
        }
    
    public boolean hasUndo()
        {
        PageState pageState = store.pages.get(currentPage);
        return pageState.actions.size() > 0;
        }
    
    public boolean hasRedo()
        {
        PageState pageState = store.pages.get(currentPage);
        return pageState.redoActions.size() > 0;
        }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
        {
        
        touchHandler.handleTouch(event);
        
        // Returns true so the view keeps receiving the rest of each gesture.
        return true;
        }
    
    public void setWritable(boolean writable)
        {
        // When false, the touch-driven methods return early, but finishAction does not check this
        // flag.
        this.writable = writable;
        }
    
    public void setViewport(Style viewport)
        {
        
        // Stored for the offset arithmetic in mapX, mapY, startAction and moveAction.
        this.viewport = viewport;
        
        viewTop.setViewport(viewport);
        viewBottom.setViewport(viewport);
        }
  
    
    // Rebuilds the page list in the order of the given names, reusing pages that already exist
    public void setPageNames(List<String> names)
        {
        // Pages are matched by name and keep their history. Names not listed are dropped. A
        // duplicate name adds the same PageState twice. currentPage is not adjusted.
        HashMap<String, PageState> pagesByName = new HashMap<>();
        int size = store.pages.size();
        for (int i = 0; i < size; i++)
            {
            PageState pageState = store.pages.get(i);
            pagesByName.put(pageState.name, pageState);
            }
        store.pages.clear();
        int count = names.size();
        for (int i = 0; i < count; i++)
            {
            String name = names.get(i);
            PageState pageState = pagesByName.get(name);
            if (pageState != null)
                {
                pageState.index = i;
                }
            else
                {
                pageState = new PageState();
                pageState.index = i;
                pageState.name = name;
                }
            store.pages.add(pageState);
            }
        }
   
    public void setViewWidth(int width, int height)
        {
        // The height argument is ignored. The width is updated here and in both views so that
        // normalisation and scaling agree.
        this.viewWidth = width;
        viewTop.viewWidth = width;
        viewBottom.viewWidth = width;
        }
    
    public void prepareAction(int index, int page, int color, float weight)
        {
        // Switches currentPage without a redraw and sets up a stroke from supplied values.
        currentPage = page;
        doodleColor = color;
        // Turns the relative weight back into pixels. For example, 0.005 * 1080 gives 5. The
        // paints, colorIndex and penIndex are left unchanged.
        doodlePen = (int) (viewWidth * weight);
        Glyph.Builder builder = new Glyph.Builder(260);
        // Sets the builder's index field directly, without a setter.
        builder.index = index;
        pendingAction = builder
                .setLane(currentPage)
                .setColumn(doodleColor)
                .setWeight(weight);
        }
    
}
