/*
 * Callback with three no-argument actions: update, cancel and confire.
 */
package com.cm.photocomb.dao;

public interface UpdateData {
	void	update();
	void	cancel();
	void	confire();
}
