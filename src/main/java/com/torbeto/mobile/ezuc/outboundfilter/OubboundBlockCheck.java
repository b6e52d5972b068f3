package com.torbeto.mobile.ezuc.outboundfilter;

/** A call screen that can wait for the server to say that the number it dials is blocked. */
public interface OubboundBlockCheck {
    void waitForBlockInfo();
}
