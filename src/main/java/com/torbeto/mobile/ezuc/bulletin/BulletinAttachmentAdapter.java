/*
 * Feeds a bulletin's attachments to a list view, one row per attachment showing an icon and the
 * file name. setContent replaces the rows with a copy of the given list. getView reuses a recycled
 * row when it gets one and inflates a new row otherwise. The icon comes from the file name and
 * from the MIME type worked out from that name. Each row's item id is the attachment's own index,
 * not its position in the list.
 */
package com.torbeto.mobile.ezuc.bulletin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.util.FileIconUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/** The attachment rows of a bulletin: the file type's icon and the file name. */
public class BulletinAttachmentAdapter extends BaseAdapter {
    private final List<LiteBulletinAttachment> mList = new ArrayList<>();

    /** A null list leaves no rows. */
    public void setContent(List<LiteBulletinAttachment> list) {
        // The list is cleared first, so each call replaces the earlier rows rather than adding to
        // them.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LiteBulletinAttachment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The attachment's index serves as the row id, so the ids follow the server's numbering
        // rather than the order of the rows.
        return mList.get(position).getIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again as it is; only a missing one is inflated.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.bulletin_attachment_list_item, parent, false);
        LiteBulletinAttachment attachment = mList.get(position);
        ImageView icon = view.findViewById(R.id.attachmentImg);
        String fileName = attachment.getFileName();
        // The MIME type is worked out from the same file name, so both inputs to the icon lookup
        // depend only on the name.
        icon.setImageResource(FileIconUtil.getMsgIconResourceId(fileName, FileUtil.getFileMimeType(fileName)));
        TextView name = view.findViewById(R.id.attachmentName);
        name.setText(fileName);
        return view;
    }
}
