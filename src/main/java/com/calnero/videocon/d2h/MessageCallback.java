package com.calnero.videocon.d2h;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRPTMessage;

/** Results of MessageHelper: a page of conversations, a pushed message, a finished login. */
public interface MessageCallback {

    void onMessagesLoaded(ArrayList<CJRPTMessage> messages, int lastIndex);

    void onNewMessage(CJRPTMessage message);

    void onAuthenticated();
}
