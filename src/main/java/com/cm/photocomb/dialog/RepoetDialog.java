/*
 * Shows a full-screen summary of the latest photo sort. onCreate reads one XPhotoReport from the
 * photo processor and writes each figure into a labelled counter, with the label, a newline, then
 * the number. The close icon only dismisses the dialog. The confirm button opens the person list
 * first and then dismisses.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.ui.index.PersonListActivity;

import eldetor.model.XPhotoReport;

/**
 * 分析报告
 */
public class RepoetDialog extends Dialog {

    private ImageView img_close;
    private TextView txt_total;
    private Button btn_confire;
    private TextView txt_self_num, txt_bad_num, txt_group_num, txt_repeat_num;
    private TextView txt_male_num, txt_female_num, txt_scene_num, txt_person_num;
    /**
     * Kept because the click handlers and the database lookup need a Context, and this is the one
     * used to start the next activity.
     */
    private Context context;

    public RepoetDialog(Context context) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_report);

        XPhotoReport xPhotoReport = WorkApp.getPhotoProc().getPhotoReport();

        txt_total = (TextView) findViewById(R.id.txt_total);
        img_close = (ImageView) findViewById(R.id.img_close);
        btn_confire = (Button) findViewById(R.id.btn_confire);
        txt_bad_num = (TextView) findViewById(R.id.txt_bad_num);
        txt_group_num = (TextView) findViewById(R.id.txt_group_num);
        txt_repeat_num = (TextView) findViewById(R.id.txt_repeat_num);
        txt_self_num = (TextView) findViewById(R.id.txt_self_num);

        txt_female_num = (TextView) findViewById(R.id.txt_female_num);
        txt_scene_num = (TextView) findViewById(R.id.txt_scene_num);
        txt_male_num = (TextView) findViewById(R.id.txt_male_num);
        txt_person_num = (TextView) findViewById(R.id.txt_person_num);

        // The total adds person photos and other photos. For example, 120 and 30 give "本次共整理", a
        // newline, then "150张".
        long total = xPhotoReport.getPersonPhotoNum() + xPhotoReport.getOtherPhotoNum();

        txt_total.setText("本次共整理\n" + total + "张");

        txt_bad_num.setText("低质\n" + xPhotoReport.getBadPhotoNum());
        txt_group_num.setText("合影\n" + xPhotoReport.getGroupPhotoNum());
        // Unlike the other counters, the similar-photo figure comes from the database's group
        // count and not from the report.
        txt_repeat_num.setText("相似" + "\n" + Database.getInstance(context).qureyGroupCount());
        txt_self_num.setText("自拍\n" + xPhotoReport.getSelfPhotoNum());

        txt_female_num.setText("女\n" + xPhotoReport.getFemaleNum());
        // The scene counter shows getOtherPhotoNum, the same figure that was added into the total
        // above.
        txt_scene_num.setText("景物\n" + xPhotoReport.getOtherPhotoNum());
        txt_male_num.setText("男\n" + xPhotoReport.getMaleNum());
        txt_person_num.setText("人物\n" + xPhotoReport.getPersonNum());

        img_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dismiss();

            }
        });

        btn_confire.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 打开确认人物列表页面
                Intent mIntent = new Intent(context, PersonListActivity.class);
                // The activity is started from the stored context before dismiss(), so the launch
                // does not depend on the dialog still being shown.
                context.startActivity(mIntent);
                dismiss();
            }
        });

    }
}
