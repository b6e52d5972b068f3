package com.torbeto.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;

import java.util.List;

/**
 * The app's simple dialogs (layout dialogutil_dialog): a title (R.id.title), a message or other
 * content, and the buttons setButton labels (R.id.negativebtn, R.id.positivebtn and a third one).
 * Each dialog is shown when made; the callers' listeners dismiss it.
 */
public class DialogUtil {

    /**
     * A dialog whose title is the text.
     */
    public static Dialog showSimpleDialog(Context context, String text) {
        return create(context, text);
    }

    public static Dialog createSimpleMessageDialog(Context context, String title, String message) {
        Dialog dialog = create(context, title);
        TextView messageView = dialog.findViewById(R.id.dialogutil_message);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * A dialog with the layout layoutId under the title.
     */
    public static Dialog createSimpleDialog(Context context, String title, int layoutId) {
        Dialog dialog = create(context, title);
        LayoutInflater.from(dialog.getContext()).inflate(layoutId, (ViewGroup) dialog.findViewById(R.id.dialogutil_content));
        return dialog;
    }

    /**
     * A message above a one-line text field, R.id.edit.
     */
    public static Dialog createSingleEdit2Dialog(Context context, String title, String message) {
        Dialog dialog = createSimpleMessageDialog(context, title, message);
        EditText edit = new EditText(dialog.getContext());
        edit.setId(R.id.edit);
        edit.setSingleLine(true);
        ((ViewGroup) dialog.findViewById(R.id.dialogutil_content)).addView(edit);
        return dialog;
    }

    public static Dialog createSimpleListViewDialog(Context context, String title, List<String> items,
                                                    AdapterView.OnItemClickListener listener) {
        return createSimpleListViewDialog(context, title, items, listener, null);
    }

    public static Dialog createSimpleListViewDialog(Context context, String title, List<String> items,
                                                    AdapterView.OnItemClickListener listener, Object tag) {
        ListAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        return createSimpleListViewDialog(context, title, listener, adapter, tag);
    }

    public static Dialog createSimpleListViewDialog(Context context, String title,
                                                    AdapterView.OnItemClickListener listener, ListAdapter adapter) {
        return createSimpleListViewDialog(context, title, listener, adapter, null);
    }

    /**
     * A list under the title. The tag goes on the ListView, where the listener reads it back
     * through parent.getTag().
     */
    public static Dialog createSimpleListViewDialog(Context context, String title,
                                                    AdapterView.OnItemClickListener listener, ListAdapter adapter, Object tag) {
        Dialog dialog = create(context, title);
        ListView listView = new ListView(dialog.getContext());
        listView.setAdapter(adapter);
        listView.setTag(tag);
        listView.setOnItemClickListener(listener);
        ((ViewGroup) dialog.findViewById(R.id.dialogutil_content)).addView(listView);
        return dialog;
    }

    public static void setButton(Dialog dialog, String negativeText, View.OnClickListener negativeListener,
                                 String positiveText, View.OnClickListener positiveListener) {
        setButton(null, dialog, negativeText, negativeListener, positiveText, positiveListener, null, null);
    }

    public static void setButton(Object tag, Dialog dialog, String negativeText, View.OnClickListener negativeListener,
                                 String positiveText, View.OnClickListener positiveListener) {
        setButton(tag, dialog, negativeText, negativeListener, positiveText, positiveListener, null, null);
    }

    /**
     * Shows a button for each text that is not null. Every button carries the tag, so one listener
     * can tell the dialogs apart by v.getTag() and the buttons by v.getId().
     */
    public static void setButton(Object tag, Dialog dialog, String negativeText, View.OnClickListener negativeListener,
                                 String positiveText, View.OnClickListener positiveListener,
                                 String neutralText, View.OnClickListener neutralListener) {
        initButton(dialog.findViewById(R.id.negativebtn), tag, negativeText, negativeListener);
        initButton(dialog.findViewById(R.id.positivebtn), tag, positiveText, positiveListener);
        initButton(dialog.findViewById(R.id.dialogutil_neutralbtn), tag, neutralText, neutralListener);
    }

    private static void initButton(Button button, Object tag, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(listener);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private static Dialog create(Context context, String title) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.dialogutil_dialog);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        dialog.show();
        return dialog;
    }
}
