/*
 * Contract for sources that return a list of items, with the element type left open.
 */
package com.cm.photocomb.provider;

import java.util.List;

public interface  AbstructProvider {
	public List<?> getList();
}
