package com.torbeto.mobile.ezuc.bean;

/**
 * Per-event state that ChatEventManager keeps in a map while it processes chat events.
 */
public class ReaderCountBean {
}
