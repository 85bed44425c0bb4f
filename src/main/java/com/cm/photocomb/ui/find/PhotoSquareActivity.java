/*
 * Shows the photo square, a paged feed of photo posts loaded from the server, with
 * pull-to-refresh, load-more, up/down votes and links to the comment list and the photo picker.
 * pageNum, pageSize and total drive the paging. getData sends the page request, and its callbacks
 * either replace or extend the adapter's list and set the MultiStateView to loading, empty,
 * content or error. A vote posts to the comment endpoint and then edits the tapped PhotoBlogModel
 * in place. updateListViewItem then redraws only that row's counters and icons, not the whole
 * list. onResume reloads from the top when the current intent carries INTENT_REFRESH_PS, which the
 * publish screen sets.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PhotoSquareAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.PSCommentResultModel;
import com.cm.photocomb.model.PSLinkpeoplesModel;
import com.cm.photocomb.model.PhotoBlogModel;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 趣图广场
 */

public class PhotoSquareActivity extends BaseFragmentActivity implements XListView.IXListViewListener, PhotoSquareAdapter.OnCommentClickListener {

    /**
     * These type codes are sent as the "type" field of a vote and are matched again in the cancel
     * branch; this class only ever sends TYPE_UP or TYPE_DOWN.
     */
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_UP = 1;
    private static final int TYPE_DOWN = 2;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.img_right)
    private ImageView img_right;

    @ViewInject(R.id.xlistview_img)
    private XListView listView;

    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;

    private PhotoSquareAdapter photoSquareAdapter;

    private List<PhotoBlogModel> resultList = new ArrayList<PhotoBlogModel>();

    protected static final int STATUE_CANCEL = 1;
    protected static final int STATUE_SUCCESS = 0;

    /**
     * pageNum is a zero-based page index. onRefresh resets it to 0, onLoadMore moves it forward,
     * and a failed load-more moves it back.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    /**
     * total is the server's post count from the last response that had data; it controls both
     * load-more and the empty state.
     */
    private int total = 0;
    /**
     * These unit strings are appended to the counts when a single row is redrawn in
     * updateListViewItem.
     */
    private String unit_down;
    private String unit_up;
    private String unit_comment;
    private String userCode;

    @Override
    protected int getCotentView() {
        return R.layout.activity_photo_square;
    }

    @Override
    protected void initView() {
        // Loads the unit strings before any row can be redrawn.
        initString();
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("趣图广场");
        txt_back.setVisibility(View.VISIBLE);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.icon_navbar_camera);

        photoSquareAdapter = new PhotoSquareAdapter(context, resultList);
        photoSquareAdapter.setOnCommentClickListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a response shows there is more than one page.
        listView.setPullLoadEnable(false);
        listView.setAdapter(photoSquareAdapter);
        listView.setXListViewListener(this, null);
        // The loading state shows until the first getData callback replaces it.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        getData(true);
    }

    @Override
    protected void initString() {
        unit_down = context.getString(R.string.PhotoSquareAdapter_txt_down);
        unit_up = context.getString(R.string.PhotoSquareAdapter_txt_up);
        unit_comment = context.getString(R.string.PhotoSquareAdapter_txt_comment);
    }

    /**
     * refresh tells the callbacks whether this request came from onRefresh or onLoadMore; pageNum
     * must already be set for the page wanted.
     */
    private void getData(final boolean refresh) {
        JSONObject json = HttpJsonData.getJsonBase();
        JSONObject data = new JSONObject();
        try {
            data.put("userCode", new StringBuilder(String.valueOf(WorkApp.getUserMe().getUserCode())).toString());
            data.put("pageNum", pageNum);
            data.put("pageSize", pageSize);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpBus().startHttp(HttpConfig.URL_PHOTO_SQUARE_LIST, json, new HttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
                // Both indicators are stopped on every outcome, because either gesture may have
                // started this request.
                listView.stopLoadMore();
                listView.stopRefresh();
                // If the data is empty, the list is left as it is, but the state below is still
                // set from the previous total.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    total = json.optInt("total");
                    Gson gson = new Gson();
                    List<PhotoBlogModel> tempList = gson.fromJson(json.optString("resultList"),
                            new TypeToken<List<PhotoBlogModel>>() {
                            }.getType());
                    // A refresh passes its page to setListsClear, while a load-more passes its
                    // page to setLists.
                    if (refresh) {
                        photoSquareAdapter.setListsClear(tempList);
                    } else {
                        photoSquareAdapter.setLists(tempList);
                    }
                    // More pages exist while total is above the number of rows asked for so far.
                    // For example, with total 25 and pageSize 10, page 1 gives 25 > 20, so
                    // load-more stays on; page 2 gives 25 > 30, which is false, so it turns off.
                    if (total > pageSize * (pageNum + 1)) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                }
                if (total == 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }

            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                listView.stopLoadMore();
                listView.stopRefresh();
                // A non-success result still shows the content state, so items already loaded stay
                // visible.
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                listView.stopLoadMore();
                listView.stopRefresh();
                // Undoes the pageNum++ from onLoadMore so that the next load-more asks for the
                // same page again; a refresh stays at page 0.
                if (!refresh) {
                    pageNum--;
                }
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        // onNewIntent calls setIntent, so this reads the latest intent. The extra is never removed
        // here, so every resume while that intent is current reloads the feed.
        boolean refresh = getIntent().getBooleanExtra(IntentCom.INTENT_REFRESH_PS, false);
        if (refresh) {
            onRefresh();
            // Scrolls back to the top so the new first page can be seen.
            listView.smoothScrollToPosition(0);
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    @Event(value = {R.id.txt_back, R.id.img_right})
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.img_right:
                startActivity(new Intent(context, PSPhotoListActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        pageNum = 0;
        getData(true);
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request; onFailure lowers it again if the load fails.
        pageNum++;
        getData(false);
    }

    @Override
    public void onCommentClick(View view, int postion) {
        MethodUtils.showToast(context.getApplicationContext(), "跳转评论列表界面");
        Intent intent = new Intent(context, PSCommentListActivity.class);
        // position indexes the adapter's list, and the post's code is passed under the literal key
        // "photo_blog_code".
        intent.putExtra("photo_blog_code", photoSquareAdapter.getLists().get(postion).getPhotoBlogCode());
        startActivity(intent);
    }

    @Override
    public void onUpClick(View view, int position) {
        upAndDownPhotoBlog(position, TYPE_UP);
    }

    @Override
    public void onDownClick(View view, int position) {
        upAndDownPhotoBlog(position, TYPE_DOWN);
    }

    /**
     * 顶和踩交互
     */
    private void upAndDownPhotoBlog(final int position, final int actionType) {
        // The model is final and is changed in place by the callbacks, so the adapter list shows
        // the new counts without being reloaded.
        final PhotoBlogModel photoBlogModel = photoSquareAdapter.getLists().get(position);
        String photoBlogCode = photoBlogModel.getPhotoBlogCode();

        JSONObject json = HttpJsonData.getJsonBase();
        JSONObject data = new JSONObject();
        try {
            data.put("userCode", new StringBuilder(String.valueOf(WorkApp.getUserMe().getUserCode())).toString());
            data.put("photoBlogCode", photoBlogCode);
            data.put("type", actionType);
            // replyUserCode is the post author's code, sent as a string; userCode is the user who
            // is voting.
            data.put("replyUserCode", new StringBuilder(String.valueOf(photoBlogModel.getUserCode())).toString());
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        new HttpBus().startHttp(HttpConfig.URL_PS_COMMENT, json, new HttpBaseInter() {
            // This field is shared by both callbacks of this one request and holds the last parsed
            // response.
            private PSCommentResultModel commentResultModel;

            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        Gson gson = new Gson();
                        commentResultModel = gson.fromJson(data, PSCommentResultModel.class);
                        LogUtils.d(commentResultModel.toString());
                        // The server's counts replace the local ones. commentFlag becomes 1 after
                        // an up vote and 2 after a down vote, which are the values
                        // updateListViewItem maps to the pressed icons.
                        photoBlogModel.setCommentNum(commentResultModel.getCommentNum());
                        photoBlogModel.setDownNum(commentResultModel.getDownNum());
                        photoBlogModel.setUpNum(commentResultModel.getUpNum());
                        photoBlogModel.setCommentFlag(actionType == TYPE_UP ? 1 : 2);
                        // The linked-people list is replaced in place only when the server sends
                        // one, so the row's adapter still holds the same list object.
                        if (commentResultModel.getLinkPeoples() != null) {
                            photoBlogModel.getLinkPeoples().clear();
                            photoBlogModel.getLinkPeoples().addAll(commentResultModel.getLinkPeoples());
                        }
                        updateListViewItem(position);
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        Gson gson = new Gson();
                        commentResultModel = gson.fromJson(data, PSCommentResultModel.class);
                        LogUtils.d(commentResultModel.toString());
                        // Status 1 in a non-success result is handled as undoing the user's
                        // earlier vote. The matching count drops by one, for example upNum 5
                        // becomes 4. The flag is set to 3 so neither icon shows pressed, and the
                        // user's entry is taken out of the linked people.
                        if (commentResultModel.getStatus() == 1) {
                            switch (actionType) {
                                case TYPE_COMMENT:
                                    break;
                                case TYPE_UP:
                                    photoBlogModel.setUpNum(photoBlogModel.getUpNum() - 1);
                                    break;
                                case TYPE_DOWN:
                                    photoBlogModel.setDownNum(photoBlogModel.getDownNum() - 1);
                                    break;
                            }
                            photoBlogModel.setCommentFlag(3);//取消点评或者踩

                            int location = getCurrentUserPositionInLinkPeople(photoBlogModel);
                            photoBlogModel.getLinkPeoples().remove(location);
                            updateListViewItem(position);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onFailure(StateException e, String msg) {
                // A network failure only shows a toast; the model and the row are not changed.
                MethodUtils.showToast(PhotoSquareActivity.this.context.getApplicationContext(), msg);

            }
        });
    }

    /**
     * Returns the index of the current user in the post's linked people, or 0 when the user is
     * absent or any error occurs.
     */
    private int getCurrentUserPositionInLinkPeople(PhotoBlogModel photoBlogModel) {
        // Starts at 0, which is also the result when no entry matches or the loop throws.
        int location = 0;
        try {
            for (int i = 0; i < photoBlogModel.getLinkPeoples().size(); i++) {
                PSLinkpeoplesModel model = photoBlogModel.getLinkPeoples().get(i);
                if (TextUtils.equals(model.getUserCode(), WorkApp.getUserMe().getUserCode())) {
                    location = i;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            location = 0;
        }
        return location;
    }

    /**
     * Redraws the vote counts, icons, comment count and linked-people strip of the row at this
     * adapter position, if that row is currently on screen.
     */
    protected void updateListViewItem(int position) {
        /*
         * 点顶和踩都只刷新使用的控件 对于加载一个新列表项是调用getView()方法传进来是一个null，不用此方法
         */
        if (position >= 0) {
            try {
                int visiblePosition = listView.getFirstVisiblePosition();
                // Works out the child index from the first visible position, plus an offset of
                // one. For example, position 7 with first visible 5 gives child 3.
                View view = listView.getChildAt(position - visiblePosition + 1);
                PhotoBlogModel photoBlogModel = photoSquareAdapter.getLists().get(position);
                // getChildAt returns null for an index with no child, so a row that is off screen
                // is skipped.
                if (view != null) {
                    TextView txt_up = (TextView) view.findViewById(R.id.txt_up);
                    ImageView img_up = (ImageView) view.findViewById(R.id.img_up);
                    TextView txt_down = (TextView) view.findViewById(R.id.txt_down);
                    ImageView img_down = (ImageView) view.findViewById(R.id.img_down);
                    ImageView img_comment = (ImageView) view.findViewById(R.id.img_comment);
                    TextView txt_comment = (TextView) view.findViewById(R.id.txt_comment);
                    RecyclerView recyclerview_link_people = (RecyclerView) view.findViewById(R.id.recyclerview_link_people);

                    txt_up.setText(new StringBuilder(String.valueOf(photoBlogModel.getUpNum())).append(unit_up).toString());
                    // Flag 1 shows the pressed up icon and flag 2 the pressed down icon; any other
                    // value, such as 3 after a cancel, leaves both unpressed.
                    img_up.setImageResource(photoBlogModel.getCommentFlag() == 1 ? R.drawable.icon_photo_square_heart_pressed : R.drawable.icon_photo_square_heart_normal);
                    txt_down.setText(new StringBuilder(String.valueOf(photoBlogModel.getDownNum())).append(unit_down).toString());
                    img_down.setImageResource(photoBlogModel.getCommentFlag() == 2 ? R.drawable.icon_photo_square_heart2_presed : R.drawable.icon_photo_square_heart2_normal);
                    txt_comment.setText(new StringBuilder(String.valueOf(photoBlogModel.getCommentNum())).append(unit_comment).toString());
                    // Redraws the linked-people strip after the model's list was changed in place
                    // by a vote callback.
                    recyclerview_link_people.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }
}
