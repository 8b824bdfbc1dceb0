/*
 * Orders MessageEntity objects by ascending message time, so a list sorted with it runs from the
 * earliest message to the latest, and any other element type fails the cast.
 */
package com.zallania.jalsatec.utils;

import com.zallania.jalsatec.entity.MessageEntity;

import java.util.Comparator;

public class SortMessageList implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        MessageEntity m1 = (MessageEntity) o1;
        MessageEntity m2 = (MessageEntity) o2;
        if (m1.getMessageTime() > m2.getMessageTime()) {
            return 1;
        } else if (m1.getMessageTime() < m2.getMessageTime()) {
            return -1;
        } else {
            return 0;
        }
    }
}
