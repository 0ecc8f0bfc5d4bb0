/*
 * Full-screen image viewer with no title bar: it loads the image at the "url" extra with Glide and
 * closes on any tap on the image.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;

/**
 * 查看大图（extra "url"），点击图片关闭
 */
public class ImageViewActivity extends BaseActivity {
    private ImageView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_view;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void initViews() {
        imageView = findViewById(R.id.ivImage);
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // Glide.with(this) ties the load to this activity's lifecycle, so the load stops when the
        // activity is destroyed.
        Glide.with(this).load(url).into(imageView);
    }

    @Override
    protected void initListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
