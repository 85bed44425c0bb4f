/*
 * Lets the user pick which of several persons becomes the main person of a merge and what the
 * merged person is called. onCreate builds a horizontal photo strip backed by
 * MergerPhotoListAdapter. The dialog registers itself as that adapter's selection listener, so
 * picks arrive in OnPhotoListSelectPhoto. The adapter's selected index is read back throughout to
 * find the current main person. Picks and typing in the text watcher both refresh the preview
 * texts and the OK button state. OK reports the main person and final name to
 * OnMergerPersonListener and closes; Cancel closes without reporting.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.MergerPhotoListAdapter;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;

import eldetor.model.XPerson;

import java.util.List;

/*
 * ClassName MergeDialog 
 * Description 合并人物时 选择主人物并输入合并后的名字
 */
public class MergeDialog extends Dialog implements MergerPhotoListAdapter.OnPhotoListSelectPhotoListener{

	private EditUsrInfoActivity.UpdateUser updateUser;
	
	private Button mOKView ;
	private ImageView img_big;
	private TextView txt_content,txt_name;
	private Context context;
	private RecyclerView recyclerview_photos;
	private MergerPhotoListAdapter mMergerListAdapter;
	/**
	 * Must hold at least one person: onCreate reads index 0, and several methods index it with the
	 * adapter's selection, with no bounds checks.
	 */
	private List<XPerson> personList;
	private ImageView img_blur_bg;
	private RelativeLayout mLayout_up;
	private EditText edit_name;
	/**
	 * Set only when OK is pressed, to the person at the adapter's selected index at that moment.
	 */
	private XPerson mainMergeXPerson;
	/**
	 * Trimmed text of edit_name, or the main person's own name when that text is empty.
	 */
	private String mergePersonName ;
	private OnMergerPersonListener mOnMergerPersonListener;
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			// Trimming makes a spaces-only entry count as empty, which disables OK when the
			// selected person has the default name.
			String personNewName = editable.toString().trim();
			setOKBtnEnable(personNewName);
			
