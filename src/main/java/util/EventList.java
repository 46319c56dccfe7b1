package util;

import app.core.ObjectList;

/**
 * The SDK's list: an ObjectList, whose toArray gives a String[].
 */
public class EventList extends ObjectList {
}
