/*
 * Inflates the home layout and fills two lists with fixed data: a four-column grid of editing
 * entries, each an icon and a name, and a vertical list of hot topic titles. No state is kept, so
 * everything is built again on each onCreateView.
 */
package com.zenrolin.jianying.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;
import com.zenrolin.jianying.adapter.HotAdapter;
import com.zenrolin.jianying.adapter.VideoBianjiAdapter;
import com.zenrolin.jianying.bean.ItemViewModel;

import java.util.Arrays;

/**
 * Home page: the video-editing entries and the hot list.
 */
public class HomeFragment extends Fragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView rvVideo = view.findViewById(R.id.rvVideo);
        // Four columns hold the four entries below in a single row.
        rvVideo.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rvVideo.setAdapter(new VideoBianjiAdapter(Arrays.asList(
                new ItemViewModel(android.R.drawable.ic_menu_edit, "剪辑"),
                new ItemViewModel(android.R.drawable.ic_menu_camera, "拍摄"),
                new ItemViewModel(android.R.drawable.ic_menu_gallery, "相册"),
                new ItemViewModel(android.R.drawable.ic_menu_slideshow, "影集"))));

        RecyclerView rvHot = view.findViewById(R.id.rvHot);
        rvHot.setLayoutManager(new LinearLayoutManager(getContext()));
        // The hot list takes plain strings rather than ItemViewModel entries.
        rvHot.setAdapter(new HotAdapter(Arrays.asList("旅行vlog", "卡点视频", "美食记录")));
        return view;
    }
}
