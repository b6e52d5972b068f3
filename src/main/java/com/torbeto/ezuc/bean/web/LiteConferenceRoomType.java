package com.torbeto.ezuc.bean.web;

/**
 * Kind of a conference room. Only static rooms have managers and chairmen.
 */
public enum LiteConferenceRoomType {
    STATIC
}
