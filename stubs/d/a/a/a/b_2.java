// Stand-in for the showcase (coach-mark) view library (shrunk names d.a.a.a.b_2 and its nested
// types): a dimmed layer over the screen that frames the target view and shows the hint's text
// below it; a tap on the layer removes it and hands the target to the dismiss listener.
package d.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class b_2 extends FrameLayout {
    /** Gravity of the text: b centres it across the screen. */
    public enum c_2 {
        b
    }

    /** DismissType: a, a tap anywhere on the layer dismisses it; the tap never reaches the target. */
    public enum b_3 {
        a
    }

    /** GuideListener */
    public interface d_2 {
        /** onDismiss, with the target view that the hint pointed at. */
        void a(View view);
    }

    /** Builder; its fields are set directly. */
    public static class a_2 {
        /** The target view. */
        public View a;
        /** The hint's text. */
        public String b;
        public c_2 c;
        public b_3 d_4;
        public d_2 e;
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        /** build: the layer, not shown yet. */
        public b_2 a() {
            return new b_2(this);
        }
    }

    private final View target;
    private final d_2 listener;
    private final TextView text;
    private final int[] frame = new int[4];
    private final Paint paint = new Paint();

    b_2(a_2 builder) {
        super(builder.context);
        target = builder.a;
        listener = builder.e;
        setBackgroundColor(0x99000000);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        text = new TextView(builder.context);
        text.setText(builder.b);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        text.setPadding(24, 24, 24, 24);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        setOnClickListener(view -> {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) listener.a(target);
        });
    }

    /** show: over the whole window of the target's screen, the text just below the target. */
    public void a() {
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