			String tip = MergeDialog.this.getContext().getString(R.string.MergeDialog_txt_tip);
			// The fallback name is the currently selected person's, so clearing the field restores
			// that person's name in both preview texts.
			String personOldName = personList.get( mMergerListAdapter.getSelectPhoto()).getPerson_name();
			if(TextUtils.isEmpty(personNewName)){
				txt_content.setText(tip+"“"+ personOldName+"”");
				txt_name.setText(personOldName+"");
			}else{
				txt_content.setText(tip+"“"+personNewName+"”");
				txt_name.setText(personNewName+"");
			}
			
		}
	};
	
	
	public MergeDialog(Context context,List<XPerson> personList,OnMergerPersonListener onMergerPersonListener ) {
		super(context,R.style.FullScreenBaseDialog);
		this.context = context;
		this.personList = personList;
		this.mOnMergerPersonListener = onMergerPersonListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_merge);
		
		mOKView = (Button) this.findViewById(R.id.btn_update);
		Button mCancelView = (Button) this.findViewById(R.id.btn_no_update);
		
		txt_content = (TextView) this.findViewById(R.id.txt_content);
		txt_name = (TextView) this.findViewById(R.id.txt_name);
		img_big = (ImageView) this.findViewById(R.id.img_big);
		img_blur_bg= (ImageView) this.findViewById(R.id.img_blur_bg);
		edit_name = (EditText) this.findViewById(R.id.edit_name);
		mLayout_up = (RelativeLayout) this.findViewById(R.id.layout_up);
		recyclerview_photos = (RecyclerView) findViewById(R.id.recyclerview_photos);
		
		this.setCanceledOnTouchOutside(false);

		edit_name.addTextChangedListener(textWatcher);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
		recyclerview_photos.setLayoutManager(layoutManager);

		
		mMergerListAdapter =new MergerPhotoListAdapter(context, personList);
		mMergerListAdapter.setOnPhotoListSelectPhotoListener(this);

		
		// The preview starts with the first list entry's avatar and name, before the adapter is
		// attached.
		WorkApp.finalBitmap.displayMergBigPhoto(img_big,personList.get(0).getAvatar_path());
		txt_name.setText(personList.get(0).getPerson_name()+"");
		
		// The blur copies whatever img_big shows when it runs, so it is posted 500 ms after the
		// photo request above rather than run at once; below API 17 (JELLY_BEAN_MR1) no blur is
		// made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setBlurBackground();
				}
			}, 500);
		}
		
		recyclerview_photos.setAdapter(mMergerListAdapter);
		
		// All three posted runnables are timed from this point, so the order is scroll to the end
		// at 300 ms, blur at 500 ms, then scroll back to the start at 800 ms.
		new  Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// With a single person, size()-1 is 0, so both scrolls target the same item.
				recyclerview_photos.smoothScrollToPosition(personList.size()-1);
				
			}
		}, 300);
		

		new  Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				recyclerview_photos.smoothScrollToPosition(0);
				
			}
		}, 800);
		
		int selectPhoto = mMergerListAdapter.getSelectPhoto();
		XPerson xPerson = personList.get(selectPhoto);
		String defaluPersonName = getContext().getString(R.string.default_person_name);
		String editHint = getContext().getString(R.string.MergeDialog_edit_hint);
		
		// The hint shows the selected person's name unless it equals the placeholder default name,
		// in which case the generic edit hint is shown instead.
		edit_name.setHint(!defaluPersonName.equals(xPerson.getPerson_name())?xPerson.getPerson_name():editHint);
		
		String tip = getContext().getString(R.string.MergeDialog_txt_tip);
		txt_content.setText(tip+"“"+xPerson.getPerson_name()+"”");
		
		// Passing the person's own name means OK starts disabled only when that name is the
		// default placeholder.
		setOKBtnEnable(xPerson.getPerson_name());
		
		mOKView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainMergeXPerson = personList.get(mMergerListAdapter.getSelectPhoto());
				mergePersonName = edit_name.getText().toString().trim();
				
				// An empty entry keeps the main person's current name and skips the duplicate-name
				// check.
				if(TextUtils.isEmpty(mergePersonName)){
					mergePersonName = mainMergeXPerson.getPerson_name();
				}else {
					// Any existing person with the typed name blocks the merge; the toast and
					// early return leave the dialog open for another try.
					if(isHaveSameName(mergePersonName)){
						String toast1 = MergeDialog.this.getContext().getString(R.string.MergeDialog_toast1);
						 MethodUtils.showToast(context.getApplicationContext(), toast1);
						return;
					}
				}
				
				mOnMergerPersonListener.onMergerPersonListener(mainMergeXPerson, mergePersonName);
				
				MethodUtils.hideSoft(context, edit_name);
				MergeDialog.this.dismiss();
			}
			
			// True when the photo processor's query returns at least one person with that name.
			private boolean isHaveSameName(String personName) {
				List<XPerson> mergeList = WorkApp.getPhotoProc().queryPerson(personName);
				
				return mergeList.size()==0?false:true;
			}
		});
		mCancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel never calls the merge listener; it only stops the progress indicator,
				// hides the keyboard and closes.
				ProgressDialogUtil.stopProgress();
				MethodUtils.hideSoft(context, edit_name);
				MergeDialog.this.dismiss();
			}
		});
		
	}





	/**
	 * Here the OK state depends only on the picked person's name, not on the typed text: the
	 * default name disables OK and any other name enables it. The blur is then redone at once for
	 * the new photo.
	 */
	public void OnPhotoListSelectPhoto(String selectPhotoUrl,XPerson xPerson) {
		WorkApp.finalBitmap.displayMergBigPhoto(img_big,selectPhotoUrl);
		
		String defaluPersonName = getContext().getString(R.string.default_person_name);
		String editHint = getContext().getString(R.string.MergeDialog_edit_hint);
		String tip = getContext().getString(R.string.MergeDialog_txt_tip);
		edit_name.setHint(!defaluPersonName.equals(xPerson.getPerson_name())?xPerson.getPerson_name():editHint);

		if(defaluPersonName.equals(xPerson.getPerson_name())){
			txt_content.setText(tip+"“"+xPerson.getPerson_name()+"”");
			txt_name.setText(xPerson.getPerson_name()+"");

			
			// Disabling here changes only the text color; the background stays as it was.
			mOKView.setTextColor(context.getResources().getColor(R.color.txt_disable));
			mOKView.setEnabled(false);
		}else {
			txt_content.setText(tip+"“"+xPerson.getPerson_name()+"”");
			txt_name.setText(xPerson.getPerson_name()+"");
			
			
			
			mOKView.setBackgroundResource(R.drawable.btn_dialog);
			mOKView.setTextColor(context.getResources().getColor(R.color.txt_dialog));
			mOKView.setEnabled(true);
		}
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setBlurBackground();
		}
		
		
	}

	 /**
	  * Maps a name to a flag: the default name or "" gives false, anything else gives true. The
	  * flag is then applied by the boolean overload.
	  */
	 public void setOKBtnEnable(String personName){
		String defaluPersonName = getContext().getString(R.string.default_person_name);
		 if(defaluPersonName.equals(personName) ||"".equals(personName)){
			 setOKBtnEnable(false);
		 }else{
			 setOKBtnEnable(true);
		 }
	
	 }
	 
	 /**
	  * The flag matters only when the selected person still has the default name. If the selected
	  * person has a real name, OK is enabled whatever the flag says. For a default-named person,
	  * typing "" gives false (grey text, disabled), while any other text gives true (enabled).
	  */
	 public void setOKBtnEnable(boolean enable){
		 String person_name = personList.get(mMergerListAdapter.getSelectPhoto()).getPerson_name();
		String defaluPersonName = getContext().getString(R.string.default_person_name);
		 if(!defaluPersonName.equals(person_name)){
			mOKView.setBackgroundResource(R.drawable.btn_dialog);
			mOKView.setTextColor(context.getResources().getColor(R.color.txt_dialog));
			mOKView.setEnabled(true);
		 }else{
			 if(!enable){
				 mOKView.setTextColor(context.getResources().getColor(R.color.txt_disable));
				 mOKView.setEnabled(false);
			 }else{
				 mOKView.setTextColor(context.getResources().getColor(R.color.txt_dialog));
				 mOKView.setEnabled(true);
			 }
		 }
	 }
	
	public  void setOnMergerPersonListener(OnMergerPersonListener listener){
		this.mOnMergerPersonListener = listener;
	}
	
	/**
	 * Called once per successful OK, with the chosen main person and the final, non-empty or
	 * fallback name.
	 */
	public interface OnMergerPersonListener{
		public void onMergerPersonListener(XPerson  mainPerson,String mergePersonName);
	}
	
	/**
	 * Snapshots img_big through its drawing cache, blurs that bitmap with radius 25 and sets the
	 * result as img_blur_bg's background. Any exception is only logged, leaving the previous
	 * background in place.
	 */
	public void setBlurBackground() {
		try {
			img_big.setDrawingCacheEnabled(true);
			Bitmap srcBitmap = img_big.getDrawingCache();
			Bitmap blurBitmap = MethodUtils.blurBitmap(context, srcBitmap, 25f);
			Drawable drawble = MethodUtils.bitmapToDrawble(blurBitmap,context);
			img_blur_bg.setBackgroundDrawable(drawble);
			img_big.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}
	
}
