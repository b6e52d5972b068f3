/*
 * Builds and draws the participant grid of a chat room. setContent merges the conference-call
 * attendees and the ordinary room participants into ChatRoomMember rows, resolving each one to a
 * contact where it can. It then appends ChatRoomAction buttons (invite, remove, mute, all-mute,
 * lock), chosen from the room type, the login user's admin status and the current selection mode.
 * Callers set the selection flags and current action before calling setContent, because it reads
 * them to mark rows and pick icons. Its result replaces the one backing list that getCount,
 * getItem and getView read.
 */
package com.torbeto.mobile.ezuc.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.bean.web.LiteConferenceRoomType;
import com.torbeto.ezuc.bean.web.LiteConferenceUserStatus;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomAction;
import com.torbeto.mobile.ezuc.bean.ChatRoomItem;
import com.torbeto.mobile.ezuc.bean.ChatRoomMember;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.PhoneMatcher;
import com.torbeto.mobile.ezuc.manager.PhoneMatcherResult;
import com.torbeto.mobile.ezuc.sorter.ChatRoomMemberListSorter;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Rows are a mix of two ChatRoomItem kinds: members first, then action buttons, as ordered when
 * setContent fills the list.
 */
public class ChatRoomItemAdapter extends BaseAdapter {

	private final Context mCtx;

	/**
	 * Synchronized list that setContent clears and refills inside a synchronized block; getView
	 * reads it by position.
	 */
	private final List<ChatRoomItem> mParticipantsDataList;

	/**
	 * These strings are the keys of the ChatRoomAction buttons and the values held in
	 * mCurrentAction; setContent compares mCurrentAction only against ACTION_MINUS and
	 * ACTION_MUTE.
	 */
	public static final String ACTION_PLUS = "[plus]"; //add participant
	public static final String ACTION_MINUS = "[minus]"; //remove participant
	public static final String ACTION_MUTE = "[mute]"; //set user's mute
	public static final String ACTION_ALLMUTE = "[allmute]"; //set all user's mute
	public static final String ACTION_LOCK = "[lock]"; //lock room
	public static final String ACTION_NONE = "[none]"; //none

	/**
	 * Recomputed on every setContent call; forced back to false at the end when conference info is
	 * present and the room type is not STATIC.
	 */
	public boolean loginUserIsAdminFlag = false;

	/**
	 * Set by setContent from the attendees' mute states, or directly through setAllMuteFlag;
	 * drives the all-mute button icon.
	 */
	private boolean mAllmute = false;
	private boolean mMuteSelection = false;
	private boolean mMinusSelection = false;
	private String mCurrentAction = ACTION_NONE;
	private boolean mLock = false;

	/**
	 * Lets the first member sync in this adapter's life skip the ten-minute throttle in
	 * setContent.
	 */
	private boolean firstTime = true;

	public ChatRoomItemAdapter(Context context) {
		// Stores the application context rather than the one passed in; getView uses the parent's
		// context for drawables and inflation.
		mCtx = context.getApplicationContext();

		mParticipantsDataList = Collections.synchronizedList(new ArrayList<ChatRoomItem>());
	}

	public boolean isMuteAll() {
		return mAllmute;
	}

	public boolean isLocked() {
		return mLock;
	}

	public void setMuteSelection(boolean flag) {
		mMuteSelection = flag;
	}

	public boolean getMuteSelection() {
		return mMuteSelection;
	}
	
	public void setMinusSelection(boolean flag) {
		mMinusSelection = flag;
	}
	
	public boolean getMinusSelection() {
		return mMinusSelection;
	}

	public void setAllMuteFlag(boolean flag) {
		mAllmute = flag;
	}

	public void setLockFlag(boolean flag) {
		mLock = flag;
	}

	public void setCurrentAction(String action) {
		mCurrentAction = action;
	}

	public String getCurrentAction() {
		return mCurrentAction;
	}

