// Stand-in for FishBun 0.x's FishBun (com.sangcomz.fishbun): builder that starts the image picker
// (AlbumActivity) for a result under Define.ALBUM_REQUEST_CODE.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

public class FishBun {

    private final Activity activity;
    private final Fragment fragment;
    private int pickerCount = 10;
    private int pickerSpanCount = 4;
    private int actionBarColor = Color.DKGRAY;
    private int statusBarColor = Color.BLACK;
    private String textOnImagesSelectionLimitReached = "Limit Reached!";
    private String textOnNothingSelected = "Nothing Selected";
    private ArrayList<String> arrayPaths = new ArrayList<>();
    private boolean buttonInAlbumActivity;
    private boolean camera;

    private FishBun(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity, null);
    }

    /** The result goes to the fragment's onActivityResult. */
    public static FishBun with(Fragment fragment) {
        return new FishBun(null, fragment);
    }

    public FishBun setPickerCount(int count) {
        pickerCount = count;
        return this;
    }

    public FishBun setPickerSpanCount(int spanCount) {
        pickerSpanCount = spanCount;
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        return this;
    }

    public FishBun textOnImagesSelectionLimitReached(String text) {
        textOnImagesSelectionLimitReached = text;
        return this;
    }

    public FishBun textOnNothingSelected(String text) {
        textOnNothingSelected = text;
        return this;
    }

    /** Paths shown as already picked. */
    public FishBun setArrayPaths(ArrayList<String> arrayPaths) {
        this.arrayPaths = arrayPaths;
        return this;
    }

    /** The picker here is one screen, which always has its done button. */
    public FishBun setButtonInAlbumActiviy(boolean isButton) {
        buttonInAlbumActivity = isButton;
        return this;
    }

    /** Offers a camera cell first in the grid. */
    public FishBun setCamera(boolean isCamera) {
        camera = isCamera;
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(activity != null ? activity : fragment.getActivity(), AlbumActivity.class);
        intent.putExtra(AlbumActivity.EXTRA_PICKER_COUNT, pickerCount);
        intent.putExtra(AlbumActivity.EXTRA_SPAN_COUNT, pickerSpanCount);
        intent.putExtra(AlbumActivity.EXTRA_ACTION_BAR_COLOR, actionBarColor);
        intent.putExtra(AlbumActivity.EXTRA_STATUS_BAR_COLOR, statusBarColor);
        intent.putExtra(AlbumActivity.EXTRA_TEXT_LIMIT_REACHED, textOnImagesSelectionLimitReached);
        intent.putExtra(AlbumActivity.EXTRA_TEXT_NOTHING_SELECTED, textOnNothingSelected);
        intent.putStringArrayListExtra(AlbumActivity.EXTRA_PATHS, arrayPaths);
        intent.putExtra(AlbumActivity.EXTRA_CAMERA, camera);
        if (activity != null) {
            activity.startActivityForResult(intent, Define.ALBUM_REQUEST_CODE);
        } else {
            fragment.startActivityForResult(intent, Define.ALBUM_REQUEST_CODE);
        }
    }
}
