/*
 * Builds the main screen, where three fragments sit in a pager that cannot be swiped, so the
 * bottom navigation bar is the only way to change page. onCreate inflates the layout, binds the
 * two views, gives the pager an adapter over a fixed fragment list and maps each menu item to a
 * pager position.
 */
package com.zenrolin.jianying;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.zenrolin.jianying.home.HomeFragment;
import com.zenrolin.jianying.my.MyFragment;
import com.zenrolin.jianying.tools.ToolFragment;
import com.zenrolin.jianying.weight.NoScrollViewPager;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen: the home, tool and my pages in a pager that only the bottom bar turns.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * ButterKnife fills this field from the layout, so it must stay non-private for the generated
     * binding code to set it.
     */
    @BindView(R.id.viewPager)
    NoScrollViewPager mViewPager;
    @BindView(R.id.bottomNav)
    BottomNavigationViewEx mBnve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // The list order fixes the positions that the menu handler below uses: 0 home, 1 tool, 2
        // my.
        List<Fragment> fragments = Arrays.asList(HomeFragment.newInstance(), ToolFragment.newInstance(), MyFragment.newInstance());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        mBnve.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.home_menu:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.tool_menu:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.my_menu:
                    mViewPager.setCurrentItem(2);
                    break;
            }
            // Returning true lets the bar show the tapped item as selected; an id not listed above
            // leaves the page unchanged.
            return true;
        });
    }
}
