package com.dalteza.localbond;

/**
 * An item of the events feed.
 */
public class FeedItem {

}
