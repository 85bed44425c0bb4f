/*
 * Gesture pattern screen for the private album, with a mode chosen by the "type" intent extra: 0
 * sets a new pattern by asking for it twice, and 1 unlocks by comparing the drawn pattern with the
 * one stored under "pri_album_gesture_pw" in WorkApp.getShare(). All input handling sits in the
 * LocusPassWordView completion listener that initData installs. The isFist and firstPw fields
 * carry state from the first draw to the confirming draw. The right-hand text opens
 * setFindWordActivity for a result, and an OK result with data switches the screen into set mode.
 * A successful set or unlock opens PrivacyALbumActivity, or setSafeAnswerActivity the first time a
 * pattern is saved, and then finishes this screen.
 */
package com.cm.photocomb.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.ui.more.setSafeAnswerActivity;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.PersistentUtils;
import com.cm.photocomb.view.LocusPassWordView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class GesturePwdActivity extends BaseFragmentActivity {
    //找回密码
    private static final int REQUEST_FIND_PWD = 1001;

    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.mPassWordView)
    private LocusPassWordView mPassWordView;

    @ViewInject(R.id.txt_hint)
    private TextView txt_hint;

    @ViewInject(R.id.txt_right)
    private TextView txt_right;

    @ViewInject(R.id.txt_find_pw)
    private TextView txt_find_pw;

    //手势密码输入错误的震动提示
    private Vibrator vib;
    //0:私密相册设置密码,1:私密相册解锁
    private int type = -1;

    /**
     * True while set mode waits for the first draw. It becomes false after a first draw is
     * accepted and goes back to true when the confirming draw does not match.
     */
    private boolean isFist = true;
    /**
     * Holds the first draw in set mode until the second draw confirms it. It is cleared to "" when
     * the two draws differ.
     */
    private String firstPw = "";

    @Override
    protected int getCotentView() {
        return R.layout.activity_gesture;
    }

    @Override
    protected void initView() {
        txt_title.setVisibility(View.VISIBLE);
        String GesturePwdActivity_txt_title = getString(R.string.GesturePwdActivity_txt_title);
        txt_title.setText(GesturePwdActivity_txt_title);

        txt_back.setVisibility(View.VISIBLE);

        // The default is -1 when the extra is missing. In that case no hint or right-hand text is
        // set, and the listener reacts only to draws shorter than four characters, because neither
        // mode branch matches.
        type = getIntent().getIntExtra("type", -1);

        if (type != -1) {
            String GesturePwdActivity_txt_right = getString(R.string.GesturePwdActivity_txt_right);
            txt_right.setText(GesturePwdActivity_txt_right);
            // Set mode hides the recovery entry point. Every other non-default type shows it
            // together with the unlock hint.
            if (type == 0) {
                txt_right.setVisibility(View.GONE);
                String GesturePwdActivity_txt_hint1 = getString(R.string.GesturePwdActivity_txt_hint1);
                txt_hint.setText(GesturePwdActivity_txt_hint1);

            } else {
                String GesturePwdActivity_txt_hint2 = getString(R.string.GesturePwdActivity_txt_hint2);
                txt_hint.setText(GesturePwdActivity_txt_hint2);
                txt_right.setVisibility(View.VISIBLE);
            }
        }


    }


    @Override
    protected void initString() {

    }

    @Override
    protected void initData() {
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        mPassWordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

            @Override
            public void onComplete(String mPassword) {
                final String toast1 = getString(R.string.GesturePwdActivity_toast1);
                // Draws shorter than four characters are rejected in both modes with the same
                // toast, and isFist and firstPw are left unchanged.
                if (mPassword.length() < 4) {
                    mPassWordView.markError();
                    MethodUtils.showToast(GesturePwdActivity.this.context.getApplicationContext(), toast1);
                } else {
                    if (type == 0) {
                        if (isFist) {
                            isFist = false;
                            String GesturePwdActivity_txt_hint3 = getString(R.string.GesturePwdActivity_txt_hint3);
                            txt_hint.setText(GesturePwdActivity_txt_hint3);
                            // Clears the view so the confirming draw starts from an empty pattern.
                            mPassWordView.clearPassword();
                            firstPw = mPassword;
                        } else {
                            // For example, a first draw of "1235" followed by "1235" saves the
                            // pattern. A second draw of "1253" resets isFist, so the next draw is
                            // treated as a new first entry.
                            if (mPassword.equals(firstPw)) {
                                String GesturePwdActivity_txt_hint4 = getString(R.string.GesturePwdActivity_txt_hint4);
                                txt_hint.setText(GesturePwdActivity_txt_hint4);
                                firstPw = mPassword;
                                //手势密码验证通过
                                if (type == 0) {
                                    // Saves the confirmed pattern and sets "is_No_SetPri_Album" to
                                    // false in the shared store.
                                    WorkApp.getShare().put("pri_album_gesture_pw", firstPw);
                                    WorkApp.getShare().put("is_No_SetPri_Album", false);
                                    // When the "safe_answer_first" flag is set, it is switched off
                                    // through PersistentUtils and the safety-answer screen opens
                                    // with the current type. Otherwise the private album opens
                                    // directly.
                                    Boolean is_safe_answer = WorkApp.getShare().getBoolean("safe_answer_first");
                                    if (is_safe_answer) {
                                        PersistentUtils.putBoolean(context, "safe_answer_first", false);
                                        Intent intent = new Intent(context, setSafeAnswerActivity.class);
                                        intent.putExtra("type", type);
                                        startActivity(intent);
                                    } else {
                                        startActivity(new Intent(context, PrivacyALbumActivity.class));
                                    }
                                    // Closes the pattern screen so that pressing back from the
                                    // next screen does not return here.
                                    finish();
                                }

                            } else {
                                isFist = true;
                                firstPw = "";
                                mPassWordView.markError();
                                String GesturePwdActivity_txt_hint5 = getString(R.string.GesturePwdActivity_txt_hint5);
                                txt_hint.setText(GesturePwdActivity_txt_hint5);
                            }

                        }
                    } else if (type == 1) {
                        // Unlock compares the drawn string exactly with the stored one. A mismatch
                        // vibrates for 500 ms, marks the view as an error and shows the same toast
                        // as a too-short draw.
                        if (mPassword.equals(WorkApp.getShare().getString("pri_album_gesture_pw"))) {
                            startActivity(new Intent(context, PrivacyALbumActivity.class));
                            finish();
                        } else {
                            vib.vibrate(500);
                            mPassWordView.markError();
                            MethodUtils.showToast(GesturePwdActivity.this.context.getApplicationContext(), toast1);
                        }
                    }
                }
            }
        });
    }

    @Event({R.id.txt_back, R.id.txt_right, R.id.txt_find_pw})
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.txt_right:
                Intent intentFind = new Intent(context, setFindWordActivity.class);
                // Opens the recovery screen, whose OK result is handled in onActivityResult under
                // REQUEST_FIND_PWD.
                startActivityForResult(intentFind, REQUEST_FIND_PWD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result is handled, and only a result that carries data changes the screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FIND_PWD:
                    if (data != null) {
                        // The type defaults to 0, so a returned intent without the extra puts the
                        // screen into set mode.
                        type = data.getIntExtra("type", 0);
                        //设置新密码
                        txt_right.setVisibility(View.GONE);
                        txt_hint.setText(R.string.GesturePwdActivity_txt_hint1);
                        // Reinstalls the completion listener so that it reads the new type. The
                        // unlock branch never changes isFist or firstPw, so after unlock mode they
                        // still hold their starting values, and set mode begins with a first draw.
                        initData();
                    }
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
