package ca.galdanex.sync;

import java.util.ArrayList;

public class PendingUploadTask extends BaseShareTask {

	public PendingUploadTask( StorageBase stor, BaseCacheStore store, ContentHandler callback, FileType type ) {
		super( stor, store, callback, type );
	}
	
	/**
	 * Entries gone from the cloud (state 6) lose their local files and then their record; those
	 * whose files cannot be deleted are returned as still pending.
	 */
	protected ArrayList loadPending( ArrayList... params ) {
		ArrayList<String[]> raw = callback.query( Integer.valueOf(6) );
		ArrayList<String[]> pending = new ArrayList<String[]>();
		for( String[] item : raw ) {
			if( store.deleteFiles( item ) ) {
				callback.deleteEntry( item );
			} else {
				pending.add( item );
			}
		}
		
		return pending;
	}
	
	protected void scheduleNext( ArrayList result ) {
		// A non-empty pending list starts a fresh task, so passes repeat until one leaves nothing
		// pending.
		if( result.size() > 0 )
			new PendingUploadTask( cloud, callback, store, fileType ).execute( new ArrayList[]{ new ArrayList() } );
	}
	
	@Override
	protected Object doInBackground( Object... parameters ) {
		return loadPending( (ArrayList[])parameters );
	}

	@Override
	protected void onPostExecute( Object result ) {
		scheduleNext( (ArrayList)result );
	}

}
