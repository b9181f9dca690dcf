package com.lanvanix.sdk.model.db;

import android.database.MatrixCursor;

/**
 * A cursor with no columns and no rows, for when no database is open.
 */
public class EmptyCursor extends MatrixCursor {

    public EmptyCursor() {
        super(new String[0]);
    }
}
