/*
 * Builds the rows of an expandable picker list in which the user picks contacts, phone
 * address-book entries, devices, conference rooms or chat rooms, one at a time or several.
 * getChildView reuses or inflates a row, resets its icon and dividers, then sends the child
 * object, by its runtime type, to an assign method that fills in the name, status, icon and
 * selection mark. Selection is matched against mSelectedId in Single mode and mSelectedList in
 * Multiple mode, using string ids whose form depends on the row type. getGroupView titles each
 * header with its child count according to picker mode and sort mode. When enabled, expand and
 * collapse events are stored in preferences per mode.
 */
package com.torbeto.mobile.ezuc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Device;
import com.torbeto.mobile.ezuc.bean.MobilePhoneContact;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity.PickerMode;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity.SelectionMode;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.ChatRoomUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PhotoCache;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Children are typed as Object because one adapter shows several kinds of entries; the kind of a
 * row is only known when it is bound, through the instanceof chain in getChildView.
 */
public class PickerAdapter extends BaseGroupListAdapter<Object> {
	
	/**
	 * Used for drawables and preference calls, while row text and inflation use the parent view's
	 * context.
	 */
	private final Context mCtx;
	/**
	 * Ids of checked rows in Multiple mode; setSelectedList stores the given list reference
	 * itself, so later changes by the caller show up on the next redraw.
	 */
	private ArrayList<String> mSelectedList;
	/**
	 * Created empty and handed out through getSelectedGroup; this class never adds to it itself.
	 */
	private final ArrayList<String> mSelectedGroup;
	/**
	 * Id of the one chosen row in Single mode; rows compare with id.equals(mSelectedId), so while
	 * it is null no row is shown as checked.
	 */
	private String mSelectedId;
	/**
	 * Decides the header style, whether the index bar shows, and which preference list receives
	 * expand or collapse events.
	 */
	private PickerMode mMode;
	private final SelectionMode mSelectionMode;
	/**
	 * Defaults to Alphabet; in Empolyee mode it chooses between the plain and department header
	 * styles, the index bar and the expansion preference list.
	 */
	private SortMode mSortMode = SortMode.Alphabet;
	/**
	 * When false, my-contact and phone rows hide the icon and stretch the name to photo height,
	 * and every top divider uses the unpadded drawable.
	 */
	private boolean isShowPhoto = true;
	
	/**
	 * Only stored and returned here; no row drawing reads it.
	 */
	private Map<Long, LiteContact> mChairmanContactMap = new HashMap<Long, LiteContact>();
	/**
	 * Keyed by jid; chat-room rows use it to resolve the contact of a single chat and to build
	 * group titles and mixed photos.
	 */
	private Map<String, LiteContact> mContactsMap = new HashMap<String, LiteContact>();
	/**
	 * Participant jids per chat room id; an absent or empty entry makes a conference row show the
	 * idle icon.
	 */
	private Map<String, List<String>> mParticipantJidMap = new HashMap<String, List<String>>();
	
	/**
	 * Off by default, so expansion changes are not stored until setEnableExapndSave(true) is
	 * called.
	 */
	private boolean enableExapndSave = false;
	
	public enum SortMode {
		Alphabet,
		Department,
		PhoneStatus
	}
	
	/**
	 * The selection mode is final for the adapter's lifetime, while the picker mode can be changed
	 * later through setMode.
	 */
	public PickerAdapter(Context context, SelectionMode mode, PickerMode pickerMode) {
		mCtx = context;
		mSelectedList = new ArrayList<String>();
		mSelectedGroup = new ArrayList<String>();
		mSelectedId = null;
		mMode = pickerMode;
		mSelectionMode = mode;
	}

	public SortMode getSortMode() {
		return mSortMode;
	}
	
	public void setSortMode(SortMode mode) {
		mSortMode = mode;
	}
	
	/**
	 * Returns false when no sort mode is set, rather than throwing.
	 */
	public boolean isEqualSortMode(SortMode sortMode) {
		return mSortMode != null && mSortMode.equals(sortMode);
	}
	
	public ArrayList<String> getSelectedGroup() {
		return mSelectedGroup;
	}
	
