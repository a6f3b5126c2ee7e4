/*
 * Turns three ScreenItemViews around a circle: each item's angle is innerRotation, in degrees
 * 0–360, plus its colorValue (0, 120 or 240), and onDraw lays the children out there. A fling
 * starts a Scroller and the repeating scrollAnimator; updateScroll feeds the Scroller into the
 * rotation and settles when it finishes, as does a released drag. Settling animates the
 * CenteringRotation property to the current item. Rotation ranges pick the current item, and the
 * listener hears only changes made through setInnerRotation.
 */
package ca.galdanex.camera;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class MainScreenView extends ViewGroup
{
	List menuItems = new ArrayList();

	List menuViews = new ArrayList();
	private float innerRotation;
	private RectF bounds;
	private int currentItem;
	private ValueAnimator scrollAnimator;
	private Scroller scroller;
	private ObjectAnimator centeringAnimator;
	private GestureDetector gestureDetector;
	private ScreenPositionListener currentItemListener = null;
	ScreenItemViewListener itemSelectedListener = null;
	private RectF itemBounds;
	public MainScreenView(Context context)
	{
		super(context);
		bounds = new RectF();
		initViews();
	}

	public MainScreenView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		bounds = new RectF();
		initViews();
	}
	private void settleOnItem()
	{
		animateToCurrentItem();
	}

	/**
	 * fromAnimation decides whether the listener hears an index change; fromScrolling re-centres
	 * on the item.
	 */
	private void setCurrentIndex(int index, boolean fromScrolling, boolean fromAnimation)
	{
		if (fromAnimation && currentItem != index && currentItemListener != null)
			currentItemListener.onItemSelected(this, index);
		currentItem = index;
		if (fromScrolling)
			animateToCurrentItem();
		invalidate();
	}
	boolean programmaticChange = false;

	/**
	 * 90–210 selects item 2, 210–330 item 0, else item 1; each range is centred on that item's
	 * target in animateToCurrentItem (150, 270, 30). The flag becomes fromAnimation, so only
	 * callers passing true notify.
	 */
	private void snapToNearestItem(boolean fromScrolling)
	{
		if (innerRotation >= 90.0f && innerRotation < 210.0f)
		{
			setCurrentIndex(2, false, fromScrolling);
		}
		else if (innerRotation >= 210.0f && innerRotation < 330.0f)
		{
			setCurrentIndex(0, false, fromScrolling);
		}
		else
		{
			setCurrentIndex(1, false, fromScrolling);
		}
	}
	private void animateToCurrentItem()
	{
		// Target is (270 + colorValue) mod 360: 270, 30 or 150. The two adjustments cross 0/360
		// instead of sweeping the long way: from 300 to item 1 the target becomes 390, from 20 to
		// item 0 the start becomes 380; setCenteringRotation folds each frame back into 0–360.
		int colorvalue = (270 + ((MainScreenItem)menuItems.get(getCurrentItem())).colorValue) % 360;
		if (colorvalue < 90 && innerRotation > 180) colorvalue += 360;
		if (colorvalue > 180 && innerRotation < 90) innerRotation += 360.0f;
		centeringAnimator.setIntValues((int) innerRotation, colorvalue);
		centeringAnimator.setDuration(250).start();
	}
	private void initViews()
	{
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		innerRotation = 270.0f;
		currentItem = 0;
		menuItems.add(new MainScreenItem(this, QMessageActivity.class, "QMessage", R.drawable.icon_chat_small, 0));
		menuItems.add(new MainScreenItem(this, QNoteActivity.class, "QNote", R.drawable.icon_note_small, 120));
		menuItems.add(new MainScreenItem(this, GalleryActivity.class, "QPhoto", R.drawable.icon_photo_small, 240));
		menuViews.add(new ScreenItemView(this, this.getContext(), (MainScreenItem)menuItems.get(0)));
		menuViews.add(new ScreenItemView(this, this.getContext(), (MainScreenItem)menuItems.get(1)));
		menuViews.add(new ScreenItemView(this, this.getContext(), (MainScreenItem)menuItems.get(2)));
		this.addView((ScreenItemView)menuViews.get(0));
		this.addView((ScreenItemView)menuViews.get(1));
		this.addView((ScreenItemView)menuViews.get(2));

		setBackgroundColor(Color.BLACK);

		// The property name makes each animator frame call setCenteringRotation.
		this.centeringAnimator = ObjectAnimator.ofInt(this, "CenteringRotation", new int[1]);

 		scroller = new Scroller(getContext(), null, true);
		scrollAnimator = ValueAnimator.ofFloat(0f, 1f);
		scrollAnimator.addUpdateListener(new ScreenAnimationListener(this));
		// Runs until updateScroll cancels it at the fling's end.
		scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
		gestureDetector = new GestureDetector(getContext(), new ScreenGestureListener(this));
	}

	/** Angle of (x, y) about the centre, in degrees, counter-clockwise as innerRotation turns. */
	final float angleOf(float x, float y)
	{
		return (float) Math.toDegrees(Math.atan2(bounds.centerY() - y, x - bounds.centerX()));
	}

	/** Turns on with a finger leaving (x, y) at (velocityX, velocityY) pixels per second. */
	final void fling(float x, float y, float velocityX, float velocityY)
	{
		float rx = x - bounds.centerX(), ry = bounds.centerY() - y;
		// Angular speed is the cross product of radius and finger velocity over the squared
		// radius, y flipped so positive is counter-clockwise. E.g. 100 px right of centre moving
		// up at 500 px/s: 50000 / 10000 = 5 rad/s, about 286 degrees per second.
		int degreesPerSecond = (int) Math.toDegrees((-rx * velocityY - ry * velocityX) / (rx * rx + ry * ry));
		// The rotation rides on the Scroller's unbounded y axis; setInnerRotation wraps it.
		scroller.fling(0, (int) innerRotation, 0, degreesPerSecond, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		scrollAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// A drag that starts on an item turns the carousel, and the item gets a cancel, not a tap.
		return gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A drag that ends without a fling settles on the item it turned to.
		if (!gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP)
			settleOnItem();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	final void updateScroll()
	{
		// Each frame advances the Scroller and applies its position; once finished, the repeating
		// animator is cancelled and the view settles.
		if(!scroller.isFinished())
		{
			scroller.computeScrollOffset();
			setInnerRotation(scroller.getCurrY());
		}
		else
		{
			scrollAnimator.cancel();
			settleOnItem();
		}
	}

	public int getCurrentItem() { return currentItem; }
	public float getInnerRotation() { return innerRotation; }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }
    @Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
    @Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float size = bounds.width();
		float itemSize = 0.45f * size;
		// onLayout is empty, so children are positioned here on every draw from the current
		// rotation; screen y grows downward, hence the minus before sin. At rotation 270, item 0
		// has cos 0 and sin -1, so it sits directly below the centre.
		for (int i = 0; i < menuItems.size(); i++)
		{
			float angleDegrees = innerRotation + (float) (((MainScreenItem)menuItems.get(i)).colorValue);
			float angleRadians = (float) ((angleDegrees / 180F) * Math.PI);
			// items are placed on a circle around the view's centre
			float left = size / 2.0F - itemSize / 2.0F + 0.27759564F * size * (float)Math.cos(angleRadians);
			float top = size / 2.0F - itemSize / 2.0F - 0.27759564F * size * (float)Math.sin(angleRadians);
			itemBounds.offsetTo(left, top);
			((ScreenItemView)menuViews.get(i)).layout((int)itemBounds.left, (int)itemBounds.top, (int)itemBounds.right, (int)itemBounds.bottom);
		}
	}

    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l)
	{
    }
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Measures as a square of the smaller given side.
		int size = Math.min(width, height);

		setMeasuredDimension(size, size);
    }
	@Override
	protected void onSizeChanged(int i, int j, int k, int l)
	{
		super.onSizeChanged(i, j, k, l);
		int size = Math.min(i, j);
		bounds = new RectF(0.0F, 0.0F, size, size);
		float itemSize = size * 0.45F;
		// onDraw needs itemBounds, created here at 45% of the square side and moved each draw.
		itemBounds = new RectF(0.0F, 0.0F, itemSize, itemSize);
	}

    @Override
    protected void onWindowVisibilityChanged(int i)
	{
        super.onWindowVisibilityChanged(i);
    }

	public void setCenteringRotation(int i)
	{
		// Adding 360 before the second modulo maps negatives into range, e.g. -30 to 330. Snapping
		// with false updates currentItem without notifying or re-animating.
		this.innerRotation = (float)((i % 360) + 360) % 360f;
		snapToNearestItem(false);
	}
    public void setCurrentItem(int i) {
		// programmaticChange is raised only around animateToCurrentItem.
		programmaticChange = true;
		currentItem = i;
		animateToCurrentItem();
		programmaticChange = false;
		invalidate();
	}

	public void setInnerRotation(int rotation)
	{
		// Same wrap as setCenteringRotation, but the snap notifies when the item changes; this is
		// how a fling reaches MainActivity.onItemSelected.
		innerRotation = (float)((rotation % 360) + 360) % 360f;
		snapToNearestItem(true);
	}

	public void setOnCurrentItemChangedListener(ScreenPositionListener listener)
	{
		currentItemListener = listener;
	}

	public void setOnItemSelectedListener(ScreenItemViewListener listener)
	{
		this.itemSelectedListener = listener;
	}

}
