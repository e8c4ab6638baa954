// Stand-in for FishBun 0.x's Define: the result extra and request code of the image picker.
package com.sangcomz.fishbun.define;

public class Define {
    /** Result extra: ArrayList<String> of the picked images' file paths. */
    public static final String INTENT_PATH = "intent_path";
    public static final int ALBUM_REQUEST_CODE = 27;
}
