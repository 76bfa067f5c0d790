/*
 * Inflates the membership page and gives each of its four lists a layout manager and an adapter: a
 * horizontal image carousel, a horizontal row of plans, and vertical lists of privileges and user
 * comments. All the data are fixed lists built here. Only the plan list reacts to input, through a
 * callback that moves its selection to the tapped position.
 */
package com.zenrolin.jianying.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;
import com.zenrolin.jianying.adapter.CommentAdapter;
import com.zenrolin.jianying.adapter.LooperImageAdapter;
import com.zenrolin.jianying.adapter.PrivilegeAdapter;
import com.zenrolin.jianying.adapter.VIPItemAdapter;
import com.zenrolin.jianying.bean.VIPType;
import com.zenrolin.jianying.vip.CommentModel;
import com.zenrolin.jianying.vip.VIPPrivilegeModel;

import java.util.Arrays;

/**
 * My page, the membership part: the image carousel, the plans, the privileges and the comments.
 */
public class MyFragment extends Fragment {

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        RecyclerView rvLooper = view.findViewById(R.id.rvLooper);
        rvLooper.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The carousel adapter is given no data here, so its images come from the adapter itself.
        rvLooper.setAdapter(new LooperImageAdapter());

        RecyclerView rvVip = view.findViewById(R.id.rvVip);
        rvVip.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each plan is id, name, price and old price. The price is stored as a bare number, while
        // the old price carries the currency sign.
        VIPItemAdapter vipAdapter = new VIPItemAdapter(Arrays.asList(
                new VIPType("1", "连续包月", "18", "￥30"),
                new VIPType("2", "年度会员", "168", "￥360"),
                new VIPType("3", "季度会员", "45", "￥90")));
        // A tap selects the plan.
        vipAdapter.setISelectValue((money, id, position) -> vipAdapter.setPositionSelect(position));
        // The selection callback is set before the adapter is attached and refers to this same
        // adapter, so the selection state lives in the adapter.
        rvVip.setAdapter(vipAdapter);

        RecyclerView rvPrivilege = view.findViewById(R.id.rvPrivilege);
        rvPrivilege.setLayoutManager(new LinearLayoutManager(getContext()));
        // The flag is the averageUser value: false for the first privilege, true for the other
        // two.
        rvPrivilege.setAdapter(new PrivilegeAdapter(Arrays.asList(
                new VIPPrivilegeModel("高清导出", false),
                new VIPPrivilegeModel("去除水印", true),
                new VIPPrivilegeModel("海量素材", true))));

        RecyclerView rvComment = view.findViewById(R.id.rvComment);
        rvComment.setLayoutManager(new LinearLayoutManager(getContext()));
        // All three comments use the same default app icon as their head image, and the last
        // argument is the label.
        rvComment.setAdapter(new CommentAdapter(Arrays.asList(
                new CommentModel(android.R.drawable.sym_def_app_icon, "小王", "视频博主", "模板很多，导出很快。", "好用"),
                new CommentModel(android.R.drawable.sym_def_app_icon, "阿明", "旅行达人", "剪辑简单，特效丰富。", "推荐"),
                new CommentModel(android.R.drawable.sym_def_app_icon, "小李", "学生", "会员很划算。", "划算"))));
        return view;
    }
}
