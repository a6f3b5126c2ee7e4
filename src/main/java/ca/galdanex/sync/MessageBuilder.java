/*
 * Builds the ParseTreeHash messages sent over the web socket, each from a template held by
 * WebSocketManager, with a header value per builder: 0 list, 1 share, 2 view record and recipient
 * message, 3 file type request, 4 share by content id. The share builders lock the DatabaseHelper,
 * read one QCONTENTTABLE row, fill the template's two array slots from recipient and reply tables,
 * and then set routing fields. Each builder returns null on a ParseTreeErrorException, so callers
 * must check the result.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.camera.AppState;

import java.util.ArrayList;

public class MessageBuilder {
	public static ParseTreeHash buildViewRecordMessage(ParseTreeHash parent)
	{
		ParseTreeHash mes = new ParseTreeHash(WebSocketManager.viewRecordTemplate);
		// Parent fields are copied before the three sets below, so header, recipient and view
		// record always take the new values.
		mes.copyFrom(parent);
		try {
			mes.get("header").set("2");
			mes.get("RECIPIENT").set(AppState.getInstance().getEmailId());
			mes.get("QVIEWRECORD").set((new CountSizeTotal(0, 0L)).toString());
		} catch (ParseTreeErrorException e) {
			mes = null;
		}
		
		return mes;
	}
	
	/**
	 * Turns a share offered in parent into a header 1 share message built from the matching local
	 * row; null when no row matches or the owner's data center lookup does not give two entries.
	 */
	public static ParseTreeHash acceptShare(DatabaseHelper db, ParseTreeHash parent)
	{
		ParseTreeHash contentTable = new ParseTreeHash(WebSocketManager.contentTemplate);
		
		try
		{
			// One lock spans the data center lookup and both reads; SyncThread holds the same lock
			// while calling createShare.
			synchronized(db)
			{
				// Entry 0 becomes DATACENTERID and entry 1 DATACLUSTERID below.
				ArrayList<String> datacenter = db.getHomeDataCenter(parent.get("OWNER").get());
				
				String[] selectCondition = new String[4];
				selectCondition[0] = "VFNAME";
				selectCondition[1] = "OWNER";
				selectCondition[2] = "QCONTENTTYPE";
				selectCondition[3] = "QSHARESTATUS";
				
				// Content type 2 and share status 0 are fixed match values.
				String[] whereCondition = new String[4];
				whereCondition[0] = parent.get("VFNAME").get();
				whereCondition[1] = parent.get("OWNER").get();
				whereCondition[2] = String.valueOf(2);
				whereCondition[3] = String.valueOf(0);
				
				// These fields are skipped when reading the row and are set after it below.
				String[] excludeCondition = new String[4];
				excludeCondition[0] = "header";
				excludeCondition[1] = "DATACENTERID";
				excludeCondition[2] = "DATACLUSTERID";
				excludeCondition[3] = "macaddress";
				
				contentTable = db.readFirstRow("QCONTENTTABLE", selectCondition, whereCondition, "QSHARETIME", excludeCondition, WebSocketManager.contentTemplate);
				if(contentTable != null && datacenter.size() == 2)
				{
					// Loads the replies for this content, matched by its local id and source memo,
					// into the second array slot.
					db.readRows("QREPLYTABLE", 
							new String[]{"QLOCALID", "QSOURCEMEMO"}, 
							new String[]{contentTable.get("QLOCALID").get(), contentTable.get("QSOURCEMEMO").get()}, 
							"QREPLYID", 
							new String[]{}, 
							WebSocketManager.contentTemplate.getTemplateArrayKeyAt(1), 
							contentTable.get(WebSocketManager.contentTemplate.getTemplateArrayKeyAt(1).getKey()));
					
					// The first array slot, which createShare fills from VFRECIPIENTTABLE, is
					// copied from the parent here instead.
					contentTable.copyFrom(parent, new String[] {WebSocketManager.contentTemplate.getTemplateArrayKeyAt(0).getKey()});
					contentTable.get("header").set("1");
					contentTable.get("macaddress").set(AppState.getInstance().buildKey());
					contentTable.get("DATACENTERID").set(String.valueOf(datacenter.get(0)));
					contentTable.get("DATACLUSTERID").set(String.valueOf(datacenter.get(1)));
				}
				else
				{
					contentTable = null;
				}
			}
		}
		catch(Exception e)
		{
			contentTable = null;
		}
		
		return contentTable;
	}
	
	/**
	 * Same row query as acceptShare for the given folder and owner, but the recipient slot is read
	 * from VFRECIPIENTTABLE and nothing comes from a parent message.
	 */
	public static ParseTreeHash createShare(DatabaseHelper db, String vfName, String owner)
	{
		ParseTreeHash contentTable = new ParseTreeHash(WebSocketManager.contentTemplate);
		
		try
		{
			synchronized(db)
			{
				ArrayList<String> datacenter = db.getHomeDataCenter(owner);
				
				String[] selectCondition = new String[4];
				selectCondition[0] = "VFNAME";
				selectCondition[1] = "OWNER";
				selectCondition[2] = "QCONTENTTYPE";
				selectCondition[3] = "QSHARESTATUS";
				
				String[] whereCondition = new String[4];
				whereCondition[0] = vfName;
				whereCondition[1] = owner;
				whereCondition[2] = String.valueOf(2);
				whereCondition[3] = String.valueOf(0);
				
				String[] excludeCondition = new String[4];
				excludeCondition[0] = "header";
				excludeCondition[1] = "DATACENTERID";
				excludeCondition[2] = "DATACLUSTERID";
				excludeCondition[3] = "macaddress";
				
				
				contentTable = db.readFirstRow("QCONTENTTABLE", selectCondition, whereCondition, "QSHARETIME", excludeCondition, WebSocketManager.contentTemplate);
				if(contentTable != null && datacenter.size() == 2)
				{
					db.readRows("VFRECIPIENTTABLE",
							new String[]{"VFNAME", "OWNER"}, 
							new String[]{vfName, owner}, 
							"RECIPIENT",
							new String[]{}, 
							WebSocketManager.contentTemplate.getTemplateArrayKeyAt(0), 
							contentTable.get(WebSocketManager.contentTemplate.getTemplateArrayKeyAt(0).getKey()));
					
					db.readRows("QREPLYTABLE", 
							new String[]{"QLOCALID", "QSOURCEMEMO"}, 
							new String[]{contentTable.get("QLOCALID").get(), contentTable.get("QSOURCEMEMO").get()}, 
							"QREPLYID", 
							new String[]{}, 
							WebSocketManager.contentTemplate.getTemplateArrayKeyAt(1), 
							contentTable.get(WebSocketManager.contentTemplate.getTemplateArrayKeyAt(1).getKey()));
					
					contentTable.get("header").set("1");
					contentTable.get("DATACENTERID").set(String.valueOf(datacenter.get(0)));
					contentTable.get("DATACLUSTERID").set(String.valueOf(datacenter.get(1)));
					contentTable.get("macaddress").set(AppState.getInstance().buildKey());
				}
				else
				{
					contentTable = null;
				}
			}
		}
		catch(Exception e)
		{
			contentTable = null;
		}
		
		return contentTable;
	}
	
	/**
	 * Looks up one row by content id, with no type or share status filter, and fills the download
	 * template; the header is 4 and, unlike the other share builders, no device key is set.
	 */
	public static ParseTreeHash createShareWithContentId(DatabaseHelper db, String vfName, String owner, Long contentId)
	{
		ParseTreeHash contentTable = new ParseTreeHash(WebSocketManager.downloadTemplate);
		
		try
		{
			synchronized(db)
			{
				ArrayList<String> datacenter = db.getHomeDataCenter(owner);
				
				String[] selectCondition = new String[3];
				selectCondition[0] = "VFNAME";
				selectCondition[1] = "OWNER";
				selectCondition[2] = "QCONTENTID";
				
				String[] whereCondition = new String[3];
				whereCondition[0] = vfName;
				whereCondition[1] = owner;
				// A null contentId becomes the text "null" as the match value.
				whereCondition[2] = String.valueOf(contentId);
				
				String[] excludeCondition = new String[3];
				excludeCondition[0] = "header";
				excludeCondition[1] = "DATACENTERID";
				excludeCondition[2] = "DATACLUSTERID";
				
				contentTable = db.readFirstRow("QCONTENTTABLE", selectCondition, whereCondition, "QSHARETIME", excludeCondition, WebSocketManager.downloadTemplate);
				if(contentTable != null && datacenter.size() == 2)
				{
					db.readRows("VFRECIPIENTTABLE",
							new String[]{"VFNAME", "OWNER"}, 
							new String[]{vfName, owner}, 
							"RECIPIENT",
							new String[]{}, 
							WebSocketManager.downloadTemplate.getTemplateArrayKeyAt(0), 
							contentTable.get(WebSocketManager.downloadTemplate.getTemplateArrayKeyAt(0).getKey()));
					
					db.readRows("QREPLYTABLE", 
							new String[]{"QLOCALID", "QSOURCEMEMO"}, 
							new String[]{contentTable.get("QLOCALID").get(), contentTable.get("QSOURCEMEMO").get()}, 
							"QREPLYID", 
							new String[]{}, 
							WebSocketManager.downloadTemplate.getTemplateArrayKeyAt(1), 
							contentTable.get(WebSocketManager.downloadTemplate.getTemplateArrayKeyAt(1).getKey()));
					
					contentTable.get("header").set("4");
					contentTable.get("DATACENTERID").set(String.valueOf(datacenter.get(0)));
					contentTable.get("DATACLUSTERID").set(String.valueOf(datacenter.get(1)));
				}
				else
				{
					contentTable = null;
				}
			}
		}
		catch(Exception e)
		{
			contentTable = null;
		}
		
		return contentTable;
	}
	
	/**
	 * The argument is stored in the filetype field, while macaddress always gets this device's
	 * key; ShareSender passes a FileType tag here.
	 */
	public static ParseTreeHash buildFileTypeRequest(String macaddress)
	{
		ParseTreeHash fileRequest = new ParseTreeHash(WebSocketManager.fileTemplate);
		
		try
		{
			fileRequest.get("header").set("3");
			fileRequest.get("macaddress").set(AppState.getInstance().buildKey());
			fileRequest.get("filetype").set(macaddress);
			
			fileRequest.get(WebSocketManager.fileTemplate.getTemplateArrayKeyAt(0).getKey()).merge(new ParseTreeObject("RECIPIENT", new String[] {AppState.getInstance().getEmailId()}));
		}
		catch(ParseTreeErrorException e)
		{
			fileRequest = null;
		}
		
		return fileRequest;
	}
	
	/**
	 * Field mapping as coded: RECIPIENT takes vfName, QLOCALID the contentId (a null one is
	 * written as "null"), QVIEWRECORD the localId and QSOURCEMEMO the typeId; the recipient array
	 * goes into the first array slot.
	 */
	public static ParseTreeHash buildRecipientMessage(String owner, String vfName, String localId, Long contentId, String typeId, String[] recipient)
	{
		ParseTreeHash message = new ParseTreeHash(WebSocketManager.viewRecordTemplate);
		
		try 
		{
			message.get("header").set("2");
			message.get("RECIPIENT").set(vfName);
			message.get("OWNER").set(owner);
			
			message.get("QLOCALID").set(String.valueOf(contentId));
			message.get("QSOURCEMEMO").set(typeId);
			message.get("QVIEWRECORD").set(localId);
			message.get(WebSocketManager.viewRecordTemplate.getTemplateArrayKeyAt(0).getKey()).merge(new ParseTreeObject("RECIPIENT", recipient));
		} 
		catch (ParseTreeErrorException e) 
		{
			message = null;
		}
		
		return message;
	}
	
	/**
	 * Appends one hash per entry of macs, each holding it under RECIPIENT; an empty list gives a
	 * message with no entries, and a null list throws NullPointerException.
	 */
	public static ParseTreeHash buildListMessage(ArrayList<String> macs)
	{
		ParseTreeHash list = new ParseTreeHash(WebSocketManager.recipientTemplate);
		
		try 
		{
			list.get("header").set("0");
			
			for(String macAddr:macs)
			{
				list.get(WebSocketManager.recipientTemplate.getTemplateArrayKeyAt(0).getKey()).append
				(
						new ParseTreeHash
						(
								new String[]{"RECIPIENT"},
								new ParseTreeObject[]{new ParseTreeObject(macAddr)}
						)
				);
			}
		} 
		catch (ParseTreeErrorException e) 
		{
			list = null;
		}
		
		return list;
	}
}
