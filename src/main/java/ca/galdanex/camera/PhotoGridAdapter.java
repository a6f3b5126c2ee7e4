/*
 * Feeds an Android GridView from a set of parallel per-item lists (photo lists, names, set
 * partitions, titles, counts, kinds, captions, column counts) that setPhotos or
 * setPartitionedPhotos rebuild and that loadData chooses between. configureDateLayout or
 * configureLayout must run first: they fix columnCount, columnWidth, rowHeight and layoutMode, and
 * configureLayout also fills itemColumns, which setPartitionedPhotos reads. getView turns each
 * item into one of two cell types. An item with an empty photo list becomes a section cell
 * (header, separator, padding or placeholder). Any other item becomes a photo row whose
 * PhotoGridView children each render a slice of the item's set partitions. Recycled cells are
 * repaired by reading children at fixed indices, so the build order in createPhotoRow and
 * createSectionCell is a contract with getView, and several settings are shared with the AppState
 * singleton.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Adapter class for grid view
 * implements basic getter methods required for BaseAdapter class
 */
public class PhotoGridAdapter extends BaseAdapter {
	// child indices within the row layouts
	static int playButtonIndex=4;
	/**
	 * These indices are passed to addView in createPhotoRow and read back with getChildAt in
	 * getView. countButtonIndex and labelIndex index the footer, while checkBoxIndex and
	 * playButtonIndex index the overlay RelativeLayout. Changing the order in which createPhotoRow
	 * adds children means changing these values as well.
	 */
	private static int countButtonIndex=1;
	private static int labelIndex=0;
	private static int checkBoxIndex=3;
	/** The captions. */
	protected ArrayList captions;
	/** The row cache. */
	protected Hashtable rowCache;
	/** The photo partition list. */
	protected ArrayList partitionSizes;
	/** The photos. */
	protected ArrayList photos;

	/** The thumbnail map. */
	protected Hashtable thumbnailMap;
	/** The selection map. */
	protected Hashtable selectionMap;
	public float thumbScale;
	public boolean isBusy;
	public float aspectRatio;
	/** The max photos. */
	protected int maxPhotos;
	/** The group id. */
	protected int groupId;
	/** The group mode. */
	protected int groupMode;
	/** The date key. */
	protected String dateKey;
	public boolean isReady;
	/** The column width. */
	private int columnWidth;
	/** The row height. */
	private int rowHeight;
	/** The column count. */
	int columnCount;
	/** The column span. */
	public int columnSpan;
	/** The item kinds. */
	private ArrayList itemKinds=new ArrayList();
	/** The item titles. */
	private ArrayList itemTitles=new ArrayList();
	/** The layout mode. */
	int layoutMode=0;
	/** The item col counts. */
	protected ArrayList itemColumns=new ArrayList();

	/** The item table. */
	protected ArrayList itemPhotos=new ArrayList();
	/** The item names. */
	protected ArrayList itemNames=new ArrayList();

	/** The item counts. */
	protected ArrayList itemCounts=new ArrayList();
	/** The item set partitions. */
	protected ArrayList itemSetPartitions=new ArrayList();
	/**
	 * For each item, the number of PhotoGridView columns its photo row is built with. Headers,
	 * separators and padding use 0.
	 */
	protected ArrayList itemSelectable=new ArrayList();
	/** The items first photo. */
	private Hashtable firstPhotoIndex=new Hashtable();
	/** The photo set table. */
	private Hashtable setIndexByItem=new Hashtable();
	/** The photo position table. */
	private Hashtable positionByPhoto=new Hashtable();
	/** The context. */
	Context context;

	/** The source id. */
	private int sourceId;


	/**
	 * Instantiates a new photo grid adapter.
	 *
	 * @param context the context
	 * @param viewSourceId the view source id
	 * @param photoList the photo table
	 * @param thumbnailDict the thumbnail map
	 * @param selectDict the select map
	 * @param maximumPhotos the max photos
	 * @param viewMode the view mode
	 * @param formattedDate the date key
	 * @param databaseId the group id
	 */
	public PhotoGridAdapter(Context context, int viewSourceId, ArrayList photoList, Hashtable thumbnailDict, Hashtable selectDict,
			int maximumPhotos, int viewMode, String formattedDate, int databaseId) {
		this.context = context;
		sourceId = viewSourceId;
		photos = photoList;
		thumbnailMap = thumbnailDict;
		selectionMap = selectDict;
		rowCache = new Hashtable();

		isBusy = false;
		isReady = false;

		// photos must already be assigned here, because this call counts photos through
		// getPhotoCount to pick a column count.
		configureDateLayout(viewMode, formattedDate, databaseId);

		maxPhotos = maximumPhotos;
	}


	/**
	 * Sum counts.
	 *
	 * @param partitions the partitions
	 * @return the sum of counts
	 */
	private int sumCounts(final List partitions) {
		// Adds up the Integer counts in a partition list, so an empty list gives 0. Each element
		// must be an Integer or the cast throws. Example: [2, 3, 1] gives 6.
		int total = 0;
		for (final Iterator it = partitions.iterator(); it.hasNext();) {
			final int count = ((Integer) it.next()).intValue();
			total = total + count;
		}
		return total;
	}


