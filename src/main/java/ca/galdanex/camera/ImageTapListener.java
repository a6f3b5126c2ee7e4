/*
 * Handles taps on a full-screen image, alternating between two modes by the activity's
 * pendingFlag. The first tap draws face boxes and tag labels on a copy of the bitmap, shows the
 * info button and gallery, and shows a toast of the photo's tags. It also scrolls the thumbnail
 * strip. The next tap reloads the plain image and maps the tap point into bitmap pixels. If the
 * tap falls inside a face box, that box is outlined in blue and a popup menu opens to add, edit or
 * pick a tag; otherwise the controls are hidden. Face data come from the database as "#"-separated
 * strings.
 */
package ca.galdanex.camera;

import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

class ImageTapListener implements View.OnClickListener { 
	
	/**
	 * Buttons of the same page, shown or hidden here; closeButton serves only as the anchor of the
	 * popup menu.
	 */
	Button infoButton;
	Button closeButton;
	TouchImageView imgDisplay;
	
	final FullScreenViewActivity activity;
	
    ImageTapListener(FullScreenViewActivity activity, View view, TouchImageView touchImageView) {
		this.activity = activity;
		this.closeButton = (Button) view.findViewById(R.id.btnClose);
		this.infoButton = (Button) view.findViewById(R.id.btnInfo);		
		this.imgDisplay = touchImageView;
	}

