/*
 * Lists VIP privileges in a RecyclerView from item_privilege. Each row shows the function name of
 * one VIPPrivilegeModel and one of two icons, chosen by its isAverageUser flag. Rows alternate
 * white and light grey backgrounds by position, and their child views are looked up on each bind.
 */
package com.zenrolin.jianying.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;
import com.zenrolin.jianying.vip.VIPPrivilegeModel;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with its argument; getItemCount reads it directly, so it must
     * not be null.
     */
    List<VIPPrivilegeModel> vipList = new ArrayList<>();


    public PrivilegeAdapter(List<VIPPrivilegeModel> list) {
        this.vipList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_privilege, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View llRoot = holder.itemView.findViewById(R.id.llRoot);
        TextView tvName = holder.itemView.findViewById(R.id.tvName);
        ImageView ivAvge = holder.itemView.findViewById(R.id.ivAvge);

        if (vipList != null && vipList.size() > 0) {

            tvName.setText(vipList.get(position).getProductFunction());

            // isAverageUser false shows ic_avge, and true shows ic_privilege.
            if (!vipList.get(position).isAverageUser()) {
                ivAvge.setImageResource(R.mipmap.ic_avge);
            } else {
                ivAvge.setImageResource(R.mipmap.ic_privilege);
            }

            // Even rows are white and odd rows are color_F6F6F6, so rows 0 and 2 are white and row
            // 1 is grey. Both branches set a colour, so a recycled row never keeps the wrong
            // stripe.
            if (position % 2 == 0) {
                llRoot.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.white));
            } else {
                llRoot.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.color_F6F6F6));
            }

        }

    }

    @Override
    public int getItemCount() {
        return vipList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
