package com.cm.photocomb.model;

import android.content.ContentValues;

import com.cm.photocomb.database.ContentCreator;

/**
 * Row of tab_contact_relate: links a phone contact to a face person (one contact per person).
 */
public class ContactRelatedModel implements ContentCreator {
	private String contactId;
	private String personId;

	@Override
	public ContentValues getContentValues() {
		// Only the two ids are written. Keeping one contact per person depends on the table or the
		// caller, not on these values.
		ContentValues contentValues = new ContentValues();
		contentValues.put("personId", personId);
		contentValues.put("contactId", contactId);
		return contentValues;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
}
