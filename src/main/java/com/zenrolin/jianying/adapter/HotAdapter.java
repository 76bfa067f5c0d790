/*
 * Shows a list of strings as tappable rows from item_hot. A tapped row reports both its index and
 * its text to an optional ItemClickListener. setList swaps in a new list and rebinds every row,
 * while the constructor only stores the first list.
 */
package com.zenrolin.jianying.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;

import java.util.List;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.ItemHolder> {

    List<String> mList;

    public HotAdapter(List<String> list) {
        this.mList = list;
    }

    public void setList(List<String> list) {
        this.mList = list;
        // A full refresh, because the new list may differ in both size and content.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {

        holder.tvName.setText(mList.get(position));
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                // mList is read at tap time, so after setList the text comes from the current list
                // at the captured index.
                mListener.onClick(position, mList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // mList must not be null here.
        return mList.size();
    }

    ItemClickListener mListener;

    public void setListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    public interface ItemClickListener {
        public void onClick(int position, String value);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tvName;

        View root;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            root = itemView.findViewById(R.id.root);

        }
    }

}
