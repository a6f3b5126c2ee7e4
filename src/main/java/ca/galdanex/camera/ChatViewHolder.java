/*
 * Caches the child views of one chat row so each widget is looked up by id once, when the holder
 * is built from an inflated row. The constructor fills every view field from the given row. The
 * send progress bar is looked up only when isSent is false, so it stays null for rows built with
 * isSent true. Any id missing from the inflated layout leaves its field null.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChatViewHolder
{
    /**
     * Starts true, but the constructor always overwrites it with its argument.
     */
    public boolean isSent = true;
    public TextView time;
    public ImageView replyImage;
    public ImageView image;
    public TextView sendTime;
    public TextView userName;
    public TextView content;
    public Button replyButton;
    public TextView status;
    public TextView remainingTime;
    public RelativeLayout background1;
    public RelativeLayout background2;
    public ProgressBar sendProgress;
    public ImageView userHead;
    public TextView messageId;
    public ImageView checkBox;

    public ChatViewHolder(View convertView, boolean isSent)
    {
        replyImage = (ImageView) convertView.findViewById(R.id.iv_replyto);
        image = (ImageView) convertView.findViewById(R.id.iv_image);
        sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        userName = (TextView) convertView.findViewById(R.id.tv_username);
        content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        time = (TextView) convertView.findViewById(R.id.tv_time);
        replyButton = (Button) convertView.findViewById(R.id.tv_replyto);
        status = (TextView) convertView.findViewById(R.id.tv_status);
        remainingTime = (TextView) convertView.findViewById(R.id.tv_remainingtime);
        messageId = (TextView) convertView.findViewById(R.id.tv_message_id);

        background1 = (RelativeLayout) convertView.findViewById(R.id.color_background1);
        background2 = (RelativeLayout) convertView.findViewById(R.id.color_background2);

        // Only rows built with isSent false get a progress bar, so code that reads sendProgress
        // must allow for null.
        if (!isSent)
        {
            sendProgress = (ProgressBar) convertView.findViewById(R.id.chat_send_progress);

        }

        userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);

        checkBox = (ImageView) convertView.findViewById(R.id.iv_cb);

        // The flag is stored last, after all lookups.
        this.isSent = isSent;
    }
}
