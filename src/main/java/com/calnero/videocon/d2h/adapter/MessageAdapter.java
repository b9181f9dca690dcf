/*
 * Shows a list of messages with sender name, text and a notification icon, and asks for the next
 * page when the last row is drawn. The flags loadingMore and hasMoreMessages gate that request.
 * getView sets loadingMore before calling the ScrollEndListener, and addMessages clears it after
 * appending the new page. setOnScrollEndListener must be called before the last row can be shown
 * while more messages are expected, because the listener is called without a null check.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRPTMessage;

public class MessageAdapter extends AbstractListAdapter {

    private ArrayList<CJRPTMessage> messages;
    private LayoutInflater inflater;
    private Context context;
    private ScrollEndListener listener;
    private boolean loadingMore = false;
    /**
     * Starts true, so the first time the last row is drawn a request goes out.
     */
    private boolean hasMoreMessages = true;

    public MessageAdapter(Context context, ArrayList<CJRPTMessage> messageList) {
        this.context = context;
        this.messages = messageList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.layout_message, parent, false);
            MessageViewHolder viewHolder = new MessageViewHolder();
            viewHolder.fromText = (TextView) view.findViewById(R.id.text_msg_from);
            viewHolder.messageText = (TextView) view.findViewById(R.id.text_msg);
            viewHolder.notificationIcon = (ImageView) view.findViewById(R.id.img_msg_notification);
            view.setTag(viewHolder);
        }

        MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();

        viewHolder.fromText.setText(messages.get(position).getMerchantName());
        viewHolder.messageText.setText(messages.get(position).getMessage());
        // Status 0 shows the icon; INVISIBLE rather than GONE keeps the icon's space, so rows line
        // up either way.
        if (messages.get(position).getMessageStatus() == 0) {
            viewHolder.notificationIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.notificationIcon.setVisibility(View.INVISIBLE);
        }


        AppUtils.applyFont(context, viewHolder.fromText, 0);
        AppUtils.applyFont(context, viewHolder.messageText, 0);

        // Reaching the end again while a page is still loading only logs.
        if(position == messages.size()-1 && loadingMore){
            AppUtils.log("TAG", "Reached end but already loading");
        }

        // With 20 messages, binding position 19 fires one request; later binds of that row are
        // ignored until addMessages resets loadingMore.
        if(position == messages.size()-1 && !loadingMore && hasMoreMessages){
            AppUtils.log("TAG", "loading more messages");
            loadingMore = true;
            listener.onScrollEnd();
        }


        return view;
    }

    public void addMessages(ArrayList<CJRPTMessage> txns, boolean hasMoreMsgs){
        AppUtils.log("TAG", "updateMessageList() entered");
        // An empty page with hasMoreMsgs true lets the next bind of the last row request again.
        this.hasMoreMessages = hasMoreMsgs;
        for(CJRPTMessage txn : txns){
            this.messages.add(txn);
        }
        notifyDataSetChanged();
        loadingMore = false;
    }

    public void prependMessage(CJRPTMessage msg){
        // Inserting at the front leaves the paging flags untouched.
        this.messages.add(0, msg);
        notifyDataSetChanged();
    }

    public void setOnScrollEndListener(ScrollEndListener listener){
        this.listener = listener;
    }

    /**
     * Views of one message row, kept as the row's tag.
     */
    public static class MessageViewHolder {
        TextView fromText;
        TextView messageText;
        ImageView notificationIcon;
    }

    public interface ScrollEndListener {
        public void onScrollEnd();
    }
}
