/*
 * Switches among three pages in one container from a bottom navigation bar, and passes activity
 * results on to a page. The three fields hold the pages. On each selection the listener hides
 * every known page, then adds the chosen one the first time or shows it after that, all in one
 * transaction. initView refills the fields from the fragment manager before any selection, so
 * pages restored after recreation are reused rather than added twice.
 */
package com.zenrolin.jianying;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrolin.jianying.home.HomeFragment;
import com.zenrolin.jianying.my.MyFragment;
import com.zenrolin.jianying.tools.ToolFragment;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Log tag, used when result forwarding meets a null fragment entry.
     */
    private String TAG = "MainActivity";

    /**
     * Each page field is null until its page is created on first selection or found among restored
     * fragments; null means the page is not yet added.
     */
    Fragment homeFragment;
    Fragment toolFragment;
    Fragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        ButterKnife.bind(this);

        initView();

    }

    private void initView() {
        BottomNavigationView navi = findViewById(R.id.navigation);
        // After a recreation the manager has restored the pages; the fields point at them again.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) {
                homeFragment = page;
            } else if (page instanceof ToolFragment) {
                toolFragment = page;
            } else if (page instanceof MyFragment) {
                myFragment = page;
            }
        }
        navi.setOnNavigationItemSelectedListener(item -> {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Hiding everything first leaves only the selected page visible: going from home to
            // tools hides home and adds tools, and going back hides both, then shows home.
            hideAllFragment(fragmentTransaction);

            // An item id that matches no case leaves a transaction that only hides pages.
            switch (item.getItemId()) {
                case R.id.home_menu:
                    if (homeFragment == null) {
                        homeFragment = HomeFragment.newInstance();
                        fragmentTransaction.add(R.id.FramePage, homeFragment);
                    } else {
                        fragmentTransaction.show(homeFragment);
                    }

                    break;
                case R.id.tool_menu:
                    if (toolFragment == null) {
                        toolFragment = ToolFragment.newInstance();
                        fragmentTransaction.add(R.id.FramePage, toolFragment);
                    } else {
                        fragmentTransaction.show(toolFragment);
                    }
                    break;
                case R.id.my_menu:
                    if (myFragment == null) {
                        myFragment = MyFragment.newInstance();
                        fragmentTransaction.add(R.id.FramePage, myFragment);
                    } else {
                        fragmentTransaction.show(myFragment);
                    }
                    break;
            }
            // Commits even after state was saved; a change made then may be lost when the activity
            // is restored.
            fragmentTransaction.commitAllowingStateLoss();
            // Returning true marks the tapped item as selected.
            return true;
        });
    }

    /**
     * Null fields are skipped, so pages never added are left alone.
     */
    public void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (toolFragment != null) {
            fragmentTransaction.hide(toolFragment);
        }
        if (myFragment != null) {
            fragmentTransaction.hide(myFragment);
        }
    }

@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    FragmentManager manager = this.getSupportFragmentManager();
    // Walks the manager's fragments in order and hands the result only to the first HomeFragment
    // or ToolFragment it meets; MyFragment is passed over.
    for (int count = 0; count < manager.getFragments().size(); count++) {
      Fragment frag = manager.getFragments().get(count);
      // Null entries are logged with the request code in hex and skipped.
      if (null == frag) {
        Log.w(TAG, "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
      } else if (frag instanceof HomeFragment) {
          handleResult(frag,requestCode, resultCode, data);
          return;
      } else if (frag instanceof ToolFragment) {
          handleResult(frag,requestCode,resultCode,data);
          return;
      }
    }
  }

  private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
    frag.onActivityResult(requestCode, resultCode, data);
  }


}
