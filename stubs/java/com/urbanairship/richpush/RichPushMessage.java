// Stand-in for the push SDK's RichPushMessage under its plain name; the inbox holds these.
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

public class RichPushMessage extends b_2 {

    public RichPushMessage(String title, Date sentDate, Bundle extras) {
        super(title, sentDate, extras);
    }
}
