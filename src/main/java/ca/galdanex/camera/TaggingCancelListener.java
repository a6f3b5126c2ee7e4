/*
 * The Cancel button handler of the group tagging dialog, which cancels the fragment's dialog
 * without saving anything.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class TaggingCancelListener implements DialogInterface.OnClickListener {

    final GroupTaggingDialog fragment;

    TaggingCancelListener(GroupTaggingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.getDialog().cancel();
    }
}
