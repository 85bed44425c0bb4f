/*
 * Hosts the two recycle-bin fragments in one frame and switches tabs by showing one and hiding the
 * other, recolouring the tab labels to match. The fragments are first looked up by the tags
 * "photo" and "person", so after the activity is recreated the fragment manager's existing
 * instances are reused rather than added again.
 */
package com.cm.photocomb.ui.more;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 回收站：“照片”和“人物”两个标签，分别是 PhotoRecyclerFragment 和 PersonRecyclerFragment
 */
public class RecyclerControllerActivity extends BaseFragmentActivity {

	@ViewInject(R.id.txt_tab_photo)
	private TextView txt_tab_photo;
	@ViewInject(R.id.txt_tab_person)
	private TextView txt_tab_person;

	private Fragment photoFragment;
	private Fragment personFragment;

	@Override
	protected int getCotentView() {
		return R.layout.activity_recycler_control;
	}

	@Override
	protected void initView() {
		photoFragment = getSupportFragmentManager().findFragmentByTag("photo");
		personFragment = getSupportFragmentManager().findFragmentByTag("person");
		// If either tag is missing, both fragments are created and added; the photo tab starts
		// visible and the person fragment hidden.
		if (photoFragment == null || personFragment == null) {
			photoFragment = new PhotoRecyclerFragment();
			personFragment = new PersonRecyclerFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.frame, photoFragment, "photo")
					.add(R.id.frame, personFragment, "person").hide(personFragment).commit();
		}
	}

	private void selectTab(boolean isPhoto) {
		// Each tap commits a new transaction; the selected tab's label takes headcolor and the
		// other takes gray.
		getSupportFragmentManager().beginTransaction().show(isPhoto ? photoFragment : personFragment)
				.hide(isPhoto ? personFragment : photoFragment).commit();
		txt_tab_photo.setTextColor(getResources().getColor(isPhoto ? R.color.headcolor : R.color.gray));
		txt_tab_person.setTextColor(getResources().getColor(isPhoto ? R.color.gray : R.color.headcolor));
	}

	@Event(value = { R.id.txt_back, R.id.txt_tab_photo, R.id.txt_tab_person })
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_tab_photo:
			selectTab(true);
			break;
		case R.id.txt_tab_person:
			selectTab(false);
			break;
		}
	}
}
