/*
 * Callback that hands the chosen XPerson back to the code that asked for a selection.
 */
package com.cm.photocomb.dao;

import eldetor.model.XPerson;

public interface SelectRelationPerson {
	public void select(XPerson xperson);

}
