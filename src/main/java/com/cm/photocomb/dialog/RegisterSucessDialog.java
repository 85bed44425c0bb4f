/*
 * Shows a registration-success dialog that closes itself after a five-second countdown or when OK
 * is pressed, and then calls UpdateData.update. A Timer task ticks once a second, posting the
 * remaining seconds to the UI thread. The OK button cancels that task before closing.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.dao.UpdateData;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterSucessDialog extends Dialog{

	private Context context;
	private UpdateData updateUser;
	/**
	 * Countdown start; each tick decrements it before use, so the first value shown is 4.
	 */
	private int seconds = 5;
	
	private final Timer timer = new Timer();
	private TimerTask mTimerTask;
	private TextView txt_time;
	
	public RegisterSucessDialog(Context context,UpdateData updateUser) {
		super(context,R.style.FullScreenBaseDialog);
		this.setCanceledOnTouchOutside(false);
		this.context = context;
		this.updateUser = updateUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rg_sucess_confire);
		
		txt_time = (TextView) this.findViewById(R.id.txt_time);
		
		mTimerTask = new MyTask();
		// Zero delay and a 1000 ms period run the first tick immediately. Ticks show 4, 3, 2, 1,
		// 0, and the sixth tick, about 5 s in, reaches -1 and closes.
		timer.schedule(mTimerTask,0,1000); 
		
		
		Button mOKView = (Button) this.findViewById(R.id.btn_confire);
		mOKView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// stop the countdown so it does not close and notify a second time
				mTimerTask.cancel();
				RegisterSucessDialog.this.dismiss();
				updateUser.update();
			}
		});
		
	}
	 /**   
     *  countdown shown once a second; closes the dialog when it runs out
     */    
    private class MyTask extends TimerTask
    {
        public void run()
        {
            // This runs on the Timer thread, so the text update is posted to txt_time rather than
            // set directly.
            seconds --;
            if(seconds >= 0){
            	txt_time.post(new Runnable() {
    				
    				@Override
    				public void run() {
    					txt_time.setText(seconds+"");
    				}
    			});
            }else {
            	 cancel();
            	 RegisterSucessDialog.this.dismiss();
            	 updateUser.update();
			}
           
        }
    }

	
}
