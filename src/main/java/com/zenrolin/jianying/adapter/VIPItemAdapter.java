/*
 * Shows the VIP purchase options in a RecyclerView from item_vip, one row per VIPType, with its
 * name, struck-through old price and current price. The row at mCurrentPosition gets the selected
 * background, the tick icon and darker text. The first row always shows the hot badge. A tap on a
 * row's root view reports price, id and position to the ISelectValue listener, and
 * setPositionSelect moves the highlight by rebinding every row.
 */
package com.zenrolin.jianying.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;
import com.zenrolin.jianying.bean.VIPType;

import java.util.List;

public class VIPItemAdapter extends RecyclerView.Adapter {

    List<VIPType> data;

    /**
     * Index of the highlighted option; the first option is selected at the start.
     */
    private int mCurrentPosition = 0;

    public VIPItemAdapter(List<VIPType> list) {
        data = list;
    }

    /**
     * Moves the highlight, which a tap alone does not do; notifyDataSetChanged redraws all rows,
     * so the old selection goes back to the normal style.
     */
    public void setPositionSelect(int position) {
        mCurrentPosition = position;
        notifyDataSetChanged();
    }


    /**
     * Replaces only the list reference; the rows are not redrawn until the adapter is notified.
     */
    public void setData(List<VIPType> list) {
        this.data = list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        VIPType vipType = data.get(position);
        if (vipType != null) {
            View rootView = holder.itemView.findViewById(R.id.rootView);
            TextView tvTypeName = holder.itemView.findViewById(R.id.tvTypeName);
            TextView tvMoney = holder.itemView.findViewById(R.id.tvMoney);
            TextView tvType = holder.itemView.findViewById(R.id.tvType);
            ImageView ivRound = holder.itemView.findViewById(R.id.ivRound);
            ImageView ivHot = holder.itemView.findViewById(R.id.ivHot);

            tvTypeName.setText(vipType.getName());
            tvType.setText(vipType.getOldPrice());
            // OR-ing in the flag keeps the existing paint flags, and it changes nothing on a
            // recycled row that already has the flag.
            tvType.setPaintFlags(tvType.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A price of "98" is shown as "￥98"; the listener later gets the raw price without the
            // sign.
            tvMoney.setText("￥" + vipType.getPrice());

            // The hot badge appears only on the first option; the else branch hides it again on
            // recycled rows.
            if (position == 0) {
                ivHot.setVisibility(View.VISIBLE);
            }else {
                ivHot.setVisibility(View.GONE);
            }

            // The selected and unselected branches set the same four properties, so a recycled row
            // never mixes the two styles.
            if (mCurrentPosition == position) {

                rootView.setBackgroundResource(R.mipmap.vip_youhui_bg);
                ivRound.setBackgroundResource(R.mipmap.icon_select_vip);

                tvTypeName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_1A1A1A));
                tvType.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_858B9C));
            } else {
                rootView.setBackgroundResource(R.mipmap.vip_not_youhui_bg);
                ivRound.setBackgroundResource(R.mipmap.icon_normal_vip);

                tvTypeName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_858B9C));
                tvType.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_E2E4EA));
            }

            // The lambda captures this row's VIPType and position. mISelectValue is called
            // directly, so a listener must be set before the user can tap.
            rootView.setOnClickListener(view -> mISelectValue.getSelectValue(vipType.getPrice(), vipType.getId(), position));

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip, parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setISelectValue(ISelectValue iSelectValue) {
        this.mISelectValue = iSelectValue;
    }

    ISelectValue mISelectValue;

    /**
     * money carries getPrice and id carries getId.
     */
    public interface ISelectValue {
        public void getSelectValue(String money, String id, int position);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
