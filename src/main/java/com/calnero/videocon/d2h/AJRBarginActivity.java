/*
 * Runs a merchant chat: MessageHelper pages the stored conversation into MessageAdapter through
 * the MessageCallback methods here, while sent messages go out through the SDK on a worker thread.
 * Pages are asked for ten at a time, first from index 0 and then from the lastIndex of the
 * previous load whenever the adapter reports that the end of the list was reached. Sent text and
 * incoming messages are both prepended, keeping the newest first.
 */
package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnero.videocon.d2h.adapter.MessageAdapter;
import com.lanvanix.sdk.Lanvanix;
import com.lanvanix.sdk.LanvanixFactory;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRPTMessage;

/**
 * Chat with a merchant about a price: extras "merchant_id", "merchant_name" and, from a product
 * page, "product_name" and "product_offer_price". Newest messages are on top.
 */
public class AJRBarginActivity extends BaseActivity implements MessageCallback, MessageAdapter.ScrollEndListener {

    private MessageHelper messageHelper;
    private MessageAdapter messageAdapter;
    private EditText messageText;
    private String merchantId;
    /**
     * Index that the last loaded page reported; onScrollEnd continues from it. It stays zero until
     * the first load returns.
     */
    private int lastIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.bargain_chat, null));
        setBackButtonEnabled(true);
        merchantId = getIntent().getStringExtra("merchant_id");
        setTitle(getIntent().getStringExtra("merchant_name"));
        String productName = getIntent().getStringExtra("product_name");
        if (productName != null) {
            TextView productText = (TextView) findViewById(R.id.txt_bargain_product);
            productText.setText(productName + "   Rs " + getIntent().getStringExtra("product_offer_price"));
            productText.setVisibility(View.VISIBLE);
        }
        // Starts empty; pages arrive through onMessagesLoaded.
        messageAdapter = new MessageAdapter(this, new ArrayList<CJRPTMessage>());
        messageAdapter.setOnScrollEndListener(this);
        ((ListView) findViewById(R.id.list_bargain_messages)).setAdapter(messageAdapter);
        messageText = (EditText) findViewById(R.id.edit_bargain_message);
        findViewById(R.id.btn_bargain_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(messageText.getText().toString().trim());
            }
        });
        messageHelper = new MessageHelper(this, this);
        // First page from index 0; onAuthenticated asks for the same page again.
        messageHelper.loadMerchantConversation(0, 10);
    }

    /** The merchant's agent is looked up over the network, so the message goes from a worker. */
    private void sendMessage(final String text) {
        // The text was trimmed before this check, so blank or all-space input sends nothing and
        // leaves the field as it is.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        messageText.setText("");
        CJRPTMessage sent = new CJRPTMessage();
        sent.setMessage(text);
        sent.setMerchantName("Me");
        sent.setMessageStatus(1);
        // Shown at once as the user's own row (name "Me", status 1), before the send runs and
        // whatever its outcome.
        messageAdapter.prependMessage(sent);
        final Lanvanix sdk = LanvanixFactory.createInstance(this, "YOUR_APP_ID_HERE");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String agentId = sdk.getMerchantAgentId(merchantId);
                // Without an agent for this merchant the text is not sent, and the echoed row
                // stays in the list.
                if (agentId != null) {
                    sdk.sendMessage(agentId, text);
                }
            }
        }).start();
    }

    @Override
    public void onMessagesLoaded(ArrayList<CJRPTMessage> messages, int lastIndex) {
        this.lastIndex = lastIndex;
        // The flag is true only for a lastIndex of zero or more; for example, -1 passes false.
        messageAdapter.addMessages(messages, lastIndex >= 0);
    }

    @Override
    public void onNewMessage(CJRPTMessage message) {
        messageAdapter.prependMessage(message);
    }

    @Override
    public void onAuthenticated() {
        messageHelper.loadMerchantConversation(0, 10);
    }

    @Override
    public void onScrollEnd() {
        // Next ten, from where the last page ended.
        messageHelper.loadMerchantConversation(lastIndex, 10);
    }
}
