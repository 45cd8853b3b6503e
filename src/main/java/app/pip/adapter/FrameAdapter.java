/*
 * Lists frame icons as images only, and on a click reports a 1-based position together with that
 * row's icon resource.
 */
package app.pip.adapter;

import android.content.Context;

public class FrameAdapter extends ThumbAdapter {

    public interface OnFrameClickListener {
        /** pos is 1-based: the first frame is 1. */
        void onFrameClick(int pos, int id);
    }

    private final int[] icons;
    private OnFrameClickListener listener;

    public FrameAdapter(Context context, int[] icons, int[] resources) {
        super(icons.length);
        this.icons = icons;
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, int position) {
        holder.image.setImageResource(icons[position]);
    }

    @Override
    void onItemClick(int position) {
        // Position 0 is reported as pos 1, and the id is the icon resource itself, so the first
        // frame gives (1, frameIcons[0]).
        listener.onFrameClick(position + 1, icons[position]);
    }
}
