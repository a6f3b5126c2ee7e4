package ca.galdanex.camera;

import android.content.ClipData;
import android.view.View;

/**
 * Starts dragging a tag bubble on a long press. The bubble itself is the drag's local state, so
 * TagDragListener can move it to the drop point and show it again.
 */
class TagLongClickListener implements View.OnLongClickListener {

    final AddTagClickListener owner;

    TagLongClickListener(AddTagClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        view.startDrag(data, shadowBuilder, view, 0);
        view.setVisibility(View.INVISIBLE);
        return true;
    }
}
