/*
 * Parses each JSON text message from the server connection and routes it by its "type" field to
 * one WebCallBack method, or only logs it. The "data", "para" and "rc" members are pulled out
 * once, before the switch, into shared locals that every case reads: data as an object or an
 * array, para with an empty-object default, and the return code, info and timestamp from rc. The
 * WebConnectionImpl is used for two things only: answering a server heartbeat and calling
 * cleanConnection after a logout result. Any Exception thrown while parsing or inside a callback
 * is logged, and the message is dropped.
 */
package com.torbeto.mobile.ezuc.connection.web;

import android.util.Log;

import com.torbeto.mobile.ezuc.callback.WebCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One handler serves a single connection and its callback, and both are fixed at construction. It
 * keeps no state between messages, so each call to processMessagesReceived stands alone.
 */
public class CommandResultHandler {
	/**
	 * Receiver of every parsed result. Each switch case makes at most one kind of call on it,
	 * though the send-message cases can call it once per array element.
	 */
	private final WebCallBack callback;
	/**
	 * Used only to send the heartbeat reply and to clean up after a logout result, never for
	 * reading.
	 */
	private final WebConnectionImpl webConnection;
	
	public CommandResultHandler(WebConnectionImpl webConnection, WebCallBack callback) {
		this.webConnection = webConnection;
		this.callback = callback;
	}

