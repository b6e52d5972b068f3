/*
 * Turns a dial request from the chat room into a pending permission action on the activity,
 * choosing the dial action class by the activity's chat type. For employee, external and phone
 * address-book contacts it first gathers the contact's numbers as Node objects: one number dials
 * at once, and several open a list dialog whose row choice is routed back by the dialog's tag. A
 * dial always stores its action with setPermissionAction before it asks for mic, or mic and
 * camera, permission. The open chooser, its node list and its video flag are fields shared by the
 * method that shows it, its click handler and its dismiss listener.
 */
package com.torbeto.mobile.ezuc.chat.menu;

import android.app.Dialog;
import android.widget.Toast;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteSite;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.action.DialConfAction;
import com.torbeto.mobile.ezuc.action.DialLocation;
import com.torbeto.mobile.ezuc.action.DialMobileContact;
import com.torbeto.mobile.ezuc.action.DialMobileContact2;
import com.torbeto.mobile.ezuc.action.DialMyContact;
import com.torbeto.mobile.ezuc.action.DialMyContactWithPrefix;
import com.torbeto.mobile.ezuc.action.DialNode;
import com.torbeto.mobile.ezuc.action.DialOne2OneContact;
import com.torbeto.mobile.ezuc.action.DialOutboundNum;
import com.torbeto.mobile.ezuc.action.DialOutboundNum2;
import com.torbeto.mobile.ezuc.bean.ExtenNode;
import com.torbeto.mobile.ezuc.bean.ExtendedSysNode;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.SiteManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.EmpExtendedSysPhoneConfig;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.LiteContactHelper;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DialBaseAction {

	/**
	 * The chooser dialog now open, or null when there is none; phoneListDialotCleanUp dismisses it
	 * and clears it.
	 */
	private Dialog mPhoneListDialog;

	/**
	 * Nodes behind the chooser rows, in row order, so the clicked list position indexes straight
	 * into this list.
	 */
	private List<Node> mPhoneNodeList;

	/**
	 * Video flag captured when the chooser opens and read by its click handler, since the handler
	 * has no other way to know it.
	 */
	private boolean mVideoEnabled = false;

	// context
	protected final ChatRoomActivity mAct;

	public DialBaseAction(ChatRoomActivity act) {
		mAct = act;
	}

	/**
	 * Chat types 1 and 2 dial a conference with a mic check only and ignore video; types 0, 5 and
	 * 6 first resolve an employee, external or phone contact's numbers; type 4 dials jid as a
	 * location; any other type dials jid as an outbound number. In the last two cases video asks
	 * for mic and camera permission, otherwise mic only.
	 */
	public void doDialOut(String jid, boolean video) {
		mAct.hideSoftKeypad();

		int chatType = mAct.getChatType();
		if (chatType == 1 || chatType == 2) {
			mAct.setPermissionAction(new DialConfAction(mAct, jid));
			mAct.checkMicPermission();
		} else if (chatType == 0) {
			handleEmpContactPickResult(jid, video);

		} else if (chatType == 5) {
			handleMyContactPickResult(jid, video);

		} else if (chatType == 6) {
			handleMobileContactPickResult(jid, video);

		} else {
			if (chatType == 4) {
				mAct.setPermissionAction(new DialLocation(mAct, jid, video));
				if (video) {
					// request mic and camera use permission
					mAct.checkMicAndCameraPermission();
				} else {
					// request mic use permission
					mAct.checkMicPermission();
				}
			} else {
				mAct.setPermissionAction(new DialOutboundNum(mAct, jid, video));
				if (video) {
					// request mic and camera use permission
					mAct.checkMicAndCameraPermission();
				} else {
					// request mic use permission
					mAct.checkMicPermission();
				}
			}
		}
	}

	/**
	 * Numbers are added in a fixed order: extension numbers from the helper, then up to four
	 * extended-system numbers, then mobile and home phones. An unknown jid returns with no toast.
	 * For example, one extension plus a non-blank extended number 2 with flag 2 on gives two
	 * nodes, so the chooser opens.
	 */
	private void handleEmpContactPickResult(final String jid, final boolean video) {
		LiteContact contact = ContactManager.getContact(mAct, jid);
		if (contact == null) {
			return;
		}

		List<Node> phoneNodeList = new ArrayList<>();
		LiteContactHelper.addExtNoByContact(mAct, phoneNodeList, false, contact);

		EmpExtendedSysPhoneConfig empExtendedSysPhoneConfig = PreferencesUtil.getEmpExtendedSysPhoneConfig(mAct);

		// add 1~4 numbers
		if (empExtendedSysPhoneConfig.isEmpExtendedSystemPhoneFlag1() && StringUtils.isNotBlank(contact.getExtendedPhoneNumber1())) {
			// The row label comes from the shared config in the preferred locale; only the number
			// comes from the contact.
			String empExtendedSysPhoneName1 = empExtendedSysPhoneConfig.getEmpExtendedSysPhoneName1(CommonUtil.getPreferredLocale(mAct));
			phoneNodeList.add(new ExtendedSysNode(contact.getJid(), empExtendedSysPhoneName1, contact.getExtendedPhoneNumber1(), false));
		}

		if (empExtendedSysPhoneConfig.isEmpExtendedSystemPhoneFlag2() && StringUtils.isNotBlank(contact.getExtendedPhoneNumber2())) {
			String empExtendedSysPhoneName2 = empExtendedSysPhoneConfig.getEmpExtendedSysPhoneName2(CommonUtil.getPreferredLocale(mAct));
			phoneNodeList.add(new ExtendedSysNode(contact.getJid(), empExtendedSysPhoneName2, contact.getExtendedPhoneNumber2(), false));
		}

		if (empExtendedSysPhoneConfig.isEmpExtendedSystemPhoneFlag3() && StringUtils.isNotBlank(contact.getExtendedPhoneNumber3())) {
			String empExtendedSysPhoneName3 = empExtendedSysPhoneConfig.getEmpExtendedSysPhoneName3(CommonUtil.getPreferredLocale(mAct));
			phoneNodeList.add(new ExtendedSysNode(contact.getJid(), empExtendedSysPhoneName3, contact.getExtendedPhoneNumber3(), false));
		}

		if (empExtendedSysPhoneConfig.isEmpExtendedSystemPhoneFlag4() && StringUtils.isNotBlank(contact.getExtendedPhoneNumber4())) {
			String empExtendedSysPhoneName4 = empExtendedSysPhoneConfig.getEmpExtendedSysPhoneName4(CommonUtil.getPreferredLocale(mAct));
			phoneNodeList.add(new ExtendedSysNode(contact.getJid(), empExtendedSysPhoneName4, contact.getExtendedPhoneNumber4(), false));
		}

		LiteContactHelper.addTelephonesByContact(mAct, phoneNodeList, false, contact.getMobilePhone(), contact.getHomePhone(), contact.getJid());

		if (phoneNodeList.isEmpty()) {
			ToastUtil.show(mAct, mAct.getString(R.string.call_no_phone_num_to_dial), Toast.LENGTH_SHORT);
			return;
		}

		if (phoneNodeList.size() == 1) {
			// only one phone number, then start dialling directly
			handleContactNodeDialout(phoneNodeList.get(0), video);
		} else {
			// pop up a dialog to choose
			showSelectTelephonesForChatRoom(phoneNodeList, DialogTag.SELECT_EMP_LOC_NUMBER, video);
		}
	}

	/**
	 * Employee nodes honour the video flag, unlike the external and phone-contact dial routines,
	 * which always ask for mic permission only.
	 */
	private void handleContactNodeDialout(Node node, boolean video) {
		mAct.setPermissionAction(new DialNode(mAct, node, video));
		if (video) {
			// request mic and camera use permission
			mAct.checkMicAndCameraPermission();
		} else {
			// request mic use permission
			mAct.checkMicPermission();
		}
	}

	/**
	 * Tags handed to the list dialog and read back through parent.getTag() in its click handler to
	 * decide which dial routine gets the chosen node.
	 */
	private static class DialogTag {

		final static String SELECT_EMP_LOC_NUMBER = "selectEmpLocNumber";

		final static String SELECT_PHONE_CONTACT_NUMBER = "selectPhoneContactNumber";

		final static String SELECT_MY_CONTACT_NUMBER = "selectMyContactNumber";
	}

	/**
	 * Runs directly, and from the dismiss listener only while that dialog is still the current
	 * one, so a late callback from an earlier chooser leaves the newer one alone.
	 */
	private void phoneListDialotCleanUp() {
		// With no dialog open this only clears the node list; mPhoneListDialog is nulled after
		// dismiss so the dismiss listener's identity check stops matching this dialog.
		mPhoneNodeList = null;
		if (mPhoneListDialog != null) {
			mPhoneListDialog.dismiss();
			mPhoneListDialog = null;
		}
	}

	/**
	 * Any earlier chooser is closed first so only one is tracked, then the list and flag are
	 * stored for the click handler. Each row reads "[main] sub"; extension rows add the site name
	 * inside the brackets when the activity shows sites and the site is found. Example: main "A",
	 * site "B", sub "100" gives "[A B] 100", or "[A] 100" with no site.
	 */
	private void showSelectTelephonesForChatRoom(final List<Node> phoneNodeList, final String dialogTag, final boolean videoEnabled) {
		phoneListDialotCleanUp();

		mPhoneNodeList = phoneNodeList;
		mVideoEnabled = videoEnabled;

		List<String> selectionItemList = new ArrayList<>();
		// A null list still opens a dialog, just with no rows.
		if (phoneNodeList != null) {
			for (Node node : phoneNodeList) {
				if (node instanceof ExtenNode) {
					ExtenNode empExtenNode = (ExtenNode) node;
					if (mAct.isShowSite()) {
						LiteSite site = SiteManager.getSite(mAct, empExtenNode.getSiteId());
						selectionItemList.add("[" + node.getMainText() + (site != null ? " " + site.getName() : "") + "] " + node.getSubText());
					} else {
						selectionItemList.add("[" + node.getMainText() + "] " + node.getSubText());
					}

				} else if (node instanceof ExtendedSysNode) {
					selectionItemList.add("[" + node.getMainText() + "] " + node.getSubText());

				} else { // MyContactNode and others
					selectionItemList.add("[" + node.getMainText() + "] " + node.getSubText());
				}

			}
		}

		String popupTitle = mAct.getString(videoEnabled ? R.string.call_title_select_number_to_call_video : R.string.call_title_select_number_to_call_phone);
		mPhoneListDialog = DialogUtil.createSimpleListViewDialog(mAct, popupTitle, selectionItemList, (parent, view, position, id) -> {
			// One handler serves all three kinds of pick by reading the tag back; the position
			// matches mPhoneNodeList because rows were built from it in the same order.
			Object tagObj = parent.getTag();
			if (DialogTag.SELECT_EMP_LOC_NUMBER.equals(tagObj)) {
				handleContactNodeDialout(mPhoneNodeList.get(position), mVideoEnabled);

			} else if (DialogTag.SELECT_MY_CONTACT_NUMBER.equals(tagObj)) {
				handleMyContactNodeDialout(mPhoneNodeList.get(position), mVideoEnabled);

			} else if (DialogTag.SELECT_PHONE_CONTACT_NUMBER.equals(tagObj)) {
				Node node = mPhoneNodeList.get(position);
				// A phone-contact node holds the address-book contact id in its jid, which is used
				// to look up the name passed to the dial action.
				long contactId = JidUtil.trimMobileContactId(node.getJid());
				handleMobileContactNodeDialout(node, MobileAddressBookUtil.getName(mAct, contactId), mVideoEnabled);
			}

			// Whatever the tag, the chooser is closed and its state dropped after the pick.
			phoneListDialotCleanUp();
		}, dialogTag);

		mPhoneListDialog.setOnDismissListener(dialog -> {
			// Only the dialog that is still current clears the shared state, so dismissal of an
			// older chooser cannot wipe a newer one.
			if (dialog == mPhoneListDialog) {
				phoneListDialotCleanUp();
			}
		});
	}

	/**
	 * A missing external contact gets a long "deleted" toast; a contact with no numbers gets a
	 * short toast. The company number, labelled as office, comes first, then office, mobile and
	 * home from the helper.
	 */
	private void handleMyContactPickResult(final String jid, final boolean video) {
		long contactId = JidUtil.trimExternalContactId(jid);
		LiteMyContact contact = ContactManager.getExternalContact(mAct, contactId);
		if (contact == null) {
			ToastUtil.show(mAct, mAct.getString(R.string.call_notice_contact_deleted), Toast.LENGTH_LONG);
			return;
		}

		List<Node> phoneNodeList = new ArrayList<>();

		String compTel = contact.getCompanyTel();
		if (StringUtils.isNotBlank(compTel))
			phoneNodeList.add(new Node(jid, mAct.getString(R.string.abook_office), compTel, false));

		LiteContactHelper.addTelephonesByMyContact(mAct, phoneNodeList, false, contact.getOfficePhone(), contact.getMobilePhone(), contact.getHomePhone(), jid);

		if (phoneNodeList.isEmpty()) {
			ToastUtil.show(mAct, mAct.getString(R.string.call_no_phone_num_to_dial), Toast.LENGTH_SHORT);
			return;
		}

		if (phoneNodeList.size() == 1) {
			// only one phone number, then start dialling directly
			handleMyContactNodeDialout(phoneNodeList.get(0), video);
		} else {
			// pop up a dialog to choose
			showSelectTelephonesForChatRoom(phoneNodeList, DialogTag.SELECT_MY_CONTACT_NUMBER, video);
		}
	}

	/**
	 * Dials the node's sub text as the number with the node's jid, asking for mic permission only,
	 * whatever the video flag.
	 */
	private void handleMyContactNodeDialout(Node node, boolean video) {
		mAct.setPermissionAction(new DialMyContact(mAct, node.getSubText(), node.getJid(), video));
		mAct.checkMicPermission();
	}

	/**
	 * An empty number list from the address book is treated as a deleted contact. The name looked
	 * up here is used only on the single-number path; the chooser path looks it up again on click.
	 */
	private void handleMobileContactPickResult(final String jid, final boolean video) {
		// get phone number list
		long contactId = JidUtil.trimMobileContactId(jid);
		String name = MobileAddressBookUtil.getName(mAct, contactId);
		List<Node> phoneNumberList = MobileAddressBookUtil.getPhoneNumberList(mAct, contactId);

		if (phoneNumberList.isEmpty()) {
			ToastUtil.show(mAct, mAct.getString(R.string.call_notice_contact_deleted), Toast.LENGTH_LONG);
			return;
		}

		if (phoneNumberList.size() == 1) {
			// only one phone number, then start dialling directly
			handleMobileContactNodeDialout(phoneNumberList.get(0), name, video);
		} else {
			// pop up a dialog to choose
			showSelectTelephonesForChatRoom(phoneNumberList, DialogTag.SELECT_PHONE_CONTACT_NUMBER, video);
		}
	}

	/**
	 * Mic permission only, even when video is true.
	 */
	private void handleMobileContactNodeDialout(Node node, String name, boolean video) {
		mAct.setPermissionAction(new DialMobileContact2(mAct, node.getSubText(), node.getJid(), name, video));
		mAct.checkMicPermission();
	}

	/**
	 * Redials from stored call details, with mMask acting as the video flag for the permission
	 * check. Chat types 5 and 6 dial the number with a mic check; type 4 dials mTargetCont as a
	 * location; type 0 dials the number from the given site; other types dial the number as
	 * outbound.
	 */
	public void doDialOutboundAgain(String mTargetCont, Long callFromSiteId, String mDialOutNum, boolean mMask) {
		int chatType = mAct.getChatType();
		long defSite = PreferencesUtil.getSipUsePbxSite(mAct);

		// The null check comes first because comparing a Long with a long unboxes it. A site equal
		// to the default PBX site is dropped: with default 3, site 3 becomes null and site 5 stays
		// 5.
		if ((callFromSiteId != null) && (callFromSiteId == defSite)) {
			callFromSiteId = null;
		}

		if (chatType == 5) {
			mAct.setPermissionAction(new DialMyContactWithPrefix(mAct, mDialOutNum, mTargetCont, mMask));
			mAct.checkMicPermission();

		} else if (chatType == 6) {
			mAct.setPermissionAction(new DialMobileContact(mAct, mDialOutNum, mTargetCont, mMask));
			mAct.checkMicPermission();

		} else if (chatType == 4) {
			mAct.setPermissionAction(new DialLocation(mAct, mTargetCont, mMask));
			if (mMask) {
				// request mic and camera use permission
				mAct.checkMicAndCameraPermission();
			} else {
				// request mic use permission
				mAct.checkMicPermission();
			}
		} else if (chatType == 0) {
			mAct.setPermissionAction(new DialOne2OneContact(mAct, mDialOutNum, callFromSiteId, mTargetCont, mMask));
			if (mMask) {
				// request mic and camera use permission
				mAct.checkMicAndCameraPermission();
			} else {
				// request mic use permission
				mAct.checkMicPermission();
			}
		} else {
			mAct.setPermissionAction(new DialOutboundNum2(mAct, mDialOutNum, mMask));
			if (mMask) {
				// request mic and camera use permission
				mAct.checkMicAndCameraPermission();
			} else {
				// request mic use permission
				mAct.checkMicPermission();
			}
		}
	}

}
