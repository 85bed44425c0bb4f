/*
 * Holds one template, built only through its constructor; with no setters, every field is fixed
 * once constructed.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * One Xmas photo template of a theme.
 */
public class PhotoTemplatesModel implements Serializable {
	private String templateId;
	private String themeId;
	private String thumbnailUrl;
	private String templateName;
	private String description;
	private String adUrl;

	public PhotoTemplatesModel(int templateId, String themeId, String thumbnailUrl,
			String templateName, String description, String adUrl) {
		// The id arrives as an int but is kept as its decimal string, so 7 is stored and returned
		// as "7".
		this.templateId = String.valueOf(templateId);
		this.themeId = themeId;
		this.thumbnailUrl = thumbnailUrl;
		this.templateName = templateName;
		this.description = description;
		this.adUrl = adUrl;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
