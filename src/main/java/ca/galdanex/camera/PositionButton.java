package ca.galdanex.camera;

import android.content.Context;
import android.widget.Button;

//Button with a holding position
public class PositionButton extends Button{
	/**
	 * Grid index set at construction; setPosition changes it without creating a new button.
	 */
	int position; 	//position in grid

	//constructor
	public PositionButton(Context context, int position) {
		super(context);
		this.position = position;
	}
	
	//ordinary getters and setters
	public int getPosition(){
		return this.position;
	}
	public void setPosition(int position){
		this.position = position;
	}

}
