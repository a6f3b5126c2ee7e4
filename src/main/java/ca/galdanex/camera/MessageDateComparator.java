/*
 * Comparator that orders UploadRecord objects by the timestamp in their source field, parsed as
 * yyyy-MM-dd HH:mm:ss.SSS, earliest first.
 */
package ca.galdanex.camera;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import ca.galdanex.sync.UploadRecord;

class MessageDateComparator implements Comparator{
	final ContactMessageActivity2 activity;
	MessageDateComparator(ContactMessageActivity2 activity) {
		this.activity = activity;
	}
	   public int compareDates(UploadRecord fd1, UploadRecord fd2)
	    {
			int result = 0;        
			// A new formatter is created for each call, so no SimpleDateFormat instance, which is
			// not thread-safe, is shared between calls.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			try {
			Date date1 = formatter.parse(fd1.source);
			Date date2 = formatter.parse(fd2.source);
			
			if (date1.before(date2))
			{
			result= -1;
			}
			else if(date1.after(date2))
			{
			result= 1;
			}       
			}catch (ParseException ex) {}
			
			return result;
	    }

	@Override
	public int compare(Object a, Object b) {
		return this.compareDates((UploadRecord) a, (UploadRecord) b);
	}
}
