// Stand-in for the showcase (coach-mark) view library's GuideView and its nested types: a dimmed
// layer over the screen that frames the target view and shows the hint's text
// below it; a tap on the layer removes it and hands the target to the dismiss listener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GuideView extends FrameLayout {
    /** Gravity of the text: center centres it across the screen. */
    public enum Gravity {
        center
    }

    /** outside: a tap on the layer dismisses it; the tap never reaches the target. */
    public enum DismissType {
        outside
    }

    public interface GuideListener {
        /** Called with the target view that the hint pointed at. */
        void onDismiss(View view);
    }

    /** Its fields are set directly. */
    public static class Builder {
        public View targetView;
        /** The hint's text. */
        public String title;
        public Gravity gravity;
        public DismissType dismissType;
        public GuideListener guideListener;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** The layer, not shown yet. */
        public GuideView build() {
            return new GuideView(this);
        }
    }

    private final View target;
    private final GuideListener listener;
    private final TextView text;
    private final int[] frame = new int[4];
    private final Paint paint = new Paint();

    GuideView(Builder builder) {
        super(builder.context);
        target = builder.targetView;
        listener = builder.guideListener;
        setBackgroundColor(0x99000000);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        text = new TextView(builder.context);
        text.setText(builder.title);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        text.setPadding(24, 24, 24, 24);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL));
        setOnClickListener(view -> {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) listener.onDismiss(target);
        });
    }

    /** Over the whole window of the target's screen, the text just below the target. */
    public void show() {
        if (target != null) {
            target.getLocationInWindow(frame);
            frame[2] = frame[0] + target.getWidth();
            frame[3] = frame[1] + target.getHeight();
            ((LayoutParams) text.getLayoutParams()).topMargin = frame[3] + 16;
        }
        ViewGroup window = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        window.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (target != null) canvas.drawRect(frame[0], frame[1], frame[2], frame[3], paint);
    }
}
