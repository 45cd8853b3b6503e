/*
 * Builds one preview bitmap per effect, all of them in the constructor, and shows them in
 * ThumbAdapter's rows. Entry 0 is the picture scaled to 96 pixels wide. Each later entry runs that
 * scaled copy through FilterHelper's filter for its index on one shared GPUImage. bind puts the
 * icon behind the preview and sets the name. A click reports its position as both pos and effect.
 */
package app.pip.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import app.pip.util.FilterHelper;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class EffectAdapter extends ThumbAdapter {

    public interface OnEffectClickListener {
        /** effect is the effect's number, 0 the original. */
        void onEffectClick(int pos, int effect);
    }

    private static final int PREVIEW_WIDTH = 96;

    private final int[] icons;
    private final String[] names;
    private final Bitmap[] previews;
    private OnEffectClickListener listener;

    /** Each effect is shown as a small copy of the picture with that effect. */
    public EffectAdapter(Context context, int[] icons, String[] names, Bitmap picture) {
        super(names.length);
        this.icons = icons;
        this.names = names;
        previews = new Bitmap[names.length];
        // Keeps the aspect ratio with integer math, so 1000x750 becomes 96x72. Math.max keeps at
        // least one row for a very wide picture.
        previews[0] = Bitmap.createScaledBitmap(picture, PREVIEW_WIDTH,
                Math.max(1, picture.getHeight() * PREVIEW_WIDTH / picture.getWidth()), true);
        GPUImage gpuImage = new GPUImage(context);
        // Starts at 1 because entry 0 is the unfiltered preview, which every filtered preview is
        // made from, so each filter works on the small copy only.
        for (int effect = 1; effect < names.length; effect++) {
            gpuImage.setFilter(FilterHelper.getFilter(context, effect));
            gpuImage.requestRender();
            previews[effect] = gpuImage.getBitmapWithFilterApplied(previews[0]);
        }
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, int position) {
        holder.image.setBackgroundResource(icons[position]);
        holder.image.setImageBitmap(previews[position]);
        holder.name.setText(names[position]);
    }

    @Override
    void onItemClick(int position) {
        // setOnEffectClickListener must have been called before the first click.
        listener.onEffectClick(position, position);
    }
}
