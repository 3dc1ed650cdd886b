package com.alsania.view;

import com.alsania.domain.LabelInfo;

import java.util.Comparator;

/**
 * Sorts contacts by their initial letter.
 */
public class ContactComparator implements Comparator {

    /**
     * Raw Comparator: both arguments must be LabelInfo or the cast throws.
     */
    @Override
    public int compare(Object o, Object t1) {
        return compareContacts((LabelInfo) o, (LabelInfo) t1);
    }

    /** Implements the logic for sorting contact names.
     * <p>Contacts whose initial is '@' go in front,
     * contacts whose initial is '#' go to the end.</p>
     *
     * @param contact1 Contact to compare.
     * @param contact2 Contact to compare.
     *
     * @return An integer less than, equal to, or greater than zero
     *  if first argument is less than, equal to, or greater than
     *  the second. */
    public int compareContacts(LabelInfo contact1, LabelInfo contact2) {
        // Equal initials compare as 0 first, so ties among "@" or "#" stay symmetric.
        if(contact1.getDesc().equals(contact2.getDesc())) {
            return 0;
        }
        if(contact1.getDesc().equals("@") || contact2.getDesc().equals("#")) {
            return -1;
        }
        if(contact1.getDesc().equals("#") || contact2.getDesc().equals("@")) {
            return 1;
        }

        // Plain String.compareTo, so ordering is by UTF-16 code unit and case-sensitive.
        return contact1.getDesc().compareTo(contact2.getDesc());
    }

}