	@Override
	public void onClick(View v) {		
		// Recorded so the dialog handlers can re-tap this view and redraw after a tag change.
		FullScreenViewActivity.currentView = imgDisplay;  
		final int position = imgDisplay.getPosition();
		String temp;
		synchronized(activity.db){
			temp = activity.db.getFaceLocation1(activity.rootPath, activity.photoIds.get(position));
		}
		// Entry 0 of the location list is skipped. Each following group of four holds a face box's
		// left, top, right and bottom, so a five-entry list describes one face.
		final List<String> list = Arrays.asList(temp.split("#"));
		if(!activity.pendingFlag){//when pending flag equals to false
			//visualize click to image
			activity.pendingFlag = true;
			// Assumes the view holds a BitmapDrawable. Drawing goes on a mutable copy, so the
			// source bitmap stays unmarked.
			activity.cachedBitmap = (((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
			Config bitmapConfig = activity.cachedBitmap.getConfig();
			// getConfig can return null, and copy needs a config, so ARGB_8888 is used then.
			if(bitmapConfig == null){
				bitmapConfig = Config.ARGB_8888;
			}
			if(!activity.cachedBitmap.isRecycled()){
				activity.currentBitmap = activity.cachedBitmap.copy(bitmapConfig, true);
			}
			else{
				activity.loadImage(position);
			}
			Canvas canvas;
			canvas = new Canvas(activity.currentBitmap);
			Paint rectPaint = new Paint();
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setColor(Color.WHITE);
			rectPaint.setStrokeWidth(3);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.WHITE);
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.BLUE); 
			textPaint.setTextSize(50);
			// pendingIndex and lastIndex are static and are read later by the menu and dialog
			// handlers, so they must be set in this pass.
			FullScreenViewActivity.pendingIndex = list.size();
			if(FullScreenViewActivity.pendingIndex > 1){
				int coordinateXBitmap;
				// Boxes are scaled by the longer side of the loaded bitmap over the longer side of
				// the original image. For example, a 4000-pixel original loaded as 1000 pixels
				// turns left 800 into 800*1000/4000 = 200. Multiplying before dividing keeps
				// integer precision.
				if(activity.currentBitmap.getWidth() > activity.currentBitmap.getHeight()){
					coordinateXBitmap = activity.currentBitmap.getWidth();
				}
				else{
					coordinateXBitmap = activity.currentBitmap.getHeight();
				}	
				int coordinateXOri;
				if(activity.imageWidth > activity.imageHeight){
					coordinateXOri = activity.imageWidth;
				}
				else{
					coordinateXOri = activity.imageHeight;
				}					
				// lastIndex advances with each group of four, so it indexes the face tag list,
				// which has one entry per face, with "-" for an untagged face.
				FullScreenViewActivity.lastIndex = 0;
				for(int i = 1; i < FullScreenViewActivity.pendingIndex; i+=4){												
					final int left = Integer.parseInt(list.get(i))*coordinateXBitmap/coordinateXOri;																					
					final int top = Integer.parseInt(list.get(i+1))*coordinateXBitmap/coordinateXOri;										
					final int right = Integer.parseInt(list.get(i+2))*coordinateXBitmap/coordinateXOri;							
					final int bottom = Integer.parseInt(list.get(i+3))*coordinateXBitmap/coordinateXOri;
					canvas.drawRect(left, top, right, bottom, rectPaint);			//draw rectangles round faces						
					synchronized(activity.db){
						temp = activity.db.getFaceTag(activity.rootPath,activity.photoIds.get(position));
					}						
					// A tag string of just "#" means no tags, so no labels are drawn.
					if(!temp.equals("#")){
						final List<String> listTemp = Arrays.asList(temp.split("#"));
						if (!listTemp.get(FullScreenViewActivity.lastIndex).equals("-")){
							// The label is a white triangle pointing up at the box's bottom centre
							// plus a white rectangle sized to the text bounds with 10 pixels of
							// padding. The name is drawn in blue on top.
							Rect bounds = new Rect();
						    textPaint.getTextBounds(listTemp.get(FullScreenViewActivity.lastIndex), 0, listTemp.get(FullScreenViewActivity.lastIndex).length(), bounds);
						    Path path=new Path();
						    path.setFillType(Path.FillType.EVEN_ODD);
						    path.moveTo((left+right)/2, bottom);
						    path.lineTo((left+right)/2 - 10, bottom + 10);
						    path.lineTo((left+right)/2 + 10, bottom + 10);
						    path.lineTo((left+right)/2, bottom);
						    path.close();						 
						    canvas.drawPath(path, paint);
						    canvas.drawRect((left + right - bounds.width())/2 - 10, bottom + 10, (left + right + bounds.width())/2 + 10, bottom  + bounds.height() + 30, paint);
						    canvas.drawText(listTemp.get(FullScreenViewActivity.lastIndex),(left + right - bounds.width())/2, ((float) (bottom  + bounds.height())) + 20,textPaint);							    
						}
					}
					FullScreenViewActivity.lastIndex++;
				}	        				        			
			}	        			
			imgDisplay.setImageBitmap(activity.currentBitmap);//refresh
			infoButton.setVisibility(View.VISIBLE);
			FullScreenViewActivity.gallery.setVisibility(View.VISIBLE);
	        ArrayList<String> tags = new ArrayList<String>();
	        tags.add("");
	        tags.add("");
	        synchronized(activity.db){
	        	tags = activity.db.getDateAndTags(activity.rootPath, activity.photoIds.get(position));
	        }
	        // tags must hold at least three strings. The location is left out when empty or "-1",
	        // the event name when empty, and the third value is appended as is.
	        String Location = activity.getApplicationContext().getResources().getString(R.string.Location);
	        String EventName = activity.getApplicationContext().getResources().getString(R.string.Event_Name);
	        String textT = "";
	        if(!tags.get(0).equals("") && !tags.get(0).equals("-1")){
	        	textT = textT + Location + ": " + tags.get(0) + "\n";
	        }
	        if(!tags.get(1).equals("")){
	        	textT = textT + EventName + ": " + tags.get(1) + "\n";
	        }
	        if(!tags.get(2).equals("")){
	        	textT = textT + tags.get(2);	        	
	        }
		    // The toast's background is removed, its text turned yellow, and it is placed at the
		    // left edge, offset 500 pixels down.
		    Toast toastTemp = Toast.makeText(activity.getApplicationContext(), textT, Toast.LENGTH_SHORT);
		    View view = toastTemp.getView();
		    view.setBackgroundResource(0);
		    TextView text = (TextView) view.findViewById(android.R.id.message);
		    text.setTextColor(Color.YELLOW);
		    toastTemp.setView(view);
		    toastTemp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 500);
			toastTemp.show();	
			final LazyLoadingScrollView HScrollViewlh = (LazyLoadingScrollView)activity.findViewById(R.id.HScrollView);
			// Scrolls the thumbnail strip to this photo 10 ms later through ScrollRunnable.
			HScrollViewlh.postDelayed(new ScrollRunnable(this, HScrollViewlh, position), 10);
		}
		else{					
			activity.loadImage(position);//reload activity.currentBitmap to prevent overlapping					
			//tap position (x.y)
			FullScreenViewActivity.print(list);
			if(activity.currentBitmap != null){
				// imgV_h and bitm_h hold widths, and imgV_w and bitm_w hold heights.
				int imgV_h = ((ImageView) v).getWidth();
				int imgV_w = ((ImageView) v).getHeight();
				int bitm_h = activity.currentBitmap.getWidth();
				int bitm_w = activity.currentBitmap.getHeight();
				AppState ds = AppState.getInstance();
				float scale;
				// Compares aspect ratios to find the fit-to-view factor. For a 1080x1920 view and
				// a 1000x1000 bitmap, 0.5625 is not above 1, so scale = 1080/1000 = 1.08.
				if ((imgV_h+0.0)/(imgV_w+0.0)>(bitm_h+0.0)/(bitm_w+0.0)) {
					scale = (float)((imgV_w+0.0)/(bitm_w+0.0));						
				}
				else {
					scale = (float)((imgV_h+0.0)/(bitm_h+0.0));
				}
				// Undoes the pan and zoom held in AppState, then the fit scale. A tap x of 640
				// with translation 100, zoom 2 and scale 1.08 gives (640-100)/2.16 = 250.
				float x = (float) ((ds.getTapPoint()[0] - ds.getImageTranslation()[0])/(scale*ds.getImageScale()));
				float y = (float) ((ds.getTapPoint()[1] - ds.getImageTranslation()[1])/(scale*ds.getImageScale()));
				//decide by x y, which face
				FullScreenViewActivity.pendingIndex = list.size();
				if(FullScreenViewActivity.pendingIndex > 1){									
					int coordinateXBitmap;
					if(activity.currentBitmap.getWidth() > activity.currentBitmap.getHeight()){
						coordinateXBitmap = activity.currentBitmap.getWidth();
					}
					else{
						coordinateXBitmap = activity.currentBitmap.getHeight();
					}
					int coordinateXOri;
					if(activity.imageWidth > activity.imageHeight){
						coordinateXOri = activity.imageWidth;
					}
					else{
						coordinateXOri = activity.imageHeight;
					}	
					// Faces are tested in stored order. lastIndex stops at the first box
					// containing the tap, and the menu and dialog use it as the face index.
					FullScreenViewActivity.lastIndex = 0;
					for(int i = 1; i < FullScreenViewActivity.pendingIndex; i+=4){
						int left = Integer.parseInt(list.get(i))*coordinateXBitmap/coordinateXOri;																						
						int top = Integer.parseInt(list.get(i+1))*coordinateXBitmap/coordinateXOri;										
						int right = Integer.parseInt(list.get(i+2))*coordinateXBitmap/coordinateXOri;							
						int bottom = Integer.parseInt(list.get(i+3))*coordinateXBitmap/coordinateXOri;
						// The inequalities are strict, so a tap exactly on a box edge misses.
						if(x<right && x>left && y>top && y<bottom){								
							Canvas canvas = new Canvas(activity.currentBitmap);
							Paint paint = new Paint();
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(Color.BLUE);
							paint.setStrokeWidth(3);
							canvas.drawRect(left, top, right, bottom, paint);							
							final Set<String> faceNames = ds.getFaceNames();
							FullScreenViewActivity.currentView = imgDisplay;								
							synchronized(activity.db){
								temp = activity.db.getFaceTag(activity.rootPath,activity.photoIds.get(position));	
							}
							// The menu gets items only when the tag string is not just "#": id 0
							// is the add or edit entry, and id 1 is used for each known face name
							// except "-".
							PopupMenu popupMenu = new PopupMenu(activity, closeButton);
							if(!temp.equals("#")){
								List<String> listT = Arrays.asList(temp.split("#"));
								if (!listT.get(FullScreenViewActivity.lastIndex).equals("-")){
									popupMenu.getMenu().add(0, 0, 0, "Edit Face Tag");
								}
								else{
									popupMenu.getMenu().add(0, 0, 0, "Add Face Tag");
								}
								for(String v2:faceNames){
									if(!v2.equals("-")){
										popupMenu.getMenu().add(0, 1, 0, v2);
									}
								}
								popupMenu.setOnMenuItemClickListener(new FaceTagMenuListener(this, left, top, right, bottom, ds, listT, position));
							}	  	    		
				    		popupMenu.show();
				    		break;
						}
						else{
							// A missed face hides the controls but the loop continues, so a later
							// hit still opens the menu.
							FullScreenViewActivity.gallery.setVisibility(View.GONE);
							infoButton.setVisibility(View.GONE);
						}
						FullScreenViewActivity.lastIndex++;
					}																	
				}
				else{	
					FullScreenViewActivity.gallery.setVisibility(View.GONE);
					infoButton.setVisibility(View.GONE);
				}
				// Clearing the flag makes the next tap redraw all boxes; the view now shows the
				// reloaded bitmap with at most one blue box.
				activity.pendingFlag = false;
				imgDisplay.setImageBitmap(activity.currentBitmap);
			}
		}
	}
}
