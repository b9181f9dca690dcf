/*
 * Lists merchant conversation messages ten at a time and opens the bargain screen when a row is
 * tapped. setupList creates the adapter and a MessageHelper and requests the first page from index
 * 0. The helper answers through onMessagesLoaded, which gives the page to the adapter, stores the
 * next index and toggles the empty layout. When the adapter reports a scroll to the end,
 * onScrollEnd requests the next page from that stored index. Every page received also recomputes
 * the unread count.
 */
package com.calnero.videocon.d2h.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calnero.videocon.d2h.AJRBarginActivity;
import com.calnero.videocon.d2h.MessageCallback;
import com.calnero.videocon.d2h.MessageHelper;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.MessageAdapter;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRPTMessage;

public class BargainMessagesFragment extends AbstractDataFragment
		implements MessageAdapter.ScrollEndListener, MessageCallback {

	private View rootView;
	private MessageAdapter messageAdapter;
	private ArrayList<CJRPTMessage> messages = new ArrayList<CJRPTMessage>();
	private MessageHelper messageHelper;
	/**
	 * Start index for the next page, as returned by the helper; a negative value means there are
	 * no more pages.
	 */
	private int lastIndex;
	/**
	 * Becomes true after the first non-empty page or a scroll-end request; from then on the empty
	 * layout stays hidden.
	 */
	private boolean isLoadingMore;
	private ListView messageList;
	private RelativeLayout emptyLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.bargain_messages_frag, null);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.no_message_lyt);
		setupList();
		return rootView;
	}

	@Override
	public void refreshContent() {

	}

	private void setupList() {
		messageAdapter = new MessageAdapter(getActivity(), messages);
		messageAdapter.setOnScrollEndListener(this);
		messageList = (ListView) rootView.findViewById(R.id.message_list);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Every row opens the same bargain screen, whatever its position.
				openBargain();
			}
		});
		messageHelper = new MessageHelper(getActivity(), this);
		if (messageHelper != null) {
			lastIndex = 0;
			messageHelper.loadMerchantConversation(lastIndex, 10);
		}
	}

	private void openBargain() {
		Intent bargainIntent = new Intent(getActivity(), AJRBarginActivity.class);
		bargainIntent.putExtra("is_from_slide_menu", true);
		bargainIntent.putExtra("merchant_id", "1");
		bargainIntent.putExtra("merchant_name", "Paytm");
		bargainIntent.putExtra("is_customer_test_merchant_id", true);

		getActivity().startActivity(bargainIntent);
	}

	@Override
	public void onMessagesLoaded(ArrayList<CJRPTMessage> msgs, int lastIndex) {
		AppUtils.log("MessageHelper",
				"Received messages in CJRSlideMenuHelper, size :" + msgs.size());
		AppUtils.log("PVN",
				"Received messages in CJRSlideMenuHelper, size :" + msgs.size());
		AppUtils.log("MessageHelper", "Last index :" + lastIndex);
		messages = msgs;
		// For example, a returned index of -1 tells the adapter that no further page follows.
		boolean hasMoreMsgs = lastIndex >= 0;
		messageAdapter.addMessages(messages, hasMoreMsgs);
		this.lastIndex = lastIndex;
		// Counts messages with status 0 in the page just received.
		updateUnreadCount(messages);
		// The empty layout shows only when the first load returned nothing: an index of at most 0,
		// no messages, and no paging started.
		if(this.lastIndex <= 0 && msgs.size() <= 0 && !isLoadingMore)
			emptyLayout.setVisibility(View.VISIBLE);
		else
			emptyLayout.setVisibility(View.GONE);
		
		if(msgs.size()>0 && !isLoadingMore) {
			isLoadingMore = true;
		}
	}

	@Override
	public void onNewMessage(CJRPTMessage message) {

	}

	@Override
	public void onAuthenticated() {

	}

	@Override
	public void onScrollEnd() {
		AppUtils.log("MessageHelper", "onScrollEnd" + lastIndex);
		isLoadingMore = true;
		// Requests the ten messages after the stored index; the result comes back through
		// onMessagesLoaded.
		messageHelper.loadMerchantConversation(lastIndex, 10);
	}

	private void updateUnreadCount(ArrayList<CJRPTMessage> msgs) {
		int unreadMessages = 0;
		for (CJRPTMessage message : msgs) {
			if (message.getMessageStatus() == 0)
				unreadMessages = unreadMessages + 1;
		}

		AppUtils.setUnreadMessageCount(getActivity(), unreadMessages);
	}
}
