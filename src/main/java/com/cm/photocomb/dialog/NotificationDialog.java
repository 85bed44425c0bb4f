/*
 * Shows a text message in a full-screen-style dialog; its single OK button closes the dialog and
 * then calls the UpdateUser callback given to the constructor.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;

/*    
 * ClassName NotificationDialog    
 *    Shows a scrollable message; OK closes the dialog and notifies the listener
 */
public class NotificationDialog extends Dialog{

	private EditUsrInfoActivity.UpdateUser updateUser;
	
	private Button mOKView ;
	private Context context;
	private String content;
	
	
	public NotificationDialog(Context context,String content,EditUsrInfoActivity.UpdateUser updateUser) {
		super(context,R.style.FullScreenBaseDialog);
		this.context = context;
		this.content = content;
		this.updateUser = updateUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_notification);
		
		mOKView = (Button) this.findViewById(R.id.btn_update);
		TextView txt_content = (TextView) this.findViewById(R.id.txt_content);
		// The scrolling movement method lets text longer than the view be scrolled inside the
		// TextView.
		txt_content.setText(content);
		txt_content.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
		
		mOKView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback always receives an empty string, after the dialog has been
				// dismissed.
				NotificationDialog.this.dismiss();
				updateUser.update("");
			}
		});
		
	}
	
}
