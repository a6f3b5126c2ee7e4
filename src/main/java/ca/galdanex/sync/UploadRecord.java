/*
 * Mutable record of an uploaded item: ids, text fields, status and version, size and usage totals,
 * metadata and child list. Identity is the pair ownerId and name, and equals and hashCode both use
 * only those two fields.
 */
package ca.galdanex.sync;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadRecord
{
	public Long id, parentId, ownerId;
	public String name, content, source, title, date, extra;
	public Integer status, version;
	public CountSizePair sizeInfo;
	public HashMap metadata;
	public CountSizeTotal usage;
	public ArrayList children;
	
	/**
	 * The copy is shallow: sizeInfo, metadata, usage and children are the same objects as in src,
	 * so changing them through one record changes the other.
	 */
	public UploadRecord( UploadRecord src ){
		this( src.id, src.parentId, src.ownerId, src.name, src.status,
				src.content, src.source, src.title, src.date, src.extra,
				src.sizeInfo, src.metadata, src.usage, src.children, src.version );
	}

	public UploadRecord( Long id, Long parentId, Long ownerId, String name, Integer status, 
			String content, String source, String title, String date, String extra,
			CountSizePair sizeInfo, HashMap metadata, CountSizeTotal usage, ArrayList children, Integer version ) 
	{
		this.id = id;
		this.parentId = parentId;
		this.status = status;
		this.ownerId = ownerId;
		this.name = name;
		this.content = content;
		this.source = source;
		this.title = title;
		this.date = date;
		this.extra = extra;
		this.sizeInfo = sizeInfo;
		this.metadata = metadata;
		this.usage = usage;
		this.children = children;
		this.version = version;
	}
	
	public boolean equals( Object other ) {
		if( !(other instanceof UploadRecord) )
			return false;
		if( other != this ) {
			UploadRecord rec = (UploadRecord)other;
			// Two records with owner 5 and name "a.jpg" are equal even when their id, status or
			// version differ. A null ownerId or name throws NullPointerException.
			return (rec.ownerId.equals(this.ownerId) && rec.name.equals(this.name));
		}
		return true;
	}
	
	public int hashCode() {
		return ownerId.hashCode() + name.hashCode();
	}
	
}
