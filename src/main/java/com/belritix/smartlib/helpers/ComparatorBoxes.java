package com.belritix.smartlib.helpers;

import java.util.Comparator;
import java.util.Locale;

import model.Box;

public class ComparatorBoxes implements Comparator<Box> {

    @Override
    public int compare(Box lhs, Box rhs) {
        // Uses friendly names when lhs has one, otherwise hostnames, compared case-insensitively
        // under Locale.US.
        if(lhs.getFriendlyName() != null )
            return lhs.getFriendlyName().toLowerCase(Locale.US).compareTo(rhs.getFriendlyName().toLowerCase(Locale.US));
        else
            return lhs.getHostname().toLowerCase(Locale.US).compareTo(rhs.getHostname().toLowerCase(Locale.US));
    }
}
