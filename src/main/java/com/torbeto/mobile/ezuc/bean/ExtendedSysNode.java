package com.torbeto.mobile.ezuc.bean;

/**
 * A number of an employee on an extended phone system: mainText is the system's name.
 */
public class ExtendedSysNode extends Node {

    public ExtendedSysNode(String jid, String name, String number, boolean empty) {
        super(jid, name, number, empty);
    }
}
