package com.cm.photocomb.utils;

import com.cm.photocomb.model.ContactModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactModel> {

    /**
     * Entries whose letter is "#" go after all others; any other letters are compared as plain
     * strings.
     */
    public int compare(ContactModel o1, ContactModel o2) {
        // A null letter on either side returns -1 whatever the order of the arguments, so such
        // entries do not have a stable position.
        if (o1.getSortLetters()==null||o2.getSortLetters()==null){
            return -1;
        }
        if (o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
