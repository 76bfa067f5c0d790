/*
 * Shows a welcome screen that holds a pager of full-size images and an agreement checkbox, and
 * only moves to the main screen once the box is checked. onCreate inflates the layout, binds the
 * views, then calls initView. initView fills the image list, gives it to the pager adapter, and
 * wires the checkbox so that its icon and mChecked follow its state. The two agreement links each
 * open a titled web page. The start button sets the preferences first flag and replaces this
 * screen with MainActivity.
 */
package com.zenrolin.jianying;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrolin.jianying.adapter.MyPagerAdapter;
import com.zenrolin.jianying.utils.PreferencesUtil;
import com.zenrolin.jianying.utils.Tt;
import com.zenrolin.jianying.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {

    @BindView(R.id.viewP)
    ViewPager viewPager;
    @BindView(R.id.btn)
    View btnStart;
    @BindView(R.id.checkAgree)
    CheckBox checkAgree;
    @BindView(R.id.llStart)
    View llStart;
    private List<ImageView> mImgList = new ArrayList<>();
    private MyPagerAdapter mPagerAdapter;
    private int[] imgArray = new int[]{
            R.mipmap.splash_
    };
    private boolean mChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout, and initView then uses the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    protected void initView() {

        // The list must be filled before the adapter is built from it.
        initData();

        mPagerAdapter = new MyPagerAdapter(mImgList);

        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // 获取到的实际position
                int newPosition = position % mImgList.size();
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The unchecked state and its icon are set by hand because the listener only reacts to
        // later changes.
        mChecked=false;
        checkAgree.setButtonDrawable(R.mipmap.wel_not_agree_agreement);
        // The listener swaps the drawable and stores the state that onViewClicked reads.
        checkAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                checkAgree.setButtonDrawable(R.mipmap.wel_agree_agreement);
            }else{
                checkAgree.setButtonDrawable(R.mipmap.wel_not_agree_agreement);
            }
            mChecked=isChecked;
        });
    }

    private void startHome() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the welcome screen, so going back from the main screen does not return
        // here.
        finish();
    }

    protected void initData() {
        if (mImgList == null) {
            mImgList = new ArrayList<>();
        }

        // Each resource id gets one ImageView, and FIT_XY stretches the image to fill the page
        // whatever its aspect ratio.
        for (int i = 0; i < imgArray.length; i++) {
            ImageView img = new ImageView(this);
            img.setImageResource(imgArray[i]);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            mImgList.add(img);
        }
    }

    @OnClick({R.id.xieyi, R.id.yinsi, R.id.btn})
    public void onViewClicked(View view) {
        // The same handler serves all three clickable views and picks the action by view id.
        switch (view.getId()) {
            case R.id.xieyi:
                WebActivity.start(this, "服务协议", "http://api.agreements.example/appManage/app/article/u/protocolInfo?protocolId=f36886ff7a914c7c96b6309d57b29b6f");
                break;
            case R.id.yinsi:
                WebActivity.start(this, "隐私政策", "http://api.agreements.example/appManage/app/article/u/protocolInfo?protocolId=f8ebcb45a81f4389a610a5b91bcf77eb");
                break;
            case R.id.btn:
                // Without agreement, only a toast is shown, nothing is saved and the screen stays.
                if (mChecked) {
                    PreferencesUtil.getInstance().setFirst(true);
                    startHome();
                } else {
                    Tt.show(this,"未勾选用户协议及隐私政策");
                }
                break;
        }
    }
}
