/*
 * Shows a list of text rows in a popup anchored to a view, with an arrow that points at the
 * anchor. The constructor inflates the layout and keeps its track container, arrows and scroller,
 * and addTrack appends one TextView per string. show measures the content, picks an x position
 * that keeps the popup on screen, and places the popup above or below the anchor, whichever side
 * has more room. It clips the scroller when the content is too tall and points the matching arrow
 * at the anchor. Dismissal is forwarded to an optional listener.
 */
package ca.galdanex.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TrackListPopup extends PopupHelper implements PopupWindow.OnDismissListener {

  private View contentView2;
  private ImageView arrowUp;
  private ImageView arrowDown;
  private LayoutInflater inflater;
  private ViewGroup trackContainer;
  private OnPopupDismissListener dismissListener;
  /**
   * Records every added string, including nulls.
   */
  private List tracks = new ArrayList();

  private ScrollView scroller;
  /**
   * Zero means not measured yet. The first show records the measured width, and later shows reuse
   * that width even if more tracks are added.
   */
  private int popupWidth = 0;

  /**
   * The next insertion index in the container. Tracks keep the order in which they were added,
   * ahead of any children the layout already placed there.
   */
  private int trackCount;

  /**
   * Constructor.
   *
   * @param context Context.
   */
  public TrackListPopup(Context context) {
    super(context);
    // This string is the standard layout inflater service name.
    inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    inflateLayout(R.layout.popup);
  }

  private void inflateLayout(int resource) {
    // Inflating with a null parent drops the root's layout params from the XML, so they are set
    // explicitly below.
    contentView2  = (ViewGroup) inflater.inflate(resource,  null);

    trackContainer = (ViewGroup) contentView2.findViewById(
        R.id.tracks);
    arrowDown =
        (ImageView) contentView2.findViewById(R.id.arrow_down);
    arrowUp = (ImageView) contentView2.findViewById(R.id.arrow_up);
    scroller = (ScrollView) contentView2.findViewById(R.id.scroller);

    contentView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    setView(contentView2);
  }

  /**
   * Shows one arrow and hides the other, then centres the visible arrow on arrowXPos through its
   * left margin. With arrowXPos 120 and an arrow width of 40, leftMargin becomes 100. The width is
   * read from arrowUp for both arrows.
   */
  private void positionArrow(int visibleArrowId, int arrowXPos) {
    ImageView visibleArrow =
        (visibleArrowId == R.id.arrow_up ? arrowUp : arrowDown);
    ImageView invisibleArrow =
        (visibleArrowId == R.id.arrow_up ? arrowDown : arrowUp);

    int arrowWidth = arrowUp.getMeasuredWidth();

    // show the corresponding arrow
    visibleArrow.setVisibility(View.VISIBLE);

    // set horizontal position
    ViewGroup.MarginLayoutParams param =
        (ViewGroup.MarginLayoutParams) visibleArrow.getLayoutParams();
    param.leftMargin = arrowXPos - arrowWidth / 2;

    // INVISIBLE keeps the hidden arrow's space in the layout, unlike GONE.
    invisibleArrow.setVisibility(View.INVISIBLE);
  }




  @SuppressLint("ResourceAsColor")
  public void addTrack(String string) {
    tracks.add(string);

    TextView track = new TextView(context);
    // A null string still adds a TextView, but hides it with GONE. The null is still stored, and
    // the index still advances.
    if (string != null) {

      track.setText(string);
      track.setTextColor(Color.BLUE);
    } else {
      track.setVisibility(View.GONE);
    }
    trackContainer.addView(track, trackCount);
    ++trackCount;

  }

  /**
   * Shows the popup menu and anchors to the specified View.
   * @param anchor The view on which to pin the popup window.
   */
  public void show(View anchor) {
    configure();

    int xPos, yPos;

    int arrowPos;

    int[] location = new int[2];

    anchor.getLocationOnScreen(location);

    // Anchor bounds in screen coordinates, from its on-screen location and size.
    Rect anchorRect =
        new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
            + anchor.getHeight());

    // setup the popup.
    contentView2.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // The measured height includes the scroller at its current layout height.
    int rootHeight = contentView2.getMeasuredHeight();

    if (popupWidth == 0) {
      popupWidth = contentView2.getMeasuredWidth();
    }

    int windowWidth;
    int windowHeight;
    Point size = new Point();
    // The screen size bounds both the horizontal check and the space measured below the anchor.
    this.windowManager.getDefaultDisplay().getSize(size);
    windowWidth = size.x;
    windowHeight = size.y;



    // check if there's enough space on the right to show the popup
    if (anchorRect.left + popupWidth > windowWidth) {
      // this mean there's not enough space for the popup and must be pinned to the right


      int right = anchorRect.left - (popupWidth - anchor.getWidth());
      // When the popup would overflow on the right, its right edge lines up with the anchor's
      // right edge, clamped at 0. Example: with a window width of 1080, an anchor left of 900, an
      // anchor width of 100 and a popup width of 400, xPos is 600 and the arrow sits at 950 - 600
      // = 350.
      xPos = right < 0 ? 0 : right;

      // set the arrow to the anchor's center location on the screen
      arrowPos = anchorRect.centerX() - xPos;
    } else {
      // An anchor wider than the popup gets the popup centred on it. Example: an anchor at left
      // 100 with width 600 and a popup of 400 give xPos 200. Otherwise the popup starts at the
      // anchor's left edge.
      if (anchor.getWidth() > popupWidth) {
        xPos = anchorRect.centerX() - (popupWidth / 2);
      } else {
        xPos = anchorRect.left;
      }

      // When the anchor's left edge is at 0 or off screen, the arrow position is that left value
      // itself rather than the anchor's centre.
      arrowPos = anchorRect.left > 0 ? (anchorRect.centerX() - xPos) : anchorRect.left;
    }

    int dyTop = anchorRect.top;
    int dyBottom = windowHeight - anchorRect.bottom;

    // Equal space above and below places the popup below.
    boolean onTop = dyTop > dyBottom;

    if (onTop) {
      // If the content is taller than the space above, the popup is pinned 15 pixels from the top
      // and the scroller is shortened to dyTop minus the anchor height. For example, 800 - 100
      // gives 700. The shortened height stays on the layout params for later shows.
      if (rootHeight > dyTop) {
        yPos = 15;
        ViewGroup.LayoutParams l = scroller.getLayoutParams();
        l.height = dyTop - anchor.getHeight();
      } else {
        // Otherwise the popup's bottom edge sits on the anchor's top edge.
        yPos = anchorRect.top - rootHeight;
      }
    } else {
      // Below the anchor, the popup starts at the anchor's bottom edge. The scroller is clipped to
      // the remaining height when the content would run past the screen.
      yPos = anchorRect.bottom;

      if (rootHeight > dyBottom) {
        ViewGroup.LayoutParams l = scroller.getLayoutParams();
        l.height = dyBottom;
      }
    }

    // A popup above the anchor points down with arrow_down, and a popup below points up with
    // arrow_up.
    positionArrow((onTop ? R.id.arrow_down : R.id.arrow_up), arrowPos);

    // NO_GRAVITY makes xPos and yPos absolute offsets for the popup.
    popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
  }

  @Override
  public void onDismiss() {
    // Dismissal is forwarded only when a listener is present.
    if (dismissListener != null) {
      dismissListener.onDismissed();
    }
  }


}
