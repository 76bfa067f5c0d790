/*
 * Shows user comments in a RecyclerView, each row inflated from item_comment and filled from one
 * CommentModel with name, description, content, avatar and label. The list passed to the
 * constructor drives both getItemCount and binding. ItemHolder stores no views, so every bind
 * looks its child views up again. The label's colours alternate with the row position.
 */
package com.zenrolin.jianying.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.ui.CircleImageView;
import com.zenrolin.jianying.R;
import com.zenrolin.jianying.vip.CommentModel;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * Rows come straight from this list; the constructor replaces the initial empty list with the
     * caller's one.
     */
    List<CommentModel> list = new ArrayList<>();


    public CommentAdapter(List<CommentModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The views are found on each bind because ItemHolder caches nothing.
        TextView tvName = holder.itemView.findViewById(R.id.tvName);
        TextView tvDesc = holder.itemView.findViewById(R.id.tvDesc);
        TextView tvContent = holder.itemView.findViewById(R.id.tvContent);
        TextView tvLabel = holder.itemView.findViewById(R.id.tvLabel);
        CircleImageView ivHead = holder.itemView.findViewById(R.id.ivHead);

        if (list != null && list.size() > 0) {
            CommentModel commentModel = list.get(position);
            tvName.setText(commentModel.getUserName());
            tvDesc.setText(commentModel.getUserDesc());
            tvContent.setText(commentModel.getContent());
            // getHeadImg is passed to setImageResource, so it is a drawable resource id.
            ivHead.setImageResource(commentModel.getHeadImg());
            tvLabel.setText(commentModel.getLabel());

            // Even positions get the blue label and odd ones green, so positions 0, 1 and 2 come
            // out blue, green, blue. Both branches set the background and the text colour, so a
            // recycled row never keeps the other style.
            if (position % 2 == 0) {
                tvLabel.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_label_blue));
                tvLabel.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.blue));
            } else {
                tvLabel.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_label_green));
                tvLabel.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.green));
            }
        }
    }

    @Override
    public int getItemCount() {
        // list must not be null here, since size() is called on it directly.
        return list.size();
    }

    /**
     * Plain holder; binding reads its views through itemView.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
