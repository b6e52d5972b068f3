/*
 * Static helpers that fill common views: a coloured phone-status label, a minimum password length
 * check, the change-password dialog, a pixel height for a four-column grid, avatar images, and
 * stacked list rows. The avatar helpers share one pattern: take a thumbnail from PhotoCache when
 * the item has a photo flag and a bitmap exists, otherwise the cached default image.
 * generateMixBitmap builds a group avatar from up to nine member thumbnails. initialDataView
 * inflates one row per Node, picks a top, middle, bottom or single background by position, and
 * hands each row to an ItemCreatedListener.
 */
package com.torbeto.mobile.ezuc.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.MessageChannel;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.view.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ViewUtils {

    /**
     * Drawable resource ids for the own-message and other-message chat backgrounds, not colour
     * values.
     */
    public static final int MSG_MY_COLOR = R.drawable.chat_dialog_bg_mine;
    public static final int MSG_OTHER_COLOR = R.drawable.chat_dialog_bg_other;

    /**
     * Employee JIDs are looked up by the contact's numeric id, location JIDs by the JID itself.
     * Any other JID, a null contact or a null status ends in the same hidden offline state with
     * colour 0, which is fully transparent.
     */
    public static void setColoredPhoneStatusTextView(LiteContact myContact, Context context, TextView statusView) {
        String phoneStatus = null;
        if (myContact == null) {
            statusView.setText(R.string.phone_status_off_line);
            statusView.setTextColor(0);
            statusView.setVisibility(View.GONE);
            return;
        } else if (JidUtil.isEmployeeJid(myContact.getJid())) {
            phoneStatus = ContactManager.getPhoneEmpStatus(String.valueOf(myContact.getId()));
        } else if (JidUtil.isLocationJid(myContact.getJid())) {
            phoneStatus = ContactManager.getPhoneLocStatus(myContact.getJid());
        }

        if (phoneStatus != null) {
            // MOBILE, HARD_PHONE and DESKTOP share the online colour, and OFF_LINE hides the view
            // like the null case. An unknown status only makes the view visible and keeps whatever
            // text and colour it already had.
            switch (phoneStatus) {
                case "MOBILE":
                    statusView.setText(R.string.phone_status_mobile);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.status_color_online));
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case "MOBILE_NS":
                    statusView.setText(R.string.phone_status_mobile_ns);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.status_color_mobile_ns));
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case "HARD_PHONE":
                    statusView.setText(R.string.phone_status_hard_phone);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.status_color_online));
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case "DESKTOP":
                    statusView.setText(R.string.phone_status_desktop);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.status_color_online));
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case "DND":
                    statusView.setText(R.string.phone_status_dnd);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.status_color_dnd));
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case "BUSY":
                    statusView.setText(R.string.phone_status_busy);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.status_color_busy));
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case "OFF_LINE":
                    statusView.setText(R.string.phone_status_off_line);
                    statusView.setTextColor(0);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    statusView.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            statusView.setText(R.string.phone_status_off_line);
            statusView.setTextColor(0);
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Blank input or anything under four characters sets an error on the field, focuses it and
     * returns false. For example "abc" fails on length, four spaces pass the length test but fail
     * as blank, and "abcd" returns true.
     */
    public static boolean isPwdValid(Context context, String pwd, EditText pwdField) {
        if (StringUtils.isBlank(pwd) || pwd.length() < 4) {
            pwdField.setError(context.getText(R.string.pw_validation_pw_too_short));
            pwdField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Both buttons share one listener, so the caller tells cancel from OK by the clicked view. The
     * dialog is built here but not shown.
     */
    public static Dialog showPromoteChangePasswordDialog(Context context, View.OnClickListener onclickListener) {
        Dialog promoteChangePwdDialog = DialogUtil.createSimpleDialog(context, context.getString(R.string.fun_title_change_password), R.layout.dialog_password);
        DialogUtil.setButton(promoteChangePwdDialog, context.getString(R.string.common_btn_cancel), onclickListener, context.getString(R.string.common_btn_ok), onclickListener);
        return promoteChangePwdDialog;
    }

    /**
     * 計算GridView實際高度
     */
    public static int measureGridViewRealHeight(Context context, int contentNum) {

        // Sizes are in dp: 85 per item row, 65 when there is exactly one item, 6 between rows and
        // 20 for top plus bottom padding, all scaled by the display density at the end.
        int itemH = 85;
        int spacingH = 6;
        int paddingTopBottom = 20;
        double dp = context.getResources().getDisplayMetrics().density;
        if (contentNum == 1) {
            itemH = 65;
        }

        // Rows hold four items, rounded up. Example: 6 items give 1 + 1 = 2 rows, so 85*2 + 20 +
        // 1*6 = 196 dp, or 392 px at density 2. With 0 items row is 0 and the formula yields 20 -
        // 6 = 14 dp.
        int row = (contentNum / 4) + ((contentNum % 4) == 0 ? 0 : 1);
        // The cast truncates the scaled value toward zero.
        return (int) ((itemH * row + paddingTopBottom + (row - 1) * spacingH) * dp);//px
    }

    public static void setCompanyPhoto(Context context, ImageView imageView) {
        imageView.setImageBitmap(PhotoCache.getInstance().getCompanyLogoCache(context));
    }

    public static void setPhoneUserIcon(Context context, ImageView imageView) {
        imageView.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
    }

    public static void setDefaultIcon(Context context, ImageView imageView) {
        imageView.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
    }

    public static void setPublicPhoneIcon(Context context, LiteContact contact, ImageView imageView) {
        imageView.setImageBitmap(PhotoCache.getInstance().getPublicPhone(context));
    }


    public static void setConferencePhoto(Context context, ImageView imageView) {
        imageView.setImageBitmap(PhotoCache.getInstance().getConference(context));
    }

    /**
     * Reads the photo from the device address book by photoId; when none is returned the default
     * image is used.
     */
    public static void setPhoneAddressBookIcon(Context context, long photoId, ImageView imageView) {
        Bitmap bitmap = MobileAddressBookUtil.getPhoneAddressBookPhoto(context, photoId);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
        }
    }

    /**
     * A null customer is logged and the image is left untouched, whereas setContactIcon shows the
     * default image for null input.
     */
    public static void setCustomerIcon(Context context, LiteCustomer customer, ImageView imageView) {
        if (customer == null) {
            Log.e("ViewUtils", "customer is null");
            return;
        }
        Bitmap bitmap = PhotoCache.getInstance().getCustomerThumbnail(context, customer);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
        }
    }

    /**
     * The photo flag gates the cache lookup: without it the default image is used and no thumbnail
     * is requested. With it, a missing thumbnail also falls back to the default.
     */
    public static void setContactIcon(Context context, LiteContact contact, ImageView image) {
        if (contact == null || !contact.isPhotoFlag()) {
            image.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
        } else {
            Bitmap bitmap = PhotoCache.getInstance().getContactThumbnail(context, contact);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
            }
        }
    }

    /**
     * A null or empty member list returns the default image alone. Otherwise members are resolved
     * in order, and only those with a photo flag and a cached thumbnail contribute. The list is
     * then padded with the default image up to the smaller of the member count and nine. Example:
     * 5 members with 2 thumbnails give 2 photos plus 3 defaults; 12 members with no photos give 9
     * defaults.
     */
    public static Bitmap generateMixBitmap(Context context, List<String> members, Map<String, LiteContact> contactMap) {
        Bitmap defaultPhoto = PhotoCache.getInstance().getDefaultImage(context);
        ArrayList<Bitmap> bmp = new ArrayList<>();
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < members.size(); i++) {
                LiteContact contact = ContactManager.getContact(context, contactMap, members.get(i));
                if (contact != null && contact.isPhotoFlag()) {
                    Bitmap memberBitmap = PhotoCache.getInstance().getContactThumbnail(context, contact);
                    if (memberBitmap != null) {
                        bmp.add(memberBitmap);
                    }
                }
                // The cap counts collected thumbnails, not members, so members without a photo use
                // no slot and the scan can pass the ninth member.
                if (bmp.size() >= 9) {
                    break;
                }
            }
            while (bmp.size() < Math.min(members.size(), 9)) {
                bmp.add(defaultPhoto);
            }
            return BitmapUtil.combineImages(bmp, 100, 100);
        } else {
            return defaultPhoto;
        }
    }

    /**
     * Falls back to the default image if generateMixBitmap returns null.
     */
    public static void setMixedPhotoContent(Context context, List<String> members, ImageView image, Map<String, LiteContact> contactMap) {
        Bitmap bitmap = generateMixBitmap(context, members, contactMap);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
        }
    }

    /**
     * Same flag-then-thumbnail fallback as setContactIcon, using the message channel's thumbnail.
     */
    public static void setMsgChannelIcon(Context context, MessageChannel room, ImageView image) {
        if (room == null || !room.isPhotoFlag()) {
            image.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
        } else {
            Bitmap bitmap = PhotoCache.getInstance().getMsgChannelThumbnail(context, room);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
            }
        }
    }

    /**
     * Same flag-then-thumbnail fallback as setContactIcon, using the LiteMyContact thumbnail.
     */
    public static void setMyContactIcon(Context context, LiteMyContact sContact, ImageView image) {
        //沒有照片圖示！！
        if (sContact == null || !sContact.isPhotoFlag()) {
            image.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
        } else {
            Bitmap bitmap = PhotoCache.getInstance().getMyContactThumbnail(context, sContact);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageBitmap(PhotoCache.getInstance().getDefaultImage(context));
            }
        }
    }

    /**
     * Removes existing children first, so a repeat call rebuilds rather than appends. Each node
     * supplies its own layout id. With two or more nodes the first row gets the top background,
     * the last the bottom one and the rest the middle one. A single node gets the standalone
     * background, and an empty list leaves the parent empty. Example: 3 nodes give top, middle,
     * bottom; 2 nodes give top and bottom, since the middle loop runs from 1 while below 1.
     */
    public static void initialDataView(ViewGroup parentLayout, ArrayList<Node> data, ItemCreatedListener listener) {
        parentLayout.removeAllViews();
        int count = data.size();
        View layout;
        if (count >= 2) {//大於等於2
            //Top
            Node node = data.get(0);
            layout = View.inflate(parentLayout.getContext(), node.getLayoutId(), null);
            layout.setBackgroundResource(R.drawable.selector_flat_top);
            // The listener fills each row after its background is set and before it is attached to
            // the parent.
            if (listener != null) {
                listener.initialItemView(node, layout);
            }
            parentLayout.addView(layout);

            //middle
            for (int i = 1; i < count - 1; i++) {
                node = data.get(i);
                layout = View.inflate(parentLayout.getContext(), node.getLayoutId(), null);
                layout.setBackgroundResource(R.drawable.selector_flat_middle);
                if (listener != null) {
                    listener.initialItemView(node, layout);
                }
                parentLayout.addView(layout);
            }

            //Bottom
            node = data.get(count - 1);
            layout = View.inflate(parentLayout.getContext(), node.getLayoutId(), null);
            layout.setBackgroundResource(R.drawable.selector_flat_bottom);
            if (listener != null) {
                listener.initialItemView(node, layout);
            }
            parentLayout.addView(layout);

        } else if (count == 1) {//只有 1
            Node node = data.get(0);
            layout = View.inflate(parentLayout.getContext(), node.getLayoutId(), null);
            layout.setBackgroundResource(R.drawable.selector_flat);
            if (listener != null) {
                listener.initialItemView(node, layout);
            }
            parentLayout.addView(layout);
        }
    }

    /**
     * Same positional backgrounds as the other overload, but every row is inflated from the single
     * layoutId and the node's own layout id is not read.
     */
    public static void initialDataView(ViewGroup parentLayout, ArrayList<Node> data, int layoutId, ItemCreatedListener listener) {
        parentLayout.removeAllViews();
        int count = data.size();
        View layout;
        if (count >= 2) {
            //Top
            layout = View.inflate(parentLayout.getContext(), layoutId, null);
            layout.setBackgroundResource(R.drawable.selector_flat_top);
            Node node = data.get(0);
            if (listener != null) {
                listener.initialItemView(node, layout);
            }
            parentLayout.addView(layout);

            //middle
            for (int i = 1; i < count - 1; i++) {
                layout = View.inflate(parentLayout.getContext(), layoutId, null);
                layout.setBackgroundResource(R.drawable.selector_flat_middle);
                node = data.get(i);
                if (listener != null) {
                    listener.initialItemView(node, layout);
                }
                parentLayout.addView(layout);
            }

            //Bottom
            layout = View.inflate(parentLayout.getContext(), layoutId, null);
            node = data.get(count - 1);
            layout.setBackgroundResource(R.drawable.selector_flat_bottom);
            if (listener != null) {
                listener.initialItemView(node, layout);
            }
            parentLayout.addView(layout);

        } else if (count == 1) {//只有 1
            layout = View.inflate(parentLayout.getContext(), layoutId, null);
            layout.setBackgroundResource(R.drawable.selector_flat);
            Node node = data.get(0);
            if (listener != null) {
                listener.initialItemView(node, layout);
            }
            parentLayout.addView(layout);
        }
    }

    /**
     * Called once per inflated row with its node, before the row is added to the parent.
     */
    public interface ItemCreatedListener {
        void initialItemView(Node node, View layout);
    }
}
