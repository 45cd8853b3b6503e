/*
 * A RecyclerView adapter whose item count is fixed at construction. Every row is inflated from
 * item_thumb. Subclasses fill a row in bind and react to its click in onItemClick.
 */
package app.pip.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinia.pipcamera.R;

/** The frame, effect and sticker lists: items of a thumbnail and a name. */
abstract class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.Holder> {

    /**
     * Finds the image and name views once per inflated row, so binding doesn't search the layout
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false));
            image = (ImageView) itemView.findViewById(R.id.thumb_image);
            name = (TextView) itemView.findViewById(R.id.thumb_name);
        }
    }

    private final int count;

    ThumbAdapter(int count) {
        this.count = count;
    }

    abstract void bind(Holder holder, int position);

    abstract void onItemClick(int position);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        bind(holder, position);
        // Replaced on every bind, so a recycled row reports the position it was last bound to
        // rather than the one it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Never changes after construction, because no method here updates count.
        return count;
    }
}
