package com.torbeto.mobile.ezuc.bean;

/**
 * A request to fetch a photo from the server; the subclasses name whose photo.
 */
public abstract class PhotoLoadTask {
}
