package com.belritix.activities;

import com.belritix.smartlib.R;

/**
 * The terms of use, shown on the first launch (request 2). Accepting reports 3; declining reports
 * 2, on which the launcher closes the app.
 */
public class CguDialog extends StartDialog {

    public static CguDialog newInstance() {
        return new CguDialog();
    }

    @Override
    protected int request() {
        return 2;
    }

    @Override
    protected int title() {
        return R.string.cgu_title;
    }

    @Override
    protected int text() {
        return R.string.cgu_text;
    }

    @Override
    protected int yes() {
        return R.string.cgu_accept;
    }

    @Override
    protected int no() {
        return R.string.cgu_decline;
    }
}
