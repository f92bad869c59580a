package com.belritix.smartlib.helpers;

import java.util.Comparator;
import java.util.Locale;

import model.Box;

public class ComparatorBoxes implements Comparator<Box> {

    @Override
    public int compare(Box lhs, Box rhs) {
        // Uses each box's friendly name when it has one, otherwise its hostname, compared case-insensitively
        // under Locale.US.
        return sortName(lhs).compareTo(sortName(rhs));
    }

    private static String sortName(Box box) {
        if(box.getFriendlyName() != null )
            return box.getFriendlyName().toLowerCase(Locale.US);
        else
            return box.getHostname().toLowerCase(Locale.US);
    }
}
