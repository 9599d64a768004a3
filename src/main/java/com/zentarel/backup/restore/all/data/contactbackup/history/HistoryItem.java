package com.zentarel.backup.restore.all.data.contactbackup.history;

import com.google.zxing.Result;

/**
 * One earlier scan: its decoded result, and the text the history list shows under it.
 */
public final class HistoryItem {

    private final Result result;
    private final String display;
    private final String details;

    HistoryItem(Result result, String display, String details) {
        this.result = result;
        this.display = display;
        this.details = details;
    }

    public Result getResult() {
        return result;
    }

    public String getDisplayAndDetails() {
        return display + " : " + details;
    }
}