	/**
	 * Type 0 adds the admin jid as a participant, types 1 and 2 keep the current rows when no
	 * member resolves, type 1 offers the remove button, and type 2 offers admin controls. Add and
	 * remove run directly on the list returned by getChatParticipants when it is not null.
	 */
	public void setContent(int type, String admin, LiteConferenceRoom info, HashSet<String> admins, ChatRoomInfoData chatRoomData) {
		synchronized (this) {

			// Reset at the start of each call so admin status from an earlier room or member list
			// does not carry over.
			loginUserIsAdminFlag = false;
			boolean canInvite = false;
			boolean canMute = false;
			boolean canKick = false;

			ArrayList<ChatRoomMember> staticList = new ArrayList<>();
			ArrayList<ChatRoomAction> actionAreaList = new ArrayList<>();

			List<String> participants = chatRoomData.getChatParticipants();
			if (participants == null) {
				participants = new ArrayList<>();
			}

			// For type 0 the admin argument is treated as a participant jid and goes through the
			// same lookup as the other participants.
			if (type == 0) {
				participants.add(admin);
			}

			// employees outside the cached address book scope, to be refreshed from the server
			HashSet<Long> needSyncIds = new HashSet<>();
			// When the scope covers the whole company, no employee is ever queued for sync;
			// otherwise only ids in neither cached set are queued.
			boolean containAllEmployees = PreferencesUtil.isAddressBookScopeWholeCompany(mCtx);
			Set<Long> empListCatch = PreferencesUtil.getAddressBookScopeEmpList(mCtx);
			Set<Long> empListDirectory = PreferencesUtil.getAddressBookExtraEmpList(mCtx);

			// add attendees of the conference room
			if (info != null) {
				mLock = info.isLocked();

				// A role of "admin" grants admin here, but the STATIC-room check near the end of
				// the method can still clear it.
				if ("admin".equals(chatRoomData.getRole())) {
					this.loginUserIsAdminFlag = true;
				}

				List<LiteConferenceUserStatus> mps = chatRoomData.getMeetmeUsers();

				// Starts true and is cleared by any non-admin attendee who is not muted. Example:
				// an unmuted admin plus one muted guest still counts as all muted.
				boolean isMute = true;

				if (mps != null) {
					for (LiteConferenceUserStatus status : mps) {
						ChatRoomMember cp = new ChatRoomMember();

						cp.setMeetmeOn(true);
						cp.setMeetmeUserNo(status.getUserNo());
						cp.setMeetmeIsMute(status.isMuted());
						// Admin status for attendees comes from the conference rules in
						// isRoomAdmin(LiteConferenceRoom, ...), not from the admins set.
						cp.setAdmin(isRoomAdmin(info, status));

						if ("EMPLOYEE".equals(status.getCallerType())) {
                            String employeeIdStr = null;
                            if (status.getCallerDbId() != null) {
                                employeeIdStr = status.getCallerDbId().trim();
                            }
                            // An employee attendee with a blank id is skipped entirely and gets no
                            // row.
                            if (StringUtils.isBlank(employeeIdStr) == true) {
                                continue;
                            }

                            // parseLong throws NumberFormatException if the trimmed id is not a
                            // decimal number.
                            Long employeeId = Long.parseLong(employeeIdStr);
							if (!containAllEmployees && !empListCatch.contains(employeeId) && !empListDirectory.contains(employeeId)) {
								needSyncIds.add(employeeId);
							}
							LiteContact c = getContactFromCacheFirst(employeeId, chatRoomData);
							if (c != null) {
								cp.setTitle(ContactManager.getContactShortName(mCtx, c));
								cp.setJid(c.getJid());
								cp.setContact(c);
								boolean isMe = PreferencesUtil.getUserId(mCtx) == employeeId.longValue();

								// Removing the matched jid keeps the later participant loop from
								// adding the same person a second time.
								participants.remove(c.getJid());

								if (isMe) {
									if (cp.isAdmin()) {
										this.loginUserIsAdminFlag = true;
									}
								}
							} else {
								// An unresolved attendee is shown by caller number, with a pseudo
								// jid made of the number plus "@phonenumber".
								cp.setTitle(status.getCallerIdNumber());
								cp.setJid(status.getCallerIdNumber() + "@phonenumber");
							}
						} else if ("LOCATION".equals(status.getCallerType())) {
							// LOCATION callers are resolved from site plus number to a jid and
							// titled with the contact's full name; they are not removed from
							// participants.
							String loginId = ContactManager.getJidByLocId(mCtx, status.getCallerIdNumberSite(), status.getCallerIdNumber());
							LiteContact c = null;
							if (loginId != null) {
								c = ContactManager.getContact(mCtx, loginId);
							}
							if (c != null) {
								cp.setTitle(ContactManager.getContactFullName(c));
								cp.setJid(c.getJid());
								cp.setContact(c);
							} else {
								cp.setTitle(status.getCallerIdNumber());
								cp.setJid(status.getCallerIdNumber() + "@phonenumber");
							}
						} else {
							// Other caller types are matched by phone number. Match types 0 and 4
							// give a contact, an admin check and dedup; 1 gives a contact without
							// dedup; 5 and 6 give only a name and jid; anything else falls back to
							// the raw number.
							PhoneMatcherResult result = PhoneMatcher.match(mCtx, status.getCallerIdNumber(), true);
							if (result != null) {
								if (result.getMatchType() == 0 || result.getMatchType() == 4) {
									LiteContact c = result.getContact();

									cp.setTitle(ContactManager.getContactShortName(mCtx, c));
									cp.setJid(c.getJid());
									cp.setContact(c);

									// A null stored user jid never counts as the login user.
									boolean isMe = PreferencesUtil.getUserJid(mCtx) == null ? false : PreferencesUtil.getUserJid(mCtx).equals(result.getTargetJid());
									if (isMe) {
										if (cp.isAdmin()) {
											this.loginUserIsAdminFlag = true;
										}
									}

									participants.remove(c.getJid());
								} else if (result.getMatchType() == 1) {
									LiteContact c = result.getContact();

									cp.setTitle(ContactManager.getContactFullName(c));
									cp.setJid(result.getTargetJid());
									cp.setContact(c);
								} else if (result.getMatchType() == 5) {
									cp.setTitle(result.getTargetName());
									cp.setJid(result.getTargetJid());
								} else if (result.getMatchType() == 6) {
									cp.setTitle(result.getTargetName());
									cp.setJid(result.getTargetJid());
								} else {
									cp.setTitle(status.getCallerIdNumber());
									cp.setJid(status.getCallerIdNumber() + "@phonenumber");
								}
							} else {
								cp.setTitle(status.getCallerIdNumber());
								cp.setJid(status.getCallerIdNumber() + "@phonenumber");
							}
						}


						staticList.add(cp);

						// Only non-admin attendees make the remove and mute controls available or
						// affect the all-mute state.
						if (!cp.isAdmin()) {
							if (!status.isMuted()) {
								isMute = false;
							}
							canKick = true;
							canMute = true;
						}
					}
				}

				// A null or empty attendee list gives false even though isMute is still true.
				mAllmute = (mps != null && !mps.isEmpty()) && isMute;
			}

			// Remaining participants are members who were not matched to a call attendee.
			Iterator<String> iter = participants.iterator();
			//add other attendee
			while (iter.hasNext()) {
				String jid = iter.next();

				LiteContact c = getContactFromCacheFirst(jid, chatRoomData);

				// Jids that resolve to no contact are dropped and get no row.
				if (c == null) {
					continue;
				}

				ChatRoomMember cp = new ChatRoomMember();

				// Only employee jids are checked against the address-book scope; the two branches
				// differ only in short versus full name for the title.
				if (JidUtil.isEmployeeJid(c.getJid())) {
					long userId = c.getId();
					if (!containAllEmployees && !empListCatch.contains(userId) && !empListDirectory.contains(userId)) {
						needSyncIds.add(userId);
					}

					cp.setTitle(ContactManager.getContactShortName(mCtx, c));
					cp.setJid(c.getJid());
					cp.setContact(c);
					cp.setMeetmeOn(false);
					// Admin status here comes from membership of the trimmed jid in the admins
					// set.
					cp.setAdmin(isRoomAdmin(jid, admins));
				} else {
					cp.setTitle(ContactManager.getContactFullName(c));
					cp.setJid(c.getJid());
					cp.setContact(c);
					cp.setMeetmeOn(false);
					cp.setAdmin(isRoomAdmin(jid, admins));
				}

				staticList.add(cp);

				boolean isMe = PreferencesUtil.getUserJid(mCtx) == null ? false : PreferencesUtil.getUserJid(mCtx).equals(jid);
				if (isMe) {
					if (cp.isAdmin()) {
						this.loginUserIsAdminFlag = true;
					}
				}

				// canMute is left untouched because these members are not in the call.
				if (!cp.isAdmin()) {
					canKick = true;
				}
			}

			Iterator<ChatRoomMember> chatParticipantIt = staticList.iterator();
			while (chatParticipantIt.hasNext()) {
				ChatRoomMember chatRoomMember = chatParticipantIt.next();
				// In remove-selection mode, admins are marked not kickable and get no icon, while
				// every other member shows the remove icon.
				if (mCurrentAction.equals(ACTION_MINUS) && mMinusSelection == true) {
					if (chatRoomMember.isAdmin()) {
						chatRoomMember.setKickFlag(false);
					} else {
						chatRoomMember.setKickFlag(true);
						chatRoomMember.setActionResId(R.drawable.removeicon);
					}
				}
				// In mute-selection mode, only non-admin members who are in the call get an icon,
				// and it reflects their current mute state.
				if (mCurrentAction.equals(ACTION_MUTE) && mMuteSelection == true) {
					if (chatRoomMember.isAdmin()) {
						chatRoomMember.setMuteFlag(false);
					} else {
						if (chatRoomMember.isMeetmeOn()) {
							if (chatRoomMember.isMeetmeIsMute()) {
								chatRoomMember.setActionResId(R.drawable.muteon);
								chatRoomMember.setMuteFlag(true);
							} else {
								chatRoomMember.setActionResId(R.drawable.muteoff);
								chatRoomMember.setMuteFlag(false);
							}
						}
					}
				}
			}

			// Runs after all members are processed, so the admin-only buttons and the locked-room
			// invite exception only apply to STATIC rooms or when info is null.
			if (info != null && info.getType() != LiteConferenceRoomType.STATIC) {
				this.loginUserIsAdminFlag = false;
			}
			// Returning here leaves the earlier rows in the list and skips notifyDataSetChanged.
			if (type == 1 || type == 2) {
				if (staticList.isEmpty()) {
					return;
				}
			}

			//sync member profile
			if (!needSyncIds.isEmpty()) {
				// The throttle uses the stored member timestamp keyed by admin. Example: a sync
				// 300,000 ms ago, on a call that is not the first, is skipped because the limit is
				// 600,000 ms.
				long lastTs = UCDBChatRoom.getMemberTimestamp(mCtx, admin);
				final int DIFF_TIME = 10 * 60 * 1000;
				long diffTime = System.currentTimeMillis() - lastTs;
				if (firstTime || diffTime > DIFF_TIME) {
					WebAgent.getInstance(mCtx).refreshChatRoomMemberListByIds(admin, lastTs, needSyncIds);
					// Cleared only when a refresh is actually issued.
					firstTime = false;
				}
			}
			//sort participants
			Collections.sort(staticList, new ChatRoomMemberListSorter(mCtx));

			//invite button is hidden during a selection or when the room is locked for non-admins
			canInvite = !mMinusSelection && !mMuteSelection;

			// In a locked room only an admin keeps the invite button.
			if (info != null) {
				if (info.isLocked()) {
					if (!loginUserIsAdminFlag) {
						canInvite = false;
					}
				}
			}

			if (canInvite) {
				actionAreaList.add(new ChatRoomAction(ACTION_PLUS, R.drawable.background_btn_participants_add));
			}

			//minus action setting
			if (type == 1 && !mMuteSelection) {
				if (mMinusSelection) {
					actionAreaList.add(new ChatRoomAction(ACTION_MINUS, R.drawable.remove_on));
				} else {
					actionAreaList.add(new ChatRoomAction(ACTION_MINUS, R.drawable.remove));
				}
			}


			// The remove button appears while selecting or when some non-admin exists. The mute
			// button appears while selecting or when a non-admin attendee is in the call. All-mute
			// and lock appear only outside selection.
			if (loginUserIsAdminFlag && type == 2) {
				//remove action setting
				if (!mMuteSelection) {
					if (mMinusSelection || (canKick)) {
						if (mMinusSelection) {
							actionAreaList.add(new ChatRoomAction(ACTION_MINUS, R.drawable.remove_on));
						} else {
							actionAreaList.add(new ChatRoomAction(ACTION_MINUS, R.drawable.remove));
						}
					}
				}

				//mute action setting

				if (!mMinusSelection) {
					if (mMuteSelection || (canMute)) {
						if (mMuteSelection) {
							actionAreaList.add(new ChatRoomAction(ACTION_MUTE, R.drawable.voiceset_on));
						} else {
							actionAreaList.add(new ChatRoomAction(ACTION_MUTE, R.drawable.voiceset));
						}
					}
				}

				//all mute state button
				if (!(mMinusSelection || mMuteSelection)) {
					if (canMute) {
						if (mAllmute) {
							actionAreaList.add(new ChatRoomAction(ACTION_ALLMUTE, R.drawable.allmuteon));
						} else {
							actionAreaList.add(new ChatRoomAction(ACTION_ALLMUTE, R.drawable.allmuteoff));
						}
					}
				}

				//Lock state
				if (!(mMinusSelection || mMuteSelection)) {
					if (mLock) {
						actionAreaList.add(new ChatRoomAction(ACTION_LOCK, R.drawable.lock_on));
					} else {
						actionAreaList.add(new ChatRoomAction(ACTION_LOCK, R.drawable.lock_off));
					}
				}
			}

			// Members are added before actions, so action buttons always occupy the last
			// positions.
			mParticipantsDataList.clear();
			mParticipantsDataList.addAll(staticList);
			mParticipantsDataList.addAll(actionAreaList);

			notifyDataSetChanged();
		}
	}

