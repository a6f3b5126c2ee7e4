package ca.galdanex.camera;

//a struct to store a geo location, 
//with additional information describing the location
public class LocatedRecord{
	GeoLocation location; //geo location
	String name; //location name
	String tag; //location tag
	String note; //note associated
	
	//default value constructor
	public LocatedRecord(GeoLocation location){
		this.name = "";
		this.tag = "";
		this.note = "";
		this.location = location;
	}
    
	//resume from string representation
	public LocatedRecord(String serialized) throws InvalidFormatException {
		//check if format is valid
		String[] tokens = PhotoDatabase.splitString(serialized, "#");
		// Exactly four tokens are required: location, name, tag and note.
		if (tokens.length != 4){
		    throw new InvalidFormatException(serialized);
		} else {
		    this.location = new GeoLocation(tokens[0]);
		    this.name = tokens[1];
		    this.tag = tokens[2];
		    this.note = tokens[3];
		}
	}
	
	//get the string representation
	@Override
	public String toString(){
		// Each field ends with '#', so name, tag and note must not contain '#' to read back. An
		// empty location gives a leading "#".
		return location.toString() + "#" +
				name + "#" +
				tag + "#" +
				note + "#";
	}
		
}
