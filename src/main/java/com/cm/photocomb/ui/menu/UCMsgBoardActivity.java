/*
 * Lets the user write a message to another user whose UserInfoModel arrives in the Intent.
 * initView shows that user's head image and name when the model is present, and the send button
 * checks the trimmed text and confirms with a toast. The back text hides the soft keyboard before
 * closing.
 */
package com.cm.photocomb.ui.menu;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.utils.MethodUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class UCMsgBoardActivity extends BaseFragmentActivity
{
    private static final String TAG = UCConcernAndFansActivity.class.getSimpleName();

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.img_head)
    private ImageView img_head;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;
    @ViewInject(R.id.btn_send)
    private Button btn_send;

    @Override
    protected int getCotentView()
    {
        return R.layout.activity_uc_msg_board;
    }

    private UserInfoModel mUserInfo;

    @Override
    protected void initView()
    {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setText("发消息");
        txt_title.setVisibility(View.VISIBLE);

        // This may be null; in that case the head and name views are left as laid out.
        mUserInfo = (UserInfoModel) getIntent().getSerializableExtra(IntentCom.Intent_USER_INFO_MODEL);

        if (mUserInfo != null)
        {
            WorkApp.finalBitmap.displayUserHead(img_head, mUserInfo.getHeadImg());
            // The + "" shows "null" when the nick name is null, instead of passing null to
            // setText.
            txt_name.setText(mUserInfo.getNickName() + "");
        }
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initString()
    {
    }

    // 绑定点击事件
    @Event(value =
    { R.id.txt_back, R.id.btn_send })
    private void onNewClick(View v)
    {
        switch (v.getId())
        {
        case R.id.txt_back:
            MethodUtils.hideSoft(context, edit_content);
            finish();
            break;
        case R.id.btn_send:
            // Trimming means text made only of spaces counts as empty and gets the reminder toast.
            String content = edit_content.getText().toString().trim();
            if (TextUtils.isEmpty(content))
            {
                MethodUtils.showToast(this, "还没给他写留言");
                return;
            }
            // Sending ends here: the toast echoes the content and the keyboard is hidden, while
            // the text stays in the field and the activity stays open.
            MethodUtils.showToast(context.getApplicationContext(), content + "留言成功");
            MethodUtils.hideSoft(context, edit_content);
            break;
        }
    }
}