	/**
	 * The contact list and the jid list are read as parallel lists: the jid's index in one picks
	 * the contact at that index in the other. Example: jids ["a","b"] with one contact send "b"
	 * (index 1 ≥ size 1) to ContactManager.
	 */
	private LiteContact getContactFromCacheFirst(String jid, ChatRoomInfoData chatRoomData) {
		LiteContact c = null;
		List<LiteContact> scopedContacts = chatRoomData.getContactsMap();
		int scopedSize = scopedContacts.size();
		List<String> contactJids = chatRoomData.getJidList();
		int indexInScope = contactJids.indexOf(jid);
		if (indexInScope >= 0 && indexInScope < scopedSize) {
			c = scopedContacts.get(indexInScope);
		}
		if (c == null) {
			c = ContactManager.getContact(mCtx, jid);
		}
		return c;
	}

	/**
	 * Same index lookup as the jid overload, using the employee id list; a miss or out-of-range
	 * index falls back to ContactManager by id.
	 */
	private LiteContact getContactFromCacheFirst(Long employeeId, ChatRoomInfoData chatRoomData) {
		LiteContact c = null;
		List<LiteContact> scopedContacts = chatRoomData.getContactsMap();
		int scopedSize = scopedContacts.size();
		List<Long> employeeIds = chatRoomData.getEmpIdList();
		int indexInScope = employeeIds.indexOf(employeeId);
		if (indexInScope >= 0 && indexInScope < scopedSize) {
			c = scopedContacts.get(indexInScope);
		}
		if (c == null) {
			c = ContactManager.getContact(mCtx, employeeId);
		}
		return c;
	}

