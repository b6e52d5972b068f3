/*
 * Holds the state of one phone call line (type, who is on it, number, names, start time, dial
 * mode, trunk rule text and video flags) and turns it into display text. Data arrives through
 * setters or convertToPhoneLineInfo, and convertToJson writes most fields back under the same
 * keys; the video fields and the incoming flag are not written, and reading resets the incoming
 * flag to false. Both display methods go through getFinalDispNumber, which may mask an outbound
 * trunk number through WebAgent when a preference is on. They then order the names by
 * CommonUtil.isWesternStyleName, while getCallDuration derives elapsed time from callerStartTime
 * at the moment it is called.
 */
package com.torbeto.mobile.ezuc.bean;

import android.content.Context;
import android.text.TextUtils;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PhoneNoUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLineInfo implements Serializable {
    private static final long serialVersionUID = 949935897934552520L;

    /**
     * Plain int codes stored in the type field; 3 and 9 are not defined, and setType accepts any
     * int without checking it against this list.
     */
    public static class LineInfoType {
        public static final int NONE = 0;
        public static final int EMPLOYEE = 1;
        public static final int LOCATION = 2;
        public static final int CHATROOM = 4;
        public static final int CONFERENCE = 5;
        public static final int MY_CONTACT = 6;
        public static final int MOBILE_CONTACT = 7;
        public static final int TRUNK = 8;
        public static final int UNKNOWN = 10;
    }

    /**
     * Starts as NONE; isTrunkInbound, isTrunkOutbound and isMeetme all compare this value against
     * the LineInfoType codes.
     */
    private int type = LineInfoType.NONE;
    private String jid;
    private Long siteId;
    private String number;
    private String name1;
    private String name2;
    /**
     * Epoch milliseconds, since getCallDuration subtracts it from System.currentTimeMillis; 0
     * means no start time, which gives a zero duration.
     */
    private long callerStartTime = 0;
    /**
     * Not written by convertToJson and forced to false by convertToPhoneLineInfo, so a restored
     * line counts as outbound until this is set again.
     */
    private boolean isIncomingCall = false;
    private String token;
    /**
     * The JSON key is also spelled "dailType", so renaming the field must keep the key for stored
     * data to load.
     */
    private DialType dailType = DialType.NORMAL;
    private boolean isFuzzyEnabled = false;

    private String linkId;
    private String ruleInfo;    // used for trunk inbound display
    private String rulePattern; // used for trunk inbound display

    private Long empId;
    private Long contactId;

    /**
     * The video fields exist only at runtime: they are absent from the JSON form and from
     * toString.
     */
    private boolean videoEnabled;
    private boolean videoClosedRequestSent;
    private boolean videoReady;
    private long videoWidth;
    private long videoHeight;
    private long videoCount;

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public PhoneLineInfo() {
    }

    public PhoneLineInfo(DialType dialType) {
        this.dailType = dialType;
    }

    public boolean isVideoClosedRequestSent() {
        return videoClosedRequestSent;
    }

    public void setVideoClosedRequestSent(boolean videoClosedRequestSent) {
        this.videoClosedRequestSent = videoClosedRequestSent;
    }

    public long getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(long videoWidth) {
        this.videoWidth = videoWidth;
    }

    public long getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(long videoHeight) {
        this.videoHeight = videoHeight;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isVideoReady() {
        return videoReady;
    }

    public void setVideoReady(boolean videoReady) {
        this.videoReady = videoReady;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The siteId argument is a separate string and does not touch the siteId field. Formatting
     * happens only when it is non-blank and all digits, for example "12"; null, "" or "a1" store
     * the number unchanged.
     */
    public void setNumberBySite(Context context, String siteId, String number) {
        if (StringUtils.isNotBlank(siteId) && TextUtils.isDigitsOnly(siteId)) {
            // format number
            this.number = PhoneNoUtil.getPhoneNumDisp(context, siteId, number);
        } else {
            this.number = number;
        }
    }

    /**
     * The country code is trimmed and joined with a single space, so (" 86", "5550100") stores "86
     * 5550100"; a blank code stores the number as given.
     */
    public void setNumber(String countryCode, String number) {
        if (StringUtils.isBlank(countryCode)) {
            this.number = number;
        } else {
            this.number = countryCode.trim()+" "+number;
        }
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public long getCallerStartTime() {
        return callerStartTime;
    }

    public void setCallerStartTime(long callerStartTime) {
        this.callerStartTime = callerStartTime;
    }

    public boolean isIncomingCall() {
        return isIncomingCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        isIncomingCall = incomingCall;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public DialType getDailType() {
        return dailType;
    }

    public void setDailType(DialType dailType) {
        this.dailType = dailType;
    }

    public boolean getFuzzyMode() {
        return isFuzzyEnabled;
    }

    public void setFuzzyMode(boolean isFuzzyEnabled) {
        this.isFuzzyEnabled = isFuzzyEnabled;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getRuleInfo() {
        return ruleInfo;
    }

    public void setRuleInfo(String ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    public String getRulePattern() {
        return rulePattern;
    }

    public void setRulePattern(String rulePattern) {
        this.rulePattern = rulePattern;
    }

    /**
     * Writes type, callerStartTime, the dailType id and isFuzzyEnabled every time. Strings are
     * written only when not blank and Longs only when non-null, so a blank string field is dropped
     * and reads back as absent.
     */
    public JSONObject convertToJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        if (StringUtils.isNotBlank(jid)) {
            json.put("jid", jid);
        }
        if (siteId != null) {
            json.put("siteId", siteId);
        }
        if (StringUtils.isNotBlank(number)) {
            json.put("number", number);
        }
        if (StringUtils.isNotBlank(name1)) {
            json.put("name1", name1);
        }
        if (StringUtils.isNotBlank(name2)) {
            json.put("name2", name2);
        }
        json.put("callerStartTime", callerStartTime);
        if (StringUtils.isNotBlank(token)) {
            json.put("token", token);
        }
        json.put("dailType", dailType.getId());
        json.put("isFuzzyEnabled", isFuzzyEnabled);
        if (StringUtils.isNotBlank(linkId)) {
            json.put("linkId", linkId);
        }
        if (StringUtils.isNotBlank(ruleInfo)) {
            json.put("ruleInfo", ruleInfo);
        }
        if (StringUtils.isNotBlank(rulePattern)) {
            json.put("rulePattern", rulePattern);
        }
        if (empId != null) {
            json.put("empId", empId);
        }
        if (contactId != null) {
            json.put("contactId", contactId);
        }
        return json;
    }

    /**
     * Only "type" is required; getInt throws JSONException when it is missing. Any other absent
     * key leaves the field's current value in place, so reusing an instance can mix old and new
     * data.
     */
    public void convertToPhoneLineInfo(JSONObject json) throws JSONException {
        type = json.getInt("type");
        if (json.has("jid")) {
            jid = json.getString("jid");
        }
        if (json.has("siteId")) {
            siteId = json.getLong("siteId");
        }
        if (json.has("number")) {
            number = json.getString("number");
        }
        if (json.has("name1")) {
            name1 = json.getString("name1");
        }
        if (json.has("name2")) {
            name2 = json.getString("name2");
        }
        if (json.has("callerStartTime")) {
            callerStartTime = json.getLong("callerStartTime");
        }
        if (json.has("token")) {
            token = json.getString("token");
        }
        if (json.has("dailType")) {
            // The stored int is mapped back through DialType.getValue, the reverse of the getId
            // call used when writing.
            dailType = DialType.getValue(json.getInt("dailType"));
        }
        if (json.has("isFuzzyEnabled")) {
            isFuzzyEnabled = json.getBoolean("isFuzzyEnabled");
        }
        if (json.has("linkId")) {
            linkId = json.getString("linkId");
        }
        if (json.has("ruleInfo")) {
            ruleInfo = json.getString("ruleInfo");
        }
        if (json.has("rulePattern")) {
            rulePattern = json.getString("rulePattern");
        }
        if (json.has("empId")) {
            empId = json.getLong("empId");
        }
        if (json.has("contactId")) {
            contactId = json.getLong("contactId");
        }
        // The incoming flag is never stored, so it is reset here rather than left at a stale
        // value.
        isIncomingCall = false;
    }

    /**
     * Inbound and outbound trunk calls differ only by isIncomingCall, so the two checks are exact
     * opposites for TRUNK lines and both false for other types.
     */
    public boolean isTrunkInbound() {
        return type == LineInfoType.TRUNK && isIncomingCall;
    }

    public boolean isTrunkOutbound() {
        return type == LineInfoType.TRUNK && !isIncomingCall;
    }

    /**
     * Elapsed whole seconds are split into hours, minutes and seconds, each passed through
     * CommonUtil.getTimeFormat and joined with colons. For example, a start 3,725,000 ms ago gives
     * 3725 s, so second 5, minutes 62, hour 1 and minutes 2. The hour part is left out when it is
     * 0, giving minutes:seconds.
     */
    public String getCallDuration() {
        long callDuration = 0;
        if (callerStartTime == 0) {
            callDuration = 0;
        } else {
            callDuration = System.currentTimeMillis() - callerStartTime;
        }
        // Integer division drops the partial second, so 1,999 ms counts as 1 second.
        callDuration = callDuration / 1000;
        long second = callDuration % 60;
        long min = callDuration / 60;
        long hour = min / 60;
        min = min % 60;
        
        StringBuilder callDurationBuilder = new StringBuilder();
        if (hour > 0) {
            callDurationBuilder.append(CommonUtil.getTimeFormat(hour)).append(":");
        }
        callDurationBuilder.append(CommonUtil.getTimeFormat(min));
        callDurationBuilder.append(":");
        callDurationBuilder.append(CommonUtil.getTimeFormat(second));
        return callDurationBuilder.toString();
    }

    /**
     * Both CHATROOM and CONFERENCE count as a meeting line.
     */
    public boolean isMeetme() {
        return type == LineInfoType.CHATROOM || type == LineInfoType.CONFERENCE;
    }

    /**
     * The number is masked only for outbound trunk lines when the fuzzy outbound preference is on;
     * in every other case the raw number is returned, which may be null.
     */
    public String getFinalDispNumber(Context context) {
        String finalNumber = number;
        if (isTrunkOutbound() && PreferencesUtil.isFuzzyOutboundNumber(context)) {
            WebAgent webAgent = WebAgent.getInstance(context);
            finalNumber = webAgent.fuzzyNum(number);
        }
        return finalNumber;
    }

    public String getMainDispName(Context context) {
        String finalNumber = getFinalDispNumber(context);

        // The rule case formats with the raw number, not the masked one, passing number as the
        // first argument and ruleInfo as the second. For example, a pattern "%2$s: %1$s" gives
        // ruleInfo, a colon, then the number.
        if (isTrunkInbound() && !StringUtils.isBlank(rulePattern) && !StringUtils.isBlank(ruleInfo)) {
            return String.format(rulePattern, number, ruleInfo);

        } else {
            // The leading space lets the number be appended straight after a name; with both names
            // blank the result is this value alone, for example " 5550100", or "" when there is no
            // number.
            String num = TextUtils.isEmpty(finalNumber) ? "" : " " + finalNumber;
            boolean isWestern = CommonUtil.isWesternStyleName(context);

            // Non-western order shows name2 then name1; the western branch below shows only name2
            // when both names are present.
            if (!isWestern) {
                if (StringUtils.isNotBlank(name1) && StringUtils.isNotBlank(name2)) {
                    return name2 + " " + name1 + num;

                } else if (StringUtils.isNotBlank(name1) && StringUtils.isBlank(name2)) {
                    return name1 + num;

                } else if (StringUtils.isBlank(name1) && StringUtils.isNotBlank(name2)) {
                    return name2 + num;

                } else {
                    return num;
                }
            } else {
                if (StringUtils.isNotBlank(name1) && StringUtils.isNotBlank(name2)) {
                    return name2 + num;

                } else if (StringUtils.isNotBlank(name1) && StringUtils.isBlank(name2)) {
                    return name1 + num;

                } else if (StringUtils.isBlank(name1) && StringUtils.isNotBlank(name2)) {
                    return name2 + num;

                } else {
                    return num;
                }
            }
        }
    }

    /**
     * Returns three slots: primary text, secondary name and number. In the trunk rule case only
     * slot 0 is set and slots 1 and 2 stay null. When both names are blank, the number moves to
     * slot 0 and the other two slots are "".
     */
    public String[] getDispName(Context context) {
        String[] ruleInfos = new String[3];

        String finalNumber = getFinalDispNumber(context);

        if (isTrunkInbound() && !StringUtils.isBlank(rulePattern) && !StringUtils.isBlank(ruleInfo)) {
            ruleInfos[0] = String.format(rulePattern, number, ruleInfo);
        } else {
            boolean isWestern = CommonUtil.isWesternStyleName(context);

            // Here the non-western branch puts name1 first and the western branch puts name2
            // first.
            if (!isWestern) {
                if (StringUtils.isNotBlank(name1) && StringUtils.isNotBlank(name2)) {
                    ruleInfos[0] = name1;
                    ruleInfos[1] = name2;
                    ruleInfos[2] = finalNumber;
                } else if (StringUtils.isNotBlank(name1) && StringUtils.isBlank(name2)) {
                    ruleInfos[0] = name1;
                    ruleInfos[1] = "";
                    ruleInfos[2] = finalNumber;
                } else if (StringUtils.isBlank(name1) && StringUtils.isNotBlank(name2)) {
                    ruleInfos[0] = name2;
                    ruleInfos[1] = "";
                    ruleInfos[2] = finalNumber;
                } else {
                    ruleInfos[0] = finalNumber;
                    ruleInfos[1] = "";
                    ruleInfos[2] = "";
                }
            } else {
                if (StringUtils.isNotBlank(name1) && StringUtils.isNotBlank(name2)) {
                    ruleInfos[0] = name2;
                    ruleInfos[1] = name1;
                    ruleInfos[2] = finalNumber;
                } else if (StringUtils.isNotBlank(name1) && StringUtils.isBlank(name2)) {
                    ruleInfos[0] = name1;
                    ruleInfos[1] = "";
                    ruleInfos[2] = finalNumber;
                } else if (StringUtils.isBlank(name1) && StringUtils.isNotBlank(name2)) {
                    ruleInfos[0] = name2;
                    ruleInfos[1] = "";
                    ruleInfos[2] = finalNumber;
                } else {
                    ruleInfos[0] = finalNumber;
                    ruleInfos[1] = "";
                    ruleInfos[2] = "";
                }
            }
        }

        return ruleInfos;
    }

    @Override
    public String toString() {
        // empId, contactId and the video fields are not included in this text.
        return "PhoneLineInfo{" +
                "type=" + type +
                ", jid='" + jid + '\'' +
                ", siteId=" + siteId +
                ", number='" + number + '\'' +
                ", name1='" + name1 + '\'' +
                ", name2='" + name2 + '\'' +
                ", callerStartTime=" + callerStartTime +
                ", isIncomingCall=" + isIncomingCall +
                ", token='" + token + '\'' +
                ", dailType=" + dailType +
                ", isFuzzyEnabled=" + isFuzzyEnabled +
                ", linkId='" + linkId + '\'' +
                ", ruleInfo='" + ruleInfo + '\'' +
                ", rulePattern='" + rulePattern + '\'' +
                '}';
    }
}
