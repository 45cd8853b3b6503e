/*
 * Lists sticker icons and reports a click with the resource at the same index of the stickers
 * array.
 */
package app.pip.adapter;

import android.content.Context;

public class StickerAdapter extends ThumbAdapter {

    public interface OnStickerClickListener {
        void onStickerClick(int pos, int sticker);
    }

    private final int[] icons, stickers;
    private OnStickerClickListener listener;

    public StickerAdapter(Context context, int[] icons, int[] stickers) {
        // The count comes from icons, so stickers needs at least as many entries as icons.
        super(icons.length);
        this.icons = icons;
        this.stickers = stickers;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, int position) {
        holder.image.setImageResource(icons[position]);
    }

    @Override
    void onItemClick(int position) {
        listener.onStickerClick(position, stickers[position]);
    }
}
