/*
 * Has no fields; the event's type is all it carries.
 */
package com.torbeto.mobile.ezuc.event;

public class ChatMsgChangedEvent {
}
