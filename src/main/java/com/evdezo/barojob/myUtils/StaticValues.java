/*
 * Collects the app's shared constants: enums for image targets, writing states and roles, pager
 * tabs and list sort modes. It also holds numbered request codes, notification ids, sizes, a path,
 * timeouts and broadcast action names. Nothing here holds logic; other classes compare against
 * these values, as PreferOptions does when it saves a SortMode by name() and reads it back.
 */
package com.evdezo.barojob.myUtils;

public class StaticValues {
    public enum ImageType
    {
        Background,
        Src
    }
    public enum WritingUnconfirmedType
    {
        receiver,
        referencer,
        receiver_comment,
        referencer_comment
    }
    public enum WritingUserType
    {
        Sender,
        Receiver,
        Referencer,
        Grantor ///### 권한부여자
    }
    /**
     * Each value repeats the constant's position, 0 to 4; reordering the constants without
     * renumbering makes ordinal() and value disagree.
     */
    public enum MainPager {
        SEARCH(0),
        CALL_RECORD(1),
        LIKES(2),
        FAVORITE(3),
        GROUP(4);

        public int value;

        private MainPager(int value)
        {
            this.value = value;
        }
    }

    /**
     * Same pattern as MainPager: value equals position, 0 and 1.
     */
    public enum UserAuthorityPager {
        INQUIRY(0),
        BLOCK(1);

        public int value;

        private UserAuthorityPager(int value)
        {
            this.value = value;
        }
    }
    /**
     * PreferOptions stores these by name(), so renaming Name_by, Group_by or Lastest_by makes
     * saved choices fall back to their defaults. Its getters never return Individual or Rank_by.
     */
    public enum SortMode {
        Individual,
        Name_by,
        Group_by,
        Rank_by,
        Lastest_by;
    }

    /*
     * static value
     */
    public final static int MIN_SALARY = 6470;
    /**
     * Codes are numbered upward from 1; a new code needs a number not already taken so callers can
     * tell them apart.
     */
    public final static int GO_MY_PAGE = 1;
    public final static int GO_PROFILE_SETTING = 2;
    public final static int GO_MY_WRITING = 3;
    public final static int GO_BOOKMARK = 4;
    public final static int GO_SCHEDULED_TRANSMISSION = 5;
    public final static int GO_SELECT_RECEIVER = 6;
    public final static int GO_SELECT_REFERENCER          = 7;
    public final static int GO_SELECT_CONTACTS            = 8;
    public final static int GO_SELECT_FILE                = 9;
    public final static int GO_SELECT_INSIDER             = 10;
    public final static int GO_SELECT_CHATTING_MEMBER = 11;
    public final static int GO_ADD_GROUP = 12;
    public final static int GO_ADD_USER                = 13;
    public final static int GO_DEL_USER                = 14;
    public final static int GO_DEL_GROUP               = 15;

    public final static int GO_ADD_WRITING = 16;
    public final static int GO_SELECT_GRANTOR = 17; //권한부여자 선택

    public final static int GO_WRITING_DETAILS            = 18;
    public final static int VALIDATE_PHONE                = 19;
    public final static int VALIDATE_USER_ID              = 20;
    public final static int GO_JOIN_APP                   = 21;
    public final static int GO_SEARCH_FRIEND              = 22;
    public final static int GO_FRIEND_MULTIPLE = 23;
    public final static int GO_CHATTING_MEMBER        = 24; ///<< 채팅 맴버
    public final static int GO_SELECT_VIDEO = 25;
    public final static int GO_SELECT_GROUP_MEMBER        = 26;
    public final static int GO_ADD_PUSH_ALARM = 27;

    public final static int GO_SELECT_PUSH_ALARM_RECEIVER = 28;
    public final static int GO_PUSH_ALARM_DETAILS         = 29;
    public final static int WRITING_LIMIT                 = 30;
    public final static int COMPANY_ID                    = 1;  ///<< 회사 ID

    public final static int GO_ENTIRE_CHATTING_ROOM_RESULT_CODE = 32;

    public final static int GO_SELECT_BEACON = 33; // select receive beacon
    public final static int GO_TAKE_PICTURE = 34;

    public final static int GO_SELECT_LOCATION = 35; // select contact user's location
    public final static int GO_LOGIN = 36;
    public final static int GO_ADD_PRODUCT = 37; // go add product
    public final static int GO_DEL_PRODUCT = 38; // go del product

    public final static int GO_PRODUCT_DETAILS = 39; // go product details
    public final static int GO_ADD_ADVERTISEMENT = 40; // go add advertisement
    public final static int GO_ADVERTISEMENT_DETAILS = 41; // go advertisement details
    public final static int GO_ADD_MEMBER = 42; // add member
    public final static int GO_DEL_MEMBER_STORE = 43; // go del member

    public final static int GO_CHATTING_ADMIN = 44; // go store admin chatting room
    public final static int GO_MAIN_PAGER = 45; // go main pager
    public final static int GO_ADD_CATEGORY = 46; // go add category
    public final static int GO_SELECT_USER = 47; // go select user
    public final static int GO_SELECT_STORE = 48; // go select store

    public final static int REQUEST_PERMISSION_MODIFY_PHONE_STATE = 49; // go modify phone state permission
    public final static int GO_MODIFY_MY_INFO = 50; // go modify my info
    public final static int GO_PRODUCT = 51; // go product
    public final static int GO_ADD_PAY = 52; // go add pay
    public final static int GO_SERVICE_INTRO = 53; // 서비스 소개
    public final static int GO_DAUM_MAP = 54; // 카카오 위치확인
    public final static int GO_REQUEST_DETAILS = 55; // go request details
    public final static int GO_ADD_REQUEST = 56; // go add request

    /**
     * The two notification ids differ, so posting one does not replace the other, since Android
     * replaces a shown notification that reuses an id.
     */
    public final static int NOTIFICATION_ID = 160418;
    public final static int NOTIFICATION_PUSH_ALARM_ID = 160419;

    public final static String BASE64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * 10001 lies well above the 1 to 56 range of the codes above, so it cannot coincide with any
     * of them.
     */
    public static final int RC_REQUEST =10001;

    /**
     * Unlike the constants above, these four are not final, so any class can change them at run
     * time and every later reader sees the new value.
     */
    public static int UPLOAD_IMAGE_MAX_SIZE = 800;
    public static String DOWNLOAD_PATH = "/Evdezo/Downloads/";

    public static int TIMEOUT_CONNECTION_LOGIN = 15000;
    public static int TIMEOUT_SO_LOGIN = 15000;


    public static final String ARG_SECTION_NAME = "section_name";

    public static final int EMOTICON_COUNT_PER_PAGE = 24;

    public static final String COIN = "coin";

    public static final String SENDER_ID = "YOUR_SENDER_ID";


    /**
     * These action names are distinct and share one prefix. They are also not final, so senders
     * and receivers should read them from here rather than copy the literals.
     */
    public static String USER_JOIN_RECEIVE  = "com.evdezo.ncra.userjoin";
    public static String FRIEND_SYNC_RECEIVE  = "com.evdezo.ncra.friendsync";
    public static String CHATTING_MSG_RECEIVE  = "com.evdezo.ncra.chattingmsg";
    public static String MSG_ACTION_CLOSE_RECEIVE  = "com.evdezo.ncra.msgaction_close";
    public static String MSG_ACTION_CALL_RECEIVE  = "com.evdezo.ncra.msgaction_call";
    public static String READ_CHATTING_MSG_RECEIVE  = "com.evdezo.ncra.readchattingmsg";
}
