/*
 * Reads pairs of photo id and stored location from the PhotoDatabase on a background thread and
 * turns each parseable location into a description with the platform Geocoder. On the UI thread it
 * then sends the resolved pairs in an UpdateGPSLocationRequest. keys and descriptions are filled
 * together, so index i of one matches index i of the other. When fewer descriptions than rows were
 * produced, a retry is posted to the main looper a minute later.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ca.galdanex.camera.request.UpdateGPSLocationRequest;

/**
 * {@link AsyncTask} that spawns a thread and attempts to resolve any geographic
 * coordinates to an address description. While some locations remain
 * unresolved, a new attempt is scheduled a minute later.
 */
public class AddressResolveTask extends AsyncTask {

	Context context;
	
	ArrayList keys = new ArrayList();

	ArrayList locations;

	ArrayList descriptions = new ArrayList();

	public AddressResolveTask(Context context, ArrayList parameters) {
		this.context = context;
		this.locations = parameters;
	}

	protected String resolveAddresses(String... vars) {

		PhotoDatabase db = PhotoDatabase.getInstance(this.context);
		ArrayList<String> photoCityPairs = new ArrayList<String>();
		ArrayList<String> photoCities = new ArrayList<String>();
		try {
			// Locks the shared database instance, so the load cannot interleave with other code
			// synchronized on it. A failed load is swallowed and leaves both lists empty, which
			// then reports nothing to do (0 == 0).
			synchronized (db) {
				db.loadCityList(photoCityPairs, photoCities);
			}
		} catch (Exception ex) {

		}
		for (int i = 0; i < photoCityPairs.size(); i++) {
			String pid = photoCityPairs.get(i);
			String city = photoCities.get(i);
			GeoLocation test = null;
			try {
				test = new GeoLocation(city);
			} catch (InvalidFormatException e) {
				test = null;
			}

			// only look up locations that could be parsed
			if (test != null) {
				try {
					Geocoder geo = new Geocoder(this.context, Locale.getDefault());
					// Asks for at most one result. A found locality replaces the parsed city and
					// the first address line replaces region, while a failed lookup keeps the
					// parsed values.
					List<Address> coffeeShops = geo.getFromLocation(test.latitude,
							test.longitude, 1);
					if (coffeeShops != null && coffeeShops.size() > 0) {
						String address = coffeeShops.get(0).getAddressLine(0);
						String city_test = coffeeShops.get(0).getLocality();
						if (city_test != null && !city_test.isEmpty()) {
							test.city = city_test;
						}
						if (address != null && !address.isEmpty()) {
							test.region = address;
						}

					}
				} catch (IOException e) {

				}
			}
			if (test != null && !test.city.isEmpty()) {
				keys.add(pid);
				(this.descriptions).add(test.toString());
			}

		}

		// Example: 5 rows of which 3 end with a non-empty city give 3 != 5, so a retry is
		// scheduled.
		if (descriptions.size() == photoCities.size()) {
			return "NOTHINGTOBEDONE";
		} else {
			return "SOMETHINGTOBEDONE";
		}
	}

	protected void publishResult(String result) {
		new UpdateGPSLocationRequest(this.context,
				this.descriptions, this.keys).send();
		if (result.equals("SOMETHINGTOBEDONE")) {
			Handler myHandler = new Handler(Looper.getMainLooper());
			myHandler.postDelayed(new AddressResolveRetryRunnable(this),
					60000);
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		return resolveAddresses((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		publishResult((String) result);
	}

}
