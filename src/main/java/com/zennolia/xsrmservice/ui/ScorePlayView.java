/*
 * Builds the score playback screen: a bottom toolbar for accompaniment playback, a progress bar
 * with a play-count label, the score area, and a note mode for drawing over the score.
 * buildToolBar sets layoutMetrics, lays out the controls and creates the ScoreView, then calls
 * setupDoodleView, which adds the hidden note-mode controls to noteControls. toggleNoteMode shows
 * or hides those controls as one group. Doodle results come back through onResult, which refreshes
 * the reset, save, undo and redo buttons. Notes are saved to and listed from .dle files in the
 * lesson folder, and onPieceLoaded restores the accompaniment the user last chose, by name.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.doodle.Dispatcher;
import com.zennolia.xsrmservice.doodle.DoodleLayout;
import com.zennolia.xsrmservice.doodle.Glyph;
import com.zennolia.xsrmservice.doodle.Listener;
import com.zennolia.xsrmservice.doodle.SimpleDispatcher;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.view.RoundCornerImageView;
import com.zennolia.xsrmservice.view.XSCircleProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ScorePlayView extends ScorePracticeView2 implements Listener, DoodleLayout.DoodleListener {
    /**
     * Shared by all instances and used to print each saved note's modification date as month and
     * day, e.g. a file last changed on 5 March shows as "3月5日".
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.US);

    TextView backText;
    ImageView volumeButton;
    Button moreButton;
    TextView modeSwitchText;
    ImageView leftUpButton;
    ImageView leftDownButton;
    ImageView rightUpButton;
    ImageView rightDownButton;
    WavePenPreview penButton;
    ImageView undoButton;
    ImageView redoButton;
    ImageView resetButton;
    ImageView saveButton2;
    ImageView openButton;
    /**
     * True while the note controls are visible; in the code shown, only toggleNoteMode changes it.
     */
    boolean inNoteMode = false;
    /**
     * Holds every view setupDoodleView creates for note mode, so toggleNoteMode can show or hide
     * them together; each one is added with visibility GONE.
     */
    List<View> noteControls = new ArrayList<>();
    /**
     * Area covered by the progress bar and its play-count label. buildToolBar fills it in and uses
     * it to hide background stars whose centre falls inside it.
     */
    RectF progressRect = new RectF();

    /**
     * Lists the current user's saved notes in a dialog with one row per note. File names come from
     * the lesson folder through DleFileFilter and are sorted. The user's stem and the extension
     * are cut off to give the shown name. If no name remains, a three-second hint is shown and no
     * dialog opens.
     */
    static void showLoadNotesDialog( ScorePlayView owner, View v ) {
        owner.flashIcon( v );
        Activity parent = (Activity)owner.getParentRef();
        if(parent == null)
            return;

        String fileStem = owner.getFileStemByCurrentUser();

        DleFileFilter fnFilter = new DleFileFilter( owner, fileStem );

        ArrayList<String> doodles = new ArrayList<>();

        File path = new File(owner.getLessonFolder());
        String list[] = path.list(fnFilter);
        // Rows appear in the sorted order of the raw file names.
        Arrays.sort(list);
        for ( int i = 0; i < list.length; i++ ) {
            String s = list[ i ];
            // strip the user's file stem and the ".dle" extension
            int end = s.length() - 4;
            String name = s.substring(fileStem.length(), end);
            if (name.isEmpty() == false)
                doodles.add( name );
        }

        // An empty list shows a hint instead of opening a dialog with no rows.
        if (doodles.size() == 0) {
            owner.showHintDialog("打开笔记","当前用户尚未保存过讲解笔记", 3);
            return;
        }

        // The dialog is shown before its content is set, so its window exists when setContentView
        // replaces the default alert layout; every dialog in this class follows this order.
        AlertDialog dialog = new AlertDialog.Builder( parent ).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window win = dialog.getWindow();
        // A size-0 UNSPECIFIED spec lets the top layout report its natural size, which then
        // becomes the window's width and height.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setContentView(R.layout.xs_dialog_load_notes);
        WindowManager.LayoutParams lpDlg = win.getAttributes();
        LinearLayout topLayout = (LinearLayout) win.findViewById(R.id.layoutTop);
        topLayout.measure( w,h);
        int popW = topLayout.getMeasuredWidth();
        int popH = topLayout.getMeasuredHeight();
        lpDlg.width = popW;
        lpDlg.height = popH;
        // Clearing these two flags lets the dialog window take focus and bring up the soft
        // keyboard.
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        win.setAttributes(lpDlg);

        final Button btnClose = win.findViewById(R.id.xs_btnClose);
        btnClose.setOnClickListener( new DialogDismissListener( owner, dialog ));

        LinearLayout layoutItems = (LinearLayout) win.findViewById(R.id.layoutItems);
        View.OnClickListener clickListener = new OpenLectureClickListener( owner, dialog);
        // Cleared before refilling, so the map holds only the buttons of the dialog being built;
        // all rows share one listener, and each select button maps to its own note's full path.
        owner.noteNameByView.clear();
        for (int i = 0, size = doodles.size(); i < size; i++) {
            String name = doodles.get(i);
            View itemView = View.inflate(parent, R.layout.item_load_notes, null);

            TextView tvItemName = itemView.findViewById(R.id.tvName);
            tvItemName.setText(name);

            // The path is rebuilt from the shown name, so the date below belongs to the same file
            // stored for this row's button.
            String filename = owner.buildFilePath( name, "dle" );
            File f = new File( filename );
            // lastModified returns 0 for a file it cannot read, which prints as an epoch date.
            long dt = f.lastModified();
            Date d = new Date( dt );
            String dateText = dateFormat.format( d );

            TextView tvItemDate = itemView.findViewById(R.id.tvDate);
            tvItemDate.setText(dateText);

            Button btn = itemView.findViewById(R.id.btnSelect);
            btn.setOnClickListener( clickListener );
            owner.noteNameByView.put( btn, filename );

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The gap above and below each row scales with screen height, e.g. 12 × scaleY 2.0
            // gives 24 px.
            int marginInDp = (int) (owner.layoutMetrics.scaleY * 12);
            lp.topMargin = marginInDp;
            lp.bottomMargin = marginInDp;
            layoutItems.addView(itemView, lp);
        }
    }

    /**
     * Switches between accompaniment mode and note mode. Leaving note mode hides the note
     * controls, restores the overlays and the "more" button, hides the doodle layer and puts back
     * the normal score border. Entering it is ignored when noteModeAllowed is false and refused
     * with a toast while playback runs. Otherwise the note controls appear, their states and the
     * pen preview are refreshed, and the doodle layer is shown inside the note border.
     */
    static void toggleNoteMode( ScorePlayView owner, View v ) {
        if ( owner.inNoteMode == true ) {
            final Activity parent = (Activity)owner.getParentRef();
            // Returns before changing anything, so without an activity the screen stays fully in
            // note mode and is not left half switched.
            if (parent == null)
                return;
            for ( int i = 0, size = owner.noteControls.size(); i < size; i++ ) {
                View noteView = owner.noteControls.get( i );
                noteView.setVisibility( View.GONE );
            }
            owner.superResetLayout();
            owner.updateMoreButtonVisibility();
            owner.scoreView.doodleLayout.setVisibility( View.GONE );
            owner.scoreView.startDoodleMode(true);
            // Reloads the same border drawable that buildToolBar set; if loading returns null, the
            // note border stays in place.
            Drawable db = ContextCompat.getDrawable(parent, owner.getScoreBoarderColorResId());
            if( db != null )
                owner.scoreBorder.setBackground( db );
            owner.modeSwitchText.setText("进入笔记模式");
            owner.inNoteMode = false;
        }
        else if( owner.noteModeAllowed == true )
        {
            // Entering note mode during playback only shows a toast; inNoteMode stays false.
            if(owner.isPlaying() == true)
                owner.showToast( "停止播放后方可进入笔记模式" );
            else
            {
                if(owner.getParentRef() == null)
                    return;

                owner.flashIcon( v );
                owner.hideOverlays();
                for ( int i = 0, size = owner.noteControls.size(); i < size; i++ ) {
                    View noteView = owner.noteControls.get( i );
                    noteView.setVisibility( View.VISIBLE );
                }

                // Button states and the pen preview are brought in line with the doodle layer's
                // current history and pen before the layer is shown.
                owner.updateDoodleButtons();
                owner.updatePenState();
                owner.scoreView.startDoodleMode(false);
                owner.scoreView.showDoodleLayer();

                owner.scoreBorder.setBackgroundResource(R.drawable.xs_teach_note_score_border);
                owner.modeSwitchText.setText("返回伴奏模式");
                owner.inNoteMode = true;
            }

        }
    }

    /**
     * Opens the pen picker above the pen button. It rebuilds penViews and colorViews from the
     * dialog's views in the order of penViewIds and colorViewIds, and sends every click to one
     * PenClickListener. It then marks the doodle layer's current colour and width as selected.
     */
    static void showPenDialog(ScorePlayView owner, View v )
    {
        final Activity parent = (Activity)owner.getParentRef();
        if(parent == null)
            return;

        // The button's margins are its position in the root layout, and the popup offset below is
        // computed from them.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)owner.penButton.getLayoutParams();

        final AlertDialog dialog = new AlertDialog.Builder( parent ).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setContentView(R.layout.xs_dialog_select_pen);
        WindowManager.LayoutParams lpDlg = win.getAttributes();
        // FLAG_DIM_BEHIND with dimAmount 0 keeps the screen behind the popup undimmed.
        lpDlg.dimAmount = 0;
        win.addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        RelativeLayout topLayout = (RelativeLayout) win.findViewById(R.id.layoutTop);
        topLayout.measure( w,h);
        int popW = topLayout.getMeasuredWidth();
        int popH = topLayout.getMeasuredHeight();
        lpDlg.width = popW;
        lpDlg.height = popH;
        // place the popup centred above the pen button
        lpDlg.x = (int)(lp.leftMargin + lp.width / 2.0 - popW / 2.0 );
        lpDlg.y = (int)(lp.topMargin - owner.layoutMetrics.scaleY * 5 - popH );
        // With LEFT|TOP gravity, x and y are offsets from the window's top-left. Example: a button
        // at leftMargin 940, width 80, with popW 400 gives x = 940 + 40 − 200 = 780; topMargin
        // 950, scaleY 2 and popH 300 give y = 950 − 10 − 300 = 640.
        win.setGravity( Gravity.LEFT | Gravity.TOP  );
        win.setAttributes( lpDlg );

        // Both lists are emptied because each dialog creates new views. Position i must match the
        // i-th id, since selectPenColor and selectPenWidth use the position as the colour or width
        // index.
        owner.penViews.clear();
        owner.colorViews.clear();
        PenClickListener listener = new PenClickListener( owner );
        for ( int i = 0; i < owner.penViewIds.length; i++ )
        {
            ImageView iv = win.findViewById( owner.penViewIds[ i ]);
            iv.setOnClickListener( listener );
            owner.penViews.add( iv );
        }

        for ( int i = 0; i < owner.colorViewIds.length; i++ )
        {
            ImageView iv = win.findViewById( owner.colorViewIds[ i ]);
            iv.setOnClickListener( listener );
            owner.colorViews.add( iv );
        }

        // getDoodleColor must return an index in 0–8 and getDoodlePen one in 0–2, the sizes of the
        // two lists; otherwise get throws.
        int index = owner.scoreView.getDoodleColor();
        ImageView ivColor = (ImageView)owner.colorViews.get( index );
        owner.selectPenColor( ivColor );
        index = owner.scoreView.getDoodlePen();
        ImageView ivPen = owner.penViews.get( index );
        owner.selectPenWidth(ivPen);
    }

    /**
     * Clears the whole doodle, then refreshes the four note buttons from the layer's new state.
     */
    static void clearDoodles(ScorePlayView owner, View v )
    {
        owner.scoreView.doodleLayout.clearDoodle();
        owner.updateDoodleButtons();
    }

    /**
     * Undoes one step. The button flashes while more undo steps remain and is set disabled when
     * none are left; all four note buttons are then refreshed.
     */
    static void undoDoodle(ScorePlayView owner, View v )
    {
        owner.scoreView.doodleLayout.undo();
        if ( owner.scoreView.getDoodleLayout().hasUndo() == true  )
            owner.flashIcon( v );
        else
            owner.setViewDisabled(v);

        owner.updateDoodleButtons();
    }

    /**
     * Works like undoDoodle, on the redo history.
     */
    static void redoDoodle(ScorePlayView owner, View v )
    {
        owner.scoreView.doodleLayout.redo();
        if ( owner.scoreView.getDoodleLayout().hasRedo() == true  )
            owner.flashIcon( v );
        else
            owner.setViewDisabled(v);

        owner.updateDoodleButtons();
    }

    /**
     * The position in this array is the pen width index passed to the doodle layer, from thin to
     * wide.
     */
    int[] penViewIds = { R.id.ivPenThin, R.id.ivPenMid, R.id.ivPenWide };
    /**
     * The three colour arrays must keep the same length and order, since selectPenColor uses one
     * index i for the view, its normal image, its selected image and the colour index sent to the
     * doodle layer.
     */
    int[] colorViewIds = { R.id.ivColorRed, R.id.ivColorOrange, R.id.ivColorYellow, R.id.ivColorGreen, R.id.ivColorBlue, R.id.ivColorCyan, R.id.ivColorMagenta, R.id.ivColorGrey, R.id.ivColorBlack };
    int[] colorNormalResIds = { R.drawable.xs_pen_color_red, R.drawable.xs_pen_color_orange, R.drawable.xs_pen_color_yellow, R.drawable.xs_pen_color_green, R.drawable.xs_pen_color_blue, R.drawable.xs_pen_color_cyan, R.drawable.xs_pen_color_magenta, R.drawable.xs_pen_color_grey, R.drawable.xs_pen_color_black };
    int[] colorSelectedResIds = { R.drawable.xs_pen_color_red_selected, R.drawable.xs_pen_color_orange_selected, R.drawable.xs_pen_color_yellow_selected, R.drawable.xs_pen_color_green_selected, R.drawable.xs_pen_color_blue_selected, R.drawable.xs_pen_color_cyan_selected, R.drawable.xs_pen_color_magenta_selected, R.drawable.xs_pen_color_grey_selected, R.drawable.xs_pen_color_black_selected };
    /**
     * Maps each note row's select button to its .dle file path; rebuilt each time the load dialog
     * opens.
     */
    Map<View, String> noteNameByView = new HashMap<>();
    /**
     * Select buttons of the accompaniment dialog in barInfos order, so position i is the
     * accompaniment at index i.
     */
    List<Button> downloadButtons = new ArrayList<>();
    /**
     * Set as a field initializer, which runs after the superclass constructor returns;
     * setupDoodleView casts it to SimpleDispatcher.
     */
    Dispatcher doodleController = Dispatcher.getOrCreate(this);

    /**
     * Marks v as the selected colour and shows every other swatch as normal. The position of v in
     * colorViews becomes the doodle colour index. A view that is not in colorViews only resets
     * every swatch to normal and leaves the colour index unchanged.
     */
    protected void selectPenColor( View v )
    {
        for ( int i = 0, size = colorViews.size(); i < size; i++ )
        {
            ImageView iv = colorViews.get( i );
            if( iv != v )
                iv.setImageResource( colorNormalResIds[ i ]);
            else
            {
                iv.setImageResource( colorSelectedResIds[ i ]);
                this.scoreView.doodleLayout.setColorIndex( i );
                this.updatePenState();
            }
        }
    }

    /**
     * Works like selectPenColor for widths: the chosen view gets the selected border, the others
     * get the plain border, and its position becomes the pen index.
     */
    protected void selectPenWidth( View v )
    {
        for ( int i = 0, size = penViews.size(); i < size; i++ )
        {
            ImageView iv = penViews.get( i );
            if( iv != v )
                iv.setBackgroundResource(R.drawable.xs_pen_border);
            else
            {
                iv.setBackgroundResource(R.drawable.xs_pen_selected_border);
                this.scoreView.doodleLayout.setPenIndex( i );
                this.updatePenState();
            }
        }
    }

    /**
     * Lets the user set how many times the piece plays, from 1 to 100. The dialog starts at
     * totalCount and keeps the edited count only in its text. OK parses the text and passes it to
     * setTotalPlayCount. Cancel and an outside touch leave totalCount as it was.
     */
    @Override
    protected void showPlayCountDialog( View anchorView ) {
        if (this.isPlaying() == true) {
            this.showToast("停止播放后方可调整遍数");
            return;
        }

        Activity parent = (Activity) this.getParentRef();
        if (parent == null)
            return;


        flashIcon( anchorView );

        final AlertDialog dialog = new AlertDialog.Builder( parent ).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));
        win.setContentView(R.layout.xs_dialog_teach_play_count);
        final ImageView btnReduce = win.findViewById(R.id.btnReduce);
        setIconWithStates(btnReduce, R.mipmap.banzou_btn_subtract_nor, R.mipmap.banzou_btn_subtract_sel, 0 );
        final ImageView btnPlus = win.findViewById(R.id.btnPlus);
        setIconWithStates(btnPlus, R.mipmap.banzou_btn_plus_nor, R.mipmap.banzou_btn_plus_sel, 0);
        final Button btnCancel = win.findViewById(R.id.xs_btnCancel);
        final Button btnOk = win.findViewById(R.id.xs_btnOk);

        final TextView countText = (TextView)win.findViewById(R.id.xs_tvCount);
        countText.setText( String.valueOf(totalCount ));

        btnReduce.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashIcon( v );

                // The text is the only store of the edited count, so each press parses it back;
                // only this dialog writes it, always as a number.
                int count = Integer.valueOf( countText.getText().toString() );

                // Lower bound 1: pressing minus at 1 keeps 1.
                if( count > 1 )
                    count--;

                countText.setText( String.valueOf(count ));
            }
        });

        btnPlus.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashIcon( v );

                int count = Integer.valueOf( countText.getText().toString() );

                // Upper bound 100: pressing plus at 100 keeps 100.
                if( count < 100 )
                    count++;

                countText.setText( String.valueOf(count ));
            }
        });

        // Cancel drops the edited count, and totalCount stays unchanged.
        btnCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogViews.remove( btnReduce );
            }
        });

        btnOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogViews.remove( btnPlus );
                int count = Integer.valueOf( countText.getText().toString() );

                // Example: starting from 3, pressing plus twice and then OK passes 5.
                setTotalPlayCount( count );
            }
        });

    }
    /**
     * Saves the doodle under a name the user typed. The name is trimmed and, if empty, rejected
     * with a three-second hint. If a file with that name exists, a query dialog offers discard or
     * overwrite and nothing is written yet. Otherwise the doodle is saved at once.
     */
    static void saveNote( ScorePlayView owner, String name )
    {
        name = name.trim();
        if( name.isEmpty() )
        {
            owner.showHintDialog( "无效名字","未输入名字，请输入有效名字后再保存", 3 );
            return;
        }

        // Same path scheme as the load dialog, so a note saved as "scale" is listed under that
        // name.
        String filename = owner.buildFilePath( name, "dle" );
        File f = new File( filename );
        if( f.exists() )
        {
            // The overwrite listener is given the resolved path; the discard listener gets only
            // the owner.
            owner.showQueryDialog("同名笔记已存在， 是否覆盖该笔记？", true, "放弃", new DiscardNoteClickListener( owner ), "覆盖", new OverwriteNoteClickListener( owner, filename ));
            return;
        }

        owner.saveDoodleResult( filename );
    }


    /**
     * Connects the doodle layer to the dispatcher and to this view, then creates the note-mode
     * controls. These are a title, four scroll arrows beside the score, and a row of six buttons
     * with labels: pen, clear, undo, redo, save and open. Every control is added hidden and
     * appended to noteControls. Positions come from layoutMetrics and scoreBorder's layout, so
     * these must be set first; buildToolBar sets them before it calls this method.
     */
    @Override
    protected void setupDoodleView(ScoreView scoreView) {
        DoodleLayout doodleLayout = scoreView.getDoodleLayout();
        // 添加涂鸦监听
        doodleLayout.setActionCallback(this.doodleController);
        // Registers this view as the doodle layer's controller listener.
        doodleLayout.setDoodleControllerListener(this);
        // the controller must be a SimpleDispatcher; the reference is not kept
        SimpleDispatcher dispatcher = (SimpleDispatcher) this.doodleController;
        new WeakReference<DoodleLayout>(doodleLayout);

        // Without an activity no controls are created, but the callbacks set above stay in place.
        Activity parent = (Activity) this.getParentRef();
        if (parent == null)
            return;

        {
            TextView tvModeTitle = new TextView(parent);
            tvModeTitle.setText("笔记模式");
            tvModeTitle.setTextColor(Color.WHITE);
            int fontSize = (int) (36 * layoutMetrics.scale);
            tvModeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The title sits 327 × scaleX left of the right edge; with width 1920 and scaleX 1 its
            // left margin is 1593.
            lp.leftMargin = (int) (layoutMetrics.width - layoutMetrics.scaleX * (270 + 57));
            lp.topMargin = (int) (46 * layoutMetrics.scaleY);
            rootLayout.addView(tvModeTitle, lp);
            tvModeTitle.setVisibility(View.GONE);
            this.noteControls.add(tvModeTitle);
        }
        {
            RelativeLayout.LayoutParams scoreLP = (RelativeLayout.LayoutParams) scoreBorder.getLayoutParams();

            // Arrows start 230 × scaleY above the score border's bottom; e.g. border top 160,
            // height 700 and scaleY 1 give top 630.
            double top = scoreLP.topMargin + scoreLP.height - 230 * layoutMetrics.scaleY;
            // The left column sits in a strip 90 × scaleX wide just outside the border's left
            // edge.
            double left = scoreLP.leftMargin - 90 * layoutMetrics.scaleX;
            double arrowHeight = layoutMetrics.buttonSize;
            double arrowWidth = 90 * layoutMetrics.scaleX;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) arrowWidth, (int) arrowHeight);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;

            leftUpButton = new ImageView(parent);
            setIconWithStates(leftUpButton, R.mipmap.jiangjie_btn_leftup_nor, R.mipmap.jiangjie_btn_leftup_sel, 0);
            leftUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashIcon(v);
                    // Up arrows scroll by +80 px and down arrows by −80 px, on both sides.
                    scoreView.scrollByPixels( 80 );
                }
            });

            rootLayout.addView(leftUpButton, lp);
            leftUpButton.setVisibility(View.GONE);
            this.noteControls.add(leftUpButton);

            {
                // The down arrow sits one arrow height plus a 20 × scaleY gap below the up arrow.
                top = top + (20 * layoutMetrics.scaleY + arrowHeight);
                lp = new RelativeLayout.LayoutParams((int)arrowWidth, (int)arrowHeight);
                lp.leftMargin = (int)left;
                lp.topMargin = (int)top;

                leftDownButton = new ImageView(parent);
                setIconWithStates( leftDownButton, R.mipmap.jiangjie_btn_leftdown_nor, R.mipmap.jiangjie_btn_leftdown_sel, 0);
                leftDownButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flashIcon( v );
                        scoreView.scrollByPixels( -80 );
                    }
                });

                rootLayout.addView(leftDownButton, lp);
                leftDownButton.setVisibility(View.GONE);
                this.noteControls.add( leftDownButton );
            }
            {
                top = scoreLP.topMargin + scoreLP.height - 230 * layoutMetrics.scaleY;
                // The right column starts at the border's right edge, at the same top as the left
                // up arrow.
                left = scoreLP.leftMargin + scoreLP.width;
                lp = new RelativeLayout.LayoutParams( (int)arrowWidth, (int)arrowHeight );
                lp.leftMargin = (int)left;
                lp.topMargin = (int)top;

                rightUpButton = new ImageView(parent);
                setIconWithStates( rightUpButton, R.mipmap.jiangjie_btn_rightup_nor, R.mipmap.jiangjie_btn_rightup_sel, 0 );
                rightUpButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flashIcon( v );
                        scoreView.scrollByPixels( 80 );
                    }
                });

                rootLayout.addView( rightUpButton, lp );
                rightUpButton.setVisibility( View.GONE );
                this.noteControls.add( rightUpButton );
            }
            {

                top = top + (arrowHeight + 20 * layoutMetrics.scaleY);
                lp = new RelativeLayout.LayoutParams( (int)arrowWidth, (int)arrowHeight );
                lp.leftMargin = (int)left;
                lp.topMargin = (int)top;

                rightDownButton = new ImageView(parent);
                setIconWithStates( rightDownButton, R.mipmap.jiangjie_btn_rightdown_nor, R.mipmap.jiangjie_btn_rightdown_sel, 0 );
                rightDownButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flashIcon( v );
                        scoreView.scrollByPixels( -80 );
                    }
                });

                rootLayout.addView( rightDownButton, lp );
                rightDownButton.setVisibility( View.GONE );
                this.noteControls.add( rightDownButton );
            }

        }

        // g is the uniform scale used for label fonts, e.g. 20 × g gives 20 px at scale 1.
        double g = layoutMetrics.scale;
        // The note button row starts at 940 × scaleX, and each later button moves right by
        // buttonStep.
        double left = layoutMetrics.scaleX * 940;
        double top = layoutMetrics.buttonTop;

        // The preview button shows the current pen colour and width; updatePenState keeps it in
        // step with the doodle layer.
        penButton = new WavePenPreview(parent);
        int btnWH = (int)layoutMetrics.buttonSize;
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( btnWH, btnWH );
            lp.leftMargin = (int)left;
            lp.topMargin = (int) top;
            penButton.setBackgroundResource( R.mipmap.jiangjie_btn_pen_nor);
            penButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScorePlayView.showPenDialog( ScorePlayView.this, v );
                }
            });
            rootLayout.addView(penButton, lp);
            penButton.setVisibility(View.GONE);
            this.noteControls.add(penButton);
        }
        {
            TextView tv = new TextView(parent);
            tv.setText("画笔");
            int fontSize = (int) (20 * g);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) left;
            // Labels sit 6 × scaleY below their button; the inner int cast drops the fraction of
            // top first.
            lp.topMargin = (int) ((int) top + btnWH + layoutMetrics.scaleY * 6);
            rootLayout.addView(tv, lp);
            tv.setVisibility(View.GONE);
            this.noteControls.add(tv);
        }

        // Example: with scaleX 1 and buttonStep 104, the six buttons start at 940, 1044, 1148,
        // 1252, 1356 and 1460.
        left = left + layoutMetrics.buttonStep;

        resetButton = new ImageView(parent);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( btnWH, btnWH );
            lp.leftMargin = (int)left;
            lp.topMargin = (int)top;
            setIconWithStates( resetButton, R.mipmap.jiangjie_btn_reset_nor, R.mipmap.jiangjie_btn_reset_sel, R.mipmap.jiangjie_btn_reset_dis );
            resetButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScorePlayView.clearDoodles( ScorePlayView.this, v );
                }
            });
            rootLayout.addView(resetButton, lp);
            resetButton.setVisibility(View.GONE);
            this.noteControls.add(resetButton);
        }
        {
            TextView tv = new TextView(parent);
            tv.setText("清除");
            int fontSize = (int) (20 * g);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) ((int) top + btnWH + layoutMetrics.scaleY * 6);
            rootLayout.addView(tv, lp);
            tv.setVisibility(View.GONE);
            this.noteControls.add(tv);
        }

        left = left + layoutMetrics.buttonStep;

        undoButton = new ImageView(parent);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, btnWH);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            setIconWithStates(undoButton, R.mipmap.jiangjie_btn_turn_nor, R.mipmap.jiangjie_btn_turn_sel, R.mipmap.jiangjie_btn_turn_dis);
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScorePlayView.undoDoodle( ScorePlayView.this, v );
                }
            });
            rootLayout.addView(undoButton, lp);
            undoButton.setVisibility(View.GONE);
            this.noteControls.add(undoButton);
        }
        {
            TextView tv = new TextView(parent);
            tv.setText("撤销");
            int fontSize = (int) (20 * g);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) ((int) top + btnWH + layoutMetrics.scaleY * 6);
            rootLayout.addView(tv, lp);
            tv.setVisibility(View.GONE);
            this.noteControls.add(tv);
        }

        left = left + layoutMetrics.buttonStep;

        redoButton = new ImageView(parent);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, btnWH);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            setIconWithStates(redoButton, R.mipmap.jiangjie_btn_next_nor, R.mipmap.jiangjie_btn_next_sel, R.mipmap.jiangjie_btn_next_dis);
            redoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScorePlayView.redoDoodle( ScorePlayView.this, v );
                }
            });
            rootLayout.addView(redoButton, lp);
            redoButton.setVisibility(View.GONE);
            this.noteControls.add(redoButton);
        }
        {
            TextView tv = new TextView(parent);
            tv.setText("恢复");
            int fontSize = (int) (20 * g);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) ((int) top + btnWH + layoutMetrics.scaleY * 6);
            rootLayout.addView(tv, lp);
            tv.setVisibility(View.GONE);
            this.noteControls.add(tv);
        }

        left = left + layoutMetrics.buttonStep;

        saveButton2 = new ImageView(parent);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, btnWH);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            setIconWithStates(saveButton2, R.mipmap.jiangjie_btn_keep_nor, R.mipmap.jiangjie_btn_keep_sel, R.mipmap.jiangjie_btn_keep_dis);
            saveButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the save dialog. The left button cancels, and the right button
                    // confirms with the name typed in etDoodleName.
                    flashIcon(v);
                    Activity parent = (Activity) getParentRef();
                    if (parent == null)
                        return;

                    final AlertDialog dialog = new AlertDialog.Builder(parent).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    Window win = dialog.getWindow();
                    win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    win.setContentView(R.layout.xs_dialog_save_notes);
                    WindowManager.LayoutParams lpDlg = win.getAttributes();
                    LinearLayout topLayout = (LinearLayout) win.findViewById(R.id.layoutTop);
                    topLayout.measure(w, h);
                    int popW = topLayout.getMeasuredWidth();
                    int popH = topLayout.getMeasuredHeight();
                    lpDlg.width = popW;
                    lpDlg.height = popH;
                    // Clearing these flags lets the soft keyboard come up for the name field.
                    win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    win.setAttributes(lpDlg);

                    final Button btnLeft = win.findViewById(R.id.xs_btnLeft);
                    final Button btnRight = win.findViewById(R.id.xs_btnRight);

                    btnLeft.setOnClickListener(new CancelDialogListener( ScorePlayView.this, dialog ));

                    final EditText et = (EditText) win.findViewById(R.id.etDoodleName);
                    btnRight.setOnClickListener(new DialogConfirmListener( ScorePlayView.this, et, dialog));

                }
            });
            rootLayout.addView(saveButton2, lp);
            saveButton2.setVisibility(View.GONE);
            this.noteControls.add(saveButton2);
        }
        {
            TextView tv = new TextView(parent);
            tv.setText("保存");
            int fontSize = (int) (20 * g);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) ((int) top + btnWH + layoutMetrics.scaleY * 6);
            rootLayout.addView(tv, lp);
            tv.setVisibility(View.GONE);
            this.noteControls.add(tv);
        }

        left = left + layoutMetrics.buttonStep;

        this.openButton = new ImageView(parent);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, btnWH);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            setIconWithStates(this.openButton, R.mipmap.jiangjie_btn_open_nor, R.mipmap.jiangjie_btn_open_sel, R.mipmap.jiangjie_btn_open_dis);
            this.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScorePlayView.showLoadNotesDialog( ScorePlayView.this, v );
                }
            });
            rootLayout.addView(this.openButton, lp);
            this.openButton.setVisibility(View.GONE);
            this.noteControls.add(this.openButton);
        }
        {
            TextView tv = new TextView(parent);
            tv.setText("打开");
            int fontSize = (int) (20 * g);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) ((int) top + btnWH + layoutMetrics.scaleY * 6);
            rootLayout.addView(tv, lp);
            tv.setVisibility(View.GONE);
            this.noteControls.add(tv);
        }
    }

    /**
     * Lays out the main screen from the screen size: random background stars, the bottom toolbar,
     * the title, the progress bar with its play-count label, and the score border and container.
     * It then creates the ScoreView and passes it to setupDoodleView. Along the way it stores
     * scale, button size, top, step, margins, font size and progress width in layoutMetrics, where
     * later code reads them. With buildBasicOnly, metronome, play count, tempo, minus, plus,
     * volume and the count label are built but kept INVISIBLE.
     */
    @Override
    protected void buildToolBar( boolean buildBasicOnly ){
        Activity parent = (Activity) getParentRef();
        if (parent == null)
            return;

        RelativeLayout root = this.rootLayout;

        double left, top, width, height;

        List<ImageView> starImages = new ArrayList<>();

        // Opacity and size tables for the stars; sizes are multiplied by layoutMetrics.scale.
        float[] alphaArray = new float[]{1.0f, 0.8f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f};
        int[] sizeArray = new int[]{ 16, 12, 8, 6, 4, 1 };
        Random rnd = new Random();
        rnd.setSeed( System.currentTimeMillis() );
        // 50 stars are scattered over the top half of the screen; stars that land on the progress
        // area are hidden further down.
        for ( int i = 0; i < 50; i++ ) {
            ImageView iv = new ImageView( parent);

            // nextInt(2) gives 0 or 1, so each star uses either the star icon or the circle
            // drawable.
            int which = rnd.nextInt( 2 ) % 3;
            iv.setImageResource( which == 0 ? R.mipmap.icon_star : R.drawable.xs_circle_star );

            // nextInt(length − 1) gives 0–5 here, so opacity is picked from 1.0 down to 0.3.
            float alpha = alphaArray[ rnd.nextInt( alphaArray.length - 1 ) % alphaArray.length ];
            iv.setAlpha(alpha);

            // In the same way this gives 0–4, so sizes are 16, 12, 8, 6 or 4 before scaling.
            int sizeInDp = sizeArray[ rnd.nextInt( sizeArray.length - 1 ) % sizeArray.length ];
            int sizeInPx = (int) ( sizeInDp * layoutMetrics.scale );

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( sizeInPx, sizeInPx );
            // These bounds keep each star's top-left corner within the screen width and the upper
            // half; e.g. a screen 1080 px tall gives tops 0–539.
            int maxX = (int) ( layoutMetrics.width - 1 );
            int maxY = (int) ( layoutMetrics.height / 2 );
            lp.leftMargin = (int) ( rnd.nextInt( maxX )  % ( maxX + 1 ) );
            lp.topMargin = (int) ( rnd.nextInt( maxY ) % ( maxY + 1 ) );

            root.addView( iv, lp );
            starImages.add( iv );
        }

        int w = (int) layoutMetrics.width;
        int h = (int) layoutMetrics.height;

        double scaleY = layoutMetrics.scaleY;

        // screens narrower than 1920 shrink the controls, wider ones keep scale 1
        double scale = 1.0;
        // Example: a screen 1280 px wide gives scale 1280 / 1902 ≈ 0.673, so buttons are about
        // 53.8 px.
        if ( layoutMetrics.width < 1920 )
            scale = layoutMetrics.width / 1902;

        // Replaces the scaleX and scale set by computeScale but leaves scaleY, so vertical offsets
        // below keep the height-based value.
        layoutMetrics.scaleX = scale;
        layoutMetrics.scale = scale;

        width = 80 * scale;
        height = width;
        layoutMetrics.buttonSize = height;
        // The toolbar top leaves two thirds of a button height free below the buttons: with h 1080
        // and 80 px buttons, top is 1080 − 133.3 ≈ 946.7.
        top = h - height * 5 / 3;
        layoutMetrics.buttonTop = top;
        left = 130 * scale;
        layoutMetrics.sideMargin = left;
        double left2 = 40 * scale;
        layoutMetrics.buttonLeft = left2;
        double btnStep = 104 * scale;
        layoutMetrics.buttonStep = btnStep;
        double fontSize = height * 0.45;
        layoutMetrics.fontSize = fontSize;
        width = 300 * scale;
        layoutMetrics.progressWidth = width;
        // labelHeight is read from layoutMetrics; this method does not set it.
        double labelHeight = layoutMetrics.labelHeight;


        backText = new TextView(parent);
        backText.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)fontSize);
        backText.setTextColor( Color.WHITE );
        backText.setText( "返回" );
        backText.setGravity( Gravity.CENTER );
        setIconWithStates( backText, R.mipmap.banzou_btn_back_nor, R.mipmap.banzou_btn_back_sel, 0 );
        backText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popups are closed before onBackPressed, which saves the doodle and hands back to
                // the base class.
                dismissPopups();
                flashIcon( v );
                onBackPressed();
            }
        });

        {
            // The back button is 2.25 button heights wide, e.g. 180 px at scale 1, placed at
            // buttonLeft.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)(height * 2.25), (int) height );
            lp.leftMargin = (int) left2;
            lp.topMargin = (int) top;
            root.addView( backText, lp );
            this.toolbarViews.add( backText );
        }

        startButton = new ImageView(parent);
        setIconWithStates(startButton, R.mipmap.banzou_btn_start_nor, R.mipmap.banzou_btn_zanting_nor, 0);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked(v);
            }
        });
        {
            // Playback controls start at 280 × scale, and each later control moves right by
            // btnStep.
            left = 280 * scale;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) height, (int) height);
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView(startButton, lp);
            this.toolbarViews.add(startButton);
        }

        againButton = new ImageView(parent);
        setIconWithStates( againButton, R.mipmap.banzou_btn_again_nor, R.mipmap.banzou_btn_again_sel, 0);
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onAgainClicked( v );
            }
        });
        left = left + btnStep;
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)height, (int) height );
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( againButton, lp );
            this.toolbarViews.add( againButton );
        }

        metronomeIcon = new ImageView(parent);
        setIconWithStates( metronomeIcon, R.mipmap.banzou_btn_metronome_nor, R.mipmap.banzou_btn_metronome_sel, 0);
        metronomeIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMetronome();
            }
        });
        left = left + btnStep;
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)height, (int) height );
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( metronomeIcon, lp );
            // In basic mode this control stays INVISIBLE and is not added to toolbarViews.
            if( buildBasicOnly )
                metronomeIcon.setVisibility( View.INVISIBLE );
            else
                this.toolbarViews.add( metronomeIcon );
        }

        playCountButton = new ImageView(parent);
        setIconWithStates( playCountButton, R.mipmap.banzou_btn_bianshu_nor, R.mipmap.banzou_btn_bianshu_sel, 0 );
        playCountButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayCountDialog( v );
            }
        });

        left = left + btnStep;
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)height, (int) height );
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( playCountButton, lp );
            // Unlike the other optional controls, the play-count button is added to toolbarViews
            // in basic mode as well.
            if( buildBasicOnly )
                playCountButton.setVisibility( View.INVISIBLE );
            this.toolbarViews.add( playCountButton );
        }

        left = left + btnStep;
        {
            tempoText = new TextView( parent );
            tempoText.setText( "56" );
            tempoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) fontSize);
            tempoText.setTextColor( Color.WHITE );
            tempoText.setGravity( Gravity.CENTER );
            tempoText.setBackgroundResource(R.drawable.xs_teach_change_tempo_bg);

            // The tempo box is 260 × scale wide. The minus button sits at its left end and the
            // plus button 180 × scale further right, so at 80 px each they cover both ends: 180 +
            // 80 = 260.
            width = 260 * scale;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)width, (int) height );
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( tempoText, lp );
            if( buildBasicOnly )
                tempoText.setVisibility( View.INVISIBLE );
            else
                this.toolbarViews.add( tempoText );
        }

        decreaseButton = new ImageView( parent );
        setIconWithStates( decreaseButton, R.mipmap.banzou_btn_subtract_nor, R.mipmap.banzou_btn_subtract_sel, 0 );
        decreaseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryDecreaseTempo( v );
            }
        });
        decreaseButton.setLongClickable( true );
        decreaseButton.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // During playback the long press is not consumed, so the press is handled as a
                // normal click when released.
                if( isPlaying() == true )
                    return false;

                // The flag stops a second repeat from starting while one is active. Returning true
                // consumes the long press, so no click follows on release.
                if( ScorePlayView.this.longPressing == false )
                {
                    ScorePlayView.this.longPressing = true;
                    setViewOn( v );

                    startTempoRepeat();
                }

                return true;
            }
        });
        decreaseButton.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // During playback touch events pass through untouched, and longPressing is not
                // cleared here.
                if ( isPlaying() )
                    return false;

                // Releasing the finger clears longPressing so a later long press can start a
                // repeat again. Returning false lets the click and long-click listeners still
                // receive the events.
                if ( event.getAction() == MotionEvent.ACTION_UP ) {
                    longPressing = false;
                    setViewOff( v );
                }

                return false;
            }
        });

        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)height, (int) height );
            // Uses the same left as tempoText, which puts minus over the box's left end.
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( decreaseButton, lp );
            if( buildBasicOnly )
                decreaseButton.setVisibility( View.INVISIBLE );
            else
                this.toolbarViews.add( decreaseButton );
        }

        increaseButton = new ImageView( parent );
        setIconWithStates( increaseButton, R.mipmap.banzou_btn_plus_nor, R.mipmap.banzou_btn_plus_sel, 0 );
        increaseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryIncreaseTempo( v );
            }
        });
        increaseButton.setLongClickable( true );
        increaseButton.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if( isPlaying() == true )
                    return false;

                if( ScorePlayView.this.longPressing == false )
                {
                    ScorePlayView.this.longPressing = true;
                    setViewOn( v );

                    startPlusRepeat();
                }

                return true;
            }
        });
        increaseButton.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( isPlaying() )
                    return false;

                if ( event.getAction() == MotionEvent.ACTION_UP ) {
                    longPressing = false;
                    setViewOff( v );
                }

                return false;
            }
        });

        // 180 × scale right of the minus button, over the right end of the tempo box.
        left = left + 180 * scale;
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)height, (int) height );
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( increaseButton, lp );
            if( buildBasicOnly )
                increaseButton.setVisibility( View.INVISIBLE );
            else
                this.toolbarViews.add( increaseButton );
        }

        volumeButton = new ImageView( parent );
        setIconWithStates( volumeButton, R.mipmap.banzou_btn_yinliang_nor, R.mipmap.banzou_btn_yinliang_sel, 0 );
        volumeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a volume slider above the volume button, placed the same way as the pen
                // popup; key events go to DismissOnVolumeKeyListener.
                flashIcon( v );

                Activity parent = (Activity) ScorePlayView.this.getParentRef();
                if(parent == null)
                    return;


                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)volumeButton.getLayoutParams();

                final AlertDialog dialog = new AlertDialog.Builder( parent ).create();

                dialog.setCanceledOnTouchOutside( true );
                dialog.show();
                dialog.setOnKeyListener( new DismissOnVolumeKeyListener( ScorePlayView.this ));
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                Window win = dialog.getWindow();
                win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                win.setContentView(R.layout.xs_dialog_change_volume);
                WindowManager.LayoutParams lpDlg = win.getAttributes();
                lpDlg.dimAmount = 0;
                win.addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                RelativeLayout topLayout = (RelativeLayout) win.findViewById(R.id.layoutTop);
                topLayout.measure( w,h);
                int popW = topLayout.getMeasuredWidth();
                int popH = topLayout.getMeasuredHeight();
                lpDlg.width = popW;
                lpDlg.height = popH;
                lpDlg.x = (int)(lp.leftMargin + lp.width / 2.0 - popW / 2.0 );
                lpDlg.y = (int)(lp.topMargin - layoutMetrics.scaleY * 5 - popH );
                win.setGravity( Gravity.LEFT | Gravity.TOP  );
                win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                win.setAttributes( lpDlg );

                SeekBar vSeekBar = (SeekBar)win.findViewById(R.id.sbVolume);
                AudioManager audio = (AudioManager) parent.getSystemService( Context.AUDIO_SERVICE );
                int maxVolume = audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
                int currentVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
                // Converts the music stream volume to a percentage, e.g. 7 of 15 gives 46.67,
                // which is set as 46.
                double currentPercent = ( (double)currentVolume / maxVolume ) * 100;
                vSeekBar.setProgress( (int) currentPercent );

                vSeekBar.setOnSeekBarChangeListener( new VolumeSeekListener( ScorePlayView.this ));
            }
        });
        left = left + btnStep;
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)height, (int) height );
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( volumeButton, lp );
            if( buildBasicOnly )
                volumeButton.setVisibility( View.INVISIBLE );
            else
                this.toolbarViews.add( volumeButton );
        }

        // Starts hidden; updateMoreButtonVisibility shows it only when there is more than one
        // accompaniment.
        moreButton = new Button( parent );
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) fontSize);
        moreButton.setTextColor( Color.WHITE );
        moreButton.setText( "更多伴奏" );
        moreButton.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
        setIconWithStates( moreButton, R.mipmap.banzou_btn_more_nor, R.mipmap.banzou_btn_more_sel, 0 );

        moreButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the accompaniment during playback only shows a toast.
                if( isPlaying() == true)
                    showToast( "停止播放后方可加载更多伴奏" );
                else{

                    flashIcon( v );
                    Activity parent = (Activity) getParentRef();
                    if (parent == null)
                        return;

                    final AlertDialog dialog = new AlertDialog.Builder( parent ).create();

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    Window win = dialog.getWindow();
                    win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    win.setContentView(R.layout.xs_dialog_load_banzou);
                    WindowManager.LayoutParams lpDlg = win.getAttributes();
                    LinearLayout topLayout = (LinearLayout) win.findViewById(R.id.layoutTop);
                    topLayout.measure( w,h);
                    int popW = topLayout.getMeasuredWidth();
                    int popH = topLayout.getMeasuredHeight();
                    lpDlg.width = popW;
                    lpDlg.height = popH;
                    win.clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                    win.setAttributes(lpDlg);

                    final Button btnClose = win.findViewById(R.id.xs_btnClose);
                    btnClose.setOnClickListener( new ClearAnswersClickListener( ScorePlayView.this, dialog ));

                    LinearLayout layoutItems = (LinearLayout) win.findViewById(R.id.layoutItems);
                    // Rebuilt in barInfos order, so downloadButtons index i and row i belong to
                    // the same accompaniment.
                    downloadButtons.clear();
                    for ( int i = 0, size = barInfos.size(); i < size; i++) {
                        BZ bz = barInfos.get( i );
                        View itemView = View.inflate(parent, R.layout.item_load_banzou, null);

                        TextView tvItemName = itemView.findViewById(R.id.tvName);
                        tvItemName.setText(bz.n);

                        ImageView ivItemState = (ImageView) itemView.findViewById(R.id.ivState);
                        // The tick appears only when the accompaniment's file is already on disk;
                        // each row's download progress starts hidden at 0.
                        String filename = getBanzouPath( bz );
                        File f = new File( filename );
                        if( f.exists() == true )
                        {
                            ivItemState.setImageResource( R.mipmap.xuanze_icon_chenggong );
                            ivItemState.setVisibility( View.VISIBLE );
                        }
                        else
                            ivItemState.setVisibility( View.INVISIBLE );
                        XSCircleProgressBar pbItemDownload = (XSCircleProgressBar) itemView.findViewById( R.id.pbDownloading );
                        pbItemDownload.setProgress( 0 );
                        pbItemDownload.setVisibility( View.GONE );
                        Button btn = itemView.findViewById(R.id.btnSelect);
                        int drawableResId;
                        // The row at currentIndex is marked as in use in blue text; every other
                        // row offers selection.
                        if( currentIndex == i )
                        {
                            btn.setText( "使用中" );
                            btn.setTextColor( Color.parseColor( "#6086FF" ));
                            drawableResId = R.drawable.xs_banz_selected_border;
                        }
                        else
                        {
                            btn.setText( "选择" );
                            btn.setTextColor( Color.WHITE );
                            drawableResId = R.drawable.xs_roundcorner_select;
                        }
                        btn.setBackgroundResource( drawableResId );
                        // Each row's listener receives the row index and the row view.
                        btn.setOnClickListener( new DownloadClickListener2( ScorePlayView.this, i, itemView ));

                        downloadButtons.add( btn );

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        int marginInDp = (int) (layoutMetrics.scaleY * 11);
                        lp.topMargin = marginInDp;
                        lp.bottomMargin = marginInDp;
                        layoutItems.addView(itemView, lp);
                    }
                }
            }
        });
        {
            left = left + btnStep;
            // 2.625 button heights wide; it stays hidden until updateMoreButtonVisibility decides.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)(2.625 * height), (int) height );
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( moreButton, lp );
            moreButton.setVisibility( View.INVISIBLE );
            this.toolbarViews.add( moreButton );
        }

        modeSwitchText = new TextView( parent );
        modeSwitchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) fontSize);
        modeSwitchText.setTextColor( Color.WHITE );
        modeSwitchText.setText("进入笔记模式");
        modeSwitchText.setGravity( Gravity.CENTER );
        setIconWithStates( modeSwitchText, R.mipmap.banzou_btn_qiehuan_nor, R.mipmap.banzou_btn_qiehuan_sel, 0);
        modeSwitchText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScorePlayView.toggleNoteMode( ScorePlayView.this, v );
            }
        });
        {
            // Right-aligned: its width of 3.5 heights equals 280 × scale, so its right edge lands
            // buttonLeft from the screen edge.
            left = w - left2 - 280 * scale;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)(3.5 * height), (int) height );
            lp.leftMargin = (int) left;
            lp.topMargin = (int) top;
            root.addView( modeSwitchText, lp );
        }

        titleView = new TextView( parent );
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ( 42 * scale ));
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity( Gravity.CENTER );
        {
            // The title spans w − 320 × scale, starting at sideMargin (130 × scale), so it ends
            // 190 × scale before the right edge.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)( w - 320 * scale ), (int) ( 122 * scaleY ) );
            left = layoutMetrics.sideMargin;
            lp.leftMargin = (int)left;
            top = 0;
            lp.topMargin = (int)top;
            root.addView( titleView, lp );
        }

        {
            width = layoutMetrics.progressWidth;
            // The progress bar is right-aligned, sideMargin from the edge and 300 × scale wide.
            left = w - layoutMetrics.sideMargin - width;
            top = 40 * scaleY;
            double barWidth = width;
            double barHeight = 30 * scale;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)width, (int)barHeight );
            lp.leftMargin = (int)left;
            lp.topMargin = (int)top;
            progressBg = new ImageView( parent );
            progressBg.setBackgroundResource( R.drawable.xs_teach_progress_bg );
            root.addView( progressBg, lp );
            this.toolbarViews.add( progressBg );
            // progressRect takes the bar's left, top and right here; its bottom is set once the
            // count label is placed.
            this.progressRect.left = lp.leftMargin;
            this.progressRect.top = lp.topMargin;
            this.progressRect.right = this.progressRect.left + lp.width;

            // The zero terms leave width and height equal to the bar's, so the fill can cover the
            // bar exactly.
            width = width - (0 * scale) * 2;
            height = barHeight - (0 * scaleY) * 2;
            this.progressMaxWidth = (int) (width);
            progressView = new RoundCornerImageView( parent );
            progressView.setRadiusDp( 20 );
            // The fill starts at width 0. progressMaxWidth is the full width it can grow to.
            lp = new RelativeLayout.LayoutParams( 0, (int)height );
            lp.leftMargin = (int)( left + ( 0 * scale ) );
            lp.topMargin = (int)(top + ( 0 * scaleY ));
            progressView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            progressView.setImageResource( R.drawable.xs_teach_progress_fg );

            root.addView( progressView, lp );
            this.toolbarViews.add( progressView );

            playCountText = new TextView( parent );
            playCountText.setText("遍数：0/1");
            playCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ( 28 * scale ));
            playCountText.setTextColor(Color.WHITE);
            playCountText.setGravity( Gravity.CENTER );

            lp = new RelativeLayout.LayoutParams( (int)width, (int)labelHeight );
            lp.leftMargin = (int)left;
            lp.topMargin = (int)( top + height + 8 * scaleY );
            root.addView( playCountText, lp );
            if( buildBasicOnly )
                playCountText.setVisibility( View.INVISIBLE );
            else
                toolbarViews.add( playCountText );

            // Taken from the count label's bottom, so the star check covers both the bar and its
            // label.
            this.progressRect.bottom = lp.topMargin + lp.height;

            // hide stars that would sit on the progress area
            for ( int i = 0, size = starImages.size(); i < size; i++ ) {
                ImageView iv = starImages.get( i );
                RelativeLayout.LayoutParams iv_lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                // A star counts as covered only when its centre lies inside the rectangle.
                float x = (float)( iv_lp.leftMargin + iv_lp.width / 2.0 );
                float y = (float)( iv_lp.topMargin + iv_lp.height / 2.0 );
                if( this.progressRect.contains( x, y ))
                    iv.setVisibility( View.GONE );
            }

            // The score border starts at the label's bottom and ends half a button above the
            // toolbar top. Example: label bottom 118, buttonTop 946 and buttonSize 80 give height
            // 946 − 40 − 118 = 788.
            top = lp.topMargin + labelHeight;
            width = w - 2 * layoutMetrics.sideMargin;
            height = layoutMetrics.buttonTop - 0.5 * layoutMetrics.buttonSize - top;

            scoreBorder = new View( parent );
            Drawable db = ContextCompat.getDrawable( parent, getScoreBoarderColorResId() );
            if ( db != null )
                scoreBorder.setBackground( db );

            lp = new RelativeLayout.LayoutParams( (int)width, (int)height );
            lp.leftMargin = (int)layoutMetrics.sideMargin;
            lp.topMargin = (int)top;
            root.addView( scoreBorder, lp );
            // Both the border and the container start hidden in this method.
            scoreBorder.setVisibility(View.INVISIBLE);

            scoreContainer = new RelativeLayout(parent);
            // The container is inset by 11 × scale and 11 × scaleY on each side, 22 in total per
            // axis, so the score sits inside the border.
            width = width - 22 * scale;
            height = height - 22 * scaleY;
            lp = new RelativeLayout.LayoutParams( (int)width, (int)height );
            lp.leftMargin = (int)( layoutMetrics.sideMargin + 11 * scale );
            lp.topMargin = (int)( top + 11 * scaleY );
            root.addView( scoreContainer, lp);
            scoreContainer.setVisibility( View.GONE );

            // ScoreView2.density is assigned before the ScoreView is constructed. Keep this order
            // so the new view is built with the current horizontal scale.
            ScoreView2.density = layoutMetrics.scaleX;
            scoreView = new ScoreView(parent, scoreContainer, bookId, pieceId, 2);
            scoreView.setIndicatorColorResId( getIndicatorColorResId() );
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            scoreContainer.addView(scoreView, lp);

            // ScoreView reports back to this view through its listener field.
            scoreView.listener = this;

            scoreView.setIndicatorSytle( 2 );
            // setupDoodleView reads scoreBorder's layout and the button metrics set above, so it
            // is called only after both exist.
            this.setupDoodleView(this.scoreView);

            setTotalPlayCount( totalCount );

            // Lays out the progress fill and the label from the bar size, with 0.8 × labelHeight
            // as the third size.
            this.layoutProgress( barWidth, barHeight, labelHeight * 0.8, labelHeight );
        }

        this.checkResourcesOnStart();
    }

    public ScorePlayView(Activity parent){
        super(parent);
    }

    /**
     * Sets the note buttons' state from the doodle history. Reset and save need at least one
     * action, undo needs an undo step, and redo needs a redo step.
     */
    private void updateDoodleButtons(){
        DoodleLayout doodleLayout = this.scoreView.getDoodleLayout();
        boolean hasDoodle = doodleLayout.hasActions();
        if( hasDoodle == true ){
            setViewOff( this.resetButton );
            setViewOff( this.saveButton2 );
        }
        else {
            setViewDisabled( this.resetButton );
            setViewDisabled( this.saveButton2 );
        }

        boolean undoEnable = doodleLayout.hasUndo();
        if ( undoEnable == true )
            setViewOff( this.undoButton );
        else
            setViewDisabled( this.undoButton );

        boolean redoEnable = doodleLayout.hasRedo();
        if ( redoEnable == true )
            setViewOff(this.redoButton);
        else
            setViewDisabled( this.redoButton );
    }

    private void updatePenState()
    {
        // Copies the doodle layer's colour and pen index into the preview, then redraws it.
        this.penButton.setPenColorIndex( this.scoreView.getDoodleColor() );
        this.penButton.setPenWidthIndex( this.scoreView.getDoodlePen() );
        this.penButton.invalidate();
    }

    final void updateTitle()
    {
        int index = this.currentIndex;
        // An index out of range, such as −1, leaves the title unchanged.
        if( index >= 0 && index < this.barInfos.size() )
        {
            BZ bz = this.barInfos.get( this.currentIndex );
            // Example: title "Etude" with accompaniment "Piano" shows "Etude — Piano".
            this.titleView.setText( this.titleText + " \u2014 " + bz.n );
        }
    }

    /**
     * Static entry that forwards to showHintDialog for callers that hold the owner.
     */
    static void callShowHintDialog( ScorePlayView owner, String message, String messageDetails, int disappearSeconds )
    {
        owner.showHintDialog( message, messageDetails, disappearSeconds );
    }

    /**
     * Shows a hint with a title and details, sized to its content, that closes itself after
     * disappearSeconds. The timer Handler is bound to the calling thread's looper, so this must be
     * called on a looper thread such as the UI thread.
     */
    void showHintDialog(String message, String messageDetails, final int disappearSeconds){
        Activity parent = (Activity) getParentRef();
        if (parent == null)
            return;

        AlertDialog dialog = new AlertDialog.Builder( parent ).create();
        final AlertDialog dialogRef = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setContentView(R.layout.xs_dialog_strong_hint);
        TextView tvMessage = (TextView)win.findViewById(R.id.xs_tvMessage);
        tvMessage.setText( message );
        TextView tvDetails = (TextView)win.findViewById(R.id.tvMessageDetails);
        tvDetails.setText( messageDetails );
        LinearLayout topLayout = (LinearLayout)win.findViewById(R.id.layoutTop);
        topLayout.measure(w, h);

        int popW = topLayout.getMeasuredWidth();
        int popH = topLayout.getMeasuredHeight();
        WindowManager.LayoutParams lpDlg = win.getAttributes();
        lpDlg.width = popW;
        lpDlg.height = popH;
        win.setAttributes(lpDlg);

        // Example: disappearSeconds 3 posts the dismiss 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogRef.dismiss();
            }
        }, disappearSeconds * 1000);
    }

    /**
     * Static entry that forwards to saveDoodleResult.
     */
    static void callSaveDoodleResult( ScorePlayView owner, String filename )
    {
        owner.saveDoodleResult( filename );
    }

    /**
     * Static entry that forwards to selectPenColor.
     */
    static void callSelectPenColor( ScorePlayView owner, View v )
    {
        owner.selectPenColor( v );
    }

    /**
     * Saves every doodle to filename and reports the result in a hint, shown for one second on
     * success and three on failure. The note buttons are refreshed in either case.
     */
    protected void saveDoodleResult( String filename )
    {
        String title;
        String content;
        int seconds;

        if ( this.scoreView.saveDoodles(filename) == true ) {

            seconds = 1;
            title = "保存成功";
            content = "该曲目讲解笔记已成功保存，可点击“打开”按钮加载";
        }
        else
        {
            title = "保存失败";
            content = "无法保存该曲目的讲解笔记";
            seconds = 3;
        }

        this.showHintDialog( title, content, seconds );
        this.updateDoodleButtons();
    }

    /**
     * The base class runs first; then the accompaniment is loaded and the title gains the current
     * accompaniment's name.
     */
    @Override
    public void onLessonReady()
    {
        super.onLessonReady();
        loadAccompaniment();
        buildFilePath( "", "dle");
        updateTitle();

    }

    @Override
    protected void onPageHidden(){

    }

    /**
     * True when the current accompaniment has a t_ch entry; currentIndex must be a valid index
     * into barInfos.
     */
    @Override
    protected boolean hasNonUniformTempo(){
        BZ bz = barInfos.get( currentIndex );
        if( bz != null )
        {
            if( bz.t_ch != null )
                return true;
        }

        return false;
    }

    /**
     * Recomputes the progress width from scaleX.
     */
    @Override
    protected void updatePopupMetrics() {
        // After buildToolBar, scaleX equals scale, so this matches the 300 × scale width set
        // there.
        this.layoutMetrics.progressWidth = this.layoutMetrics.scaleX * 300;
    }

    /**
     * With one accompaniment or none there is nothing to switch to, so the button stays INVISIBLE
     * and keeps its space in the layout.
     */
    protected void updateMoreButtonVisibility()
    {
        int visibility;
        if( barInfos.size() > 1 )
            visibility = View.VISIBLE;
        else
            visibility = View.INVISIBLE;
        moreButton.setVisibility( visibility );
    }

    /**
     * Doodle actions need no handling here; onResult refreshes the buttons instead.
     */
    @Override
    public void onAction(Glyph glyph) {
    }

    /**
     * Restores the accompaniment the user last chose. The name stored under "last_bz_n", in a
     * preferences file named after the user path plus "_data", is compared with each bar's name,
     * and the first match is used. Without an activity, a stored name or a match,
     * getDefaultBgIndex supplies the index.
     */
    @Override
    public void onPieceLoaded(SoloPiece piece) {
        this.barInfos = piece.bars;
        this.updateMoreButtonVisibility();

        Activity parent = (Activity)getParentRef();
        String barName = null;
        int index = -1;
        {
            if ( parent != null )
            {
                // The preferences file name includes the user path, so each user's last choice is
                // kept apart.
                String sPrefName = XSRMService.getUserPathName() + "_data";
                barName = parent.getSharedPreferences(sPrefName, Context.MODE_PRIVATE).getString("last_bz_n", null);
            }
            if ( barName != null )
            {
                for( int i = 0, size = piece.bars.size(); i < size; i++ ){
                    if( piece.bars.get( i ).n.equals( barName ) == true )
                    {
                        index = i;
                        this.currentIndex = i;
                        break;
                    }
                }
            }
        }
        if( index == -1 )
            this.currentIndex = getDefaultBgIndex();

        // Only an accompaniment with t_ch applies its sound option and switches the score to
        // non-uniform tempo; the −1 check keeps a missing default from being used as an index.
        if ( this.currentIndex != -1 && this.barInfos.get(this.currentIndex).t_ch != null  ) {
            piece.applySoundOption(this.currentIndex);
            this.scoreView.setUseNonUniformTempo(this.hasNonUniformTempo());
        }

        // The base class is called last, so currentIndex and the tempo mode are already set when
        // it runs.
        super.onPieceLoaded( piece );
    }

    /**
     * Builds a two-button query dialog and keeps it in queryDialog. Each button gets its own text
     * and handler. The buttons do not dismiss the dialog themselves, so only their handlers or an
     * outside touch close it.
     */
    @Override
    protected void showQueryDialog(String message, boolean closeOnOutsideTouch, String leftText, View.OnClickListener handlerLeft, String rightText, View.OnClickListener handlerRight ) {
        Activity parent = (Activity)getParentRef();
        if(parent == null)
            return;

        AlertDialog dialog = new AlertDialog.Builder( parent ).create();
        queryDialog = dialog;

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));
        win.setContentView(R.layout.xs_dialog_teach_query);
        TextView tvMessage = win.findViewById(R.id.xs_tvMessage);
        tvMessage.setText(message);
        Button btnLeft = (Button)win.findViewById(R.id.xs_btnLeft);
        btnLeft.setText(leftText);
        btnLeft.setOnClickListener(handlerLeft);
        Button btnRight = (Button)win.findViewById(R.id.xs_btnRight);
        btnRight.setText(rightText);
        btnRight.setOnClickListener(handlerRight);
    }

    /**
     * Called with each doodle result; refreshes the note buttons so undo, redo, reset and save
     * match the new history.
     */
    @Override
    public void onResult(Glyph glyph) {
        this.updateDoodleButtons();
    }

    @Override
    protected void buildToolBarDefault(){
        // Builds the full toolbar, since getBuildBasicOnly returns false in this class.
        this. buildToolBar( this.getBuildBasicOnly() );
    }

    @Override
    protected int getBackgroundColorResId(){ return R.drawable.xs_teach_play_bg1; }

    @Override
    protected boolean getBuildBasicOnly(){
        return false;
    }

    @Override
    protected int getIndicatorColorResId() { return R.drawable.xs_indicator_bar; }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SCORE_PLAY;
    }
    @Override
    protected String getPlayModeName(){
        return "ScorePlay";
    }
    @Override
    protected int getScoreBoarderColorResId(){ return R.drawable.xs_teach_play_score_border; }

    /**
     * Suffix added to the sound file name: the current accompaniment's a field, or an empty string
     * when the list entry is null.
     */
    @Override
    protected String getSoundFileNameAppend() {
        BZ bz = this.barInfos.get(this.currentIndex);
        if (bz != null)
            return bz.a;
        return "";
    }
    /**
     * File extension of the current accompaniment's sound, or mp3 when the list entry is null.
     */
    @Override
    protected String getSoundFileSuffix(){
        BZ bz = this.barInfos.get(this.currentIndex);
        if( bz != null )
            return bz.s;

        return "mp3";
    }
    /**
     * Only mode 2 counts as overlay mode.
     */
    @Override
    protected boolean isOverlayMode(int mode){

        return mode == 2;
    }

    /**
     * The doodle is saved to the empty-name path before the base class handles back, so the last
     * drawing is kept without asking.
     */
    @Override
    public void onBackPressed()
    {
        String fileStem = this.buildFilePath( "", "dle");
        this.scoreView.saveDoodles( fileStem );

        super.onBackPressed();
    }
    /**
     * The base class cleans up first, and the dispatcher is released afterwards.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Dispatcher.releaseAsync();
    }
    /**
     * Derives scale factors from a 960 × 540 reference, multiplied by the DPI scale. scale is the
     * smaller of the two, so content fits both ways. Example: 1920 × 1080 with ds 1 gives scaleX
     * 2, scaleY 2, scale 2 and widthRatio 1. buildToolBar sets scaleX and scale again but leaves
     * scaleY.
     */
    @Override
    protected void computeScale()
    {
        double ds = this.getDpiScale();
        this.layoutMetrics.widthRatio = this.layoutMetrics.width / 1920.0;
        this.layoutMetrics.scaleX = this.layoutMetrics.width / 960.0 * ds;
        this.layoutMetrics.scaleY = this.layoutMetrics.height / 540.0 * ds;
        this.layoutMetrics.scale = this.layoutMetrics.scaleX < this.layoutMetrics.scaleY ? this.layoutMetrics.scaleX : this.layoutMetrics.scaleY;
    }

    /**
     * Calls the base class's showOverlays directly, skipping any override in this class or a
     * subclass.
     */
    private void superResetLayout()
    {
        super.showOverlays();
    }
}
