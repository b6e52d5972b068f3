/*
 * Renders a mixed list for a ListView, every row using the contact list layout. getView resets the
 * icon, status and arrow, then fills the row according to the item's runtime type. The kind only
 * matters for ListItem rows, which get an arrow in kind 0. Neither setContent nor destroy notifies
 * the list, so the caller must refresh it.
 */
package com.torbeto.mobile.ezuc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.ListItem;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.util.ChatRoomUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A list of the personal address book: the categories (kind 0, which also shows search results),
 * the favorites (1) or the chat rooms of the user's groups (2). Rows are employees, locations,
 * own contacts, chat rooms or category items, all of one height.
 */
public class FavoriteAdapter extends BaseAdapter {
    private final Context mCtx;
    private final int mKind;
    /**
     * Never null: setContent replaces null with an empty list, and destroy empties it.
     */
    private List<Object> mContent = new ArrayList<>();

    public FavoriteAdapter(Context context, int kind) {
        mCtx = context;
        mKind = kind;
    }

    public void setContent(List<Object> content) {
        mContent = content != null ? content : new ArrayList<>();
    }

    public void destroy() {
        mContent = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public Object getItem(int position) {
        return mContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : View.inflate(parent.getContext(), R.layout.adapter_item_contact_list, null);
        // Every row gets an inset top divider and no bottom divider, so this list has no section
        // edges.
        v.findViewById(R.id.divider_view_top).setBackgroundResource(R.drawable.divider_with_padding);
        v.findViewById(R.id.divider_view_bottom).setVisibility(View.GONE);
        ImageView image = v.findViewById(R.id.imgIcon);
        TextView title = v.findViewById(R.id.txtTitle);
        TextView status = v.findViewById(R.id.txtStatus);
        // The tick box view of the shared layout serves as the navigation arrow here.
        ImageView arrow = v.findViewById(R.id.imageCheckbox);
        // Resets a recycled row, so an arrow or status line left from a row of another type does
        // not show up here.
        image.setVisibility(View.VISIBLE);
        status.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        Object item = getItem(position);
        if (item instanceof ListItem) {
            // The icon keeps its room, so category rows are as high as the others.
            image.setVisibility(View.INVISIBLE);
            title.setText(((ListItem) item).getTitle());
            // Only the categories list shows the arrow; in the other kinds, ListItem rows have
            // none.
            if (mKind == 0) {
                arrow.setImageResource(R.drawable.arrow);
                arrow.setVisibility(View.VISIBLE);
            }
        }
        else if (item instanceof LiteContact) {
            LiteContact contact = (LiteContact) item;
            ViewUtils.setContactIcon(mCtx, contact, image);
            title.setText(ContactManager.getContactDispName(mCtx, contact));
            ViewUtils.setColoredPhoneStatusTextView(contact, mCtx, status);
        }
        else if (item instanceof LiteMyContact) {
            LiteMyContact contact = (LiteMyContact) item;
            ViewUtils.setMyContactIcon(mCtx, contact, image);
            title.setText(contact.getName());
        }
        else if (item instanceof ChatRoomInfo) {
            ChatRoomInfo room = (ChatRoomInfo) item;
            // Conference rooms take their title from the static meetme and show the conference
            // photo. Other rooms query the database for members and contacts on every getView
            // call.
            if (JidUtil.isConfJid(room.getChatRoomId())) {
                title.setText(ChatRoomUtil.getConfRoomTitle(mCtx, room,
                        MeetmeManager.getStaticMeetme(mCtx, room.getChatRoomId())));
                ViewUtils.setConferencePhoto(mCtx, image);
            }
            else {
                List<String> members = UCDBChatRoom.findChatRoomParticipants(mCtx, room.getChatRoomId());
                // The members become a set only for the contact lookup; the title and mixed photo
                // receive the member list itself.
                Map<String, LiteContact> contacts = UCDBContact.findAllRelatedContactsByJids(mCtx, new HashSet<>(members));
                title.setText(ChatRoomUtil.getChatRoomTitleForList(mCtx, room, members, contacts));
                ViewUtils.setMixedPhotoContent(mCtx, members, image, contacts);
            }
        }
        return v;
    }
}
