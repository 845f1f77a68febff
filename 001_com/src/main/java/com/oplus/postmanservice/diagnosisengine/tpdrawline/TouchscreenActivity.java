/*
 * Runs a full-screen touchscreen line test. After the start button is tapped, a view shows
 * outlined cells along the four screen edges and both diagonals, and each touched cell is filled
 * green. Touches flow from onTouchEvent through addPointerEvent to pointInRect, which marks cells
 * in the status array. Once every cell is marked, pointInRect posts a dialog where the operator
 * picks pass or fail. The choice is stored in TPCheckResult.tpResult, PASS or FAIL is drawn, and
 * the activity finishes two seconds later. All drawing goes to an off-screen bitmap that onDraw
 * copies to the screen.
 */
package com.oplus.postmanservice.diagnosisengine.tpdrawline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.oplus.postmanservice.diagnosisengine.touchscreen.R;
import com.oplus.postmanservice.diagnosisengine.util.SystemUiVisibilityManager;
import com.oplus.postmanservice.common.utils.Log;

/**
 * While started, the system pointer location and show-touches overlays are turned on. They are
 * turned off on stop, on destroy and just before the result dialog appears.
 */
public class TouchscreenActivity extends AppCompatActivity {
    private static String TAG = "TouchscreenDetection";

    private static final String POINTER_LOCATION = "pointer_location";
    private static final String SHOW_TOUCH = "show_touches";
    private CustomView myView;
    private Button bt_start;
    private Point screenPoint;
    private Context mContext;
    private AlertDialog mDialog;
    final int tipsTime = 2 * 1000;
    /**
     * finishTest copies this into TPCheckResult.tpResult. The dialog buttons set it to 0 for pass
     * or 1 for fail before calling finishTest.
     */
    private int draw_reult = 1;// 1:test not passed
    /**
     * Static flag set in onCreate and cleared in onDestroy, so other code can see whether an
     * instance exists between those two calls.
     */
    public static boolean blActiviy = false;
    private boolean blMainView = true;
    /**
     * True from the moment the result dialog is built until its dismiss listener runs.
     * sendShowDialog and showDrawSelectDialog both check it, so repeated touches on a full grid
     * don't stack dialogs.
     */
    private boolean blDialog = false;
    /**
     * A single white pixel, scaled to screen size whenever the off-screen bitmap is rebuilt, which
     * gives a white canvas.
     */
    private Bitmap backgroundBmp;

    Handler handler = new Handler();

