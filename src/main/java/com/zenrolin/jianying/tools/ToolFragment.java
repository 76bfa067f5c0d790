/*
 * Inflates the tools page and fills its grid with eight fixed tool entries, each an icon resource
 * and a name, through GongJuItemAdapter. Nothing is kept between calls.
 */
package com.zenrolin.jianying.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;
import com.zenrolin.jianying.adapter.GongJuItemAdapter;
import com.zenrolin.jianying.bean.ItemViewModel;

import java.util.Arrays;

/**
 * Tools page: the tool grid.
 */
public class ToolFragment extends Fragment {

    public static ToolFragment newInstance() {
        return new ToolFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tool, container, false);

        RecyclerView rvTool = view.findViewById(R.id.rvTool);
        // With four columns, the eight entries below fill exactly two rows of 4 + 4.
        rvTool.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Entry order is grid order, filled row by row.
        rvTool.setAdapter(new GongJuItemAdapter(Arrays.asList(
                new ItemViewModel(android.R.drawable.ic_menu_crop, "裁剪"),
                new ItemViewModel(android.R.drawable.ic_menu_rotate, "旋转"),
                new ItemViewModel(android.R.drawable.ic_media_ff, "变速"),
                new ItemViewModel(android.R.drawable.ic_media_rew, "倒放"),
                new ItemViewModel(android.R.drawable.ic_btn_speak_now, "配乐"),
                new ItemViewModel(android.R.drawable.ic_menu_edit, "字幕"),
                new ItemViewModel(android.R.drawable.ic_menu_gallery, "滤镜"),
                new ItemViewModel(android.R.drawable.ic_menu_slideshow, "画中画"))));
        return view;
    }
}
