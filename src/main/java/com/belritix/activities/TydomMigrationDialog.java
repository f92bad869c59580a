package com.belritix.activities;

import com.belritix.smartlib.R;

/**
 * Offers to bring in the sites of the older app found on the device (request 1): 3 migrates,
 * 2 declines.
 */
public class TydomMigrationDialog extends StartDialog {

    public static TydomMigrationDialog newInstance() {
        return new TydomMigrationDialog();
    }

    @Override
    protected int request() {
        return 1;
    }

    @Override
    protected int title() {
        return R.string.migration_title;
    }

    @Override
    protected int text() {
        return R.string.migration_text;
    }

    @Override
    protected int yes() {
        return R.string.migration_accept;
    }

    @Override
    protected int no() {
        return R.string.migration_decline;
    }
}