	public ArrayList<String> getSelectedList() {
		return mSelectedList;
	}

	public void setSelectedList(ArrayList<String> list) {
		mSelectedList = list;
	}
	
	public String getSelectedId() {
		return mSelectedId;
	}
	
	public void setSelectedId(String jid) {
		mSelectedId = jid;
	}
	
	/**
	 * Returns false while mMode is null, so enableIndexBar and the expand handlers simply do
	 * nothing special in that state.
	 */
	public boolean isEqualMode(PickerMode mode) {
		return mMode != null && mMode.equals(mode);
	}
	
	public void setMode(PickerMode mode) {
		mMode = mode;
	}

	public SelectionMode getSelectionMode() {
		return mSelectionMode;
	}

	/**
	 * Clears the background, bitmap, drawable and tag so that a recycled row never keeps the photo
	 * of the entry it showed before.
	 */
	private void removeReference(ImageView image) {
		if (image == null) {
			return;
		}
		image.setBackgroundResource(0);
		image.setImageBitmap(null);
		image.setImageDrawable(null);
		image.setTag(null);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// A non-null convertView is a recycled row of the same layout, so every visibility and
		// text has to be set again below.
		View v = convertView;
		View vDividerTop;
		View vDividerBottom;
		if (v == null) {
			v = View.inflate(parent.getContext(), R.layout.adapter_item_contact_list, null);
		}
		Object data = getChild(groupPosition, childPosition);
		ImageView image = (ImageView)v.findViewById(R.id.imgIcon);
		// The icon starts hidden; each assign method makes it visible as it needs, so a child of
		// an unmatched type is drawn with no icon.
		image.setVisibility(View.GONE);
		removeReference(image);
		
		if (isShowPhoto) {
			vDividerTop = v.findViewById(R.id.divider_view_top);
			vDividerTop.setVisibility(View.VISIBLE);
			// The first child of a group gets divider_with_no_padding under the header; later
			// children get divider_with_padding.
			if (childPosition == 0) {
				vDividerTop.setBackgroundResource(R.drawable.divider_with_no_padding);
			} else {
				vDividerTop.setBackgroundResource(R.drawable.divider_with_padding);
			}
		} else {
			vDividerTop = v.findViewById(R.id.divider_view_top);
			vDividerTop.setVisibility(View.VISIBLE);
			vDividerTop.setBackgroundResource(R.drawable.divider_with_no_padding);
		}
		vDividerBottom = v.findViewById(R.id.divider_view_bottom);
		// Only the last child of a group shows a bottom divider, which closes off the group before
		// the next header.
		if (isLastChild) {
			vDividerBottom.setVisibility(View.VISIBLE);
		} else {
			vDividerBottom.setVisibility(View.GONE);
		}
		
		// LiteContact is tested after the two address-book types, so if either of them extends it,
		// it still reaches its own assign method.
		if(data instanceof LiteMyContact)
			assignMyContactInfo(parent.getContext(), v, (LiteMyContact)data, image);
		else if(data instanceof MobilePhoneContact)
			assignPhoneContactInfo(parent.getContext(), v, (MobilePhoneContact)data, image);
		else if(data instanceof LiteContact)
			assignContactInfo(parent.getContext(), v, (LiteContact)data, image);
		else if(data instanceof ChatRoomInfo)
			assignChatRoomInfo(parent.getContext(), v, (ChatRoomInfo)data, image);
		else if(data instanceof LiteConferenceRoom)
			assignConfRoomInfo(parent.getContext(), v, (LiteConferenceRoom)data, image);
		else if(data instanceof Device)
			assignDeviceInfo(parent.getContext(), v, (Device)data, image);			
		
		return v;
	}

