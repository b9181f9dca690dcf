// Stand-in for the push SDK's CustomPushNotificationBuilder (obfuscated as b_2): the notification layout ids.
package com.urbanairship.push;

public class b_2 {
    /** layout, layoutIconId, layoutSubjectId, layoutMessageId, layoutIconDrawableId, statusBarIconDrawableId */
    public int a, b, c, d, e_3, f_3;
}
