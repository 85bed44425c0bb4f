package com.cm.photocomb.utils;

import com.cm.photocomb.model.ContactModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactModel> {

    /**
     * Entries whose letter is "#" go after all others; any other letters are compared as plain
     * strings.
     */
    public int compare(ContactModel o1, ContactModel o2) {
        // Entries with a null letter go before all others and compare equal to each other.
        if (o1.getSortLetters()==null||o2.getSortLetters()==null){
            return o1.getSortLetters()==null ? (o2.getSortLetters()==null ? 0 : -1) : 1;
        }
        if (o2.getSortLetters().equals("#")) {
            return o1.getSortLetters().equals("#") ? 0 : -1;
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
