/*
 * Base dialog that gives each instance the full-screen dialog style and keeps the context it was
 * built with.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;

import com.cm.photocomb.R;

/**
 * 
 *@description ： 自定义对话框的基类
 */
public class BaseDialog extends Dialog {

	 private Context context;//运行上下文
	
	
	public BaseDialog(Context context) {
		super(context,R.style.FullScreenBaseDialog);
		 this.context = context;
	}



}
