/*
 * Carries one multimedia attachment's id, MIME type, thumbnail URL and file data as strings, and
 * implements Serializable so instances can go through Java serialization.
 */
package com.lanvanix.sdk.internal;

import java.io.Serializable;

public class PTMessageMultimedia implements Serializable
{

	private static final long serialVersionUID = 803313491785172068L;

	private String multimedia_id;
	
	private String mimetype;
	
	private String thumburl;
	
	private String file;
	
	
	public String getMultimediaId() {
		return multimedia_id;
	}
	public void setMultimediaId(String multimediaId) {
		this.multimedia_id = multimediaId;
	}
	public String getMimeType() {
		return mimetype;
	}
	public void setMimeType(String mimeType) {
		this.mimetype = mimeType;
	}
	public String getThumbUrl() {
		return thumburl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumburl = thumbUrl;
	}
	
	public String getFileData()
	{
	    return file;
	}
	
	/**
	 * Returns the value it stored, so a caller can set and use it in one expression.
	 */
	public String setFileData(String file)
	{
	    this.file = file;
	    return file;
	}
	
	@Override
	public String toString() {
		
		// File data is left out of this text.
		String s = "multimedia ID: "+multimedia_id+", mimeType: "+ mimetype +", thumbURL: " + thumburl;
		
		return "" + s ;
	}
	
}
