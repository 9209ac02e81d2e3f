/*
 * List adapter over a conversation's message store: count and items come straight from the store's
 * messages list and the id is the position. getView chooses a left or right row by direction,
 * fills a preview for media types, and shows either a progress bar or an action button depending
 * on transfer status; text items get their body written instead. Time and date are filled on every
 * row, and the date header is made visible on the first row and wherever the previous row's date
 * does not contain this one.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.view.Conversation;

public class MessageAdapter extends BaseAdapter {

    final Conversation conversation;

    private MessageAdapter(final Conversation conversation) {
        super();
        this.conversation = conversation;
    }

    /**
     * The handler argument is not used.
     */
    public MessageAdapter(Conversation conversation,
            ConversationHandler conversationHandler) {
        this(conversation);
    }

    /**
     * Writes the item's body into the system-message text view, if the row has one.
     */
    public void bindSystemMessage(final TransferItem item, final View view) {
        final TextView sysMsg = (TextView) view.findViewById(R.id.text);
        if (sysMsg != null) {
            sysMsg.setText(item.getBody());
        }
    }

    public int getCount() {
        return Conversation.getMessageStore(this.conversation).messages.size();
    }

    public Object getItem(int position) {
        return Conversation.getMessageStore(this.conversation).messages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        final TransferItem item = (TransferItem) this.getItem(position);
        final LayoutInflater inflater = (LayoutInflater) this.conversation.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Direction 1 uses message_row. Every other direction uses message_rowright.
        int layout = R.layout.message_rowright;
        if (item.getDirection() == 1) {
            layout = R.layout.message_row;
        }

        // Every type except Other inflates a fresh row. Only Other reuses convertView, when given.
        if (view == null || item.getMessageType() != MessageType.Other) {
            view = inflater.inflate(layout, null);
            // Runs only on freshly inflated rows; a reused Other row skips it.
            Conversation.collectOverlays(this.conversation, view);
        }

        // Looked up for every row, including text rows, and used unconditionally at the end, so
        // each row layout needs a preview view.
        ImageView imageView = (ImageView)view.findViewById(R.id.preview);

        if (item.getMessageType() != MessageType.Text) {
            switch (item.getMessageType()) {
                case Image: {
                    byte[] imageData = item.getData();
                    // Unlike the Video branch there is no check or fallback for missing data here.
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
                    break;
                }

                case Sound:
                    imageView.setImageBitmap(ImageUtils.loadDrawable("attach_audio"));
                    break;

                case Video: {
                    byte[] videoData = item.getData();
                    // Null or empty data falls back to the attach_video drawable.
                    if(videoData != null && videoData.length != 0) {
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(videoData, 0, videoData.length));
                    } else {
                        imageView.setImageBitmap(ImageUtils.loadDrawable("attach_video"));
                    }
                    break;
                }

                default:
                    break;
            }

            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);
            Button button = (Button)view.findViewById(R.id.button);
            // Read at bind time and handed to the click listeners, so they see the storage state
            // from when the row was built.
            String sdState = Environment.getExternalStorageState();
            // NONE means nothing has been transferred yet. Later checks override earlier ones:
            // direction 0 gives upload, direction 1 or result IO_ERR gives retry, and direction 0
            // with IO_ERR gives the media error text.
            if(item.getStatus() == TransferState.NONE) {
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                if(item.getDirection() == 0) {
                    button.setText(this.conversation.getString(R.string.chat_file_upload));
                }

                if(item.getDirection() == 1 || item.getResult().equals("IO_ERR")) {
                    button.setText(this.conversation.getString(R.string.chat_file_retry));
                }

                if(item.getDirection() == 0 && item.getResult().equals("IO_ERR")) {
                    button.setText(this.conversation.getString(R.string.chat_file_media_error));
                }

                button.setOnClickListener(new MediaDownloadClickListener(this, sdState, item));
            } else if(item.getStatus() == TransferState.Transmission) {
                progressBar.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                try {
                    // Percent from byte counts: progress 512 of 2048 gives 512 * 100 / 2048 = 25.
                    // A total size of zero throws ArithmeticException, which is caught and leaves
                    // the bar as it was.
                    progressBar.setProgress((int)(item.getProgress() * 100L / item.getTotalSize()));
                } catch (ArithmeticException ex) {
                    ex.getMessage();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                if(item.getMessageType() == MessageType.Image) {
                    button.setText(R.string.chat_file_open_img);
                } else if(item.getMessageType() == MessageType.Sound) {
                    button.setText(R.string.chat_file_open_audio);
                } else if(item.getMessageType() == MessageType.Video) {
                    // Video uses the same open-audio label as Sound.
                    button.setText(R.string.chat_file_open_audio);
                } else {
                    // Other types end with the button hidden, though it still gets the open
                    // listener below.
                    button.setVisibility(View.GONE);
                }

                button.setOnClickListener(new MediaOpenClickListener(this, sdState, item));
            }
        } else {
            // Reached only for Text; system and every other type go through the media block above.
            this.bindSystemMessage(item, view);
        }
        
        
        // 时间设置, 用户名设置
        TextView textView = (TextView)view.findViewById(R.id.time);
        String time = item.getTime();

        if(textView != null) {
            textView.setText(time);
        }

        // The same textView variable now holds the date field.
        textView = (TextView)view.findViewById(R.id.date);
        String date = item.getDate();
        if(textView != null) {
            textView.setText(date);
        }
        
        // Shown on the first row, and wherever the previous row's date does not contain this one.
        // Otherwise the layout's own visibility is kept.
        if(position != 0) {
            // Uses contains, not equals: a previous date "Mon 3" containing the current "Mon"
            // leaves the header as the layout set it. Nothing here hides the header again, so a
            // reused row keeps one made visible earlier.
            if(!((TransferItem)this.getItem(position - 1)).getDate().contains(date)) {
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }
}
