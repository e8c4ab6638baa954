/*
 * Persists the app's settings and cached objects in one private SharedPreferences file named
 * "options", with one key per setting. Plain values are stored as ints, longs, booleans and
 * strings. The category list and the user are stored as Gson JSON strings, the last location as a
 * "lat,lng" string, and the sort modes by enum name. Every setter commits at once through one
 * editor made in the constructor. Each getter supplies its own default when the key is absent, so
 * a fresh install reads defaults instead of failing.
 */
package com.evdezo.barojob.myUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreferOptions {
    /**
     * Both fields are set once in the constructor; all setters share the one editor and commit
     * after each put, so a caller never has to flush.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public PreferOptions(Context context)
    {
        // On Honeycomb and later the file is also opened with MODE_MULTI_PROCESS so other
        // processes of the app re-read it; older releases get plain MODE_PRIVATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            pref = context.getSharedPreferences("options", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        else
        {
            pref = context.getSharedPreferences("options", Context.MODE_PRIVATE);

        }
        editor = pref.edit();
    }

    public void setSkipUpdateVerion(int value) {
        editor.putInt("SkipUpdateVerion", value);
        editor.commit();
    }
    public int getSkipUpdateVerion() {
        return pref.getInt("SkipUpdateVerion", 0);
    }

    public void setCategoryList(ArrayList<Category> categoryList) {

        // Null and empty lists both become the empty string, which getCategoryList turns back into
        // a new empty list, never null.
        if (categoryList == null || categoryList.size() == 0) {
            editor.putString("categoryList", "");
        } else {
            Gson gson = new Gson();
            String jsonString = gson.toJson(categoryList);
            editor.putString("categoryList", jsonString);
        }
        editor.commit();
    }

    public ArrayList<Category> getCategoryList() {
        String jsonString = pref.getString("categoryList", "");
        if ("".equals(jsonString)) {
            return new ArrayList<>();
        } else {
            Gson gson = new Gson();
            // The TypeToken carries the generic element type so Gson builds Category objects
            // rather than untyped maps.
            ArrayList<Category> obj = gson.fromJson(jsonString, new TypeToken<List<Category>>(){}.getType());
            return obj;
        }
    }

    public void setUser(User user) {
        // A null user is stored as the empty string and getUser maps that back to null, so a
        // cleared user and one never set read the same.
        if (user == null) {
            editor.putString("User", "");
        } else {
            Gson gson = new Gson();
            String jsonString = gson.toJson(user);
            editor.putString("User", jsonString);
        }
        editor.commit();
    }

    public User getUser() {
        String jsonString = pref.getString("User", "");
        if ("".equals(jsonString)) {
            return null;
        } else {
            Gson gson = new Gson();
            User obj = gson.fromJson(jsonString, User.class);
            return obj;
        }
    }

    public long getFirstFriendSyncId() {
        return pref.getLong("FirstFriendSyncId", 0);
    }

    public void setFirstFriendSyncId(long value) {
        editor.putLong("FirstFriendSyncId", value);
        editor.commit();
    }

    public boolean getFirstFriendSync() {
        return pref.getBoolean("firstFriendSync", false);
    }

    public void setFirstFriendSync(boolean value) {
        editor.putBoolean("firstFriendSync", value);
        editor.commit();
    }

    public LatLng getLastLocation() {
        // The value is "latitude,longitude" as written by setLastLocation; e.g. "37.5,127.0"
        // splits into 37.5 and 127.0 and becomes that LatLng. Null comes back only when nothing
        // was ever saved.
        String temp = pref.getString("lastLocation", null);
        if (temp != null) {
            String[] items = temp.split(",");
            double lat = Double.valueOf(items[0]);
            double lng = Double.valueOf(items[1]);
            LatLng val = new LatLng(lat, lng);
            return val;
        } else {
            return null;
        }
    }

    public void setLastLocation(Location value) {
        // A null location is ignored, so the last saved position stays in place.
        if (value != null) {
            String str = value.getLatitude() + "," + value.getLongitude();
            editor.putString("lastLocation", str);
            editor.commit();
        }
    }

    public boolean getVisibleChattingMap() {
        // Defaults to true, like alarm, sound, vibrate, alarm_content_show and
        // interruption_prohibition below, so these read as on until explicitly set to false.
        return pref.getBoolean("visibleChattingMap", true);
    }

    public void setVisibleChattingMap(boolean value) {
        editor.putBoolean("visibleChattingMap", value);
        editor.commit();
    }

    public boolean getAlarm() {
        return pref.getBoolean("alarm", true);
    }

    public void setAlarm(boolean value) {
        editor.putBoolean("alarm", value);
        editor.commit();
    }

    public boolean getSound() {
        return pref.getBoolean("sound", true);
    }

    public void setSound(boolean value) {
        editor.putBoolean("sound", value);
        editor.commit();
    }

    public boolean getVibrate() {
        return pref.getBoolean("vibrate", true);
    }

    public void setVibrate(boolean value) {
        editor.putBoolean("vibrate", value);
        editor.commit();
    }

    public int getChattingPopupAlarm() {
        return pref.getInt("chatting_popup_alarm", 0);
    }

    public void setChattingPopupAlarm(int value) {
        editor.putInt("chatting_popup_alarm", value);
        editor.commit();
    }

    public int getWritingCommentPopupAlarm() {
        return pref.getInt("writing_comment_popup_alarm", 0);
    }

    public void setWritingCommentPopupAlarm(int value) {
        editor.putInt("writing_comment_popup_alarm", value);
        editor.commit();
    }

    public boolean getAlarmContentShow() {
        return pref.getBoolean("alarm_content_show", true);
    }

    public void setAlarmContentShow(boolean value) {
        editor.putBoolean("alarm_content_show", value);
        editor.commit();
    }

    public boolean getInterruptionProhibition() {
        return pref.getBoolean("interruption_prohibition", true);
    }

    public void setInterruptionProhibition(boolean value) {
        editor.putBoolean("interruption_prohibition", value);
        editor.commit();
    }

    public long getStartTime() {
        // The default is today at 00:00, taken from the current time with only hour and minute
        // replaced; seconds and milliseconds keep their current values, so the default differs
        // slightly between calls.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        return pref.getLong("start_time", calendar.getTimeInMillis());
    }

    public void setStartTime(long value) {
        editor.putLong("start_time", value);
        editor.commit();
    }

    public long getEndTime() {
        // Same as getStartTime but at 08:00, so when nothing is stored the window runs from
        // midnight to eight in the morning of the current day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        return pref.getLong("end_time", calendar.getTimeInMillis());
    }

    public void setEndTime(long value) {
        editor.putLong("end_time", value);
        editor.commit();
    }

    public String getRegId() {
        // Null, not empty, means no registration id has been stored yet; the assist id below
        // follows the same rule.
        return pref.getString("regId", null);
    }

    public void setRegId(String value) {
        editor.putString("regId", value);
        editor.commit();
    }

    public String getAssistRegId() {
        return pref.getString("assistRegId", null);
    }

    public void setAssistRegId(String value) {
        editor.putString("assistRegId", value);
        editor.commit();
    }

    public void setCookie(String value) {
        editor.putString("Cookie", value);
        editor.commit();
    }
    public String getCookie() {
        // Unlike the registration ids, the cookie defaults to the empty string.
        return pref.getString("Cookie", "");
    }

    public void setPushType(String value) {
        editor.putString("pushType", value);
        editor.commit();
    }
    public String getPushType() {
        return pref.getString("pushType", "");
    }

    public void setPushId(long value) {
        editor.putLong("pushId", value);
        editor.commit();
    }
    public long getPushId() {
        return pref.getLong("pushId", 0);
    }

    public boolean isPushItem(String pushType, long pushId) {
        // Reads the saved pair through MainApplication.mPreferOptions rather than this object.
        // pushType must not be null or equals throws. The result is true only when both the type
        // and the id match the saved ones.
        return pushType.equals(MainApplication.mPreferOptions.getPushType()) && MainApplication.mPreferOptions.getPushId() == pushId;
    }
    public void initPushItem() {
        // Resets to the getters' own defaults, "" and 0, so afterwards isPushItem matches only a
        // blank type with id 0.
        setPushType("");
        setPushId(0);
    }

    public String getPushJson() {
        return pref.getString("pushJson", null);
    }

    public void setPushJson(String value) {
        editor.putString("pushJson", value);
        editor.commit();
    }

    public StaticValues.SortMode getFriendListSortMode() {
        String strSortMode = pref.getString("friendListSortMode", null);
        // Modes are stored by name(); only Name_by and Group_by are accepted here, so a missing
        // key or any other stored name, such as "Rank_by", yields Name_by.
        if (strSortMode != null) {
            if (strSortMode.equals(StaticValues.SortMode.Name_by.name())) {
                return StaticValues.SortMode.Name_by;
            } else if (strSortMode.equals(StaticValues.SortMode.Group_by.name())) {
                return StaticValues.SortMode.Group_by;
            }
        }
        return StaticValues.SortMode.Name_by;
    }

    public void setFriendListSortMode(StaticValues.SortMode sortMode) {
        // name() throws on a null mode, so callers must pass one.
        editor.putString("friendListSortMode", sortMode.name());
        editor.commit();
    }

    public StaticValues.SortMode getChattingRoomListSortMode() {
        String strSortMode = pref.getString("chattingRoomListSortMode", null);
        if (strSortMode != null) {
            // For chatting rooms the accepted names are Lastest_by and Group_by, with Lastest_by
            // as the fallback.
            if (strSortMode.equals(StaticValues.SortMode.Lastest_by.name())) {
                return StaticValues.SortMode.Lastest_by;
            } else if (strSortMode.equals(StaticValues.SortMode.Group_by.name())) {
                return StaticValues.SortMode.Group_by;
            }
        }
        return StaticValues.SortMode.Lastest_by;
    }

    public void setChattingRoomListSortMode(StaticValues.SortMode sortMode) {
        editor.putString("chattingRoomListSortMode", sortMode.name());
        editor.commit();
    }

    public StaticValues.SortMode getSelectFriendListSortMode() {
        String strSortMode = pref.getString("selectFriendListSortMode", null);
        if (strSortMode != null) {
            // Same accepted set and fallback as the friend list, but kept under its own key so the
            // two lists sort independently.
            if (strSortMode.equals(StaticValues.SortMode.Name_by.name())) {
                return StaticValues.SortMode.Name_by;
            } else if (strSortMode.equals(StaticValues.SortMode.Group_by.name())) {
                return StaticValues.SortMode.Group_by;
            }
        }
        return StaticValues.SortMode.Name_by;
    }

    public void setSelectFriendListSortMode(StaticValues.SortMode sortMode) {
        editor.putString("selectFriendListSortMode", sortMode.name());
        editor.commit();
    }

    public boolean getFirstLogin() {
        return pref.getBoolean("FirstLogin", false);
    }

    public void setFirstLogin(boolean value) {
        editor.putBoolean("FirstLogin", value);
        editor.commit();
    }

    public int getMapDistance() {
        return pref.getInt("MapDistance", 0);
    }

    public void setMapDistance(int value) {
        editor.putInt("MapDistance", value);
        editor.commit();
    }
}
