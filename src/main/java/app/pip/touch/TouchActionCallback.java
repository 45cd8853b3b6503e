package app.pip.touch;

public interface TouchActionCallback {

    /** action is the MotionEvent action of each event that PipTouchListener gets. */
    void onTouchAction(int action);
}
