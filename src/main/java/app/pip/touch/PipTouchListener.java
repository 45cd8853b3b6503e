package app.pip.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dorvinia.text.MultiTouchListener;

/**
 * Drags, pinch-scales and rotates the PIP frame or the picture inside it, and tells the context
 * each event's action when it is a TouchActionCallback.
 */
public class PipTouchListener extends MultiTouchListener {

    /** onTouchCallback on down, onTouchUpCallback on up. */
    public interface TouchCallback extends MultiTouchListener.TouchCallbackListener {
    }

    private final Context context;

    public PipTouchListener(Context context) {
        this.context = context;
    }

    public void setTouchCallback(TouchCallback callback) {
        setOnTouchCallbackListener(callback);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (context instanceof TouchActionCallback) {
            ((TouchActionCallback) context).onTouchAction(event.getAction());
        }
        return super.onTouch(view, event);
    }

    /** The frame and the picture stay under the stickers. */
    @Override
    protected void bringToFront(View view) {
    }
}
