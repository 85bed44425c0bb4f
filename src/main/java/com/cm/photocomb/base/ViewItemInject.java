/*
 * Generic base holding a public list of T that nothing here assigns.
 */
package com.cm.photocomb.base;

import java.util.List;

public abstract class ViewItemInject<T> {
	public List<T> viewList;
}
