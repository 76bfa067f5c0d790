/*
 * Shows tool entries in a RecyclerView, each row inflated from item_video with the icon resource
 * and name of one ItemViewModel. Taps are passed on by index to an optional ItemClickListener. The
 * listener is read when the tap happens, so it can be set or replaced at any time. The
 * constructor's list is used directly, so changes to it show only after the RecyclerView is told
 * to refresh.
 */
package com.zenrolin.jianying.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;
import com.zenrolin.jianying.bean.ItemViewModel;
import com.zenrolin.jianying.utils.ScreenUtils;

import java.util.List;

public class GongJuItemAdapter extends RecyclerView.Adapter<GongJuItemAdapter.ItemHolder> {

    List<ItemViewModel> videoCrop;

    public GongJuItemAdapter(List<ItemViewModel> list) {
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

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(holder.itemView.getContext()) / 5, LinearLayout.LayoutParams.MATCH_PARENT);

        // The listener field is checked at tap time, not at bind time, so a listener set after
        // binding still gets clicks.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // videoCrop must not be null, since size() is called on it directly.
        return videoCrop.size();
    }

    ItemClickListener mListener;

    public void setListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    public interface ItemClickListener {
        public void onClick(int position);
    }

    /**
     * Caches the icon and name views so that binding does not look them up again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        TextView tvName;

        View root;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
            root = itemView.findViewById(R.id.root);

        }
    }

}
