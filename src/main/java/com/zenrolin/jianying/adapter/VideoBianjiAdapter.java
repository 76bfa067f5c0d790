/*
 * Shows video editing entries in a RecyclerView from item_video, each row with the icon resource
 * and name of one ItemViewModel. Taps are passed on by index to an optional ItemClickListener. The
 * holder caches both views, and the list reference comes from the constructor. The listener is
 * read at tap time, so it can be set after binding.
 */
package com.zenrolin.jianying.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;
import com.zenrolin.jianying.bean.ItemViewModel;

import java.util.List;

public class VideoBianjiAdapter extends RecyclerView.Adapter<VideoBianjiAdapter.ItemHolder> {

    List<ItemViewModel> videoCrop;

    public VideoBianjiAdapter(List<ItemViewModel> list) {
        this.videoCrop = list;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.imageView.setImageResource(videoCrop.get(position).getResource());
        holder.tvName.setText(videoCrop.get(position).getName());

        // With no listener set, taps are ignored.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The constructor's list must not be null, since size() is called on it directly.
        return videoCrop.size();
    }

    ItemClickListener mListener;

    public void setListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    public interface ItemClickListener {
        /**
         * Receives only the index of the tapped entry.
         */
        void onClick(int position);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        TextView tvName;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);

        }
    }

}
