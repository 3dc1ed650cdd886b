/*
 * Lists the kinds of event a TrackEvent can carry as its type.
 */
package com.alsania.analytics;

public enum EventType {
    Click, View, FlipUp, FlipDown, Browse, Status, Start, End, NetworkIssue, Flip, Confirm, Cancel, Failed, Success, Fail, Query, Exit
}
