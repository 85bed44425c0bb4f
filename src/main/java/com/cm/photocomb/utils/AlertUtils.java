/*
 * Static helpers for toasts and alert dialogs that skip showing anything when the given context is
 * an Activity that is already finishing. They also manage one shared horizontal progress dialog
 * driven by an AsyncTask. The showDialog overloads each build an AlertDialog.Builder with a
 * positive button and, when showCancel is true, a negative one; the short text form delegates to
 * the ten-argument form with defaults. The progress dialog lives in a single static field, so
 * showPbDialog has to run before setPbDialog or dismissPbDialog, and each new showPbDialog
 * replaces the reference.
 */
package com.cm.photocomb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

public class AlertUtils {
	
	/**
	 * Skipped for an Activity that is finishing; any other Context, such as an application
	 * context, always gets the toast.
	 */
	public static void showToast(Context ctx, String msg){
		if(!isActivityFinished(ctx)){
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showToast(Context ctx, int resId){
		if(!isActivityFinished(ctx)){
			Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showDialog(Context ctx, String title, String msg, String ok,
			DialogInterface.OnClickListener okListener, boolean showCancel,
			String cancel, DialogInterface.OnClickListener canelListener){
		// Delegates with cancelable and back-key handling both set to true.
		showDialog(ctx, title, msg, ok, okListener, showCancel, cancel, canelListener, true, true);
	}
	public static void showDialog(Context ctx, String title, String msg, String ok,
			DialogInterface.OnClickListener okListener, boolean showCancel,
			String cancel, DialogInterface.OnClickListener canelListener, boolean cancelable, boolean isRespondKeyBack){
		if(!isActivityFinished(ctx)){
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(ok, okListener);
		// When showCancel is false, the cancel text and canelListener are ignored.
		if(showCancel)
		dialog.setNegativeButton(cancel, canelListener);
		dialog.setCancelable(cancelable);
		// The listener dismisses on every KEYCODE_BACK event, key down and key up alike, and
		// returns false, so back closes the dialog even when cancelable is false.
		if(isRespondKeyBack){
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK)
						dialog.dismiss();
					return false;
				}
			});
		}
		if(!isActivityFinished(ctx))
			dialog.show();
		}
	}
	/**
	 * 
	 * @param ctx Context
	 * @param title String
	 * @param msg String
	 * @param ok String
	 * @param okListener OnClickListener
	 * @param showCancel boolean
	 * @param cancel String
	 * @param canelListener OnClickListener
	 * @param cancelable 是否可以手动取消
	 */
	public static void showDialog(Context ctx, String title, String msg, String ok,
			DialogInterface.OnClickListener okListener, boolean showCancel,
			String cancel, DialogInterface.OnClickListener canelListener, boolean cancelable){
		// Unlike the ten-argument form, this one sets no key listener, so whether back closes the
		// dialog depends only on cancelable.
		if(!isActivityFinished(ctx)){
			AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle(title);
			dialog.setMessage(msg);
			dialog.setPositiveButton(ok, okListener);
			if(showCancel){
				dialog.setNegativeButton(cancel, canelListener);
			}
			dialog.setCancelable(cancelable);
			if(!isActivityFinished(ctx))
				dialog.show();
		}
			
	}
	
	/**
	 * Uses a custom View as the body instead of a text message; cancelable is not set here, so the
	 * builder's default applies.
	 */
	public static void showDialog(Context ctx, String title, View msg, String ok,
			DialogInterface.OnClickListener okListener, boolean showCancel,
			String cancel, DialogInterface.OnClickListener canelListener){
		if(!isActivityFinished(ctx)){
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(title);
		dialog.setView(msg);
		dialog.setPositiveButton(ok, okListener);
		if(showCancel)
		dialog.setNegativeButton(cancel, canelListener);
		if(!isActivityFinished(ctx))
			dialog.show();
		}
	}
	public static void showDialog(Context ctx, String title, View msg, String ok,
			DialogInterface.OnClickListener okListener, boolean showCancel,
			String cancel, DialogInterface.OnClickListener canelListener, boolean isRespondKeyBack){
		if(!isActivityFinished(ctx)){
			AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle(title);
			dialog.setView(msg);
			dialog.setPositiveButton(ok, okListener);
			if(showCancel)
				dialog.setNegativeButton(cancel, canelListener);
			if(!isActivityFinished(ctx))
				dialog.show();		
			if(isRespondKeyBack){
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK)
							dialog.dismiss();
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Only an Activity can report that it is finishing; for any other Context this returns false
	 * and callers go ahead and show.
	 */
	public static boolean isActivityFinished(Context ctx){
		if(ctx instanceof Activity && ((Activity)ctx).isFinishing())
			return true;
		else
			return false;
	}
	/* 进度条 */
	
	private static ProgressDialog mPbDialog; 
	/**
	 * Puts a new horizontal bar running from 0 to max into the shared mPbDialog and shows it, then
	 * starts the task, so the task can report progress through setPbDialog straight away. With max
	 * 50, setPbDialog(25) fills half the bar.
	 */
	public static void showPbDialog(Context context,String title,int max,AsyncTask<Void, Integer, Integer> task){
		new android.app.AlertDialog.Builder(context);
		   mPbDialog = new ProgressDialog(context,AlertDialog.THEME_HOLO_LIGHT);
		   mPbDialog.setTitle(title);    //设置对话框标题
		   mPbDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //设置对话框风格
		   mPbDialog.setProgress(0);   //设置初始的进度值
		   mPbDialog.setMax(max);     //设置进行条最大值
		   mPbDialog.show();
		   // Non-cancelable, so neither back nor an outside tap closes the bar while the task
		   // runs; only dismissPbDialog does.
		   mPbDialog.setCancelable(false);
		   task.execute();
	}
	public static void setPbDialog(int i){
		 // Needs an earlier showPbDialog call, because until then mPbDialog is null and this
		 // throws a NullPointerException. After a second showPbDialog, only the newest dialog is
		 // updated.
		 mPbDialog.setProgress(i);
		 LogUtils.d("Recy", i+"-setPbDialog");
	}
	public static void dismissPbDialog(){
		// Same precondition as setPbDialog; it closes only the dialog that was created most
		// recently.
		mPbDialog.dismiss();
	}
	
	
}
