package com.alsania.utils;

/**
 * A user's answer to a dialog, under the name some screens use.
 */
public interface ActionListener extends UserActionListener {
}
