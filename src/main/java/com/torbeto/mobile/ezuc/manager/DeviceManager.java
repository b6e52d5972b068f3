package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbeto.mobile.ezuc.bean.Device;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's phone devices on every PBX site, and the devices logged in to the user's account, as
 * the server last sent them. Both are asked for again after each login.
 */
public class DeviceManager {
    private static volatile Map<Long, List<Device>> sDeviceInfos = new LinkedHashMap<>();
    private static volatile List<Device> sLoginDevices = new ArrayList<>();

    /** The phone devices by site id, in the server's order. */
    public static Map<Long, List<Device>> getDeviceInfos(Context ctx) {
        return sDeviceInfos;
    }

    public static void updateDeviceInfoList(Context ctx, JSONArray deviceList) {
        Map<Long, List<Device>> map = new LinkedHashMap<>();
        for (Device device : parse(deviceList)) {
            map.computeIfAbsent(device.getSiteId(), k -> new ArrayList<>()).add(device);
        }
        sDeviceInfos = map;
    }

    /** The devices logged in to the account, for the login device list (tag 1018). */
    public static List<Device> getLoginDeviceList() {
        return sLoginDevices;
    }

    public static void updateLoginDeviceList(Context ctx, JSONArray deviceList) {
        sLoginDevices = parse(deviceList);
    }

    private static List<Device> parse(JSONArray deviceList) {
        if (deviceList == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(deviceList.toString(), new TypeToken<List<Device>>() {
        }.getType());
    }
}
