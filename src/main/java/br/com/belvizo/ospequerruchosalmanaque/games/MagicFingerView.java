/*
 * Shows a colored picture under an opaque overlay that the user wipes away with a finger, and can
 * then fade out what remains of the overlay. setBitmap loads both pictures and must run before the
 * first layout, because onSizeChanged scales them to the video size and paints the overlay into a
 * bitmap the size of the view. Each touch draws strokes with a clearing paint into that bitmap.
 * onDraw then stacks it, at the overlay alpha, over the colored picture, with both shifted right
 * by dx. sendActivity must be called before the first touch, which starts the game timer once, and
 * before hidePB finishes, since the fade ends by asking the game to remove this view.
 */
package br.com.belvizo.ospequerruchosalmanaque.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MagicFingerView extends View {

    VideoActivity ctx;
    Bitmap coloredBitmap, pbBitmap;

    /**
     * Fade length in seconds; together with FPS ticks per second it sets how many alpha steps
     * hidePB takes.
     */
    final double FADE_DURATION = 1.5;
    final long FPS = 30;
    /**
     * Horizontal offset that centers the scaled pictures; touch X is shifted back by it so strokes
     * land where the finger is.
     */
    int dx = 0;

    /**
     * Alpha for the overlay layer only; hidePB lowers it and onDraw applies it on every draw.
     */
    int alpha = 255;

    private Path drawingPath;        //drawing path

    private Paint paint, canvasPaint, drawingPaint; //paint

    private Canvas drawingCanvas;          //canvas
    private Bitmap canvasBitmap;  //canvas bitmap
    private float brushSize, brush;    //brush sizes
    private int paintColour;      //paint color

    MagicFingerGame activity;

    //construct drawing view
    public MagicFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Brush size in dp, which setBrushSize converts to pixels; tablets get 45 instead of 30.
        brush = 30;

        if (getResources().getBoolean(R.bool.is_tablet)) {

            brush = 45;
        }

        instructionBoxIsHidden = false;
        alreadyStartTimer = false;
        setupDrawing();
    }

    public void setBitmap(VideoActivity ctx, String path, String pb) {

        BitmapDrawable colored = new BitmapDrawable(getResources(), path);
        BitmapDrawable pbD = new BitmapDrawable(getResources(), pb);

        coloredBitmap = Bitmap.createBitmap(colored.getBitmap());
        pbBitmap = Bitmap.createBitmap(pbD.getBitmap());

        resetLayout(ctx);
    }

    public void setBitmap(VideoActivity ctx, int path, int pb) {

        coloredBitmap = Bitmap.createBitmap(((BitmapDrawable) getResources().getDrawable(path)).getBitmap());
        pbBitmap = Bitmap.createBitmap(((BitmapDrawable) getResources().getDrawable(pb)).getBitmap());

        resetLayout(ctx);
    }

    private void resetLayout(VideoActivity ctx) {

        this.ctx = ctx;
        // Besides setting the stroke color, this makes drawingPaint opaque. onSizeChanged draws
        // the overlay through that paint, and drawBitmap applies the paint's alpha, which is zero
        // before any color is set.
        setColor("#FF000000");
    }

    //setup drawing
    private void setupDrawing() {

        drawingPath = new Path();
        drawingPaint = new Paint();

        drawingPaint.setColor(paintColour);
        drawingPaint.setAntiAlias(true);

        drawingPaint.setStrokeWidth(brushSize);
        drawingPaint.setStyle(Paint.Style.STROKE);
        drawingPaint.setStrokeJoin(Paint.Join.ROUND);
        drawingPaint.setStrokeCap(Paint.Cap.ROUND);

        invalidate();

        canvasPaint = new Paint(Paint.DITHER_FLAG);
        // Must come before the eraser setup below, which copies brushSize; until this call
        // brushSize is still 0.
        setBrushSize(brush);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(brushSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR turns every stroke into transparent pixels in the overlay bitmap, whatever the
        // paint color, so the colored picture beneath shows through.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //view given size
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(canvasBitmap);

        coloredBitmap = resize(coloredBitmap);
        pbBitmap = resize(pbBitmap);

        // For example, a view 1280 pixels wide and a video 1024 pixels wide give dx = (1280 -
        // 1024) / 2 = 128.
        dx = (getWidth() - coloredBitmap.getWidth()) / 2;

        drawingCanvas.drawBitmap(pbBitmap, 0, 0, drawingPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap(coloredBitmap, dx, 0, new Paint());
        canvasPaint.setAlpha(alpha);
        canvas.drawBitmap(canvasBitmap, dx, 0, canvasPaint);

    }

    boolean instructionBoxIsHidden;
    private boolean alreadyStartTimer;

    public boolean onTouchEvent(MotionEvent event) {

        // Converts the touch to overlay-bitmap coordinates, since the overlay is drawn dx pixels
        // to the right.
        float touchX = event.getX() - dx;
        float touchY = event.getY();
        //detect user touch
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTimer();
                drawingPath.moveTo(touchX, touchY);

                break;
            case MotionEvent.ACTION_MOVE:
                drawingPath.lineTo(touchX, touchY);
                // The path keeps growing until the finger lifts, so each move redraws the whole
                // stroke so far; clearing the same pixels again has no further effect.
                drawingCanvas.drawPath(drawingPath, paint);
                break;

            case MotionEvent.ACTION_UP:
                drawingCanvas.drawPath(drawingPath, paint);
                // Starts the next touch with an empty path so that separate strokes are not
                // joined.
                drawingPath.reset();
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }

        invalidate();

        return true;

    }

    //fade out the uncoloured layer
    public void hidePB() {

        // Daemon timer, so it does not keep the process alive; each tick posts its work to the UI
        // thread, where alpha is changed and invalidate is called.
        final Timer t = new Timer(true);

        // Ticks every 1000 / 30 = 33 ms (integer division), so the roughly 46 steps take about 1.5
        // s.
        t.scheduleAtFixedRate(new TimerTask() {

            int step = 1;

            @Override
            public void run() {

                VideoActivity.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Takes 255 to 0 in FADE_DURATION * FPS = 45 ticks. Step 45 casts to 0,
                        // so removal happens at step 46.
                        alpha = (int) (255 - step * (255 / (FADE_DURATION * FPS)));

                        if (alpha < 0) {

                            alpha = 0;
                            // Hands removal to the game activity, which needs sendActivity to have
                            // been called.
                            removeView();

                            t.cancel();
                            t.purge();

                        }

                        invalidate();
                        step++;
                    }

                });
            }

        }, 0, 1000 / FPS);
    }

    private void removeView() {

        activity.removeView();

    }

    public void sendActivity(MagicFingerGame activity) {

        this.activity = activity;
    }

    private void startTimer() {

        // The flag is never reset, not even by startNew, so the game timer starts only on the
        // first touch in this view's lifetime.
        if (!alreadyStartTimer) {

            activity.startTimer();
            alreadyStartTimer = true;
        }
    }

    //Set paint color
    public void setColor(String newColor) {

        invalidate();
        // Only the drawing paint changes; the eraser paint used for touches keeps its transparent
        // color.
        paintColour = Color.parseColor(newColor);
        drawingPaint.setColor(paintColour);
    }

    //Set brush size
    public void setBrushSize(float newSize) {

        // For example, 30 dp on a screen with density 2.0 gives 60 pixels. Only drawingPaint gets
        // the new width; the eraser keeps the width set in setupDrawing.
        float pixelAmount = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, newSize,
                getResources().getDisplayMetrics());
        brushSize = pixelAmount;
        drawingPaint.setStrokeWidth(brushSize);
    }

    //Start new drawing
    public void startNew() {

        // Clears the whole overlay to transparent, which shows the full colored picture; the
        // uncolored picture is not drawn again.
        drawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    private Bitmap resize(Bitmap bitmap) {

        int width = VideoActivity.videoSize.x;
        int height = VideoActivity.videoSize.y;

        // Stretches the picture to exactly the video size, without keeping the source aspect
        // ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);

    }

}