	/**
	 * Creates the thumbnail.
	 *
	 * @param w the w
	 * @param h the h
	 * @return the image view
	 */
	private ImageView createThumbnail(int w, int h) {
		// Width comes from MATCH_PARENT and height from h. CENTER_CROP scales the image to cover
		// that box and trims the overflow.
		final ImageView view = new ImageView(context);
		final LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h);
		view.setLayoutParams(params);
		view.setPadding(20, 2, 20, 0);
		view.setScaleType(ScaleType.CENTER_CROP);
		return view;
	}

	/**
	 * Creates the photo row.
	 *
	 * @param w the w
	 * @param h the h
	 * @param noTitles the no titles
	 * @param columns the columns
	 * @param parent the parent
	 * @param index the index
	 * @return the linear layout
	 */
	private LinearLayout createPhotoRow(int w, int h, boolean noTitles,
			final int columns, final GridView parent, final int index) {

		// Builds a vertical cell with two children. At index 0 is a RelativeLayout holding the
		// stacked PhotoGridViews plus the labels, check box and zoom button. At index 1 is a
		// footer with a caption and a play/pause counter. getView, bindRows and redistributeRows
		// find these parts purely by child index, so the order of the addView calls below must not
		// change.
		final LinearLayout row = new LinearLayout(context);


		// The outer view gets AbsListView.LayoutParams because it is handed straight to the
		// GridView, and its height wraps the stacked content.
		final LayoutParams rowParams = new AbsListView.LayoutParams(w,
				LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(rowParams);
		row.setPadding(0, 0, 0, 0);

		row.setOrientation(LinearLayout.VERTICAL);


		RelativeLayout relLayout = new RelativeLayout(context);

		LinearLayout.LayoutParams relLayoutParams=new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		relLayoutParams.width=LayoutParams.MATCH_PARENT;
		relLayoutParams.height=LayoutParams.WRAP_CONTENT;
		relLayout.setLayoutParams(relLayoutParams);
		relLayout.setPadding(0, 0, 0, 0);
		LinearLayout overlayLayout=new LinearLayout(context);
		RelativeLayout.LayoutParams overlayViewParam=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		overlayViewParam.width=LayoutParams.MATCH_PARENT;
		overlayViewParam.height=LayoutParams.WRAP_CONTENT;
		overlayLayout.setLayoutParams(overlayViewParam);
		overlayLayout.setPadding(0,0,0,0);
		overlayLayout.setOrientation(LinearLayout.VERTICAL);

		// One PhotoGridView is created per column value passed in (the item's itemSelectable
		// entry), and they stack vertically inside overlayLayout. overlayLayout sits at index 0 of
		// relLayout, so the binding methods reach it as relLayout.getChildAt(0).
		for (int i = 0; i < columns; i++) {
			final PhotoGridView ovView = createRowView(w, h);
			overlayLayout.addView(ovView);

		}
		relLayout.addView(overlayLayout,0);

		// Top-left label at relLayout index 1; getView writes the item count here in the form (n).
		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if(columnCount==1){

			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);}
		else{
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
		}

		textView.setLayoutParams(textParams);
		textView.setPadding(20, 2, 20, 2);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
		textView.setGravity(Gravity.BOTTOM);
		relLayout.addView(textView,1); 

		// Top-right label at index 2; getView writes the item title here in layoutMode 0 and
		// clears it otherwise.
		TextView textView2 = new TextView(context);
		RelativeLayout.LayoutParams textParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if(columnCount==1){

			textParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
			textParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);}
		else{
			textParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
			textParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
		}

		textView2.setLayoutParams(textParams2);
		textView2.setPadding(20, 2, 20, 2);

		textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
		textView2.setGravity(Gravity.BOTTOM);

		relLayout.addView(textView2,2);

		// selection check box
		final CheckBox optionCheck = new CheckBox(context);
		RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
		checkParams.addRule(RelativeLayout.CENTER_VERTICAL,-1);

		optionCheck.setLayoutParams(checkParams);
		// Hidden and non-clickable by default. getView shows it only while the grid has a
		// checked-positions array, and ticks it from AppState.getAoValue for the item's set index.
		// Being non-focusable keeps it from taking focus from the grid cell.
		optionCheck.setVisibility(View.GONE);
		optionCheck.setClickable(false);
		optionCheck.setEnabled(true);
		optionCheck.setFocusable(false);
		relLayout.addView(optionCheck,checkBoxIndex);

		// The button stores the adapter position, and the GalleryZoomClickListener attached below
		// receives the button itself. getView updates that position and attaches a new listener on
		// every bind, because recycled rows move between positions.
		final PositionButton positionButton=new PositionButton(context,index);
		int base = 30;
		// Converts 30 dp to pixels using the display density; for example, at density 2.0 this
		// gives 60 px. The same size is reused for the footer's counter button.
		int sizeButton = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, base,
				context.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams buttonParam=
				new RelativeLayout.LayoutParams(sizeButton,sizeButton);

		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);

		positionButton.setLayoutParams(buttonParam);
		positionButton.setVisibility(View.VISIBLE);
		positionButton.setAlpha(170.0F);

		positionButton.setGravity(Gravity.CENTER_HORIZONTAL);
		
		positionButton.setBackgroundResource(R.drawable.play_button);
		positionButton.setClickable(true);
		positionButton.setEnabled(true);
		positionButton.setFocusable(false);
		positionButton.setOnClickListener(new GalleryZoomClickListener(this,positionButton));
		// Added at index 4, after the check box at index 3; checkBoxIndex and playButtonIndex
		// depend on this exact sequence.
		relLayout.addView(positionButton,playButtonIndex);

		//expand touch area
		final View parent2=(View) positionButton.getParent();
		// parent2 is relLayout, which already holds the button at this point. post defers
		// TouchAreaExpander to a later turn of the UI thread's message queue, after this method
		// has returned.
		parent2.post(new TouchAreaExpander(this,positionButton,parent2));

		// footer with label and play/pause button
		LinearLayout footerLayout=new LinearLayout(context);
		// The footer is 50 dp high in pixels. It starts GONE, and getView shows it only in
		// layoutMode 1 when no selection is active.
		int buttonfootSize=50;
		int sizeFootButton = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, buttonfootSize,
				context.getResources().getDisplayMetrics());


		LinearLayout.LayoutParams footerLayoutParams=new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		footerLayoutParams.width=LayoutParams.MATCH_PARENT;
		footerLayoutParams.height=sizeFootButton;
		footerLayout.setLayoutParams(footerLayoutParams);
		footerLayout.setPadding(0,0,0,0);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout.setGravity(Gravity.CENTER);
		footerLayout.setVisibility(View.GONE);


		final TextView labelText=new TextView(context);
		LinearLayout.LayoutParams labelTextParams=new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		labelText.setPadding(20,2,20,2);
		labelText.setLayoutParams(labelTextParams);
		labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		labelText.setGravity(Gravity.BOTTOM);
		footerLayout.addView(labelText, labelIndex);
		labelText.setVisibility(View.GONE);


		// The counter's text doubles as state. It starts at 0 and is drawn in a fully transparent
		// colour, and getView compares it with 1 to decide whether to call performClick.
		// PlayPauseClickListener receives this row's overlayLayout together with the button.
		final Button rowCounter=new Button(context);
		LinearLayout.LayoutParams buttonParams=new LinearLayout.LayoutParams(sizeButton,sizeButton);
		rowCounter.setLayoutParams(buttonParams);
		rowCounter.setBackgroundResource(R.drawable.play_button);
		rowCounter.setVisibility(View.GONE);
		rowCounter.setText("0");
		rowCounter.setTextColor(0x00000000);
		rowCounter.setClickable(true);
		rowCounter.setEnabled(true);
		rowCounter.setFocusable(false);

		rowCounter.setOnClickListener(new PlayPauseClickListener(this,
				overlayLayout,rowCounter));
		footerLayout.addView(rowCounter, countButtonIndex);

		// expand touch area of play/pause button
		final View parent3=(View) rowCounter.getParent();
		parent3.post(new ButtonTouchAreaExpander(this,rowCounter,parent3));



		// add the relLayout onto the layout
		row.addView(relLayout,0);
		// The footer must stay at index 1 of the row: getView casts getChildAt(1) to LinearLayout
		// and reads its label and counter by labelIndex and countButtonIndex.
		row.addView(footerLayout,1);
		return row;
	}

	/**
	 * Creates the section cell.
	 *
	 * @param w the w
	 * @param h the h
	 * @param ownerDraw the owner draw
	 * @param noTitles the no titles
	 * @return the linear layout
	 */
	private LinearLayout createSectionCell(int w, int h,
			boolean ownerDraw, boolean noTitles) {
		// Builds the simpler cell type. Index 0 is a PhotoGridView when ownerDraw is true, or an
		// ImageView otherwise, and index 1 is the title TextView. getView always passes ownerDraw
		// false, so its section cells hold an ImageView, which it checks for when recycling.
		final LinearLayout row = new LinearLayout(context);
		final LayoutParams rowParams = new AbsListView.LayoutParams(w,
				LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(rowParams);
		row.setPadding(0, 0, 0, 0);
		row.setOrientation(LinearLayout.VERTICAL);

		final TextView textView = new TextView(context);
		LayoutParams textParams = null;
		// With noTitles the title view still exists at index 1, but with 0x0 params and no
		// padding. This way getView can rely on the same structure and show a title later.
		if (!noTitles) {
			textParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textParams);
			textView.setPadding(20, 2, 20, 2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
			textView.setGravity(Gravity.BOTTOM);
		}
		else {
			textParams = new LinearLayout.LayoutParams(0,0);
			textView.setLayoutParams(textParams);
			textView.setPadding(0,0,0,0);
		}

		if (ownerDraw) {
			final PhotoGridView ovView = createRowView(w, h);
			row.addView(ovView, 0);
		}
		else {
			final ImageView imageView = createThumbnail(w, h);
			row.addView(imageView, 0);
		}

		row.addView(textView, 1);
		return row;
	}

	/**
	 * Redistribute rows.
	 *
	 * @param bp the bp
	 * @param w the w
	 * @param h the h
	 * @param cols the cols
	 * @param photos the photos
	 * @param names the names
	 * @param parts the parts
	 * @param flag the flag
	 */
	private void redistributeRows(final LinearLayout bp, final int w, final int h,
			final int cols, final ArrayList photos, final ArrayList names,
			final ArrayList parts, final boolean flag) {

		// Brings the row's PhotoGridView count to cols, removing extras from the end or appending
		// new ones. It then gives each view a contiguous slice of the set partitions, and the
		// matching photos and names, through startRender. View i takes partitions from size*i/cols
		// up to size*(i+1)/cols, and its photo range is found by summing those partition counts.
		if (bp.getChildCount() != cols) {
			if (bp.getChildCount() > cols) {
				bp.removeViews(cols, bp.getChildCount() - cols);
			}
			else {
				for (int i = bp.getChildCount(); i < cols; i++) {
					final PhotoGridView ovView = createRowView(w, h);
					bp.addView(ovView, i);
				}
			}
		}


		// Example with parts [2, 3, 1, 4] and cols 2: view 0 gets partitions 0..1 and photos 0..4
		// (2 + 3 = 5). View 1, being last, gets partitions 2..3 and photos 5 to the end. The last
		// slice always runs to photos.size(), so photos and names must be equally long and at
		// least as long as the counted prefix, or subList throws.
		int position = parts.size() / cols;
		int end;
		// With a single column the whole item goes to one view, so no partition sums are needed.
		if (cols==1){
			position = parts.size();
			end = photos.size();
		}
		else{
			end = sumCounts(parts.subList(0, position));
		}

		// Copies detach each slice from the source list, since subList returns a view backed by
		// it.
		ArrayList rowPhotos = new ArrayList(photos.subList(0, end));
		ArrayList rowNames = new ArrayList(names.subList(0, end));
		ArrayList rowParts = new ArrayList(parts.subList(0, position));

		final PhotoGridView ovView = (PhotoGridView) bp.getChildAt(0);
		ovView.startRender(rowPhotos, rowNames, rowParts, flag);
		// Each view gets fresh params of full width and height h, replacing whatever params a
		// recycled view carried.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h);
		ovView.setLayoutParams(layoutParams);

		for (int i = 1; i < cols; i++) {
			position = parts.size() * i / cols;
			int end2;
			int end3;
			// The last view takes any remainder left by the integer division, so no partition or
			// photo is left unassigned.
			if (i == cols - 1) {
				end2 = parts.size();
				end3 = photos.size();
			}
			else {
				end2 = parts.size() * (i + 1) / cols;
				end3 = end + sumCounts(parts.subList(position, end2));
			}

			rowPhotos = new ArrayList(photos.subList(end, end3));
			rowNames = new ArrayList(names.subList(end, end3));
			rowParts = new ArrayList(parts.subList(position, end2));

			final PhotoGridView ovView2 = (PhotoGridView) bp.getChildAt(i);
			ovView2.startRender(rowPhotos, rowNames, rowParts, flag);
			final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, h);
			ovView2.setLayoutParams(layoutParams2);
			end = end3;
		}
	}

	/**
	 * Bind rows.
	 *
	 * @param bp the bp
	 * @param photos the photos
	 * @param names the names
	 * @param parts the parts
	 * @param flag the flag
	 */
	final void bindRows(final LinearLayout bp, final ArrayList photos,
			final ArrayList names, final ArrayList parts, final boolean flag) {
		// Sets lists on the existing PhotoGridViews without adding or removing any and without
		// calling startRender. It therefore fits a freshly built row whose child count already
		// equals the item's column count. A single view gets the item's lists directly, not
		// copies. With more views the split follows redistributeRows, except that the last slice
		// ends at names.size().
		final int childCount = bp.getChildCount();
		if (childCount == 1) {
			final PhotoGridView ovView = (PhotoGridView) bp.getChildAt(0);
			ovView.setIndexList(photos);
			ovView.setPhotoNameList(names);
			ovView.setSetPartitionList(parts);
			ovView.setIsOneColumnMode(flag);
		}
		else {
			// Example with 5 partitions and 3 views: view 0 takes partition 0 (5/3 = 1), view 1
			// takes 1..2 (from 5*1/3 = 1 to 5*2/3 = 3), and view 2 takes 3..4.
			final int position = parts.size() / childCount;
			int end = sumCounts(parts.subList(0, position));
			ArrayList rowPhotos = new ArrayList(photos.subList(0, end));
			ArrayList rowNames = new ArrayList(names.subList(0, end));
			ArrayList rowParts = new ArrayList(parts.subList(0, position));

			final PhotoGridView ovView = (PhotoGridView) bp.getChildAt(0);
			ovView.setIndexList(rowPhotos);
			ovView.setPhotoNameList(rowNames);
			ovView.setSetPartitionList(rowParts);
			ovView.setIsOneColumnMode(flag);

			for (int i = 1; i < childCount; i++) {
				final PhotoGridView ovView2 = (PhotoGridView) bp.getChildAt(i);
				int position2 = parts.size() * i / childCount;
				int end2;
				int end3;

				if (i == childCount - 1) {
					end2 = parts.size();
					end3 = names.size();
				}
				else {
					end2 = parts.size() * (i + 1) / childCount;
					end3 = end + sumCounts(parts.subList(position2, end2));
				}

				rowPhotos = new ArrayList(photos.subList(end, end3));
				rowNames = new ArrayList(names.subList(end, end3));
				rowParts = new ArrayList(parts.subList(position2, end2));

				ovView2.setIndexList(rowPhotos);
				ovView2.setPhotoNameList(rowNames);
				ovView2.setSetPartitionList(rowParts);
				ovView2.setIsOneColumnMode(flag);
				end = end3;
			}
		}
	}

	/**
	 * Creates the row view.
	 *
	 * @param w the w
	 * @param h the h
	 * @return the overlay view
	 */
	final PhotoGridView createRowView(int w, int h) {
		// Width fills the parent and height is h, matching the params redistributeRows applies
		// again. The side and top padding equals createThumbnail's, so drawn rows and thumbnails
		// line up.
		final PhotoGridView view = new PhotoGridView(context);
		final LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h);
		view.setLayoutParams(params);
		view.setPadding(20, 2, 20, 0);
		int colour = 255;
		view.setBackgroundColor(colour);
		return view;
	}

	/**
	 * Gets the column count.
	 *
	 * @return the column count
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Every entry in itemPhotos is one grid cell, so the count includes headers, separators
		// and padding.
		return itemPhotos.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(final int position) {
		return null;
	}


	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		// Ids are just positions, so they change whenever setPhotos or setPartitionedPhotos
		// rebuilds the lists.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(final int position) {
		// Type 1 marks a photo row and type 0 a section cell, matching the 2 from
		// getViewTypeCount. The GridView uses this type when it hands recycled views back to
		// getView.
		final ArrayList photoList = (ArrayList) itemPhotos.get(position);
		if (photoList.size() > 0) {
			return 1;
		}
		return 0;
	}

	/**
	 * Gets the photo index.
	 *
	 * @param rowIndex the row
	 * @return the photo index
	 */
	public int getPhotoIndexAt(final int rowIndex) {
		// Items without a recorded first photo, such as headers and separators, give -1.
		if (firstPhotoIndex.containsKey(new Integer(rowIndex))) {
			return ((Integer) firstPhotoIndex.get(new Integer(rowIndex)))
					.intValue();
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, final View reusedView,
			final ViewGroup parent) {

		// Builds or rebinds one cell. A recycled view is repaired in place rather than discarded;
		// for example, a photo row handed over for a section item has its PhotoGridView swapped
		// for an ImageView. The final block then sets the check box, zoom button and footer of
		// photo rows according to the selection state and layout mode.
		View resultView = null;

		final GridView gview=(GridView) parent;
		// The checked positions are read before the choice mode may be reset below. AbsListView
		// returns null for them when the choice mode is NONE, and later code treats a non-null
		// array as selection being active.
		final SparseBooleanArray selected=gview.getCheckedItemPositions();

		final AppState session = AppState.getInstance();

		// Unless AppState.flagThree is set, choice mode is switched off on every getView call.
		if(!AppState.flagThree){
			gview.setChoiceMode(ListView.CHOICE_MODE_NONE);}
		if (((ArrayList) itemPhotos.get(position)).size() == 0) {
			final NoteViewHolder holder = new NoteViewHolder();
			if (reusedView == null) {
				resultView = createSectionCell(columnWidth, rowHeight,
						false, ((String) itemTitles.get(position)).isEmpty());
				// A new section cell holds an ImageView at index 0, because createSectionCell is
				// called here with ownerDraw false.
				holder.thumbView = (ImageView) ((LinearLayout) resultView)
						.getChildAt(0);
			} else {
				((LinearLayout) reusedView).setLayoutParams(
						new AbsListView.LayoutParams(columnWidth,
								LayoutParams.WRAP_CONTENT));
				// A recycled section cell keeps its ImageView; only its width params were
				// refreshed above.
				if (((LinearLayout) reusedView).getChildAt(0) instanceof ImageView) {
					holder.thumbView = (ImageView) ((LinearLayout) reusedView)
							.getChildAt(0);
					resultView = reusedView;
				}
				else {
					holder.thumbView = createThumbnail(columnWidth, rowHeight);
					// A recycled photo-row cell is turned into a section cell. Its PhotoGridView is
					// dropped from rowCache before it is replaced.
					rowCache.remove((PhotoGridView) ((LinearLayout) reusedView)
							.getChildAt(0));
					((LinearLayout) reusedView).removeViewAt(0);
					((LinearLayout) reusedView).addView(holder.thumbView, 0);
					resultView = reusedView;
				}
			}
			// The title view sits at index 1 in both created and recycled cells.
			holder.titleView = (TextView) ((LinearLayout) resultView)
					.getChildAt(1);
			holder.thumbView.setVisibility(View.VISIBLE);
			// These 0x0 params are sized per kind below through getLayoutParams, which returns
			// this same object once it has been set.
			LinearLayout.LayoutParams s=
					new LinearLayout.LayoutParams(0,0);
			s.setMargins(0, 0, 0, 0);
			if (((ArrayList) itemPhotos.get(position)).size() == 0) {
				// header or separator cell
				if (((Integer) itemKinds.get(position)).intValue() == 1
						|| ((Integer) itemKinds.get(position)).intValue() == 3) {
					// An empty title collapses the title view to 0x0; otherwise it is shown bold
					// and blue. Separators made by setPartitionedPhotos are titled with a single
					// space, which is not empty, so they take the visible branch.
					if (((String) itemTitles.get(position)).isEmpty()) {
						holder.titleView.setLayoutParams(
								new LinearLayout.LayoutParams(0,0));
						holder.titleView.setPadding(0, 0, 0, 0);
						holder.titleView.setText("");
					} else {
						holder.titleView.setLayoutParams(
								new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
						holder.titleView.setPadding(20, 2, 20, 2);
						holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
						holder.titleView.setGravity(Gravity.BOTTOM);
						holder.titleView.setText((String) itemTitles.get(position));
						holder.titleView.setTypeface(null, Typeface.BOLD);
						holder.titleView.setTextColor(Color.BLUE);
					}
					// A blank 160x120 bitmap is set and then squeezed into a box 4 px high and
					// twice the column width, so what shows is the background colour. resultView's
					// width is doubled as well, so the bar spans two columns.
					final Bitmap b1 = Bitmap.createBitmap(160, 120,
							Bitmap.Config.ARGB_8888);
					holder.thumbView.setImageBitmap(b1);
					holder.thumbView.setLayoutParams(s);
					holder.thumbView.getLayoutParams().height = 4;
					holder.thumbView.getLayoutParams().width = columnWidth
							* 2;
					holder.thumbView.setBackgroundColor(Color.rgb(100, 100, 55));
					resultView.getLayoutParams().width = columnWidth * 2;
				}
				// Kind 2 is padding. The thumbnail keeps a full column-by-row size but is
				// INVISIBLE, so it still takes its grid slot while showing nothing. Its title text
				// is emptied, but its params are left as they were.
				if (((Integer) itemKinds.get(position)).intValue() == 2) {
					holder.titleView.setText("");
					final Bitmap b1 = Bitmap.createBitmap(160, 120,
							Bitmap.Config.ARGB_8888);

					holder.thumbView.setImageBitmap(b1);
					holder.thumbView.setLayoutParams(s);
					holder.thumbView.getLayoutParams().height = rowHeight;
					holder.thumbView.getLayoutParams().width = columnWidth;
					holder.thumbView.setBackgroundColor(Color.rgb(248, 250, 248));
					holder.thumbView.setVisibility(View.INVISIBLE);
				}
				// A kind-0 item with no photos, such as the extra item setPhotos adds in mode 8,
				// shows the shared placeholder drawable from AppState at full cell size.
				if (((Integer) itemKinds.get(position)).intValue() == 0) {
					final AppState temp = AppState.getInstance();
					final Drawable draw = temp.getDrawable();
					holder.thumbView.setImageDrawable(draw);
					holder.thumbView.setLayoutParams(s);
					holder.thumbView.getLayoutParams().height = rowHeight;
					holder.thumbView.getLayoutParams().width = columnWidth; 
					holder.thumbView.setBackgroundColor(Color.WHITE);
				}
			} else {
				if (!((String) itemTitles.get(position)).isEmpty()) {
					holder.titleView.setLayoutParams(
							new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
					holder.titleView.setPadding(20, 2, 20, 2);
					holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
					holder.titleView.setGravity(Gravity.BOTTOM);
					holder.titleView
					.setText((String) itemTitles.get(position) + " ("
							+ ((ArrayList) itemPhotos.get(position)).size()
							+ ")");
					holder.titleView.setTypeface(null, Typeface.NORMAL);
					holder.titleView.setTextColor(Color.BLACK);
				} else {
					holder.titleView.setLayoutParams(
							new LinearLayout.LayoutParams(0,0));
					holder.titleView.setPadding(0, 0, 0, 0);
					holder.titleView.setText("");
				}
				final AppState temp = AppState.getInstance();
				final Drawable draw = temp.getDrawable();
				holder.thumbView.setImageDrawable(draw);
				holder.thumbView.setLayoutParams(s);
				holder.thumbView.getLayoutParams().height = rowHeight;
				holder.thumbView.getLayoutParams().width = columnWidth;
				holder.thumbView.setBackgroundColor(Color.WHITE);
			}
		} else {
			final int rowHeight = this.rowHeight;
			if (reusedView == null) {
				// The number of PhotoGridViews comes from itemSelectable. After creation, bindRows
				// fills them and passes layoutMode == 0 as the one-column flag.
				if (layoutMode == 0) {
					resultView = createPhotoRow(columnWidth, rowHeight,
							((String) itemTitles.get(position)).isEmpty(),
							((Integer) itemSelectable.get(position)).intValue(),
							(GridView) parent, position);
				} else {
					resultView = createPhotoRow(columnWidth, rowHeight,
							((String) itemTitles.get(position)).isEmpty(),
							((Integer) itemSelectable.get(position)).intValue(),
							(GridView) parent, position);
				}
				// The path resultView, then child 0 (the RelativeLayout), then its child 0 reaches
				// the overlay LinearLayout built in createPhotoRow.
				bindRows(
						(LinearLayout)
						((RelativeLayout) ((LinearLayout) resultView)
								.getChildAt(0)).getChildAt(0),
								(ArrayList) itemPhotos.get(position),
								(ArrayList) itemNames.get(position),
								(ArrayList) itemSetPartitions.get(position), layoutMode == 0);
			} else {
				//need to go from linear layout to relative layout.
				final RelativeLayout relLayout = (RelativeLayout) ((LinearLayout) reusedView)
						.getChildAt(0);
				// The instanceof checks cover a recycled view whose first children are not the
				// expected overlay and PhotoGridView. In that case the content is left as it is
				// and only the params below are reset.
				if (relLayout.getChildAt(0) instanceof LinearLayout) {
					final LinearLayout linLayoutOverlay = (LinearLayout) relLayout.getChildAt(0);
					if (linLayoutOverlay.getChildAt(0) instanceof PhotoGridView) {
						// A recycled row is re-split only while its first PhotoGridView is idle;
						// otherwise it keeps its current content.
						if (((PhotoGridView) linLayoutOverlay.getChildAt(0)).isIdle()) {
							// Any exception thrown while re-splitting is discarded, so the row
							// keeps whatever content it had reached.
							try {
								redistributeRows(
										linLayoutOverlay, columnWidth,
										rowHeight,
										((Integer) itemSelectable.get(position)).intValue(),
										(ArrayList) itemPhotos.get(position),
										(ArrayList) itemNames.get(position),
										(ArrayList) itemSetPartitions.get(position),
										layoutMode == 0);
							} catch (Exception e) {}
						}
					}
				}
				relLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				reusedView.setLayoutParams(new AbsListView.LayoutParams(
						columnWidth, LayoutParams.WRAP_CONTENT));
				resultView = reusedView;
			}
			// From here on, new and recycled rows are handled alike.
			final RelativeLayout relLayout = (RelativeLayout) ((LinearLayout) resultView)
					.getChildAt(0);

			// Child 1 is the top-left label and child 2 the top-right one, so the count goes on
			// the left and the title on the right.
			final TextView textView2 = (TextView) relLayout.getChildAt(1);
			final TextView textView = (TextView) relLayout.getChildAt(2);

			// In layoutMode 0 the title is shown, and the count appears only when it is not 1,
			// e.g. (4). In layoutMode 1 the title is cleared, and the count style is set only when
			// a count is shown.
			if (layoutMode == 0) {
				textView.setText((String) itemTitles.get(position));

				if (((Integer) itemCounts.get(position)).intValue() != 1) {
					textView2.setText("" +
							"(" + itemCounts.get(position) + ")");
				} else {
					textView2.setText("");
				}
				textView2.setTypeface(null, Typeface.NORMAL);
				textView2.setTextColor(Color.BLACK);

			} else {
				textView.setText("");
				if (((Integer) itemCounts.get(position)).intValue() != 1) {
					textView2.setText("(" + itemCounts.get(position) + ")");
					textView2.setTypeface(null, Typeface.NORMAL);
					textView2.setTextColor(Color.BLACK);
				} else {
					textView2.setText("");
				}
			}
		}

		// Only photo rows reach this block, since section cells have an ImageView at index 0, not
		// a RelativeLayout.
		if (resultView instanceof LinearLayout
				&& ((LinearLayout)resultView).getChildAt(0)instanceof RelativeLayout) {
			final RelativeLayout relLayout = (RelativeLayout)((LinearLayout)resultView).getChildAt(0);
			final LinearLayout footLayout=(LinearLayout)((LinearLayout)resultView).getChildAt(1);
			if (relLayout.getChildAt(3) instanceof CheckBox) {
				final CheckBox checkBox = (CheckBox) relLayout.getChildAt(checkBoxIndex);
				final PositionButton positionButton=(PositionButton) relLayout.getChildAt(playButtonIndex);

				// update button position
				positionButton.setPosition(position);
				positionButton.setOnClickListener(new GalleryZoomClickListener(this,positionButton));

				final TextView labelText=(TextView) footLayout.getChildAt(labelIndex);
				final Button counterButton=(Button) footLayout.getChildAt(countButtonIndex);

				// getSetIndex gives -1 for items with no set entry, and that value is passed to
				// getAoValue unchanged.
				final int setIndex = getSetIndex(position);

				// With selection active, the check box is shown and mirrors getAoValue for the
				// set, while the zoom button and footer are hidden. The two branches differ only
				// in the checked state.
				if (selected !=null)
				{
					if(session.getAoValue(setIndex))
					{
						checkBox.setVisibility(View.VISIBLE);
						checkBox.setChecked(true);
						positionButton.setClickable(false);
						positionButton.setVisibility(View.GONE);				
						footLayout.setVisibility(View.GONE);
					}
					else
					{
						checkBox.setVisibility(View.VISIBLE);
						checkBox.setChecked(false); 
						positionButton.setClickable(false);
						positionButton.setVisibility(View.GONE);				
						footLayout.setVisibility(View.GONE);
					}
				}
				else{				
					checkBox.setVisibility(View.GONE);
					// Group modes 5 and 7 show no controls at all when nothing is being selected.
					if(groupMode==5 || groupMode==7){					
						positionButton.setClickable(false);
						positionButton.setVisibility(View.GONE);				
						footLayout.setVisibility(View.GONE);
					}else{
						if(this.layoutMode==0){
							// In layoutMode 0 the zoom button appears only for items with more
							// than six set partitions: 7 partitions show it and 6 hide it.
							if(((ArrayList)itemSetPartitions.get(position)).size()<=6){
								positionButton.setVisibility(View.GONE);	}		
							else{
								positionButton.setClickable(true);
								positionButton.setVisibility(View.VISIBLE);	}
							footLayout.setVisibility(View.GONE);
						}else{
							// layoutMode 1 shows the footer with the item's caption. The counter
							// is visible for counts above 1, and INVISIBLE (still taking its
							// space) otherwise.
							positionButton.setClickable(false);
							positionButton.setVisibility(View.GONE);				
							footLayout.setVisibility(View.VISIBLE);
							if(((Integer)itemCounts.get(position)).intValue()>1){
								labelText.setVisibility(View.VISIBLE);
								labelText.setText((String)captions.get(position));
								counterButton.setVisibility(View.VISIBLE);
								counterButton.setClickable(true);
								// A counter whose text is still 1 is clicked through its listener.
								// In the single-count branch below, clickability is set to true
								// for that call and then cleared.
								if(counterButton.getText().equals("1")){
									counterButton.performClick();
								}
							}else{
								labelText.setVisibility(View.VISIBLE);
								labelText.setText((String)captions.get(position));
								counterButton.setVisibility(View.INVISIBLE);
								counterButton.setClickable(true);
								if(counterButton.getText().equals("1")){
									counterButton.performClick();
								}
								counterButton.setClickable(false);
							}
						}}
				}}

		}

		return resultView;
	}

	/**
	 * Configure date layout.
	 *
	 * @param viewMode the view mode
	 * @param formattedDate the date key
	 * @param databaseId the group id
	 */
	public void configureDateLayout(int viewMode, String formattedDate, int databaseId) {
		// Stores the mode, date key and group id first, because getPhotoCount below reads all
		// three. Modes 0 to 2 choose layoutMode 0 and every other mode chooses 1, and the mode,
		// date and id are also pushed into AppState.
		groupMode = viewMode;
		dateKey = formattedDate;
		groupId=databaseId;

		if (getGroupMode() == 0 || getGroupMode() == 1
				|| getGroupMode() == 2)
			layoutMode = 0;
		else
			layoutMode = 1;

		final AppState session= AppState.getInstance();
		session.setPhotoViewMode(viewMode);
		session.setL(viewMode, formattedDate);
		session.setM(viewMode, databaseId);

		// Only the screen width in pixels is used here, read from the default display.
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display d = wm.getDefaultDisplay();
		final Point dimensions = new Point();
		d.getSize(dimensions);

		final int screenWidth = dimensions.x;

		final int numPhotos = getPhotoCount();

		// These defaults remain for modes outside 0 to 5, where columnCount also keeps its
		// previous value.
		columnWidth = 320;
		rowHeight = 240;

		// Modes 0 to 2 use one full-width column, 240 px high.
		if (getGroupMode() == 0 || getGroupMode() == 1 || getGroupMode() == 2) {
			columnCount = 1;
			columnWidth = screenWidth;
			rowHeight = 240;}
		if (getGroupMode() == 4  || getGroupMode()==3|| getGroupMode() == 5) {
			// The default label is listed first, but a switch still checks every case label before
			// falling back to it, so counts above 14 (and negative ones) take it. Example: 20
			// photos on a 1080 px wide screen give 3 columns, a columnWidth of 360 and a rowHeight
			// of 270.
			switch (numPhotos) {
			default:
				if (screenWidth < 721) {
					columnCount = 2;
					break;
				} else if (screenWidth < 1400) {
					columnCount = 3;
					break;
				} else {
					columnCount = 4;
					break;
				}
			case 14:
			case 13:
			case 12:
			case 11:
			case 10:
			case 9:
			case 8:
			case 7:
			case 6:
			case 5:
				// For 5 to 14 photos, screens under 1200 px get 2 columns; for example, 8 photos
				// at 1080 px give a columnWidth of 540 and a rowHeight of 405.
				if (screenWidth < 1200) {
					columnCount = 2;
					break;
				}
				columnCount = 3;
				break;
			case 4:
			case 3:
				columnCount = 2;
				break;
			case 2:
			case 1:
			case 0:
				columnCount = 1;
			}
			// rowHeight keeps a 4:3 width-to-height ratio. Every case above sets columnCount to at
			// least 1, so the division is defined.
			columnWidth = screenWidth / columnCount;
			rowHeight = (columnWidth * 3) / 4;

		}

	}

	/**
	 * Configure layout.
	 *
	 * @param viewMode the view mode
	 * @param groupSize the group size
	 * @param photoTags the photo tags
	 */
	public void configureLayout(int viewMode, int groupSize, ArrayList photoTags) {
		// Sets the column layout from the mode, a group size and the per-photo tag lists, and
		// resets itemColumns to 1 per tag list. setPartitionedPhotos reads itemColumns by photo
		// index, so this must run before it. Modes 0, 1, 2 and 8 choose layoutMode 0, and all
		// others choose 1.
		groupMode = viewMode;

		if (getGroupMode() == 0 || getGroupMode() == 1 || getGroupMode() == 2||getGroupMode() == 8)
			layoutMode = 0;
		else
			layoutMode = 1;

		columnCount = 1;
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display d = wm.getDefaultDisplay();
		final Point dimensions = new Point();
		d.getSize(dimensions);

		final int screenWidth = dimensions.x;
		final int screenHeight = dimensions.y;

		// vspace is the screen height minus the status bar and the theme's action bar height, all
		// in pixels.
		final int vspace = screenHeight - getStatusBarHeight()
				- getActionBarHeight();

		columnWidth = 320;
		rowHeight = 240;

		itemColumns = new ArrayList(photoTags.size());
		for (int i = 0; i < photoTags.size(); i++) {
			itemColumns.add(i, 1);
		}

		if (getGroupMode() == 0 || getGroupMode() == 1 || getGroupMode() == 2||getGroupMode()==8) {
			columnCount = 1;
			columnWidth = screenWidth;
			// scaleSteps is indexed by group mode, so it needs an entry at 0, 1, 2 and 8. In
			// landscape the row height is doubled.
			rowHeight = vspace / MediaConstants.scaleSteps[getGroupMode()];
			if (screenWidth > screenHeight) {
				rowHeight *= 2;
			}
			// A group size of 0 or less ends here with every itemColumns entry at 1; this check
			// also keeps the division by groupSize below defined.
			if (groupSize <= 0) {
				return;
			}
			// When the group is smaller than the mode's scale step, the shortfall is handed out
			// one column at a time. Each column goes to the item the queue yields first under
			// IndexComparator's ordering of sizes.
			if (groupSize < MediaConstants.scaleSteps[getGroupMode()]) {
				final ArrayList sizes = new ArrayList();
				int total = 0;
				for (final Iterator it = photoTags.iterator(); it.hasNext();) {
					final ArrayList tags = (ArrayList) it.next();
					total = total + tags.size();
					sizes.add(new Integer(tags.size()));
				}
				// bcount is the total tag count divided by groupSize. Each time an item gains a
				// column, its size drops by bcount before it is queued again, which changes where
				// it sorts. Example: tag lists of sizes 6 and 4 with groupSize 2 give a bcount of
				// 5. With a scale step of 4 the margin is 2, so two extra columns are handed out.
				final int bcount = total / groupSize;
				final IndexComparator comp = new IndexComparator(this, sizes);
				final PriorityQueue queue = new PriorityQueue(sizes.size(), comp);
				for (int i = 0; i < sizes.size(); i++) {
					queue.offer(new Integer(i));
				}
				int margin = MediaConstants.scaleSteps[getGroupMode()]
						- groupSize;
				while (margin > 0) {
					final int largest = ((Integer) queue.poll()).intValue();
					itemColumns.set(largest, (((Integer) itemColumns
							.get(largest)).intValue()) + 1);
					int ncount = ((Integer) sizes.get(largest)).intValue() - bcount;
					sizes.set(largest, ncount);
					queue.offer(new Integer(largest));
					margin--;
				}
			}
		}

		if (getGroupMode() == 4 || getGroupMode() == 3 || getGroupMode() == 5||getGroupMode() == 7) {
			// The column count grows from 1 up to at most screenWidth/480. It stops early once the
			// estimated height, groupSize*screenWidth*3/4 divided by the column count twice, is at
			// most twice the screen height. Example: on a 1440x2560 screen with groupSize 20,
			// maxCols is 3. One column estimates 21600 and two columns 5400, both above 5120, so
			// the loop ends at 3 with columns 480 px wide and 360 px high.
			final int maxCols = screenWidth / 480;
			for (columnCount = 1; columnCount < maxCols; 
					columnCount++) {	
				int initialHeight = (groupSize * screenWidth * 3 / 4) / columnCount;
				initialHeight /= columnCount;
				if (initialHeight <=2*screenHeight) {
					break;
				}
			}
			// Screens narrower than 960 px give maxCols of at most 1, so the loop leaves a single
			// column. In that case AndroidCameraActivity.isQnxOs() returning true switches to two
			// columns.
			if (columnCount == 1&&AndroidCameraActivity.isQnxOs())
				columnCount = 2;
			columnWidth = screenWidth / columnCount;
			rowHeight = (columnWidth * 3) / 4;
		}
	}

	/**
	 * Find date position.
	 *
	 * @param key the key
	 * @return the int
	 */
	public int findDatePosition(String key)
	{
		// Scans itemTitles in three passes, narrowing by year, then month, then day, and keeps in
		// prevIndex the last title earlier than the key at each level. Keys and titles are read as
		// digits at offsets 0-4, 5-7 and 8-10. Empty titles and titles shorter than 10 characters
		// are skipped, but the last parsed values stay in place. itemTitles must not be empty, and
		// the key must hold digits at those offsets, or get, substring or parseInt throws.
		int listLength=itemTitles.size();

		int keyYear = Integer.parseInt(key.substring(0, 4));
		int keyMonth = Integer.parseInt(key.substring(5, 7));
		int keyDay = Integer.parseInt(key.substring(8, 10));

		int targetYear = 0;
		int targetMonth = 0;
		int targetDay = 0;

		int prevIndex = 0;
		int position = 0;

		// find the last entry of an earlier year
		do
		{
			String target = (String) itemTitles.get(position);
			if (!target.isEmpty() && target.length() >= 10)
			{
				targetYear = Integer.parseInt(target.substring(0, 4));
				if (targetYear < keyYear)
					prevIndex = position;
			}
			position++;
		} while (targetYear < keyYear && position < listLength);

		// find the closest entry of an earlier month in the same year
		position--;
		// The year pass leaves position one past the title that ended it, so the decrement above
		// restarts the month pass on that title.
		int nextPosition;
		while (true)
		{
			String target = (String) itemTitles.get(position);
			if (!target.isEmpty() && target.length() >= 10)
			{
				targetYear = Integer.parseInt(target.substring(0, 4));
				targetMonth = Integer.parseInt(target.substring(5, 7));

				if (targetYear != keyYear || targetMonth > keyMonth)
				{
					// A title in another year or in a later month ends this pass early, falling
					// back to the last earlier-month position.
					nextPosition = prevIndex;
					break;
				}

				if (targetMonth < keyMonth && targetYear == keyYear)
					prevIndex = position;
			}
			nextPosition = position + 1;
			if (targetYear != keyYear || targetMonth >= keyMonth || nextPosition >= listLength)
				break;
			position = nextPosition;
		}

		// inner loop over days
		position = nextPosition - 1;
		// The day pass starts at nextPosition - 1, which is prevIndex - 1 when the month pass
		// broke early.
		int result;
		while (true)
		{
			String target = (String) itemTitles.get(position);
			if (!target.isEmpty() && target.length() >= 10)
			{
				targetYear = Integer.parseInt(target.substring(0, 4));
				targetMonth = Integer.parseInt(target.substring(5, 7));
				targetDay = Integer.parseInt(target.substring(8, 10));

				if (targetYear != keyYear || targetMonth != keyMonth || targetDay > keyDay)
				{
					result = prevIndex;
					break;
				}

				if (targetMonth == keyMonth && targetYear == keyYear && targetDay < keyDay)
					prevIndex = position;
			}
			result = position + 1;
			if (targetYear != keyYear || targetMonth != keyMonth || targetDay >= keyDay || result >= listLength)
				break;
			position = result;
		}
		// The result is one less than the position where the day pass stopped, or one less than
		// prevIndex when the pass hit a later date.
		return result - 1;
	}

	/**
	 * Gets the action bar height.
	 *
	 * @return the action bar height
	 */
	public int getActionBarHeight() {
		// Reads android.R.attr.actionBarSize from the context's theme, and a theme without it
		// yields 0. A TypedArray must be recycled after use.
		final TypedArray actionbarSizeTypedArray = context.getTheme()
				.obtainStyledAttributes(
						new int[] { android.R.attr.actionBarSize });
		final int actionBarHeight = (int) actionbarSizeTypedArray.getDimension(
				0, 0);
		actionbarSizeTypedArray.recycle();
		return actionBarHeight;
	}

	/**
	 * Gets the count at.
	 *
	 * @param index the m array index
	 * @return the count at
	 */
	public int getCountAt(int index) {
		// Positions outside the current item lists throw IndexOutOfBoundsException.
		final int count = ((Integer) itemCounts.get(index)).intValue();

		return count;
	}

	/**
	 * Gets the group mode.
	 *
	 * @return the group mode
	 */
	public int getGroupMode() {
		return groupMode;
	}

	/**
	 * Gets the item kind.
	 *
	 * @param eCode the e code
	 * @return the item kind
	 */
	public int getItemKind(int eCode) {
		// eCode is an item position. Per the labels in the set methods, the values are 0 for a
		// thumbnail, 1 for a header, 2 for padding and 3 for a separator.
		return ((Integer) itemKinds.get(eCode)).intValue();
	}

	/**
	 * Gets the layout mode.
	 *
	 * @return the layout mode
	 */
	public int getLayoutMode() {
		return layoutMode;
	}

	/**
	 * Gets the photo count.
	 *
	 * @return the photo count
	 */
	public int getPhotoCount() {

		// Estimates how many photos or partitions the current mode will show, so
		// configureDateLayout can choose a column count. Modes 2 and 5 return a fixed 100 and
		// modes 0 and 1 count date groups. Mode 4 counts the pending messages of one group, mode 3
		// counts message groups, and any other mode returns 0. Each element of photos must be a
		// ChatSession whose peer name starts with a date long enough for the substrings taken.
		int partitionCount = 0;
		if (getGroupMode() == 0 || getGroupMode() == 1) {
			int maxYearLength = 4;
			String oldName = "1900";
			if (getGroupMode() == 1) {
				maxYearLength = 7;
				oldName = "1900" + "-01";
			}

			// Only changes from one prefix to the next are counted, starting from 1900 (or
			// 1900-01), so a prefix that repeats non-adjacently is counted again. Example in mode
			// 0: peer names starting 2019, 2019, 2020 give 2.
			for (final Iterator tit = photos.iterator(); tit.hasNext();) {
				final ChatSession e = (ChatSession) tit.next();
				final String name = e.getPeer().name;
				final String datePrefix = name.substring(0, maxYearLength);
				// A dateKey beginning with a space turns off the year filter. Otherwise, in mode 1
				// only names in the key's year are counted.
				if (dateKey.substring(0, 1).equals(" ")
						|| getGroupMode() != 1
						|| datePrefix.substring(0, 4).equals(
								dateKey.substring(0, 4))) {
					if (!datePrefix.equals(oldName)) {
						oldName = datePrefix;
						partitionCount++;
					}
				}
			}

		}
		if (getGroupMode() == 2) {
			partitionCount = 100;
		}
		if (getGroupMode() == 4) {

			int maxYearLength2 = 10;

			for (final Iterator tit = photos.iterator(); tit.hasNext();) {

				final ChatSession e = (ChatSession) tit.next();
				final String name = e.getPeer().name;
				final String datePrefix = name.substring(0, maxYearLength2);

				// Sessions match on their first 10 characters unless dateKey starts with a space.
				// For each message group whose first element equals groupId, the size of the
				// pending list at the same index is added. getPendingMessages must therefore have
				// at least as many entries as getMessages.
				if (dateKey.substring(0, 1).equals(" ") || datePrefix.equals(dateKey.substring(0, 10)))
				{
					final ArrayList msgGrps = e.getMessages();
					final ArrayList pMsgGrps = e.getPendingMessages();
					for (int i = 0; i < msgGrps.size(); i++)
					{
						final ArrayList msgGrp = (ArrayList) msgGrps.get(i);
						final ArrayList pMsgGrp = (ArrayList) pMsgGrps.get(i);
						final int groupID = ((Integer) msgGrp.get(0)).intValue();
						if (groupID == groupId)
							partitionCount += pMsgGrp.size();
					}
				}
			}
		}
		if(getGroupMode()==3){
			final AppState session= AppState.getInstance();
			// The filter uses the view mode stored in AppState, not groupMode. Mode 1 compares the
			// first 7 characters, mode 2 the first 10, and any other value counts every session.
			// Because && binds tighter than ||, each mode is paired with its own comparison.
			final int viewMode=session.getPhotoViewMode();
			for(Iterator it=photos.iterator(); it.hasNext();){
				final ChatSession chatSession=(ChatSession) it.next();
				final String peerName=chatSession.getPeer().name;
				if( viewMode==1&& !peerName.substring(0, 7).equals(dateKey.substring(0, 7))||viewMode==2&&!peerName.substring(0,10).equals(dateKey.substring(0, 10)))
					continue;
				final ArrayList msgGrps = chatSession.getMessages();
				partitionCount=partitionCount+msgGrps.size();}	
		}

		if (getGroupMode() == 5) {
			partitionCount = 100;
		}
		return partitionCount;
	}

	/**
	 * Gets the position for photo.
	 *
	 * @param photoIndex the index
	 * @return the position for photo
	 */
	public int getPositionForPhoto(int photoIndex) {
		// Maps a photo or group index back to the grid position of its item, or gives -1 when none
		// was recorded.
		if (positionByPhoto.containsKey(new Integer(photoIndex))) {
			return ((Integer) positionByPhoto.get(new Integer(photoIndex)))
					.intValue();
		}
		return -1;
	}

	/**
	 * Gets the row width.
	 *
	 * @return the row width
	 */
	public int getRowWidth() {
		return columnWidth;
	}

	/**
	 * Gets the set index of a list item.
	 *
	 * @param listIndex the list index
	 * @return the set index, or -1 if none
	 */
	public int getSetIndex(int listIndex) {
		// After setPartitionedPhotos this table is the same object as firstPhotoIndex, so both
		// lookups return the same value.
		if (setIndexByItem.containsKey(new Integer(listIndex))) {
			return ((Integer) setIndexByItem.get(new Integer(listIndex)))
					.intValue();
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, which are 0 and 1.
		return 2;
	}

	/**
	 * Load data.
	 *
	 * @param map the map
	 */
	public void loadData(final PageItem map){
		// viewType 7 takes the partitioned path, which also needs photoTags; any other value uses
		// setPhotos, which has no parameter for them.
		if(map.viewType!=7)
			setPhotos(map.groupHeaders, map.groupDates, map.groupPaths,  map.photoPaths, map.photoCounts, map.photoIds);
		else
			setPartitionedPhotos(map.groupHeaders, map.groupDates, map.groupPaths, map.photoPaths, map.photoCounts, map.photoIds, map.photoTags);
	}

	/**
	 * Sets the photos.
	 *
	 * @param thisPhotoTable the photo table
	 * @param thisCaptionTable the photo names
	 * @param thisSetPartitionTable the photo set table
	 * @param thisItemTitles the item titles
	 * @param thisItemCounts the item counts
	 * @param thisItems the items
	 */
	public void setPhotos(ArrayList thisPhotoTable, ArrayList thisCaptionTable,
			ArrayList thisSetPartitionTable, ArrayList thisItemTitles,
			ArrayList thisItemCounts, ArrayList thisItems)
	{
		// Rebuilds every per-item list and lookup table from parallel group lists. All input lists
		// except thisItems need at least thisPhotoTable.size() entries. Group lists are stored by
		// reference, not copied, and only group items receive a set index, a first photo index and
		// a photo-to-position entry.
		final AppState session = AppState.getInstance();

		itemPhotos = new ArrayList();
		itemSetPartitions = new ArrayList();
		itemTitles = new ArrayList();
		itemCounts = new ArrayList();
		itemKinds = new ArrayList();
		captions=new ArrayList();
		itemNames = new ArrayList();
		firstPhotoIndex = new Hashtable();
		setIndexByItem = new Hashtable();
		positionByPhoto = new Hashtable();
		itemSelectable=new ArrayList();
			
		int counter = 0;
		// The list starts with one empty separator per column.
		for (int i = 0; i < columnCount; i++) {
			itemPhotos.add(new ArrayList());
			itemNames.add(new ArrayList());
			itemSetPartitions.add(new ArrayList());
			itemTitles.add(new String());
			itemCounts.add(new Integer(0));
			captions.add(new String());
			itemSelectable.add(new Integer(0));
			itemKinds.add(new Integer(3)); // separator

		}
		// In mode 8 with AppState.flagSeven set, an extra empty kind-0 item follows, which getView
		// draws with the AppState placeholder drawable.
		if(getGroupMode()==8 && AppState.flagSeven){
			itemPhotos.add(new ArrayList());
			itemSetPartitions.add(new ArrayList());
			itemTitles.add(new String());
			itemCounts.add(new Integer(0));
			itemKinds.add(new Integer(0));		
			itemNames.add(new ArrayList());
			captions.add(new String());
			itemSelectable.add(new Integer(0));
		}

		for (int i = 0; i < thisPhotoTable.size(); i++) { 

			// Modes up to 2, and mode 8, put an empty separator before each group.
			if ((getGroupMode() <= 2)||getGroupMode()==8) {
				itemPhotos.add(new ArrayList());
				itemSetPartitions.add(new ArrayList());
				itemTitles.add(new String());
				itemCounts.add(new Integer(0));
				itemKinds.add(new Integer(3)); // separator
				itemNames.add(new ArrayList());
				captions.add(new String());
				itemSelectable.add(new Integer(0));
			}

			itemPhotos.add((ArrayList) thisPhotoTable.get(i));
			itemNames.add((ArrayList) thisCaptionTable.get(i));
			itemSetPartitions.add((ArrayList) thisSetPartitionTable.get(i));
			itemTitles.add((String) thisItemTitles.get(i));
			itemCounts.add((Integer) thisItemCounts.get(i));
			itemKinds.add(new Integer(0));
			itemSelectable.add(new Integer(1));
			// Missing captions become empty strings, so thisItems may be shorter than the other
			// lists.
			if(i>=thisItems.size())
				captions.add("");
			else
				captions.add((String)thisItems.get(i));


			// After the adds, the group's item position is itemPhotos.size() - 1. Example with one
			// column, mode 0 and counts [3, 2]: the items are a separator, a separator, group 0 at
			// 2, a separator, and group 1 at 4. firstPhotoIndex then holds {2: 0, 4: 3} and
			// positionByPhoto holds {0: 2, 1: 4}.
			setIndexByItem.put(new Integer(itemPhotos.size() - 1), new Integer(i));
			firstPhotoIndex.put(new Integer(itemPhotos.size() - 1),
					new Integer(counter));
			positionByPhoto.put(new Integer(i), new Integer(itemPhotos.size() - 1));
			// counter is the running total of photo counts, giving each group the index of its
			// first photo across all groups.
			counter = counter + ((Integer) thisItemCounts.get(i)).intValue();
		}
	}

	/**
	 * Sets the partitioned photos.
	 *
	 * @param photoTable the photo table
	 * @param photoNames the photo names
	 * @param photoSetTable the photo set table
	 * @param photPaths the photo paths
	 * @param photoCounts the photo counts
	 * @param photoIds the photo ids
	 * @param subSetSizes the sub set sizes
	 */
	public void setPartitionedPhotos(ArrayList photoTable, ArrayList photoNames,
			ArrayList photoSetTable, ArrayList photPaths,
			ArrayList photoCounts, ArrayList photoIds, ArrayList subSetSizes) {

		// Lays out partitions of single-photo items so that each block's item count is a multiple
		// of columnCount. Each block is a titled header with separators, then the photos, then
		// padding. setIndexByItem becomes the same table as firstPhotoIndex. positionByPhoto is
		// not reset here, so new entries go on top of earlier ones.
		partitionSizes = subSetSizes;
		firstPhotoIndex = new Hashtable();
		setIndexByItem = firstPhotoIndex;
		int thisPos = 0;
		itemPhotos = new ArrayList();
		itemSetPartitions = new ArrayList();
		itemTitles = new ArrayList();
		itemCounts = new ArrayList();
		itemKinds = new ArrayList();
		captions=new ArrayList();
		itemNames = new ArrayList();
		itemSelectable=new ArrayList();
		for (final Iterator it3 = partitionSizes.iterator(); it3.hasNext();) {
			final int thisIndex = ((Integer) it3.next()).intValue();
			// A partition that would run past the end of photoTable stops the whole layout, so any
			// later partitions are left out as well.
			if (thisPos + thisIndex > photoTable.size()) {
				break;
			}
			itemPhotos.add(new ArrayList());
			itemSetPartitions.add(new ArrayList());
			itemNames.add(new ArrayList());
			itemCounts.add(new Integer(0));
			captions.add("");
			// The header is titled with the photoIds entry at the partition's first photo.
			itemTitles.add((String) photoIds.get(thisPos));
			itemKinds.add(new Integer(1)); // header
			itemSelectable.add(new Integer(0));

			// columnCount - 1 separators, each titled with a single space, follow the header.
			for (int k = 1; k < columnCount; k++) {
				itemPhotos.add(new ArrayList());
				itemSetPartitions.add(new ArrayList());
				itemNames.add(new ArrayList());
				itemCounts.add(new Integer(0));
				itemTitles.add(" ");
				captions.add("");
				itemKinds.add(new Integer(3)); // separator
				itemSelectable.add(new Integer(0));
			}

			for (int k = 0; k < thisIndex; k++) {
				itemPhotos.add((ArrayList) photoTable.get(thisPos));
				itemSetPartitions.add((ArrayList) photoSetTable.get(thisPos));
				itemNames.add((ArrayList) photoNames.get(thisPos));
				itemCounts.add(new Integer(1));
				itemTitles.add("");
				captions.add("");
				itemKinds.add(new Integer(0)); // Thumbnail
				firstPhotoIndex.put(new Integer(itemPhotos.size() - 1),
						new Integer(thisPos));
				positionByPhoto.put(new Integer(thisPos), new Integer(
						itemPhotos.size() - 1));
				// Each photo item takes its PhotoGridView count from itemColumns at its photoTable
				// index, as set by configureLayout. itemColumns therefore needs an entry for every
				// photo placed.
				itemSelectable.add((Integer) itemColumns.get(thisPos));
				thisPos++;
			}
			// Example with columnCount 3 and a partition of 4: there are 1 header and 2
			// separators, then 4 photos, then 3 - 4 % 3 = 2 padding items, 9 items in all. A
			// partition that is already a multiple of columnCount adds no padding.
			if (thisIndex % columnCount != 0) {
				for (int k = 0; k < columnCount - (thisIndex % columnCount); k++) {
					itemPhotos.add(new ArrayList());
					itemSetPartitions.add(new ArrayList());
					itemNames.add(new ArrayList());
					itemCounts.add(new Integer(0));
					itemTitles.add("");
					captions.add("");
					itemKinds.add(new Integer(2)); // Padding
					itemSelectable.add(new Integer(0));
				}
			}
		}
	}


	/**
	 * Gets the status bar height.
	 *
	 * @return the status bar height
	 */
	public int getStatusBarHeight() {
		// getIdentifier returns 0 when the platform has no dimen named status_bar_height, so the
		// height falls back to 0.
		int result = 0;
		final int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}


}
