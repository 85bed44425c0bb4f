/*
 * Orders photo groups by the create time of each group's first photo, compared as text with the
 * second argument first, so larger strings sort earlier. Every list must be non-empty, or get(0)
 * throws.
 */
package com.cm.photocomb.utils;

import eldetor.model.XPhoto;

import java.util.Comparator;
import java.util.List;

public class TimeComparator implements Comparator<List<XPhoto>> {

    public int compare(List<XPhoto> o1, List<XPhoto> o2) {
        String time01 = o1.get(0).getCreate_time() + "";
        String time02 = o2.get(0).getCreate_time() + "";

        if (time01 == null || time02 == null) {
            return -1;
        }
        return time02.compareTo(time01);
    }
}
