package ca.galdanex.camera;

import java.util.ArrayList;

//list bounding boxes, containing face locations
public class BoundingBoxList{
	//index written in front of the bounding boxes
	int index;
	//list of bounding boxes
	ArrayList boxes;
	public BoundingBoxList(int index){
		boxes = new ArrayList();
		this.index = index;
	}
	public int getCount(){
		return boxes.size();
	}
	/**
	 * The box is built in bounding-space coordinates and moved right by 15% of its width there.
	 * Only then is it scaled to image size, so clamping uses the bounding limits.
	 */
	public void addBox(float top, float right, float radius, int 
			wideBounding, int highBounding, int wideImage, int highImage){
		//rescale and shift chained calls 
		BoundingBox rescaledBox = new BoundingBox(top, right, radius, 
				wideBounding, highBounding).shift((float)0.15, (float)0.0,  
				wideBounding, highBounding).rescale(wideBounding, 
				highBounding, wideImage, highImage);
		boxes.add(rescaledBox);
	}
	public String toString(){
		// Output is "index#" then left, right, top, bottom for each box, e.g. "2#10#30#5#40#" for
		// one box.
		String serialized = String.valueOf(index) + "#";
		for(BoundingBox box: (ArrayList<BoundingBox>)boxes){
			serialized += box.left + "#" + box.right + "#" + 
					box.top + "#" + box.bottom + "#";
		}
		return serialized;
	}
	
}
