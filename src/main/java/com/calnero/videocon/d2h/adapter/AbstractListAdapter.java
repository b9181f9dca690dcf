/*
 * Empty abstract base that adds nothing to Android's BaseAdapter.
 */
package com.calnero.videocon.d2h.adapter;

import android.widget.BaseAdapter;

public abstract class AbstractListAdapter extends BaseAdapter {
}