	/**
	 * The selection id is the decimal text of the numeric id, so an id of 42 is looked up as "42"
	 * in mSelectedId or mSelectedList.
	 */
	private void assignMyContactInfo(Context ctx, View v, LiteMyContact pbookitem, ImageView image) {
		ImageView checkbox = (ImageView)v.findViewById(R.id.imageCheckbox);
		TextView name = (TextView)v.findViewById(R.id.txtTitle);
		TextView meta = (TextView)v.findViewById(R.id.txtStatus);
		meta.setVisibility(View.GONE);
		
		image.setVisibility(isShowPhoto ? View.VISIBLE : View.INVISIBLE);
		name.setVisibility(View.VISIBLE);
		name.setText(pbookitem.getName());
		String id = String.valueOf(pbookitem.getId().longValue());
		
		if(isShowPhoto) {
			ViewUtils.setMyContactIcon(ctx, pbookitem, image);	
		}else {
			v.findViewById(R.id.imgIcon).setVisibility(View.GONE);
			// With no photo, the name gets the photo height and is centered vertically, so these
			// rows stay as tall as rows that show photos.
			LayoutParams params = name.getLayoutParams();
			params.height = ctx.getResources().getDimensionPixelSize(R.dimen.photo_s_height);
			name.setLayoutParams(params);
			name.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		// Single mode uses the checkbox_on/off drawables, Multiple mode uses selecton/selectoff,
		// and any other mode hides the checkbox.
		if (mSelectionMode == SelectionMode.Single) {
			if (id.equals(mSelectedId)) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.checkbox_on));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.checkbox_off));
			}
		} else if (mSelectionMode == SelectionMode.Multiple) {
			if (mSelectedList.contains(id)) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selecton));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selectoff));
			}
		} else {
			checkbox.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Same layout rules as my-contact rows, but the selection id is the phone contact id turned
	 * into text, and the photo comes from the phone address book.
	 */
	private void assignPhoneContactInfo(Context ctx, View v, MobilePhoneContact pbookitem, ImageView image) {
		ImageView checkbox = (ImageView)v.findViewById(R.id.imageCheckbox);
		TextView name = (TextView)v.findViewById(R.id.txtTitle);
		TextView meta = (TextView)v.findViewById(R.id.txtStatus);
		meta.setVisibility(View.GONE);
		
		image.setVisibility(isShowPhoto ? View.VISIBLE : View.INVISIBLE);
		name.setVisibility(View.VISIBLE);
		name.setText(pbookitem.getName());
		String id = String.valueOf(pbookitem.getContactId());
		
		if(isShowPhoto){
			ViewUtils.setPhoneAddressBookIcon(ctx, pbookitem.getContactId(), image);	
		}else{
			v.findViewById(R.id.imgIcon).setVisibility(View.GONE);
			LayoutParams params = name.getLayoutParams();
			params.height = ctx.getResources().getDimensionPixelSize(R.dimen.photo_s_height);
			name.setLayoutParams(params);
			name.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		if (mSelectionMode == SelectionMode.Single) {
			if (id.equals(mSelectedId)) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.checkbox_on));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.checkbox_off));
			}
		} else if (mSelectionMode == SelectionMode.Multiple) {
			if (mSelectedList.contains(id)) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selecton));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selectoff));
			}
		} else {
			checkbox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The jid serves as the selection id; the special jid "__ALL_FAKE_CONTACT_ID__", matched
	 * without regard to case, gets the localized chat_all_selected_item label and the ring-group
	 * image instead of a name and photo.
	 */
	private void assignContactInfo(Context ctx, View v, LiteContact contact, ImageView image) {
		ImageView checkbox = (ImageView)v.findViewById(R.id.imageCheckbox);
		TextView name = (TextView)v.findViewById(R.id.txtTitle);
		TextView meta = (TextView)v.findViewById(R.id.txtStatus);
		meta.setVisibility(View.VISIBLE);

		image.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);
		
		String id = contact.getJid();
		
		if("__ALL_FAKE_CONTACT_ID__".equalsIgnoreCase(id)) {
			name.setText(ctx.getString(R.string.chat_all_selected_item));
			
		} else if(CommonUtil.isWesternStyleName(ctx)){
			name.setText(ContactManager.getContactShortName(ctx, contact));
		} else {
			name.setText(ContactManager.getContactFullName(contact));
		}
		// The status line is colored from the contact's phone status and is always visible for
		// contact rows.
		ViewUtils.setColoredPhoneStatusTextView(contact, ctx, meta);
		meta.setVisibility(View.VISIBLE);
		
		image.setVisibility(View.VISIBLE);
			
		if("__ALL_FAKE_CONTACT_ID__".equalsIgnoreCase(id)){
			image.setImageBitmap(PhotoCache.getInstance().getRingGroup(ctx));
		} else {
			ViewUtils.setContactIcon(ctx, contact, image);
		}
		
		// Selection for contacts is keyed by jid; unlike the address-book rows, there is no branch
		// that hides the checkbox here.
		if (mSelectionMode == SelectionMode.Single) {
			if (id.equals(mSelectedId)) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.checkbox_on));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.checkbox_off));
			}
		} else if (mSelectionMode == SelectionMode.Multiple) {
			if (mSelectedList.contains(id)) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selecton));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selectoff));
			}
		}
	}
	
	/**
	 * A blank description falls back to the hardphone label only for type 0; other types show the
	 * blank description as it is.
	 */
	private void assignDeviceInfo(Context ctx, View v, Device device, ImageView image) {
		ImageView checkbox = (ImageView)v.findViewById(R.id.imageCheckbox);
		TextView name = (TextView)v.findViewById(R.id.txtTitle);
		TextView meta = (TextView)v.findViewById(R.id.txtStatus);
		meta.setVisibility(View.GONE);
		
		image.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);

		String descr = device.getDescr();
		if (StringUtils.isBlank(descr) && device.getDeviceType() == 0){
			name.setText(ctx.getString(R.string.logindevice_type_hardphone));
		} else{
			name.setText(descr);
		}
		// device type: 0 = hardphone, 1 = mobile, 2 = computer
		switch (device.getDeviceType()) {
		case 0:
			if (device.isRegistered()) {
				image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.hardphone_on));
			} else {
				image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.hardphone_off));
			}
			break;
		case 1:

			if (device.isRegistered()) {
				image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.mobile_on));
			} else {
				image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.mobile_off));
			}
			break;
		case 2:

			if (device.isRegistered()) {
				image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.computer_on));
			} else {
				image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.computer_off));
			}
			break;
		default:
			break;
		}
		
		// Devices are selected by device id in both selection modes.
		if (mSelectionMode == SelectionMode.Single) {
			if (device.getDeviceId().equals(mSelectedId)) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.checkbox_on));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.checkbox_off));
			}
		} else if (mSelectionMode == SelectionMode.Multiple) {
			if (mSelectedList.contains(device.getDeviceId())) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selecton));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selectoff));
			}
		}
	}
	
	/**
	 * The title is the room name followed by the dialable number in brackets, built from the
	 * meetme prefix plus the room number; for example, prefix "8" and room "100" give " (8100)".
	 */
	private void assignConfRoomInfo(Context ctx, View v, LiteConferenceRoom confRoom, ImageView image) {
		ImageView checkbox = (ImageView)v.findViewById(R.id.imageCheckbox);
		TextView name = (TextView)v.findViewById(R.id.txtTitle);
		TextView meta = (TextView)v.findViewById(R.id.txtStatus);
		meta.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);
		String pfx = OutboundPrefixManager.getMeetmePrefix(ctx);
		String meetNo = pfx + confRoom.getRoomNo();
		name.setText(ctx.getString(R.string.chat_title_with_note, confRoom.getName(), " ("+meetNo+")" ));
		image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.conference_using));
		
		// Conference rooms are matched by chat room id and only get a selection mark in Multiple
		// mode.
		if (mSelectionMode == SelectionMode.Multiple) {
			if (mSelectedList.contains(confRoom.getChatRoomId())) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selecton));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selectoff));
			}
		}

	}
	
	/**
	 * Type 0 is a one-to-one chat, drawn as the contact whose jid is the chat room id, or with an
	 * empty name if that jid is not in mContactsMap; types 1 and 2 are group rooms.
	 */
	private void assignChatRoomInfo(Context ctx, View v, ChatRoomInfo chatRoomInfo, ImageView image) {
		ImageView checkbox = (ImageView)v.findViewById(R.id.imageCheckbox);
		TextView name = (TextView)v.findViewById(R.id.txtTitle);
		TextView meta = (TextView)v.findViewById(R.id.txtStatus);
		meta.setVisibility(View.GONE);

		name.setVisibility(View.VISIBLE);
		int type = chatRoomInfo.getType();
		
		// Single Chat Room
		if(type == 0) {
			LiteContact contact = mContactsMap.get(chatRoomInfo.getChatRoomId());
			if(contact != null){
				assignContactInfo(ctx, v, contact, image);
			} else {
				name.setText("");
			}
			
		} else if(type == 2 || type == 1){
			// Hidden until a branch below chooses the icon, so a group room never briefly shows
			// the previous row's image.
			image.setVisibility(View.INVISIBLE);
			List<String> participantJids = null;
			if(mParticipantJidMap != null){
				participantJids = mParticipantJidMap.get(chatRoomInfo.getChatRoomId());
			}
			// Conference jids get a title built from the static meetme record, and an icon that
			// reflects whether anyone is in the room.
			if(JidUtil.isConfJid(chatRoomInfo.getChatRoomId())) {
				LiteConferenceRoom meetme = MeetmeManager.getStaticMeetme(ctx, chatRoomInfo.getChatRoomId());
				name.setText(ChatRoomUtil.getConfRoomTitle(ctx, chatRoomInfo, meetme));
				image.setVisibility(View.VISIBLE);
				// Idle when no participants are known or the conference room count is 0; otherwise
				// the in-use icon is shown.
				if(participantJids == null || participantJids.isEmpty() || AppUtils.getConferenceRoomCount(ctx, meetme.getRoomId(), chatRoomInfo.getChatRoomId()) == 0) {
					image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.conference_idle));
				} else { 
					image.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.conference_using));
				}
			} else {
				// Ordinary group chats build both the title and a combined photo from the
				// participant jids, resolved through mContactsMap.
				String tempString = ChatRoomUtil.getChatRoomTitleForList(ctx, chatRoomInfo, participantJids, mContactsMap);
				name.setText(tempString);
				image.setVisibility(View.VISIBLE);
				ViewUtils.setMixedPhotoContent(ctx, participantJids, image, mContactsMap);
			}

		}
		
		// This runs after the type 0 branch, so for a single chat this mark, keyed by chat room
		// id, replaces the one assignContactInfo set by jid.
		if (mSelectionMode == SelectionMode.Multiple) {
			if (mSelectedList.contains(chatRoomInfo.getChatRoomId())) {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selecton));
			} else {
				checkbox.setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.selectoff));
			}
		}
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (v == null) {
			v = View.inflate(parent.getContext(), R.layout.adapter_item_list_header, null);
		}
		
		TextView tvTitle = (TextView)v.findViewById(R.id.txtTitle);
		AddressBookGroup<Object> group =  getGroup(groupPosition);
		
		// When the base adapter hides groups, the header text and its left icon are removed,
		// leaving an empty header view.
		if(isHideGroup()) {
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvTitle.setVisibility(View.GONE);
			return v;
		} else if (mMode.equals(PickerMode.MyContact) || mMode.equals(PickerMode.PhoneAddressBook)) {
			int count = getChildrenCount(groupPosition);
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvTitle.setText(parent.getContext().getString(R.string.common_item_with_count, group.getDispName(), count));
			if (count > 0) {
				tvTitle.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
		} else if (mMode.equals(PickerMode.Empolyee) && !isEqualSortMode(SortMode.Department) ) {
			int count = getChildrenCount(groupPosition);
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvTitle.setText(parent.getContext().getString(R.string.common_item_with_count, group.getDispName(), count));
			if (count > 0) {
				tvTitle.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
		} else if (mMode.equals(PickerMode.Department) || (mMode.equals(PickerMode.Empolyee) && isEqualSortMode(SortMode.Department))) {
			int count = getChildrenCount(groupPosition);
			if (count > 0) {
				if("location".equalsIgnoreCase(group.getId())) {
					tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.company_publicphone, 0, 0, 0);
					tvTitle.setText(parent.getContext().getString(R.string.common_item_with_count, 
							parent.getContext().getString(R.string.abook_label_public_phone), count));
				} else {
					tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.company_department, 0, 0, 0);
					tvTitle.setText(parent.getContext().getString(R.string.common_item_with_count, group.getDispName(), count));	
					
				}
				tvTitle.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
		}
		
		
		return v;
	}
	
	public Map<Long, LiteContact> getChairmanContactMap() {
		return mChairmanContactMap;
	}

	public void setChairmanContactMap(Map<Long, LiteContact> chairmanContactMap) {
		this.mChairmanContactMap = chairmanContactMap;
	}
	
	public Map<String, LiteContact> getContactsMap() {
		return mContactsMap;
	}

	public void setContactsMap(Map<String, LiteContact> contactsMap) {
		this.mContactsMap = contactsMap;
	}
	
	public Map<String, List<String>> getParticipantJidMap() {
		return mParticipantJidMap;
	}

	public void setParticipantJidMap(Map<String, List<String>> participantJidMap) {
		this.mParticipantJidMap = participantJidMap;
	}
	
	@Override
	public boolean enableIndexBar() {
		// The alphabetic index bar is offered only where children are grouped by letter: both
		// address books, and employees sorted by Alphabet.
		if (isEqualMode(PickerMode.MyContact) || isEqualMode(PickerMode.PhoneAddressBook) || (isEqualMode(PickerMode.Empolyee) && isEqualSortMode(SortMode.Alphabet) ) ) { 
			return true;
		}
		return false;
	}
	
	/**
	 * The adapter holds nothing that needs releasing, so destroy does nothing.
	 */
	@Override
	public void destroy() {

	}

	public void setShowPhoto(boolean isShowPhoto) {
		this.isShowPhoto = isShowPhoto;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// The base handling runs first; the stored state only changes when saving is enabled and
		// the mode has a matching preference list.
		super.onGroupCollapsed(groupPosition);
		if(isEnableExapndSave()){
			AddressBookGroup<Object> group =  getGroup(groupPosition);
			// Employee lists keep a separate expanded-group list for each sort mode, so collapsing
			// under one sort does not affect the state saved for another.
			if(isEqualMode(PickerMode.Empolyee)){
				if(isEqualSortMode(SortMode.PhoneStatus)){
					PreferencesUtil.removeFromStatusAddressBookExpandList(mCtx, group.getId());
				}else if(isEqualSortMode(SortMode.Department)){
					PreferencesUtil.removeFromOrgAddressBookExpandList(mCtx, group.getId());
				}else if(isEqualSortMode(SortMode.Alphabet)){
					PreferencesUtil.removeFromCompanyAddressBookExpandList(mCtx, group.getId());
				}
			}else if(isEqualMode(PickerMode.PhoneAddressBook)){
				PreferencesUtil.removeFromPhoneAddressBookExpandList(mCtx, group.getId());
			}else if(isEqualMode(PickerMode.MyContact)){
				PreferencesUtil.removeFromMyAddressBookExpandList(mCtx, group.getId());
			}
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Mirrors onGroupCollapsed: the group id is added to the same preference list that
		// collapse removes it from, chosen by mode and sort mode.
		super.onGroupExpanded(groupPosition);
		if(isEnableExapndSave()){
			AddressBookGroup<Object> group =  getGroup(groupPosition);
			if(isEqualMode(PickerMode.Empolyee)){
				if(isEqualSortMode(SortMode.PhoneStatus)){
					PreferencesUtil.addToStatusAddressBookExpandList(mCtx, group.getId());
				}else if(isEqualSortMode(SortMode.Department)){
					PreferencesUtil.addToOrgAddressBookExpandList(mCtx, group.getId());
				}else if(isEqualSortMode(SortMode.Alphabet)){
					PreferencesUtil.addToCompanyAddressBookExpandList(mCtx, group.getId());
				}
			}else if(isEqualMode(PickerMode.PhoneAddressBook)){
				PreferencesUtil.addToPhoneAddressBookExpandList(mCtx, group.getId());
			}else if(isEqualMode(PickerMode.MyContact)){
				PreferencesUtil.addToMyAddressBookExpandList(mCtx, group.getId());
			}
		}
	}

	public boolean isEnableExapndSave() {
		return enableExapndSave;
	}

	public void setEnableExapndSave(boolean enableExapndSave) {
		this.enableExapndSave = enableExapndSave;
	}
}
