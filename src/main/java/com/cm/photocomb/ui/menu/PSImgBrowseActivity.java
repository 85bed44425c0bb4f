/*
 * Shows a swipeable full-screen pager of internet photos passed in through the launching Intent,
 * opened at the requested index. initView hides the header, reads the serialized photo list and
 * the start position, wraps the list in a pager adapter whose photo-tap listener closes the
 * activity, and only then selects the start page.
 */
package com.cm.photocomb.ui.menu;

import android.view.View;
import android.widget.RelativeLayout;

import com.cm.photocomb.Entity.InternetPhotoUrlEntity;
import com.cm.photocomb.R;
import com.cm.photocomb.adapter.InternetImgViewPagerAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.view.ViewPagerSlide;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看器  
 * 
 */
public class PSImgBrowseActivity extends BaseFragmentActivity
{
    @ViewInject(R.id.head_layout)
    private RelativeLayout head_layout;

    // 查看的图片地址
    private List<InternetPhotoUrlEntity> photoUrlList;
    private int CurrentItem = 0;
    private InternetImgViewPagerAdapter normalViewPagerAdapter;
    @ViewInject(R.id.viewpager_picture)
    private ViewPagerSlide viewpager_picture;
    

    @Override
    protected int getCotentView()
    {
        return R.layout.activity_img_browse;
    }

    @Override
    protected void initView()
    {
        head_layout.setVisibility(View.GONE);
        
        // The extra is cast unchecked to the list type, so the sender must have put a serializable
        // list of photo entries under this key.
        photoUrlList = (List<InternetPhotoUrlEntity>) getIntent().getSerializableExtra(IntentCom.Intent_photo);
        CurrentItem = getIntent().getIntExtra(IntentCom.Intent_picShowPos, 0);
        normalViewPagerAdapter = new InternetImgViewPagerAdapter(photoUrlList,new PhotoViewAttacher.OnPhotoTapListener() {
            
            @Override
            public void onPhotoTap(View view, float x, float y)
            {
                // A single tap on any photo closes the viewer.
                finish();
            }
        });
        viewpager_picture.setAdapter(normalViewPagerAdapter);
        // This runs after setAdapter so the pager has pages to move to; position 0 is used when
        // the extra is missing.
        viewpager_picture.setCurrentItem(CurrentItem);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initString()
    {

    }
 
}
