/*
 * Lists string values in a RecyclerView, showing each one with an "Mbps" suffix and highlighting
 * the row at mCurrentPosition. The highlight moves only when setDefSelect is called, which redraws
 * all rows. A tap just reports the value and its position to the ISelectValue listener. The first
 * and last rows get rounded top or bottom shapes.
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

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.ItemViewHolder> {

    List<String> mList;

    /**
     * Index of the highlighted row; the first row is highlighted at the start.
     */
    private int mCurrentPosition = 0;

    public DialogAdapter(List<String> list) {
        this.mList = list;

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        if (mList != null && mList.size() > 0) {

            // A value of "10" is shown as "10Mbps".
            holder.tvValue.setText(mList.get(position) + "Mbps");
            // The lambda captures the bound position, and setDefSelect rebinds every row, so the
            // captured index stays current after a refresh. Tapping does not change
            // mCurrentPosition.
            holder.itemView.setOnClickListener(v -> mISelectValue.getSelectValue(mList.get(position), position));

            // The plain colour is set first and then replaced at the ends. With one item, position
            // 0 is both first and last, so the bottom shape is applied after the top one and wins.
            if (mCurrentPosition == position) {
                holder.tvValue.setBackgroundResource(R.color.color_fff2f2f2);
                if (position==0){
                    holder.tvValue.setBackgroundResource(R.drawable.shape_round_f2_top);
                }
                if (position==mList.size()-1){
                    holder.tvValue.setBackgroundResource(R.drawable.shape_round_f2_bottom);

                }
            } else {

                holder.tvValue.setBackgroundResource(R.color.white);
                if (position==0){
                    holder.tvValue.setBackgroundResource(R.drawable.shape_round_white_top);
                }
                if (position==mList.size()-1){
                    holder.tvValue.setBackgroundResource(R.drawable.shape_round_white_bottom);
                }
            }
        }
    }

    /**
     * Moves the highlight and rebinds all rows, so the previously selected row gets its white
     * background back.
     */
    public void setDefSelect(int position){
        mCurrentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvValue;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvValue = itemView.findViewById(R.id.tv_value);
        }
    }

    ISelectValue mISelectValue;

    public void setISelectValue(ISelectValue iSelectValue){
        this.mISelectValue = iSelectValue;
    }

    /**
     * Receives the raw value without the "Mbps" suffix, plus its index.
     */
    public interface ISelectValue {
        public void getSelectValue(String value,int position);
    }

}
