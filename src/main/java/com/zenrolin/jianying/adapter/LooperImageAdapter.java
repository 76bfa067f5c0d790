/*
 * Feeds a carousel that looks endless: getItemCount reports Integer.MAX_VALUE, and each position
 * is mapped back onto eight fixed mipmap images by modulo. The same images therefore repeat as the
 * list scrolls. Rows come from item_lopper_img, and only their image is set.
 */
package com.zenrolin.jianying.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;

import java.util.ArrayList;
import java.util.List;

public class LooperImageAdapter extends RecyclerView.Adapter {

    /**
     * The constructor fills in eight image resource ids, in display order.
     */
    List<Integer> data = new ArrayList<>();

    public LooperImageAdapter() {
        data.add(R.mipmap.icon_vip_1);
        data.add(R.mipmap.icon_vip_2);
        data.add(R.mipmap.icon_vip_3);
        data.add(R.mipmap.icon_vip_4);
        data.add(R.mipmap.icon_vip_5);
        data.add(R.mipmap.icon_vip_6);
        data.add(R.mipmap.icon_vip_7);
        data.add(R.mipmap.icon_vip_8);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ImageView img = holder.itemView.findViewById(R.id.img);
        // Position 10 gives 10 % 8 = 2, which is the third image, icon_vip_3; the cycle repeats
        // every eight rows.
        img.setImageResource(data.get(position % data.size()));

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lopper_img, parent, false));
    }

    @Override
    public int getItemCount() {
        // Reported as the largest int so that scrolling rarely reaches an end; the modulo keeps
        // binding from indexing past data.
        return Integer.MAX_VALUE;
    }

    public void setISelectValue(ISelectValue iSelectValue) {
        this.mISelectValue = iSelectValue;
    }

    ISelectValue mISelectValue;

    public interface ISelectValue {
        public void getSelectValue(String money, String id, int position);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


}
