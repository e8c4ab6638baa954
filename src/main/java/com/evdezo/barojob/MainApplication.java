package com.evdezo.barojob;

import android.app.Application;

import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.PreferOptions;

import java.util.ArrayList;

/**
 * Holds the app-wide state. onCreate runs before any activity, service or receiver, so
 * mPreferOptions is ready wherever it is used.
 */
public class MainApplication extends Application {
    public static PreferOptions mPreferOptions;
    // The signed-in user, or null when logged out. LogoActivity logs the saved user in again and
    // sets it.
    public static User mUser;
    // Last friend list and chatting room list loaded from the server.
    public static ArrayList<User> friendList;
    public static ArrayList<ChattingRoom> chattingRoomList;

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferOptions = new PreferOptions(this);
    }
}
