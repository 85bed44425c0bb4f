package com.cm.photocomb.dao;

/** 
 * @ClassName: UICallBackDao 
 * @Description: TODO(UI回调)
 *  
 */
public interface UICallBackDao {
	/**
	 * DownloadManager passes 1 after a version check succeeds.
	 */
	public void callBack(long fromPager);
}
