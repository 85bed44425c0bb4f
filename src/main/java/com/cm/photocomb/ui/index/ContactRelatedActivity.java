/*
 * Lets the user link a person, received as an XPerson extra, to a phone contact picked from an
 * alphabetical, searchable list. Contacts come from the app-wide cache in WorkApp. When that cache
 * is empty they are read once on a background thread and posted to the handler, which builds the
 * adapter and sets isLoad. The side bar and the search box do nothing until isLoad is true.
 * Confirming a pick writes the person's avatar as the contact photo, renames the person, stores
 * the pairing in the database and broadcasts the change before closing.
 */
package com.cm.photocomb.ui.index;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.SortAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.model.ContactModel;
import com.cm.photocomb.model.ContactRelatedModel;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.ClearEditText;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.SideBar;

import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//关联联系人
public class ContactRelatedActivity extends BaseFragmentActivity {

	@ViewInject(R.id.country_lvcountry)
	private ListView sortListView;
	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.filter_edit)
	private ClearEditText mClearEditText;
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	/**
	 * Stays false until the handler installs the adapter. The side bar and text watcher check it
	 * because adapter is null before then.
	 */
	private boolean isLoad=false;

	/**
	 * The full contact list the adapter is built on. filterData searches it and passes it through
	 * unchanged for an empty query.
	 */
	private List<ContactModel> SourceDateList = new ArrayList<ContactModel>();

	private SortAdapter adapter;
	private XPerson xPerson;
	private String content;
	/**
	 * The caller's list position, sent back in the refresh broadcast; it is -1 when the caller
	 * sent none.
	 */
	private int personPosition;

	@Override
	protected void initString() {

	}

	@Override
	protected int getCotentView() {
		return R.layout.activity_contact_list;
	}

	@Override
	protected void initView() {
		xPerson = (XPerson) getIntent().getSerializableExtra(
				IntentCom.Intent_person);
		personPosition = getIntent().getIntExtra(IntentCom.Intent_Position, -1);
		// Without a person there is nothing to link, so the screen closes instead of wiring
		// listeners and starting the load.
		if (xPerson == null) {
			finish();
		}else{
			isLoad=false;
			initViews();
		}
		
	}

	@Override
	protected void initData() {
		AlbumHelper.getHelper().init(this);

		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(R.string.ContactRelatedActivity_title);
		// LOADING stays until handler message 1 chooses EMPTY or CONTENT.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
	}

	private void initViews() {
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if(isLoad){
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				final ContactModel contactModel = (ContactModel) adapter.getItem(position);
				String str_content1=getString(R.string.ContactRelatedActivity_content1);
				String str_content3=getString(R.string.ContactRelatedActivity_content3);
				String str_content5=getString(R.string.ContactRelatedActivity_content5);
				// The confirmation text joins the three resource strings, with the person's name
				// after the first and the contact's name after the second.
				content = str_content1+ xPerson.getPerson_name()+str_content3+contactModel.getUserName() +str_content5;

				new ConfireDialog(context, "", content,new UpdateData() {
					@Override
					public void update() {
						try {
							// 用人物头像更新通讯录联系人照片
							String message=getString(R.string.ContactRelatedActivity_pb_start);
							ProgressDialogUtil.startProgress(context,message);
							// The contact is removed from the shared cache before its photo
							// changes and added back afterwards, on success or failure.
							WorkApp.workApp.listContact.remove(contactModel);
							// The avatar is decoded through getSmallBitmap with 200 by 200, turned
							// into bytes and written to the contact with this raw id. The person
							// is then renamed to the contact's name.
							contactModel.setHeadImg(MethodUtils.getSmallBitmap(xPerson.getAvatar_path(), 200, 200));
							AlbumHelper.getHelper().init(context);
							byte[] photo = FileUtils.Bitmap2Bytes(contactModel
									.getHeadImg());
							AlbumHelper.getHelper().updateContactPhoto(photo,
									contactModel.getRaw_id());
							WorkApp.getPhotoProc().editPersonName(xPerson, contactModel.getUserName());

							ProgressDialogUtil.stopProgress();
							String toast1=getString(R.string.ContactRelatedActivity_toast1);
							MethodUtils.showToast(getApplicationContext(), toast1);
							// 保存本地记录
							ContactRelatedModel contactRelate = new ContactRelatedModel();
							contactRelate.setContactId(contactModel.getRaw_id()+"");
							contactRelate.setPersonId(xPerson.getPerson_id()+"");
							Database.getInstance(context).save(contactRelate);
								// The contact goes back into the cache. The person id is added to
								// personIdList only when it is not already there, so linking again
								// adds no duplicate id.
								WorkApp.workApp.listContact.add(contactModel);
								if(!WorkApp.workApp.personIdList.contains(xPerson.getPerson_id()+"")){
									WorkApp.workApp.personIdList.add(xPerson.getPerson_id()+"");
								}
								// Receivers of action.resh.data.contact.related get the caller's
								// position and the newly linked name.
								Intent intent = new Intent("action.resh.data.contact.related");
								intent.putExtra(IntentCom.Intent_Position, personPosition);	
								intent.putExtra(IntentCom.Intent_person_name, contactModel.getUserName());
								sendBroadcast(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.e(e.toString());
							ProgressDialogUtil.stopProgress();
							// On any exception the contact is re-added only if absent, so the
							// cache keeps it without a second copy.
							if (!WorkApp.workApp.listContact.contains(contactModel)) {
								WorkApp.workApp.listContact.add(contactModel);
							}
							MethodUtils.showToast(getApplicationContext(), getString(R.string.ContactRelatedActivity_toast2));
						}
						
					}

					@Override
					public void confire() {

					}

					@Override
					public void cancel() {

					}
					
				}).show();
			}
		});

		getData();

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(isLoad){
					// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
					filterData(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void getData() {
		// A non-empty cache is copied at once. Otherwise contacts are read off the main thread and
		// also stored in the cache. Either way message 1 is sent, so the adapter is built on the
		// handler's thread.
		if (WorkApp.workApp.listContact.size() > 0) {
			SourceDateList.clear();
			SourceDateList.addAll(WorkApp.workApp.listContact);
			handler.sendEmptyMessage(1);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					WorkApp.workApp.listContact = AlbumHelper.getHelper()
							.getContact();
					SourceDateList.clear();
					SourceDateList.addAll(WorkApp.workApp.listContact);
					handler.sendEmptyMessage(1);
				}
			}).start();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Event(value = { R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			// Hides the soft keyboard tied to the search box, then closes.
			MethodUtils.hideSoft(ContactRelatedActivity.this, mClearEditText);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<ContactModel> filterDateList = new ArrayList<ContactModel>();

		// An empty query shows SourceDateList itself. Otherwise a name is kept when it contains
		// the query as a case-sensitive substring: "an" keeps "Joan" but not "Anna".
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (ContactModel contact : SourceDateList) {
				String name = contact.getUserName();
				if (name.indexOf(filterStr.toString()) != -1) {
					filterDateList.add(contact);
				}
			}
		}
		// With no match, the empty view switches to the default contact image and the no-result
		// text, and the adapter still receives the empty list.
		if(filterDateList.size()==0){
			multiStateView.setEmptyViewImg(R.drawable.contact_head_default);
			String strContent=getString(R.string.ContactRelatedActivity_empty_content);
			multiStateView.setEmptyViewContent(strContent);
			multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
		}else{
			multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
		}
		adapter.updateListView(filterDateList);
	}

	/**
	 * A Handler created with no arguments binds to the thread that runs this field initializer,
	 * the thread that constructs the activity. Message 1 from the loader thread is therefore
	 * handled there and not on the loader.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A new adapter is built on each message 1. An empty source list shows the second
				// empty-content text, not the search one.
				adapter = new SortAdapter(ContactRelatedActivity.this,
						SourceDateList);
				sortListView.setAdapter(adapter);
				if(SourceDateList.size()==0){
					String string=getString(R.string.ContactRelatedActivity_empty_content2);
					multiStateView.setEmptyViewContent(string);
					multiStateView.setEmptyViewImg(R.drawable.contact_head_default);
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}else{
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				}
				// Set last, so the side bar and search box reach the adapter only once it exists.
				isLoad=true;
				break;
			default:
				break;
			}
		}
	};
}
