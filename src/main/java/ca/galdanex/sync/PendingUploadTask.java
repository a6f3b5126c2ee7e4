package ca.galdanex.sync;

import java.util.ArrayList;

public class PendingUploadTask extends BaseShareTask {

	public PendingUploadTask( StorageBase stor, BaseCacheStore store, ContentHandler callback, FileType type ) {
		super( stor, store, callback, type );
	}
	
	/**
	 * Items that fetchAndStore handles are packed now; the rest are returned as still pending.
	 */
	protected ArrayList loadPending( ArrayList... params ) {
		ArrayList<String[]> raw = callback.query( Integer.valueOf(6) );
		ArrayList<String[]> pending = new ArrayList<String[]>();
		for( String[] item : raw ) {
			if( store.fetchAndStore( item ) ) {
				callback.packFiles( item );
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
			new PendingUploadTask( cloud, callback, store, type ).execute( new ArrayList[]{ new ArrayList() } );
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