	/**
	 * Takes one raw frame. A null string is ignored without logging. Missing or malformed fields
	 * make a getter throw, and the outer catch logs the error and skips the callback for that
	 * message.
	 */
	public void processMessagesReceived(String jStr) {
		if (jStr != null) {
			try {
				final JSONObject jo = new JSONObject(jStr);
				// A missing "type" throws JSONException, and a non-string value throws
				// ClassCastException. The outer catch handles both, so type is never null when the
				// switch runs.
				final String type = (String) jo.get("type");
				Object objData;
				Object obj;
				try {
					// Each optional member gets its own try block, so a failure reading one member
					// logs and abandons the whole message before any dispatch happens.
					objData = (jo.has("data") == false ? null : jo.get("data"));
				}catch (Exception e) {
					Log.e("CommandResultHandler", "ERROR:" + e.getLocalizedMessage());
					return;
				}
				try {
					obj = (jo.has("para") == false ? null : jo.get("para"));
				}catch (Exception e) {
					Log.e("CommandResultHandler", "ERROR:" + e.getLocalizedMessage());
					return;
				}
				Object objRc;
				try {
					objRc = (jo.has("rc") == false ? null : jo.get("rc"));
				}catch (Exception e) {
					Log.e("CommandResultHandler", "ERROR:" + e.getLocalizedMessage());
					return;
				}

				// The data member is either an object or an array, so at most one of jData and
				// aData is non-null. For data 123, or when data is absent, both are null. objData
				// still holds the raw value, which the begin-time and oldest-event cases parse.
				JSONObject jData = (objData instanceof JSONObject) ? (JSONObject) objData : null;
				JSONObject jPara = obj instanceof JSONObject ? (JSONObject) obj : null;
				// An empty para stands in when para is absent or not an object. Later has() checks
				// therefore work without a null test, but a getString or getLong on a missing key
				// still throws into the outer catch.
				if (jPara == null) {
					jPara = new JSONObject();
				}
				JSONArray aData = objData instanceof JSONArray ? (JSONArray) objData : null;
				JSONObject jRc = objRc instanceof JSONObject ? (JSONObject) objRc : null;

				// These are the defaults used when rc is absent or is not an object: code 0, no
				// info, timestamp -1. A reply with no rc therefore passes every returnCode == 0
				// success check below. For example, a "multiChat.getRooms" reply carrying only
				// data reaches receiveRoomsUpdate with timestamp -1.
				long returnTimeStamp = -1;
				int returnCode = 0;
				String returnInfo = null;
				if (jRc != null) {
					// Each rc field defaults on its own. An rc holding only returnInfo still
					// yields code 0 and timestamp -1.
					returnCode = jRc.has("returnCode")?jRc.getInt("returnCode"):0;
					returnInfo = jRc.has("returnInfo")?jRc.getString("returnInfo"):null;
					returnTimeStamp = jRc.has("returnTimeStamp")?jRc.getLong("returnTimeStamp"):-1;
				}
				// String switches compare with equals, so a type that differs only in case reaches
				// the default branch.
				switch (type) {
					//MessageEvent
					case "MessageEvent": {
						Log.i("CommandResultHandler", "MessageEvent " + jData);
						// jData may be null here when data was missing or was an array. The
						// callback gets it unchecked.
						this.callback.gotMessage(jData);
						break;
					} 
					//DataChangeEvent
					case "DataChangeEvent": {
						this.callback.dataChange(jData);
						break;
					}

					case "SipAccountInfoEvent": {
						this.callback.sipAccountResult(jData);
						break;
					}
					case "ChatEvent": {
						Log.i("CommandResultHandler", "ChatEvent" + jData);
						if (jData != null) {
							// A ChatEvent whose data has no "id" throws here, and the event is
							// dropped by the outer catch. An id of exactly -1 is routed to
							// processChatEvent, and any other id goes to receiveChatEvent.
							long eventId = jData.getLong("id");
							if (eventId == -1){
								this.callback.processChatEvent(jData);
							}
							else{
								this.callback.receiveChatEvent(jData);
							}
						}
						break;
					} 
					//Login.auth
					case "login.auth": {
						String sessionId = null;
						String jresult = null;
						// When data is absent, both result and sessionId stay null, but
						// loginResult is still called with the rc values.
						if (jData != null) {
							try {
								// If "result" exists but "sessionId" does not, the exception
								// leaves jresult set and sessionId null. Only sessionId is reset
								// in the catch.
								jresult = jData.getString("result");
								sessionId = jData.getString("sessionId");
							} catch (Exception e) {
								Log.e("CommandResultHandler", e.getLocalizedMessage(), e);
								sessionId = null;
							}
						}
						this.callback.loginResult(returnCode, returnInfo, jresult, sessionId, jData);
						break;
					}
					// Logout.auth
					case "logout.auth": {
						// When there is no result, the literal four-letter string "null" is
						// passed, not a Java null.
						String s;
						if (jData != null && jData.has("result"))
							s = jData.getString("result");
						else 
							s = "null";
						this.callback.logoutResult(s);
						// The connection is cleaned only after the callback has seen the logout
						// result.
						this.webConnection.cleanConnection();
						break;
					} 
					// Results that are only logged
					case "multiChat.inviteRoomParticipants":
					case "employee.updateLoginSite":
					case "employee.getSipAccount":
					case "multiChat.removeRoomMembers":
					case "system.changeLocale":{
						// These command replies need no further action on the client, so only
						// their return values are logged.
						Log.i("CommandResultHandler", "event type: " + type + 
								" resultCode: " + returnCode + " resultInfo:" + returnInfo);
						break;
					} 
					case "webrtc.leave":
					case "webrtc.offer":
					case "webrtc.remove_candidate":
					case "webrtc.candidate":
					case "webrtc.answer":
					case "webrtc.notify": {
						Log.d("CommandResultHandler", type + " " + returnInfo);
						break;
					}
					//HEARTBEAT
					case "shb": {
						Log.d("CommandResultHandler", "received server heartbeat!");
						// A server heartbeat is answered at once over the same connection with an
						// action named "shbr". No callback is involved.
						ActionObj aob = new ActionObj("shbr");
						this.webConnection.sendTextMessage(aob.toJSONString());
						break;
					}
					//CHAT_GET_CHAT_EVENT_LIST
					case "chat.getChatEventList": {
						// Only code 0 delivers the array. Any non-zero code, including positive
						// ones, is logged as an error, and the callback is not told.
						if (returnCode == 0) {
							this.callback.receiveChatEventDetailsByEventId(aData);
						}
						else{
							Log.e("CommandResultHandler", "CHAT_GET_CHAT_EVENT_LIST error:" + returnInfo);
						}
						break;
					}
					//CHAT_GET_ROOMS
					case "multiChat.getRooms": {
						if (returnCode == 0) {
							// The rc timestamp travels with the room list. It is -1 when rc had
							// none.
							this.callback.receiveRoomsUpdate(aData, returnTimeStamp);
						}
						else{
							Log.e("CommandResultHandler", "CHAT_GET_ROOMS error:" + returnInfo);
						}
						break;
					}
					//CHAT_CREATE_CHATROOM
					case "multiChat.createChatRoom": {
						Log.d("CommandResultHandler", "CHAT_CREATE_CHATROOM");
						break;
					}
					//CHAT_GET_ROOM_MEMBERS_NEW
					case "multiChat.getRoomMembersNew": {
						Log.d("CommandResultHandler", "CHAT_GET_ROOM_MEMBERS_NEW");
						break;
					}
					//CHANGECONFERENCEROOMNAME
					case "conferenceRoom.modifyConferenceRoomName": {
						Log.d("CommandResultHandler", "CHANGECONFERENCEROOMNAME");
						break;
					}
					//CONFIG_DATA_CHANGE_EVENT_FILTER
					case "system.setDataChangeEventFilter": {
						Log.d("CommandResultHandler", "CONFIG_DATA_CHANGE_EVENT_FILTER");
						break;
					}
					case "multiChat.getOneRoomNew": {
						// A non-zero code is dropped silently here, with no log line, unlike the
						// neighbouring cases.
						if (returnCode == 0) {
							this.callback.receiveOneRoomInfo(jData, jPara);
						}
						break;
					}
					//CHAT_GET_OLD_CHAT_EVENT_OLD
					case "chat.getOldChatEvent": {
						if (returnCode == 0) {
							// The full and lite old-event replies are handled identically and
							// share the same callback.
							this.callback.receiveOldChatEventByEventId(aData, returnTimeStamp);
						}
						else{
							Log.e("CommandResultHandler", "CHAT_GET_OLD_CHAT_EVENT_OLD error:" + returnInfo);
						}
						break;
					} 
					//CHAT_GET_OLD_CHAT_EVENT
					case "chat.getOldChatEventLite": {
						if (returnCode == 0) {
							this.callback.receiveOldChatEventByEventId(aData, returnTimeStamp);
						}
						else{
							Log.e("CommandResultHandler", "CHAT_GET_OLD_CHAT_EVENT error:" + returnInfo);
						}
						break;
					}
					//CHAT_GET_RECALL_INFO_BY_TIMESTAMP
					case "chat.getRecallInfoByTimeStamp": {
						if (returnCode == 0) {
							// returnCode is passed even though it is always 0 on this path.
							this.callback.getRecallInfoByTimestamp(returnCode, aData, returnTimeStamp);
						}
						else{
							Log.e("CommandResultHandler", "CHAT_GET_RECALL_INFO_BY_TIMESTAMP error:" + returnInfo);
						}
						break;
					}	
					//UPDATE_OLDEST_CHAT_EVENT_ID
					case "employee.updateOldestChatEventId": {
						Log.d("CommandResultHandler", "UPDATE_OLDEST_CHAT_EVENT_ID");
						break;
					}		
					//UPDATE_NS_CODE
					case "employee.updateNsCode": {
						Log.d("CommandResultHandler", "UPDATE_NS_CODE");
						break;
					}
					//CMD_CHAT_GETREADERTIME
					case "chat.getReaderTime": {
						// Passed through whatever the code is, so the callback decides how to
						// treat failures and a null aData.
						this.callback.getReaderTimeListResult(returnCode, aData, jPara);
						break;
					}
					//CMD_CHAT_GETOLDCHATEVENT
					case "chat.getChatMessageReaderInfoByTimeStamp": {
						if (returnCode == 0) {
							this.callback.getChatMessageReaderInfoByTimestamp(returnCode, aData, returnTimeStamp);
						}
						else{
							Log.e("CommandResultHandler", "CMD_CHAT_GETOLDCHATEVENT error:" + returnInfo);
						}
						break;
					}
					//CMD_GETGROUPLIST
					case "group.getMyGroupList": {
						// Unlike the chat list cases, the group list and the site lists below are
						// forwarded without checking returnCode. aData is null on a failed reply
						// that carries no array.
						this.callback.changeGroupList(aData, returnTimeStamp);
						break;
					} 
					//GET_ALL_SITE_LIST
					case "employee.getAllSiteList": {
						this.callback.allSiteListResult(aData);
						break;
					} 
					//CMD_EMPLOYEE_GET_MY_SITE_LIST
					case "employee.getMySiteList": {
						this.callback.mySiteListResult(aData);
						break;
					} 
					//GET_EMPLOYEE_LOCATIONS
					case "employee.getLocation": {
						// Throwable is caught here, not just Exception, so an Error raised while
						// the callback processes the location list is logged and does not leave
						// this method.
						try {
							this.callback.changeLocationList(aData, returnTimeStamp);
						} catch (Throwable e) {
							Log.e("CommandResultHandler", e.getLocalizedMessage(), e);
						}
						break;
					} 
					//GET_EMPLOYEE_LIST
					case "employee.getEmployeeListByPage": {
						try {
							// Same guard as the location case. A failure in the employee-list
							// callback is logged with its stack trace and goes no further.
							this.callback.changeEmployeeList(aData, jPara, returnTimeStamp);
						} catch (Throwable e) {
							Log.e("CommandResultHandler", "ERROR:" + e.getLocalizedMessage(), e);
						}
						break;
					} 
					//GET_CUSTOMER_INFO
					case "customer.getCustomerInfo": {
						this.callback.getCustomerInfoResult(returnCode, jData);
						break;
					}
					case "customer.getCustomerInfoList": {
						this.callback.getCustomerInfoListResult(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "customer.updateCustomerLevel": {
						this.callback.updateCustomerLevelResult(returnCode, returnInfo, jData);
						break;
					}
					case "customer.getCustomerHistoryLog": {
						this.callback.getCustomerHistoryLogResult(returnCode, returnInfo, aData);
						break;
					}
					//CHANGPASSWORD
					case "employee.updatePassword": {
						this.callback.changePasswordResult(returnCode, returnInfo);
						break;
					} 
					///MAKE_CALL
					case "employee.makeCall": {
						this.callback.makeCallResult(returnCode, returnInfo);
						break;
					} 
					//DND_FLAG_ON
					case "employee.setDNDFlagOn": {
						// The on and off commands share one callback, and the boolean says which
						// one the result belongs to.
						this.callback.setDNDFlagResult(returnCode, returnInfo, true);
						break;
					} 
					//DND_FLAG_OFF
					case "employee.setDNDFlagOff": {
						this.callback.setDNDFlagResult(returnCode, returnInfo, false);
						break;
					}    
					// Both incoming and outgoing number matches are reported through the same
					// callback. jPara tells them apart only through whatever the request put in
					// para.
					case "employee.matchEmployeeByIncomingPhoneNo": 
					case "employee.matchEmployeeByOutgoingPhoneNo": {
						this.callback.matchEmplyeeByPhoneNumber(jData, jPara);
						break;
					}
					case "employee.getEmployeeListByIds": {
						this.callback.changeEmployeeListByIds(aData, jPara, returnTimeStamp);
						break;	
					}
					case "employee.getEmployeeByJids":{
						this.callback.changeEmployeeListByJids(jData);
						break;	
					}
					case "employee.updateVoiceConfigNew":{
						this.callback.updateVoiceConfigResult(returnCode, returnInfo, jPara);
						break;	
					}
					case "employee.getVoiceConfig":{
						this.callback.getVoiceConfigResult(returnCode, returnInfo, jData);
						break;	
					}
					//CMD_PHONE_DISABLEMYVIDEOCALL
					case "phone.disableMyVideoCall": {
						this.callback.fetchDisaleMyVideoCall(returnCode, returnInfo, returnTimeStamp);
						break;	
					}
					case "employee.getDeletedJidList":{
						try {
							this.callback.deleteJidList(aData, returnTimeStamp);
						} catch (Throwable e) {
							Log.e("CommandResultHandler", e.getLocalizedMessage(), e);
						}
						break;
					}
					case "employee.updateLoginSip": {
						this.callback.updateLoginSipResult(returnCode);
						break;
					}
					case "employee.updateDeviceInfosAllSite": {
						this.callback.updateDeviceInfoResult(returnCode, returnInfo);
						break;
					}
					//GET_DEVICES_FROM_SITE
					case "employee.getDeviceInfosAllSite": {
						this.callback.getDeviceInfoResult(returnCode, returnInfo, aData);
						break;
					}
					//ONE_CONFERENCE_ROOM_GET
					case "meetme.getOneConferenceRoom": {
						this.callback.changeOneMeetMe(jData);
						break;
					}
					case "meetme.listAllStaticConferenceRoom": {
						this.callback.changeMeetMeList(jData);
						break;
					}
					case "meetme.listUserWs": {
						this.callback.changeMeetMeListUser(jData);
						break;
					}
					case "MeetMeLockEvent": {
						this.callback.meetMeLockEvent(jData);
						break;
					}
					case "MeetMeTalkingEvent": {
						this.callback.meetMeTalkingEvent(jData);
						break;
					}
					case "MeetMeMuteEvent": {
						this.callback.meetMeMuteEvent(jData);
						break;
					}
					case "MeetMeJoinEvent": {
						this.callback.meetMeJoinEvent(jData);
						break;
					}
					case "MeetMeLeaveEvent": {
						this.callback.meetMeLeaveEvent(jData);
						break;
					}
					case "MeetMeEndEvent": {
						this.callback.meetMeEndEvent(jData);
						break;
					}
					case "meetme.lock": {
						// Each meetme control result takes the room id from the echoed request
						// para. A reply without para.roomId throws and never reaches the callback.
						long roomId = jPara.getLong("roomId");
						this.callback.meetMeLockResult(returnCode, roomId);
						break;
					}
					case "meetme.unLock": {
						long roomId = jPara.getLong("roomId");
						this.callback.meetMeUnLockResult(returnCode, roomId);
						break;
					}
					case "meetme.muteAll": {
						long roomId = jPara.getLong("roomId");
						this.callback.meetMeMuteAllResult(returnCode, roomId);
						break;
					}
					case "meetme.unMuteAll": {
						long roomId = jPara.getLong("roomId");
						this.callback.meetMeUnMuteAllResult(returnCode, roomId);
						break;
					}
					case "meetme.kickAll": {
						long roomId = jPara.getLong("roomId");
						this.callback.meetMeKickAllResult(returnCode, roomId);
						break;
					}
					case "phone.makeInviteConference": {
						this.callback.makeInviteConferenceResult(returnCode, returnInfo);
						break;
					}
					case "phone.makeTwoStepTransfer": {
						this.callback.makeTwoStepTransferResult(returnCode, returnInfo);
						break;
					}
					case "phone.makeThreeWayCalling": {
						this.callback.makeThreeWayCallingResult(returnCode, returnInfo);
						break;
					}
					case "phone.parkCall": {
						this.callback.parkCall(returnCode, returnInfo);
						break;
					}
					case "phone.checkRecentCallRecords": {
						this.callback.checkRecentCallRecords(returnCode, returnInfo, jData, jPara);
						break;
					}
					case "employee.changePersonalPhoto": {
						this.callback.changePersonalPhotoResult(jData);
						break;
					}
					case "employee.updatePersonalPhonesNew":
						this.callback.updatePersonalPhonesResult(returnCode, returnInfo);
						break;
					case "employee.updatePersonalGender":
						this.callback.updatePersonalGenderResult(returnCode, returnInfo);
						break;
					case "employee.updatePersonalBirthday":
						this.callback.updatePersonalBirthdayResult(returnCode, returnInfo);
						break;
					case "employee.updatePersonalBirthdayHideType":
						this.callback.updatePersonalBirthdayHideTypeResult(returnCode, returnInfo);
						break;
					case "employee.getAddressBookScope":
						this.callback.changeAddressBookScope(jData);
						break;
					case "employee.addExtraAddressBookByJids":
						this.callback.getAddExtraAddressBookByJidsReuslt(jData);
						break;
					case "employee.removeExtraAddressBookByJids":
						this.callback.getRemoveExtraAddressBookByJidsReuslt(jData);
						break;
					case "employee.getLoginDeviceList":
						this.callback.getLoginDeviceListResult(returnCode, returnInfo, aData);
						break;
					case "employee.deleteDevice":
						this.callback.deleteDeviceResult(returnCode, returnInfo);
						break;
					case "employee.removeLoginDeviceList":
						this.callback.updateRemoveLoginDeviceResult(returnCode, returnInfo);
						break;
					case "employee.updateOutboundPrefix":
						this.callback.updateOutboundPrefixResult(returnCode, returnInfo);
						break;
					case "employee.getOutboundPrefixList":
						this.callback.allOutboundPrefixListResult(aData);
						break;
					case "employee.getCompanyName":
						this.callback.changeCompanyName(jData);
						break;
					case "employee.getAllDepartmentList":
						this.callback.getAllDepartmentList(returnCode, returnInfo, aData);
						break;
					case "employee.getPhoneStatusWithType":
						this.callback.getPhoneEmpStatusResult(returnCode, returnInfo, aData);
						break;
					case "employee.getLocationPhoneStatusWithType":
						this.callback.getPhoneLocStatusResult(returnCode, returnInfo, aData);
						break;
					case "group.getDeletedGroupList":
						this.callback.getDeletedGroupListResult(returnCode, aData, returnTimeStamp);
						break;
					case "group.deleteGroupInfo":
						this.callback.deleteGroupResult(returnCode, returnInfo);
						break;
					case "group.addGroupInfo":
						this.callback.addGroupInfoResult(returnCode, returnInfo);
						break;
					case "group.modifyGroupInfo":
						this.callback.modifyGroupResult(returnCode, returnInfo);
						break;
					case "chat.makeChatEventPlayed":{
						// Either a comma-joined id string or a single id may be present. The one
						// that is absent is passed as null, so the callback can tell which form
						// the request used.
						String strJidList = jPara.has("chatEventIds") ? jPara.getString("chatEventIds") : null;
						Long eventId = jPara.has("chatEventId") ? jPara.getLong("chatEventId") : null;
						this.callback.markChatEventPlayed(returnCode, strJidList, eventId);
						break;
					}
					case "chat.makeChatEventRead":{
						String strJidList = jPara.has("chatEventIds") ? jPara.getString("chatEventIds") : null;
						Long eventId = jPara.has("chatEventId") ? jPara.getLong("chatEventId") : null;
						this.callback.markChatEventRead(returnCode, strJidList, eventId);
						break;
					}
					case "chat.sendMultiFileMsg":
					case "chat.sendMultiTextMsg":{
						// On success, data is expected to be an array of objects, each with
						// packetId and chatEventId. Every element produces its own room-success
						// callback, so three elements give three calls. A bad element aborts the
						// rest of the loop, and the catch logs it.
						if (returnCode == 0) {
							try {
								if (jo.has("data")) {
									JSONArray ja = jo.getJSONArray("data");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jObj = ja.getJSONObject(i);
										String packetId = jObj.getString("packetId");
										long serverPacketId = jObj.getLong("chatEventId");
										this.callback.getSendRoomMessageSucceed(packetId, serverPacketId);
									}
								}
							} catch (Throwable e) {
								Log.e("CommandResultHandler", "ERROR:" + e.getLocalizedMessage());
							}
						} else if (returnCode == -1) {
							if (jPara.has("receiverInfo")) {
								JSONArray ja = jPara.getJSONArray("receiverInfo");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jObj = ja.getJSONObject(i);
									String packetId = jObj.getString("packetId");
									String receiverJid = jObj.getString("receiverJid");
									this.callback.getSendMessageFailed(packetId, receiverJid, returnInfo);
								}
							}
						}
						// falls through to the single message result handling
					}
					// The multi-message types also arrive here from the cases above, with the same
					// jo, jPara and returnCode.
					case "chat.sendFileMsg":
					case "chat.sendTextMsg":{
						if (returnCode == 0) {
							try {
								// For single messages, data is read as one number, the server id
								// for the packetId echoed in para. Both must be present, or no
								// success is reported.
								if (jPara.has("packetId") && jo.has("data")) {
									String packetId = jPara.getString("packetId");
									long serverPacketId = jo.getLong("data");
									this.callback.getSendMessageSucceed(packetId, serverPacketId);
								}
							} catch (Throwable e) {
								Log.e("CommandResultHandler", "ERROR:" + e.getLocalizedMessage());
							}
						} else if (returnCode == -1) {
							// A failure is reported only when para echoes both packetId and
							// receiverJid. Without them, the -1 result is not logged or reported.
							if (jPara.has("packetId") && jPara.has("receiverJid")) {
								Log.e("CommandResultHandler", type + " error:" + returnInfo);
								String packetId = jPara.getString("packetId");
								String receiverJid = jPara.getString("receiverJid");
								this.callback.getSendMessageFailed(packetId, receiverJid, returnInfo);
							}
						}
						break;
					}
					case "multiChat.sendRoomFileMsg":
					case "multiChat.sendRoomTextMsg":{
						if (returnCode == 0) {
							try {
								if (jPara.has("packetId") && jo.has("data")) {
									String packetId = jPara.getString("packetId");
									// Unlike the direct-message case, data is type-checked before
									// use. A non-numeric data is skipped with no log and no
									// callback.
									final Object objId = jo.get("data");
									if (objId instanceof Number){
										final long serverPacketId = ((Number)objId).longValue();
										this.callback.getSendRoomMessageSucceed(packetId, serverPacketId);
									}
								}
							} catch (Throwable e) {
								Log.e("CommandResultHandler", "ERROR:" + e.getLocalizedMessage());
							}
						} else if (returnCode == -1) {
							// Room send failures reuse getSendMessageFailed, passing the room JID
							// where the direct case passes the receiver JID.
							if (jPara.has("packetId") && jPara.has("roomJid")) {
								Log.e("CommandResultHandler", type + " error:" + returnInfo);
								String packetId = jPara.getString("packetId");
								String roomJid = jPara.getString("roomJid");
								this.callback.getSendMessageFailed(packetId, roomJid, returnInfo);
							}
						}
						break;
					}
					case "multiChat.changeRoomSubject":{
						// The result is tied to the room through the roomJid echoed in para, not
						// through data.
						this.callback.changeRoomSubjectResult(returnCode, jPara.getString("roomJid"));
						break;
					}
					case "chat.addChatRoomFilter":{
						this.callback.disableChatRoomNoticeResult(returnCode, jPara.getString("Jid"));
						break;
					}
					case "chat.removeChatRoomFilter":{
						// The room counts as visible unless para carries "noPromptResult". Only
						// the key's presence matters, not its value.
						final boolean isRoomVisible = !jPara.has("noPromptResult");
						this.callback.enableChatRoomNoticeResult(returnCode, jPara.getString("Jid"), isRoomVisible);
						break;
					}
					case "chat.getChatRoomFilterList":{
						this.callback.getDisableChatRoomNoticeListResult(returnCode, aData);
						break;
					}
					case "customer.getServiceCategory":{
						this.callback.getCustomerServiceCategoryResult(returnCode, returnInfo, jData);
						break;
					}
					case "contact.addContactInfoNew":{
						this.callback.addExternalContactResult(returnCode, returnInfo, jData);
						break;
					}
					case "contact.modifyContactInfoNew":{
						this.callback.modifyExternalContactResult(returnCode, returnInfo);
						break;
					}
					case "contact.getMyContactList":{
						this.callback.changeExternalContactList(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "contact.getDeletedContactList":{
						this.callback.getDeletedContactListResult(returnCode, aData, returnTimeStamp);
						break;
					}
					case "contact.deleteContactInfo":{
						this.callback.deleteExternalContactResult(returnCode, returnInfo);
						break;
					}
					case "contact.changePersonalPhoto":{
						this.callback.changeExternalContactPhotoResult(returnCode, returnInfo, jData);
						break;
					}
					case "bulletin.getBulletinInfo":{
						this.callback.getBulletinInfoResult(returnCode, returnInfo, jData);
						break;
					}
					case "bulletin.getPublishBulletinList":{
						this.callback.getPublishBulletinListResult(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "bulletin.getReadCountList":{
						this.callback.getBulletinReadCountListResult(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "bulletin.getSuppressBulletinList":{
						this.callback.getSuppressBulletinListResult(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "bulletin.makeBulletinAsMark":{
						long bulletinId = jPara.getLong("bulletinId");
						boolean isMarked = jPara.getBoolean("marked");
						this.callback.markBulletinAsMark(returnCode, returnInfo, bulletinId, isMarked);
						break;
					}
					case "bulletin.makeBulletinAsRead":{
						long bulletinId = jPara.getLong("bulletinId");
						this.callback.markBulletinAsRead(returnCode, returnInfo, bulletinId);
						break;
					}
					case "punch.punchInOut":{
						this.callback.getPunchInOutReuslt(returnCode, returnInfo, jData, jPara);
						break;
					}
					case "punch.fetchServerTime":{
						this.callback.getPunchServerTime(returnCode, returnInfo, jData);
						break;
					}
					case "punch.fetchPunchInfo":{
						boolean checkDeleted = false;
						// Defaults to false when the request para did not include the flag.
						if(jPara.has("checkDeleted")){
							checkDeleted = jPara.getBoolean("checkDeleted");
						}
						this.callback.fetchPunchInfoResult(returnCode, returnInfo, jData, returnTimeStamp, checkDeleted);
						break;
					}
					case "punch.fetchPunchDeletedList":{
						this.callback.fetchPunchDeletedListResult(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "customer.manualTransfer":{
						this.callback.setCustomerManualTransferResult(returnCode, returnInfo, jPara);
						break;
					}
					case "customer.serviceDone":{
						this.callback.setCustomerServiceDoneResult(returnCode, returnInfo, jPara);
						break;
					}
					case "conferenceRoom.joinConference":{
						this.callback.joinConference(returnCode, returnInfo);
						break;
					}
					case "conferenceRoom.findDynamicConfRoom":{
						this.callback.findDynamicConfRoom(returnCode, returnInfo, jData);
						break;
					}
					case "conferenceRoom.joinChatRoom":{
						String roomJid = jPara.getString("chatRoomId");
						this.callback.joinChatRoomResult(returnCode, returnInfo, roomJid);
						break;
					}
					case "conferenceRoom.getMemberList":{
						this.callback.getConferenceRoomMemberListResult(returnCode, returnInfo, aData);
						break;
					}
					case "conferenceRoom.leaveConference":{
						this.callback.leaveConferenceResult(returnCode, returnInfo);
						break;
					}
					case "conferenceRoom.verifyConferenceRoomPinCode":{
						this.callback.verifyPinCodeResult(returnCode, returnInfo, jData);
						break;
					}
					case "contactRecord.getEmpContactRecords":{
						this.callback.getEmpContactRecordsResult(returnCode, returnInfo, aData);
						break;
					}
					case "phone.addPhoneNumToBlackList":{
						// The number sent in the request is the fallback. When the reply data
						// carries "blockNumber", that value replaces it. For example, para
						// phoneNum "100" and data blockNumber "200" report "200".
						String phoneNum = jPara.getString("phoneNum");
						if (jData != null && jData.has("blockNumber")) {
							phoneNum = jData.getString("blockNumber");
						}
						this.callback.addPhoneNumToInboundBlackList(returnCode, returnInfo, phoneNum);
						break;
					}
					case "phone.addPhoneNumToOutboundBlackList":{
						// Same rule as the inbound case: data.blockNumber, when present, overrides
						// the number from para.
						String phoneNum = jPara.getString("phoneNum");
						if (jData != null && jData.has("blockNumber")) {
							phoneNum = jData.getString("blockNumber");
						}
						this.callback.addPhoneNumToOutboundBlackList(returnCode, returnInfo, phoneNum);
						break;
					}
					case "apiUser.getApiUserList":{
						this.callback.getApiUserListResult(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "apiUser.getDeletedApiUserList":{
						this.callback.getDeletedApiUserListResult(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "fax.getDeletedFaxDocList":{
						this.callback.getFaxDocDeletedList(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "fax.cancelFaxDoc":{
						this.callback.faxCancelFaxDoc(returnCode);
						break;
					}
					case "fax.resendFaxDoc":{
						this.callback.faxResendFaxDoc(returnCode);
						break;
					}
					case "fax.deleteFaxDoc":{
						// The ids string is passed through as echoed in para, without splitting.
						String ids = jPara.getString("ids");
						this.callback.faxDeleteFaxDoc(returnCode, ids);
						break;
					}
					case "fax.updateReadStatus":{
						String ids = jPara.getString("ids");
						this.callback.faxUpdateReadStatus(returnCode, ids);
						break;
					}
					case "fax.listFaxDoc":{
						this.callback.getFaxDocList(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "system.getVoiceLanguageList":{
						this.callback.getLanguageListResult(returnCode, returnInfo, aData);
						break;
					}
					case "chat.deleteChatEvent": {
						// Turns the echoed comma-separated ids into numbers. For "12,abc,15" the
						// list becomes [12, 15]. Long.parseLong does not trim, so " 15" is also
						// skipped. A missing chatEventIds key throws before the callback.
						final String strEventIds = jPara.getString("chatEventIds");
						final ArrayList<Long> eventIdList = new ArrayList<>();
						for (String strEventId: strEventIds.split(",")) {
							try {
								final long eventId = Long.parseLong(strEventId);
								eventIdList.add(eventId);
							}catch (Throwable e){
								// skip ids that are not numbers
							}
						}
						this.callback.deleteChatEventByEventIdsResult(returnCode, eventIdList);
						break;
					}
					case "chat.deleteChatEventByRoomJid": {
						final String roomJid = jPara.getString("roomJid");
						this.callback.deleteChatEventByRoomJidResult(returnCode, roomJid);
						break;
					}
					case "chat.deleteChatEventByUserJid": {
						final String userJid = jPara.getString("userJid");
						this.callback.deleteChatEventByUserJidResult(returnCode, userJid);
						break;
					}
					case "chat.getUnreadChatEvenIdList": {
						this.callback.getUnreadChatEventIdList(returnCode, returnInfo, aData);
						break;
					}
					case "chat.getPlayedChatEvenIdList": {
						this.callback.getPlayedChatEventIdList(returnCode, returnInfo, aData, returnTimeStamp);
						break;
					}
					case "chat.getChatEventBeginTime": {
						// data is a bare number here, so neither jData nor aData is set and the
						// raw value is parsed from its text. Missing data makes objData null, and
						// the NullPointerException is caught by the outer catch.
						long beginTime = Long.parseLong(objData.toString());
						this.callback.getChatEventBeginTime(returnCode, beginTime);
						break;
					}
					case "chat.recallChatMsg": {
						String eventId = null;
						// The recall result is keyed by the echoed packetId, which is passed on as
						// a string and stays null when para lacks it.
						if (jPara.has("packetId")) {
							eventId = jPara.getString("packetId");
						}
						this.callback.markChatMsgRecalled(returnCode, eventId);
						break;
					}
					case "record.getDeletedVMAndPRList":{
						this.callback.listDeletedVoiceAndRecordMessageResult(jData, returnTimeStamp);
						break;
					}
					case "employee.calculateOldestChatEventId":{
						// A days value of 0 selects the current-id callback, and any other value,
						// negative ones included, selects the oldest-id callback. Both parse the
						// id from data's text. For days 30 and data 5000,
						// getCalculateOldestChatEventId receives 5000.
						long days = jPara.getLong("days");
						if (days == 0) {
							long chatEventId = Long.parseLong(objData.toString());
							this.callback.getCalculateCurrentChatEventId(returnCode, chatEventId);
						}
						else{
							long chatEventId = Long.parseLong(objData.toString());
							this.callback.getCalculateOldestChatEventId(returnCode, chatEventId);
						}
						break;
					}
					case "record.listVoiceMessageAndPersonalReocrd":{
						this.callback.listVoiceAndRecordMessageResult(jData, returnTimeStamp);
						break;
					}
					case "record.deleteVoiceMessage":{
						// Deletion results carry the deleted id from the request para, so they can
						// be matched to local records.
						long id = jPara.getLong("id");
						this.callback.deleteVoiceMessageResult(returnCode, returnInfo, id);
						break;
					}
					case "record.updateReadStatusForVoiceMessage":{
						String ids = jPara.getString("ids");
						this.callback.recordUpdateReadStatusForVoiceMessage(returnCode, ids);
						break;
					}
					case "record.deletePersonalRecord":{
						long id = jPara.getLong("id");
						this.callback.deletePersonalRecordResult(returnCode, returnInfo, id);
						break;
					}
					case "record.updateReadStatusForPersonalRecord":{
						String ids = jPara.getString("ids");
						this.callback.recordUpdateReadStatusForPersonalRecord(returnCode, ids);
						break;
					}
					default:{
						// The whole raw message is logged for unknown types, so new server
						// messages can be seen without a callback for them.
						Log.e("CommandResultHandler", "**** Unknown result type:" + type + "  jsonStr:" + jStr);
						break;
					}
				}
			} catch (Exception e) {
				Log.e("CommandResultHandler", "ERROR: " + e.getLocalizedMessage(), e);
				return;
			}
		}
	}
}
