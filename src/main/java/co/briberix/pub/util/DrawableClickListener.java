package co.briberix.pub.util;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listeners that turn a tap on a compound drawable of a TextView into a click.
 */
public class DrawableClickListener {

    /**
     * Calls onDrawableClick when a touch ends on the right drawable (e.g. the search icon of an
     * EditText); other touches go on to the view.
     */
    public static abstract class RightDrawableClickListener implements View.OnTouchListener {
        private TextView mView;

        public RightDrawableClickListener(TextView view) {
            mView = view;
        }

        public abstract boolean onDrawableClick();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable drawable = mView.getCompoundDrawables()[2];
            if (drawable == null || event.getAction() != MotionEvent.ACTION_UP)
                return false;

            int left = mView.getWidth() - mView.getPaddingRight() - drawable.getBounds().width();
            if (event.getX() >= left)
                return onDrawableClick();
            return false;
        }
    }
}