	private boolean isRoomAdmin(String jid, HashSet<String> admins) {
		// A null jid or a null admin set never counts as admin.
		if (jid != null && admins != null) {
			return admins.contains(jid.trim());
		}
		return false;
	}

	/**
	 * Only STATIC rooms have attendee admins: an attendee flagged admin in the call, or an
	 * employee whose database id equals the manager id or any chairman id. parseLong throws on a
	 * non-numeric id.
	 */
	private boolean isRoomAdmin(LiteConferenceRoom conf, LiteConferenceUserStatus mp) {
		boolean isAdmin = false;

		if (conf != null) {
			if (conf.getType() == LiteConferenceRoomType.STATIC) {
				if (mp != null) {
					if (mp.isAdmin()) { //in call status
						isAdmin = true;
					} else if ("EMPLOYEE".equals(mp.getCallerType()) && StringUtils.isNotBlank(mp.getCallerDbId())) {
						long callerDbId = Long.parseLong(mp.getCallerDbId().trim());
						if (conf.getManagerId() != null && conf.getManagerId().longValue() == callerDbId) {
							isAdmin = true;
						}
						//chairman
						if (conf.getChairmanIds() != null) {
							for (int i = 0; i < conf.getChairmanIds().size(); i++) {
								if (conf.getChairmanIds().get(i).longValue() == callerDbId) {
									isAdmin = true;
									break;
								}
							}
						}
					}
				}
			}
		}

		return isAdmin;
	}

