package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The part of the company the user's address book covers. The server sends it as
 * {"wholeCompany": boolean, "empIdList": [ids], "extraEmpIdList": [ids]}: the employees in the
 * scope, and those the user added beyond it.
 */
public class AddressBookScopeManager {

    public static void changeScope(Context ctx, JSONObject scope) {
        PreferencesUtil.setAddressBookScope(ctx, scope.optBoolean("wholeCompany"), ids(scope.optJSONArray("empIdList")),
                ids(scope.optJSONArray("extraEmpIdList")));
        EventBus.getDefault().post(new EventBusMessage(8001));
    }

    private static Set<Long> ids(JSONArray array) {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optLong(i));
        }
        return ids;
    }
}
