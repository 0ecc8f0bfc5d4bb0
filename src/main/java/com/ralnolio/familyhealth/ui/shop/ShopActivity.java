/*
 * Opens the points shop: a toolbar with a fixed title and a ViewPager holding a single
 * ChoiceFragment page. It reuses the goods-group layout, which provides the v_viewpager view, and
 * takes no Intent extras.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment;

public class ShopActivity extends BaseActivity {
    private ViewPager viewPager;
    private String title = "壹豆商城";

    public static void start(
            Context context) {
        Intent intent = new Intent(context, ShopActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setupToolbar("", title, "", true);
        viewPager = findViewById(R.id.v_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount returns 1, so this only ever builds the one ChoiceFragment page.
                return ChoiceFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_goodsgroup;
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }


}
