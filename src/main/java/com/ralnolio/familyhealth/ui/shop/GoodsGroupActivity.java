/*
 * Lists the goods of one group. start puts groupId and title into the Intent. initViews reads them
 * back, shows the title in the toolbar and fills the ViewPager with a single CommodityPageFragment
 * for that groupId. initData and initListeners do nothing.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.shop.fragment.CommodityPageFragment;

public class GoodsGroupActivity extends BaseActivity  {
    private String groupId;
    private String title;
    private ViewPager viewPager;

    public static void start(
            Context context, String groupId,String title) {
        Intent intent = new Intent(context, GoodsGroupActivity.class);
        intent.putExtra("groupId",groupId);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // These extras are set only by start; an activity opened another way gets null here.
        groupId = getIntent().getStringExtra("groupId");
        title = getIntent().getStringExtra("title");
        setupToolbar("",title,"",true);
        viewPager = findViewById(R.id.v_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount is 1, so position is always 0 and is not used.
                return CommodityPageFragment.newInstance(null,GoodsGroupActivity.this.groupId);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

    }


    @Override
    protected int getLayoutId() {
       // ShopActivity uses this same layout.
       return R.layout.activity_goodsgroup;
    }




    @Override
    protected void initData() {
        
    }

    @Override
    protected void initListeners() {
        
    }
}
