/*
 * Binds item T at a position; only loadData is required, and update and refresh do nothing by
 * default.
 */
package com.cm.photocomb.base;

/** 
 * @ClassName: ViewHolderInject 
 * @Description: TODO(复杂数据绑定方法)
 *  
 */
public abstract class ViewHolderInject<T> {
	public abstract void loadData(T t, int position);
	
	public  void update(T t, int position){}
	
	public void refresh(T t, int position){}
}
