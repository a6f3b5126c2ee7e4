/*
 * Holds a latitude and longitude with an optional region and city, and converts them to and from
 * text such as "La=1.5 Lo=-2.0 city=North^Town". The empty string stands for no location: parsing
 * "" and the no-argument constructor both set empty, and toString returns "" in that case. Parsing
 * accepts the layout with or without a city part and throws InvalidFormatException for anything
 * else. toString writes the same layout back.
 */
package ca.galdanex.camera;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//geo (latitude, longitude) location position in the world
public class GeoLocation {
	String city; //city, region, etc.
	String region;
	Double latitude; //latitude
	Double longitude; //longitude
	Boolean empty; //null representation
	
	//null value constructor
	public GeoLocation(){
		this.city = "";
		this.region = "";
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.empty = true;
	}
	//numerical value constructor
	public GeoLocation(Double latitude, Double longitude){
		this.city = "";
		this.region = "";
		this.latitude = latitude;
		this.longitude = longitude;
		this.empty = false;
	}
	
	//resume from string representation
	public GeoLocation(String serialized) throws InvalidFormatException {
		this.city = "";
		this.region = "";
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.empty = serialized.isEmpty();
		//resume from any string or determined null string
		if (!this.empty){
				//format check
				if (!serialized.contains("La=") || !serialized.contains("Lo=")){
					throw new InvalidFormatException(serialized);
				} else if (serialized.contains("city=")){
					// The city group runs to the end of the input, so a city may contain spaces;
					// find() also accepts text before "La=".
					Pattern p = Pattern.compile(
						"La=([.\\d\\-\\+]+) Lo=([.\\d\\-\\+]+) city=(.*$)");
				    Matcher m = p.matcher(serialized);
				    if (!m.find() || m.groupCount() != 3){//a geolocation string
						throw new InvalidFormatException(serialized);
					} else {
						try {
						    this.latitude = Double.valueOf(m.group(1));
						    this.longitude = Double.valueOf(m.group(2));
					    } catch (NumberFormatException ex) {
						    throw new InvalidFormatException(serialized);
					    }
			            this.city = m.group(3);
			            if (this.city.contains("^")){
						    // The greedy first group takes everything up to the last "^", so
						    // "a^b^c" gives region "a^b" and city "c".
						    p = Pattern.compile("(.+)\\^(.+)");
					        m = p.matcher(this.city);
					        if (!m.find() || m.groupCount() != 2){//region^city
							    throw new InvalidFormatException(serialized);
						    } else {
						    	this.city = m.group(2);
						    	this.region = m.group(1);
							}
						}
					}
				} else {
					// This pattern is anchored with $, so any text after the longitude makes
					// parsing fail.
					Pattern p = Pattern.compile("La=([.\\d\\-\\+]+) Lo=([.\\d\\-\\+]+)$");
				    Matcher m = p.matcher(serialized);
				    if (!m.find() || m.groupCount() != 2){//a geo location string
						throw new InvalidFormatException(serialized);
					} else {
						try {
						    this.latitude = Double.valueOf(m.group(1));
						    this.longitude = Double.valueOf(m.group(2));
					    } catch (NumberFormatException ex) {
						    throw new InvalidFormatException(serialized);
					    }
					}
				}
		}
	}
	
	//get the string representation
	@Override
	public String toString(){
		String locationStr = "";
		if (empty)
			return locationStr;
		// Doubles print through Double.toString, so 45 becomes "45.0". The region is written only
		// when a city is present.
		locationStr = "La=" + latitude + " Lo=" + longitude;
		if (!city.isEmpty()){
			locationStr += " city=";
			if (!region.isEmpty()){
			    locationStr += region + "^";
			}
			locationStr += city;
		}
		return locationStr;
	}
		
}