	@Override
	public int getCount() {
		return mParticipantsDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mParticipantsDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are reused, so every image and text field below is reset before the row is filled.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.adapter_item_participants, null);
		}

		if (mParticipantsDataList != null && !mParticipantsDataList.isEmpty()) {
			ChatRoomItem item = mParticipantsDataList.get(position);

			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			ImageView imgAction = (ImageView) convertView.findViewById(R.id.imgAction);
			ImageView imgVoice = (ImageView) convertView.findViewById(R.id.imgVoiceState);

			imgIcon.setBackground(null);
			imgIcon.setImageDrawable(null);
			imgIcon.setImageBitmap(null);
			imgIcon.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.participant_item_base_color));
			imgIcon.setTag(null);

			txtTitle.setText("");

			if (item instanceof ChatRoomMember) {
				ChatRoomMember cp = (ChatRoomMember) item;

				//room master
				if (cp.isAdmin()) {
					imgIcon.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.chairman));
				}

				// An action resource id of -1 hides the action image; setContent sets one only
				// during selection modes.
				if (cp.getActionResId() != -1) {//at action mode
					imgAction.setVisibility(View.VISIBLE);
					imgAction.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), cp.getActionResId()));
				} else {
					imgAction.setVisibility(View.GONE);
				}

				//at meetme mode
				if (cp.isMeetmeOn()) {
					imgVoice.setVisibility(View.VISIBLE);
					if (cp.isMeetmeIsMute()) {
						imgVoice.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.voice_off));
					} else {
						imgVoice.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.voice_on));
					}
				} else {
					imgVoice.setVisibility(View.GONE);
				}

				txtTitle.setText(cp.getTitle());

				// The default icon is set first and is replaced by the contact-specific picture
				// for the jid's kind; a mobile contact with no photo keeps the default.
				ViewUtils.setDefaultIcon(parent.getContext(), imgIcon);

				if (JidUtil.isEmployeeJid(cp.getJid())) {
					ViewUtils.setContactIcon(mCtx, cp.getContact(), imgIcon);
				} else if (JidUtil.isLocationJid(cp.getJid())) {
					LiteContact c = cp.getContact();
					if (c != null) {
						ViewUtils.setPublicPhoneIcon(parent.getContext(), cp.getContact(), imgIcon);
					}
				} else if (JidUtil.isMyContactJid(cp.getJid())) {
					LiteMyContact c = UCDBExternalContact.getExternalContactById(mCtx, JidUtil.trimExternalContactId(cp.getJid()));
					ViewUtils.setMyContactIcon(mCtx, c, imgIcon);
				} else if (JidUtil.isMobileContactJid(cp.getJid())) {
					long trimMobileContactId = JidUtil.trimMobileContactId(cp.getJid());
					Bitmap photo = MobileAddressBookUtil.getPhoneAddressBookPhoto(parent.getContext(), trimMobileContactId);
					if (photo != null) {
						imgIcon.setImageBitmap(photo);
					}
				}
			} else if (item instanceof ChatRoomAction) {
				ChatRoomAction action = (ChatRoomAction) item;
				// Action rows hide both overlays and show only the button drawable in the icon
				// slot.
				imgAction.setVisibility(View.GONE);
				imgVoice.setVisibility(View.GONE);

				imgIcon.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), action.resId()));
			}
		}

		return convertView;
	}


	public void destroy() {

	}
}
