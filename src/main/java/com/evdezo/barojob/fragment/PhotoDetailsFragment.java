/*
 * Shows a swipeable gallery of images whose paths arrive in the fragment arguments, and reports
 * the visible page to the hosting PhotoDetailsActivity. newInstance packs the start position, the
 * decode size and the paths into a Bundle, and onCreateView unpacks them, configures an
 * ImageLoader and a GHGallery, and wraps the gallery in a full-size LinearLayout. Each page the
 * adapter renders loads its image and records its ImageView in imageViewMap under its adapter
 * position. getImageView then looks up the view for the gallery's current position. The host
 * activity must be a PhotoDetailsActivity, because onChangedPage casts to it.
 */
package com.evdezo.barojob.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.GHGallery;

import java.util.HashMap;
import java.util.Map;

public class PhotoDetailsFragment extends Fragment{
    private GHGallery mGallery;
    private int position = 0;
    /**
     * The default of 200 is replaced in onCreateView by the value from the arguments, and is then
     * handed to the loader through setREQUIRED_SIZE.
     */
    private int rEQUIRED_SIZE = 200;
    private ArrayAdapter<String> adapter;
    private ImageLoader imageLoader;
    /**
     * Filled only by getView, so it holds entries just for pages rendered so far.
     */
    private Map<Integer, ImageView> imageViewMap = new HashMap<>();
    private String[] imagePaths = null;

    /**
     * The Bundle keys written here must match the ones onCreateView reads back.
     */
    public static PhotoDetailsFragment newInstance(int position, int rEQUIRED_SIZE, String[] imagePaths){
        PhotoDetailsFragment frag = new PhotoDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("rEQUIRED_SIZE", rEQUIRED_SIZE);
        args.putStringArray("imagePaths", imagePaths);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the arguments set by newInstance, and reads them again on every view creation.
        position = getArguments().getInt("position");
        rEQUIRED_SIZE = getArguments().getInt("rEQUIRED_SIZE");
        imagePaths = getArguments().getStringArray("imagePaths");
        mGallery = new GHGallery(getActivity(), R.id.image);
        mGallery.setPaddingWidth(0);
        imageLoader = new ImageLoader(getActivity(), StaticValues.ImageType.Src);
        imageLoader.setREQUIRED_SIZE(rEQUIRED_SIZE);
        imageLoader.setSquare(false);
        imageLoader.setDetailView(true);
        imageLoader.clearCache();

        // With zero or one image, circular scrolling is turned off, so a single photo cannot wrap
        // around to itself.
        if(imagePaths.length < 2) mGallery.setIsGalleryCircular(false);

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                imagePaths) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(
                            R.layout.adapter_photo_details,parent, false);
                }
                ImageView imageView = ((ImageView)convertView.findViewById(R.id.image));
                if(!getItem(position).contains("http://") && !getItem(position).contains("https://")){
                    imageLoader.DisplayImage(getString(R.string.base_url, "/"+getItem(position)), imageView);
                }else imageLoader.DisplayImage(getItem(position), imageView);
                // Runs on every page render, so the activity receives the gallery's current
                // position and count after each page is built.
                onChangedPage();
                imageViewMap.put(position, imageView);
                return convertView;
            }
        };
        // Opens the gallery at the start position taken from the arguments.
        mGallery.setAdapter(adapter, position);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        // Weight 1 together with MATCH_PARENT lets the gallery fill the vertical layout.
        params.weight = 1;
        layout.addView(mGallery, params);
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean onGalleryTouchEvent(MotionEvent motionEvent){
        return this.mGallery.onGalleryTouchEvent(motionEvent);
    }

    /**
     * Returns null when the current page has not been rendered yet.
     */
    public ImageView getImageView(){
        int position = this.mGallery.getmCurrentPosition();
        return imageViewMap.get(position);
    }

    /**
     * Both the position and the total come from the gallery, not from the adapter.
     */
    public void onChangedPage(){
        int position = this.mGallery.getmCurrentPosition();
        int num = this.mGallery.getGalleryCount();
        ((PhotoDetailsActivity)getActivity()).onChangedPage(position, num);
    }
}