    /**
     * Posted 200 ms after the start button is clicked; it replaces the start layout with the test
     * view.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            blMainView = false;
            setContentView(myView);
        }
    };

    /**
     * Runs on the main thread once every cell is marked. It writes 0 to both overlay settings
     * before building the dialog.
     */
    Runnable runDialog = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "runDialog---");
            setSystemInt(POINTER_LOCATION, 0);
            setSystemInt(SHOW_TOUCH, 0);
            showDrawSelectDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State 2 is set while the test runs, and onBackPressed and finishTest set it back to 0.
        // tpResult starts at 1, so leaving before a verdict counts as not passed.
        TPCheckResult.setState(2);
        TPCheckResult.tpResult = 1;//init is false
        Log.d(TAG, "onCreate---");

        hide();
        blActiviy = true;
        myView = new CustomView(this);
        screenPoint = new Point();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bar areas, so the grid spans the whole panel. Below API
        // 17 a fixed 1080x1920 size is used instead.
        final WindowManager wm = (WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            screenPoint.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
            screenPoint.set(1080, 1920);
        }
        myView = new CustomView(this);
        backgroundBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        backgroundBmp.setPixel(0, 0, Color.rgb(255, 255, 255));
        if (myView.cacheBitmap != null && !myView.cacheBitmap.isRecycled()) {
            myView.cacheBitmap.recycle();
        }
        // Scaling the white pixel gives a white bitmap of screen size. The canvas must target this
        // new bitmap before drawDefaultRect draws into it.
        myView.cacheBitmap = Bitmap.createScaledBitmap(backgroundBmp, screenPoint.x, screenPoint.y, false);
        myView.cacheCanvas = new Canvas();
        myView.cacheCanvas.setBitmap(myView.cacheBitmap);

        // The start layout is shown first; the test view only replaces it when the start button's
        // delayed runnable runs.
        setContentView(R.layout.activity_main);
        initStartButton();

        myView.drawDefaultRect();

        // setSystemInt and showDrawSelectDialog read mContext. onStart runs after onCreate, so the
        // setting writes in onStart see it set.
        mContext = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        hide();
        Log.d(TAG, "onPostCreate---");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hide();
        Log.d(TAG, "onRestart---");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart---");
        // Writes 1 to both system settings, enabling the pointer trace and touch indicators while
        // the activity is visible; onStop writes 0 again.
        setSystemInt(POINTER_LOCATION, 1);
        setSystemInt(SHOW_TOUCH, 1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop---");
        setSystemInt(POINTER_LOCATION, 0);
        setSystemInt(SHOW_TOUCH, 0);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause---");
        super.onPause();
        // On API 30 and above, the system bars hidden in onResume are restored through the shared
        // helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume---");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                    getWindow().getDecorView(), getContentResolver());
        }

        // init view
        myView.cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Rebuilding the bitmap and calling drawDefaultRect resets every status entry to false.
        // Returning to the activity therefore restarts the grid with no cells marked.
        if (myView.cacheBitmap != null && !myView.cacheBitmap.isRecycled()) {
            myView.cacheBitmap.recycle();
        }
        myView.cacheBitmap = Bitmap.createScaledBitmap(backgroundBmp, screenPoint.x, screenPoint.y, false);
        myView.cacheCanvas = new Canvas();
        myView.cacheCanvas.setBitmap(myView.cacheBitmap);

        myView.drawDefaultRect();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed finishes the activity. State 0 marks the test as no longer running,
        // while tpResult keeps its value: 1 unless a verdict was given.
        TPCheckResult.setState(0);
        Log.e(TAG, "onBackPressed---");
    }

    @Override
    public void onDestroy() {
        setSystemInt(POINTER_LOCATION, 0);
        setSystemInt(SHOW_TOUCH, 0);
        Log.e(TAG, "onDestroy---");
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Drops a pending delayed finish so it cannot run after destroy.
        finishHandler.removeCallbacks(fiishRunable);
        blActiviy = false;

        super.onDestroy();
    }


    private void hide() {

        final ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        // Requests full-screen sticky immersive mode so the edge cells can be reached. The layout
        // parameters below repeat the request through the window attributes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        final WindowManager.LayoutParams params = getWindow().getAttributes();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            //make sure the app layout doesn't get confused by the cutout
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(params);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on and shows the test over the lock screen, turning the display on when
        // the window appears.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Writes an integer into Settings.System through mContext, so it must not be called before
     * onCreate has set mContext.
     */
    public void setSystemInt(String settings, int value) {
        Log.d(TAG, "setSystemInt: setting " + settings + " value " + value);
        Settings.System.putInt(mContext.getContentResolver(), settings, value);
    }

    class CustomView extends View {
        /**
         * Cell width is screen width / 13 and height is screen height / 42, both truncated; on
         * 1080x1920 that is 83x45 px.
         */
        final int col = 13;
        final int row = 42;
        final int textSize = 200;
        final int delayTime = 30 * 1000;
        Bitmap cacheBitmap = null;
        Canvas cacheCanvas;
        Paint noTouchPaint;
        Paint touchPaint;
        Paint passPaint;
        Paint failPaint;
        // top and bottom rows, left and right columns, and the two diagonals
        Rect[] rect = new Rect[col * 2 + (row - 2) * 4];
        /**
         * Holds 13 top + 13 bottom + 40 rows each for the left column, right column and two
         * diagonals, which is 26 + 160 = 186 cells. status[i] becomes true once rect[i] is
         * touched.
         */
        boolean[] status = new boolean[col * 2 + (row - 2) * 4];
        boolean testStarted = false;
        /**
         * Set by finishTest; once true, onTouchEvent stops passing touches on.
         */
        boolean testFinished = false;

        public CustomView(Context context) {
            super(context);
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


            noTouchPaint = new Paint();
            noTouchPaint.setARGB(255, 0, 0, 0);
            noTouchPaint.setStrokeWidth(1);
            noTouchPaint.setStyle(Paint.Style.STROKE);
            noTouchPaint.setAntiAlias(true);
            touchPaint = new Paint();
            touchPaint.setARGB(255, 0, 255, 0);
            touchPaint.setStrokeWidth(1);
            touchPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            touchPaint.setAntiAlias(true);
            passPaint = new Paint();
            passPaint.setARGB(255, 0, 255, 0);
            passPaint.setStrokeWidth(1);
            passPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            passPaint.setAntiAlias(true);
            passPaint.setTextSize(textSize);
            passPaint.setTextAlign(Paint.Align.CENTER);
            failPaint = new Paint();
            failPaint.setARGB(255, 255, 0, 0);
            failPaint.setStrokeWidth(1);
            failPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            failPaint.setAntiAlias(true);
            failPaint.setTextSize(textSize);
            failPaint.setTextAlign(Paint.Align.CENTER);
            this.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        /**
         * Fills rect and status in a fixed order: top row, bottom row, left column, right column,
         * then the two diagonals. Each status is reset to false and each cell is outlined in black
         * on the off-screen canvas. Integer division truncates, so on a 1080 px width cell 1 spans
         * x 83 to 166.
         */
        public void drawDefaultRect() {
            int position = 0;

            for (int col_i = 0; col_i < col; col_i++) {
                rect[position] = new Rect();
                rect[position].top = 0;
                // Corner cells are two rows tall. On a 1920 px height they end at 91 instead of
                // 45, covering row 1 of the side columns as well.
                if (col_i == 0 || col_i == (col - 1)) {
                    rect[position].bottom = screenPoint.y * 2 / row;
                } else {
                    rect[position].bottom = screenPoint.y / row;
                }
                rect[position].left = col_i * screenPoint.x / col;
                rect[position].right = (col_i + 1) * screenPoint.x / col;
                status[position] = false;
                cacheCanvas.drawRect(rect[position], noTouchPaint);

                position++;
            }

            for (int col_i = 0; col_i < col; col_i++) {
                rect[position] = new Rect();
                if (col_i == 0 || col_i == (col - 1)) {
                    // Bottom corners also start two rows up: 1920*40/42 = 1828, versus 1920*41/42
                    // = 1874 for the middle cells.
                    rect[position].top = screenPoint.y * (row - 2) / row;
                } else {
                    rect[position].top = screenPoint.y * (row - 1) / row;
                }
                rect[position].bottom = screenPoint.y;
                rect[position].left = col_i * screenPoint.x / col;
                rect[position].right = (col_i + 1) * screenPoint.x / col;
                status[position] = false;
                cacheCanvas.drawRect(rect[position], noTouchPaint);

                position++;
            }

            // Side columns cover rows 1 through 40 only; rows 0 and 41 belong to the top and
            // bottom rows.
            for (int row_i = 1; row_i < row - 1; row_i++) {
                rect[position] = new Rect();
                rect[position].top = row_i * screenPoint.y / row;
                rect[position].bottom = (row_i + 1) * screenPoint.y / row;
                rect[position].left = 0;
                rect[position].right = screenPoint.x / col;
                status[position] = false;
                cacheCanvas.drawRect(rect[position], noTouchPaint);

                position++;
            }
            for (int row_i = 1; row_i < row - 1; row_i++) {
                rect[position] = new Rect();
                rect[position].top = row_i * screenPoint.y / row;
                rect[position].bottom = (row_i + 1) * screenPoint.y / row;
                rect[position].left = (col - 1) * screenPoint.x / col;
                rect[position].right = screenPoint.x;
                status[position] = false;
                cacheCanvas.drawRect(rect[position], noTouchPaint);

                position++;
            }
            for (int row_i = 1; row_i < row - 1; row_i++) {
                rect[position] = new Rect();
                rect[position].top = row_i * screenPoint.y / row;
                rect[position].bottom = (row_i + 1) * screenPoint.y / row;
                // Steps the cell's left edge across rows 1 to 40, from one cell in to the width
                // minus two cells. On 1080 px the span is 1080 - 249 = 831. Row 1 gives left 83;
                // row 40 gives 83 + 39*831/39 = 914, so right is 997, next to the right column at
                // 996.
                rect[position].left = screenPoint.x / col + (row_i - 1) * (screenPoint.x - (screenPoint.x * 3 / col)) / (row - 3);
                rect[position].right = rect[position].left + screenPoint.x / col;
                status[position] = false;
                cacheCanvas.drawRect(rect[position], noTouchPaint);

                position++;
            }
            for (int row_i = 1; row_i < row - 1; row_i++) {
                rect[position] = new Rect();
                // Same horizontal steps, but rows are counted from the bottom. This diagonal runs
                // from bottom-left (row_i 1, top 1828) to top-right (row_i 40, top 45).
                rect[position].top = (row - row_i - 1) * screenPoint.y / row;
                rect[position].bottom = (row - row_i) * screenPoint.y / row;
                rect[position].left = screenPoint.x / col + (row_i - 1) * (screenPoint.x - (screenPoint.x * 3 / col)) / (row - 3);
                rect[position].right = rect[position].left + screenPoint.x / col;
                status[position] = false;
                cacheCanvas.drawRect(rect[position], noTouchPaint);

                position++;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Clears the view canvas, then copies the off-screen bitmap. Drawing on cacheCanvas
            // only appears after an invalidate.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }

        /**
         * Called from the dialog buttons after draw_reult is set. It swaps in a fresh white bitmap
         * so the grid disappears and draws PASS or FAIL a third of the way down. It then publishes
         * the result and schedules finish two seconds later.
         */
        public void finishTest(boolean isPass) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            invalidate();

            // init view
            if (myView.cacheBitmap != null && !myView.cacheBitmap.isRecycled()) {
                myView.cacheBitmap.recycle();
            }
            myView.cacheBitmap = Bitmap.createScaledBitmap(backgroundBmp, screenPoint.x, screenPoint.y, false);
            myView.cacheCanvas = new Canvas();
            myView.cacheCanvas.setBitmap(myView.cacheBitmap);

            myView.invalidate();

            // From here on, onTouchEvent no longer passes touches on, so the grid cannot be marked
            // over the result text.
            testFinished = true;
            if (isPass) {
                cacheCanvas.drawText("PASS", screenPoint.x / 2, screenPoint.y / 3, passPaint);
            } else {
                cacheCanvas.drawText("FAIL", screenPoint.x / 2, screenPoint.y / 3, failPaint);
            }

            // save result
            TPCheckResult.tpResult = draw_reult;
            TPCheckResult.setState(0);
            invalidate();
            // Removing first keeps only one pending finish if finishTest runs again.
            finishHandler.removeCallbacks(fiishRunable);
            finishHandler.postDelayed(fiishRunable, 2*1000);
        }

        /**
         * Tests the point against every cell with inclusive bounds. A point on a shared edge, or
         * where a diagonal overlaps a column, marks every cell that contains it. After each point
         * it scans status, and once all 186 are true it asks for the result dialog on every later
         * touch.
         */
        public void pointInRect(float pointX, float pointY) {
            int pos;

            for (pos = 0; pos < rect.length; pos++) {
                if (pointX >= rect[pos].left && pointX <= rect[pos].right
                        && pointY >= rect[pos].top && pointY <= rect[pos].bottom) {
                    cacheCanvas.drawRect(rect[pos], touchPaint);
                    status[pos] = true;
                    invalidate();
                }
            }
            if (pos == rect.length) {
                for (pos = 0; pos < rect.length; pos++) {
                    if (status[pos] == false) {
                        break;
                    }
                }
                if (pos >= rect.length) {
                    sendShowDialog();
                }
            }
        }

        public void addPointerEvent(MotionEvent event) {
            // Unmasked getAction matches ACTION_DOWN and ACTION_MOVE directly. Pointer-down values
            // carry the pointer index in their upper bits, so that branch masks first and uses
            // getActionIndex for the finger that just touched.
            int maskedAction = event.getAction();
            int pointerIndex = event.getActionIndex();

            if (maskedAction == MotionEvent.ACTION_DOWN) {
                if (!testStarted) {
                    testStarted = true;
                }
                pointInRect(event.getX(), event.getY());
            } else if ((maskedAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                pointInRect(event.getX(pointerIndex), event.getY(pointerIndex));
            } else if (maskedAction == MotionEvent.ACTION_MOVE) {
                // Only the current position of each pointer is checked, not the earlier samples
                // batched into the event. A very fast stroke can cross a cell without marking it.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    pointInRect(event.getX(i), event.getY(i));
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!testFinished) {
                addPointerEvent(event);
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN && !isFocused()) {
                requestFocus();
            }

            // Returning true claims the gesture, so later move and pointer events keep arriving
            // even after the test has finished.
            return true;
        }
    }

    /**
     * Posts to the handler rather than showing the dialog directly, and skips the post while a
     * dialog is up.
     */
    public void sendShowDialog() {
        if (!blDialog)
            handler.post(runDialog);
    }

    /**
     * Separate handler used only for the delayed finish, so onDestroy and finishTest can remove
     * that callback.
     */
    private Handler finishHandler = new Handler();
    private Runnable fiishRunable = new Runnable() {
        @Override
        public void run() {
            finish();
            Log.d(TAG, "finishHandler:Runnable---");
        }
    };

    /**
     * Builds a dialog that cannot be cancelled. The negative button records fail (1) and the
     * positive button records pass (0), each before calling finishTest. The dismiss listener
     * clears mDialog and blDialog, so a later full grid can show the dialog again.
     */
    public void showDrawSelectDialog() {
        if (mContext == null) {
            Log.e(TAG, "showDrawSelectDialog() mContext is null");
            return;
        }
        if (blDialog) {
            Log.e(TAG, "showDrawSelectDialog is showed!");
            return;
        }
        blDialog = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.draw_result));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(mContext.getString(R.string.result_message));
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.result_fail), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "setNegativeButton--- fail");
                draw_reult = 1;
                mDialog.dismiss();
                myView.finishTest(false);
            }
        });
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.result_pass), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "setPositiveButton--- pass");
                draw_reult = 0;
                mDialog.dismiss();
                myView.finishTest(true);
            }
        });
        mDialog = alertDialogBuilder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "setOnDismissListener---");
                mDialog = null;
                blDialog = false;
            }
        });
        // Dialog buttons only exist after show, so the layout changes below must follow it.
        mDialog.show();

        Button left = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button right = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Both buttons get weight 1, splitting the row evenly, and the negative button also gets a
        // 100 px left margin.
        LinearLayout.LayoutParams llp_left = (LinearLayout.LayoutParams)right.getLayoutParams();
        llp_left.weight = 1.0F;
        right.setLayoutParams(llp_left);

        LinearLayout.LayoutParams llp_right = (LinearLayout.LayoutParams)left.getLayoutParams();
        llp_right.weight = 1.0F;
        llp_right.leftMargin = 100;
        left.setLayoutParams(llp_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + event.getKeyCode());
        // Back is only logged here; the default handling still runs, reaching onBackPressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDown: KEYCODE_BACK");
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initStartButton() {
        bt_start = findViewById(R.id.bt_start);
        if (bt_start == null) {
            Log.d(TAG, "bt_start is null! ");
            return;
        }
        bt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the test view 200 ms after the click, through runnable.
                handler.postDelayed(runnable, 200);
            }
        });
    }

}
