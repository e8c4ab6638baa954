/*
 * Shows one User's profile in a fragment: a store when user_gb is 1, otherwise a person. The User
 * comes in as an argument and is then reloaded from the server. newInstance stores the User under
 * "item". onViewCreated reads it, and refresh starts GetUserListTask, whose onGetUser callback
 * passes the first result to init; init fills the texts, image pager, tab panels, map and
 * counters. Like and favorite taps run AddFavoriteTask or DelFavoriteTask, chosen from a boolean
 * kept in each icon's view tag, and their callbacks update the icon and call refresh again so the
 * counts reload.
 */
package com.evdezo.barojob.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.adapter.IntroduceImageAdapter;
import com.evdezo.barojob.asyncTask.AddFavoriteTask;
import com.evdezo.barojob.asyncTask.DelFavoriteTask;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.IntentUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.pagerAdapter.ImagePagerAdapter;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.StringUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

import net.daum.android.map.MapViewEventListener;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

public class UserDetailsFragment extends Fragment implements GetUserListTask.IGetUserListener, View.OnClickListener, DelFavoriteTask.IDelFavoriteListener, AddFavoriteTask.IAddFavoriteListener {

    private TextView tv_favorite_cnt;
    private TextView tv_like_cnt;
    private TextView tv_today_hit_cnt;
    private TextView tv_hit_cnt;
    private Context context;
    /**
     * The profile on screen: set from the arguments in onViewCreated and replaced on each init;
     * read by the call, chat, map, url, like and favorite handlers.
     */
    private User item;
    private ImageView iv_main;
    private ImageView iv_like;
    private ImageView iv_favorite;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_user_st;
    private TextView tv_userId;
    private TextView tv_way_address;
    private TextView tv_jibun_address;
    private TextView tv_detail_address;
    private TextView tv_content;
    private TextView tv_latitude;
    private TextView tv_longitude;
    private View view_content;
    private View view_map_content;
    private View view_here;
    private TextView tv_here;
    private View view_map;
    private View view_way_address;
    private View view_jibun_address;
    private View map_view;
    /**
     * Stays null until init first sees two positive coordinates; only that first init creates it,
     * since nothing in this class sets it back to null.
     */
    private MapView mapView;
    private View view_service_content;
    private TextView tv_service_content;
    private Button btn_service_content;
    private TextView tv_msg;
    private View view_msg;
    private Button btn_chatting;
    private Button btn_call;
    private View view_latitude_longitude;
    private GridView gv_image;
    private ViewPager vp_image;
    private View view_introduce_img;
    private View view_video;
    private Button btn_next;
    private Button btn_prev;
    private ImageButton btn_go_daummap;
    private TextView tv_url;
    private Button btn_video;
    private ImageView iv_video;
    private Button btn_image;
    /**
     * Circular profile-picture loader used by init for iv_main; it is built in onViewCreated.
     */
    private ImageLoader profileImageLoader;
    private ImageLoader imageLoader;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the User has
     * to travel in the arguments Bundle rather than in a constructor.
     */
    public UserDetailsFragment() {
    }

    /**
     * Puts the User in the arguments under the key "item", which onViewCreated reads back; the
     * User must therefore be Serializable.
     */
    public static UserDetailsFragment newInstance(User item){

        final Bundle args = new Bundle();
        args.putSerializable("item", item);

        final UserDetailsFragment fragment = new UserDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Every view used later is looked up here once and kept in a field, so init, onClick and
        // selectTab only work after this method has run.
        final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_details, null);
        view_content = rootView.findViewById(R.id.view_content);
        map_view = rootView.findViewById(R.id.map_view);
        tv_hit_cnt = (TextView) rootView.findViewById(R.id.tv_hit_cnt);
        tv_today_hit_cnt = (TextView) rootView.findViewById(R.id.tv_today_hit_cnt);
        tv_like_cnt = (TextView) rootView.findViewById(R.id.tv_like_cnt);
        tv_favorite_cnt = (TextView) rootView.findViewById(R.id.tv_favorite_cnt);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_user_st = (TextView) rootView.findViewById(R.id.tv_user_st);
        tv_userId = (TextView) rootView.findViewById(R.id.tv_userId);
        view_here = rootView.findViewById(R.id.view_here);
        tv_way_address = (TextView) rootView.findViewById(R.id.tv_way_address);
        tv_jibun_address = (TextView) rootView.findViewById(R.id.tv_jibun_address);
        tv_detail_address = (TextView) rootView.findViewById(R.id.tv_detail_address);
        tv_content = (TextView) rootView.findViewById(R.id.tv_content);
        tv_url = (TextView) rootView.findViewById(R.id.tv_url);
        // tv_url gets a listener like the buttons; onClick opens the store or personal URL
        // depending on user_gb.
        tv_url.setOnClickListener(this);
        tv_here = (TextView) rootView.findViewById(R.id.tv_here);
        tv_latitude = (TextView) rootView.findViewById(R.id.tv_latitude);
        tv_longitude = (TextView) rootView.findViewById(R.id.tv_longitude);
        view_msg = rootView.findViewById(R.id.view_msg);
        view_map_content = rootView.findViewById(R.id.view_map_content);
        view_latitude_longitude = rootView.findViewById(R.id.view_latitude_longitude);
        view_introduce_img =  rootView.findViewById(R.id.view_introduce_img);
        gv_image = (GridView) rootView.findViewById(R.id.gv_image);
        view_map = rootView.findViewById(R.id.view_map);
        tv_service_content = (TextView) rootView.findViewById(R.id.tv_service_content);
        iv_video = (ImageView) rootView.findViewById(R.id.iv_video);
        view_video = rootView.findViewById(R.id.view_video);
        view_service_content = rootView.findViewById(R.id.view_service_content);
        view_way_address = rootView.findViewById(R.id.view_way_address);
        view_jibun_address = rootView.findViewById(R.id.view_jibun_address);

        btn_go_daummap = (ImageButton) rootView.findViewById(R.id.btn_go_daummap);
        btn_go_daummap.setOnClickListener(this);

        btn_video =(Button) rootView.findViewById(R.id.btn_video);
        btn_video.setOnClickListener(this);
        btn_image = (Button) rootView.findViewById(R.id.btn_image);
        btn_image.setOnClickListener(this);
        btn_service_content = (Button) rootView.findViewById(R.id.btn_service_content);
        btn_service_content.setOnClickListener(this);

        btn_prev = (Button) rootView.findViewById(R.id.btn_prev);
        btn_prev.setOnClickListener(this);
        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        btn_call = (Button) rootView.findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);
        btn_chatting = (Button) rootView.findViewById(R.id.btn_chatting);
        btn_chatting.setOnClickListener(this);

        iv_main = (ImageView) rootView.findViewById(R.id.iv_main);
        iv_like = (ImageView) rootView.findViewById(R.id.iv_like);
        iv_like.setOnClickListener(this);
        iv_favorite = (ImageView) rootView.findViewById(R.id.iv_favorite);
        iv_favorite.setOnClickListener(this);

        vp_image = (ViewPager) rootView.findViewById(R.id.vp_image);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the argument without checking the Bundle, so the fragment is expected to come from
        // newInstance.
        this.item = (User) getArguments().getSerializable("item");

        // With no User in the arguments, nothing is loaded and the views stay as inflated.
        if(item != null){
            refresh();
        }

        // init calls profileImageLoader, so this loader has to exist before onGetUser delivers a
        // result.
        profileImageLoader = new ImageLoader(getContext(), StaticValues.ImageType.Src);
        profileImageLoader.setDefaultDrawable(R.drawable.no_profile_circle);
        profileImageLoader.setCircle(true);
        profileImageLoader.setRequiredSize(true);
        profileImageLoader.setREQUIRED_SIZE(250);

        imageLoader = new ImageLoader(getContext(), StaticValues.ImageType.Src);
        imageLoader.setResize(true);
        imageLoader.setSquare(true);
    }

    public void refresh(){
        // The query User carries only the id and del_fl "N"; all its other fields keep their
        // defaults.
        User code = new User();
        code.setDel_fl("N");
        code.setId(item.getId());

        // Results come back to this fragment through onGetUser, which hands them to init.
        new GetUserListTask(getContext(), code, "", this).execute();
    }

    @Override
    public void onGetUser(ArrayList<User> list) {
        // The answer is asynchronous and may arrive after the fragment has left its activity; init
        // calls getActivity and getString, so it must not run then.
        if (!isAdded()) return;
        // Only the first User in the list is used; a null or empty list leaves the screen as it
        // was.
        if(list != null && list.size() > 0){
            init(list.get(0));
        }
    }

    private void init(User item){
        this.item = item;
        
        // A user_gb of 1 takes the store branch; any other value takes the personal branch below.
        if(item.getUser_gb() == 1){
            getActivity().setTitle(item.getStore_nm());
            // The picture URL comes from formatting the base_url string resource with "/" plus the
            // stored file name.
            profileImageLoader.DisplayImage(getString(R.string.base_url, "/" +item.getStore_img()), iv_main);
            tv_name.setText(item.getStore_nm());
            tv_content.setText(item.getStore_content());

            // Each address row is shown only when its text is non-empty, so a store without a road
            // address loses that whole row, label included.
            if(!StringUtil.isEmpty(item.getWay_address())){
                view_way_address.setVisibility(View.VISIBLE);
                tv_way_address.setText(item.getWay_address());
            }else {
                view_way_address.setVisibility(View.GONE);
            }

            if(!StringUtil.isEmpty(item.getJibun_address())){
                view_jibun_address.setVisibility(View.VISIBLE);
                tv_jibun_address.setText(item.getJibun_address());
            }else {
                view_jibun_address.setVisibility(View.GONE);
            }

            if(!StringUtil.isEmpty(item.getDetail_address())){
                tv_detail_address.setVisibility(View.VISIBLE);
                tv_detail_address.setText(item.getDetail_address());
            }else {
                tv_detail_address.setVisibility(View.GONE);
            }

            // A null or empty here value hides the view_here row.
            if(item.getHere() != null && !item.getHere().equals("")){
                tv_here.setText(item.getHere());
                view_here.setVisibility(View.VISIBLE);
            }else{
                view_here.setVisibility(View.GONE);
            }

            // whether the image or service content section has anything to show
            boolean visible = false;

            // The image tab is offered only when image_paths is non-empty; the pager gets one URL
            // per comma-separated name.
            if(item.getImage_paths() != null && !item.getImage_paths().equals("")) {
                btn_image.setVisibility(View.VISIBLE);

                // Switches to the image tab only while the video panel is hidden, so a video panel
                // that is already showing keeps the selection.
                if(view_video.getVisibility() == View.GONE) {
                    selectTab(1);
                }

                // For "a.jpg,b.jpg" this gives two names, and each becomes base_url formatted with
                // "/a.jpg" or "/b.jpg"; trailing empty pieces such as in "a.jpg," are dropped by
                // split.
                String[] images = item.getImage_paths().split(",");
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < images.length; i++) {
                    paths.add(getString(R.string.base_url,"/" + images[i]));
                }

                ImagePagerAdapter adapter = new ImagePagerAdapter(getContext(), paths);
                vp_image.setAdapter(adapter);
                visible =  true;
            }else{
                btn_image.setVisibility(View.GONE);
            }

            if(item.getService_content() != null && !item.getService_content().equals("")) {
                //서비스 내용
                visible = true;
                tv_service_content.setText(item.getService_content());
                btn_service_content.setVisibility(View.VISIBLE);

                // The image tab wins over this one: when images exist, selectTab(1) above has
                // already made view_introduce_img visible, so this test fails and the service tab
                // is not selected.
                if(view_video.getVisibility() == View.GONE && view_introduce_img.getVisibility() == View.GONE) {
                    selectTab(2);
                }

            }else{
                btn_service_content.setVisibility(View.GONE);
            }

            // This only hides; the ownership check near the end of init sets view_content again
            // and so decides its final visibility.
            if(!visible){
                view_content.setVisibility(View.GONE);
            }

            // The link row is shown for a non-empty store_url; a tap on it opens that address in a
            // browser intent.
            if(item.getStore_url() != null && !item.getStore_url().equals("")){
                tv_url.setVisibility(View.VISIBLE);
            }else{
                tv_url.setVisibility(View.GONE);
            }

            tv_latitude.setText(String.valueOf(item.getLatitude()));
            tv_longitude.setText(String.valueOf(item.getLongitude()));


            // The map is built only while mapView is still null and both coordinates are above
            // zero. The map section is hidden when a coordinate is not above zero, so a map built
            // earlier stays shown when init runs again.
            if(mapView == null && item.getLatitude() > 0 && item.getLongitude() > 0) {
                // The map view is created in code, added into the map_view container, and that
                // container is made visible.
                mapView = new MapView(getContext());
                mapView.setShowCurrentLocationMarker(true);
                mapView.setDaumMapApiKey("YOUR_DAUM_MAP_API_KEY");
                ((ViewGroup) map_view).addView(mapView);
                map_view.setVisibility(View.VISIBLE);

                final MapPoint point = MapPoint.mapPointWithGeoCoord(item.getLatitude(), item.getLongitude());
                // Centering and the marker wait for onLoadMapView, because they are applied to the
                // map only once it has loaded.
                mapView.setMapViewEventListener(new MapViewEventListener() {
                    @Override
                    public void onLoadMapView() {
                        // Centers on the stored point at zoom level 2 with no animation, then
                        // drops a single pin with tag 0 there.
                        mapView.setMapCenterPointAndZoomLevel(point, 2, false);
                        MapPOIItem marker = new MapPOIItem();
                        marker.setItemName("위치");
                        marker.setTag(0);
                        marker.setMapPoint(point);
                        marker.setMarkerType(MapPOIItem.MarkerType.BluePin); // 기본으로 제공하는 BluePin 마커 모양.
                        marker.setSelectedMarkerType(MapPOIItem.MarkerType.RedPin); // 마커를 클릭했을때, 기본으로 제공하는 RedPin 마커 모양.
                        mapView.addPOIItem(marker);
                        mapView.setHDMapTileEnabled(false);
                    }
                });

                // Returning true for ACTION_MOVE consumes drags, so the map does not pan under a
                // finger; all other events return false and still reach the map.
                mapView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        return false;
                    }
                });
            }else if(item.getLatitude() <= 0 || item.getLongitude() <= 0) {
                view_map.setVisibility(View.GONE);
            }

            // The message is hidden unless now_read_fl is "Y"; the ownership check later can show
            // it again.
            if(!"Y".equals(item.getNow_read_fl())) {
                tv_msg.setVisibility(View.GONE);
            }

            // A missing store message shows "-" instead of an empty line.
            if(item.getStore_msg() != null && !item.getStore_msg().equals("")){
                tv_msg.setText(item.getStore_msg());
            }else{
                tv_msg.setText("-");
            }

        }else{
            // Persons have no map or coordinates, so those sections are hidden outright.
            view_map_content.setVisibility(View.GONE);
            getActivity().setTitle(item.getUser_nm());
            profileImageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getProfile_img()), iv_main);
            tv_name.setText(item.getUser_nm());
            // The raw phone string is shown in the format PhoneNumberUtils produces.
            tv_phone.setText(PhoneNumberUtils.formatNumber(item.getPhone()));
            view_latitude_longitude.setVisibility(View.GONE);

            if(item.getUrl() != null && !item.getUrl().equals("")){
                tv_url.setVisibility(View.VISIBLE);
            }else{
                tv_url.setVisibility(View.GONE);
            }

            // The image panel is hidden first, so only the selectTab(1) call below can show it;
            // the test after the content check then sees whether images were found.
            view_introduce_img.setVisibility(View.GONE);
            view_map.setVisibility(View.GONE);

            if(item.getUser_image_paths() != null && !item.getUser_image_paths().equals("")) {
                btn_image.setVisibility(View.VISIBLE);

                if(view_video.getVisibility() == View.GONE) {
                    selectTab(1);
                }

                String[] images = item.getUser_image_paths().split(",");
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < images.length; i++) {
                    paths.add(getString(R.string.base_url, "/" +images[i]));
                }
                ImagePagerAdapter adapter = new ImagePagerAdapter(getContext(), paths);
                vp_image.setAdapter(adapter);
            }else{
                btn_image.setVisibility(View.GONE);
            }

            // Personal content goes into the service content panel under a relabeled button, and
            // the store content row, tv_content's parent, is hidden just after; tv_content made
            // visible later therefore stays out of sight.
            if(item.getContent() != null && !item.getContent().equals("")) {
                tv_service_content.setText(item.getContent());
                btn_service_content.setVisibility(View.VISIBLE);
                btn_service_content.setText("내소개");

                if(view_video.getVisibility() == View.GONE && view_introduce_img.getVisibility() == View.GONE) {
                    selectTab(2);
                }
            }else{
                btn_service_content.setVisibility(View.GONE);
            }
            ((View)tv_content.getParent()).setVisibility(View.GONE);

            // As for stores, an empty personal message shows "-".
            if(item.getMsg() != null && !item.getMsg().equals("")){
                tv_msg.setText(item.getMsg());
            }else{
                tv_msg.setText("-");
            }
        }

        // Both kinds of profile show the same four counters, taken straight from the loaded User.
        tv_hit_cnt.setText(String.valueOf(item.getHit_cnt()));
        tv_today_hit_cnt.setText(String.valueOf(item.getToday_hit_cnt()));
        tv_like_cnt.setText(String.valueOf(item.getLike_cnt()));
        tv_favorite_cnt.setText(String.valueOf(item.getFavorite_cnt()));

        // Content and message are shown when the viewer is this same user, by matching ids, or
        // when now_read_fl is "Y"; in all other cases they are hidden, whatever the branches above
        // set.
        if((MainApplication.mUser != null && MainApplication.mUser.getId() == item.getId()) || "Y".equals(item.getNow_read_fl()) ){
            view_content.setVisibility(View.VISIBLE);
            view_msg.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.VISIBLE);
        }else{
            view_content.setVisibility(View.GONE);
            view_msg.setVisibility(View.GONE);
            tv_msg.setVisibility(View.GONE);
            tv_content.setVisibility(View.GONE);
        }

        // The icons follow the server's like_fl and favorite_fl, so each refresh after a tap
        // resets them to the stored state.
        initLikes("Y".equals(item.getLike_fl()));
        initFavorite("Y".equals(item.getFavorite_fl()));
    }

    /**
     * Besides the icon, the boolean is kept as the view tag; onClick reads it to choose between
     * adding and removing a favorite.
     */
    public void initFavorite(boolean onOff){
        if(onOff) {
            iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.smart_page_04_1));
        }else {
            iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.smart_page_04_2));
        }
        iv_favorite.setTag(onOff);
    }

    /**
     * Same scheme as initFavorite for the like heart; its tag decides whether a tap removes or
     * adds a like.
     */
    public void initLikes(boolean onOff){
        if(onOff) {
            iv_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart02_on));
        }else {
            iv_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart02_off));
        }
        iv_like.setTag(onOff);
    }

    private void setimageLayoutWidth(){

        if(gv_image.getAdapter() != null) {
            int mImagesCnt = ((IntroduceImageAdapter) gv_image.getAdapter()).getCount();
            int columnWidth = ((IntroduceImageAdapter) gv_image.getAdapter()).getColumnWidth();
            gv_image.setNumColumns(mImagesCnt);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((columnWidth + ScreenUtil.getDpToPix(getContext(), 8.0)) * mImagesCnt, LinearLayout.LayoutParams.MATCH_PARENT);
            gv_image.setLayoutParams(params);
        }

    }

    @Override
    public void onClick(View view) {
        // Every click target set up in onCreateView is routed through this one switch by view id.
        switch (view.getId()){
            case R.id.btn_call:{
                // The number to call comes from CustomUtil.getCustomUser(item).phone, not directly
                // from the User.
                CustomUser user = CustomUtil.getCustomUser(item);
                IntentUtil.goCall(getContext(), user.phone);
                break;
            }
            case R.id.btn_chatting:{

                // A failed login check returns at once, so no chat screen opens.
                if(!CustomUtil.checkLogin(getContext())) return;
                ArrayList<User> list = new ArrayList<>();
                list.add(item);

                Intent intent = new Intent(getContext(), ChattingActivity.class);
                // The chat screen gets a one-element list that holds only this profile, as
                // "friendList".
                intent.putExtra("friendList", list);
                getContext().startActivity(intent);
                break;
            }
            case R.id.btn_go_daummap:
                // Passes the stored coordinates to CustomUtil.goKaoKaoMapApp.
                CustomUtil.goKaoKaoMapApp(getContext(), item.getLatitude(), item.getLongitude());
                break;
            case R.id.btn_image:
                selectTab(1);
                break;

            case R.id.btn_video:
                selectTab(0);
                break;
            case R.id.btn_service_content:
                selectTab(2);
                break;
            case R.id.btn_prev:{
                // Wraps around: with 3 images, prev on position 0 goes to 2.
                int position = vp_image.getCurrentItem();
                int total = ((ImagePagerAdapter) vp_image.getAdapter()).getCount();

                if(position > 0){
                    vp_image.setCurrentItem(position - 1);
                }else{
                    vp_image.setCurrentItem(total - 1);
                }
                break;
            }
            // Wraps the other way: with 3 images, next on position 2 goes back to 0.
            case R.id.btn_next:{
                int position = vp_image.getCurrentItem();
                int total = ((ImagePagerAdapter) vp_image.getAdapter()).getCount();

                if(position < total - 1){
                    vp_image.setCurrentItem(position + 1);
                }else{
                    vp_image.setCurrentItem(0);
                }

                break;
            }
            case R.id.iv_like:
                if(!CustomUtil.checkLogin(getContext())) return;
                // A null tag, before init has run, counts as off, so the first tap adds.
                if(iv_like.getTag() != null && (boolean) iv_like.getTag()){
                    // Code 1 marks a like; the same code comes back in the callback's gb argument.
                    new DelFavoriteTask(getContext(), String.valueOf(item.getId()), 1, this).execute();
                 }else{
                   new AddFavoriteTask(getContext(), String.valueOf(item.getId()), 1, this).execute();
                }
                break;
            case R.id.iv_favorite:
                if(!CustomUtil.checkLogin(getContext())) return;
                // Code 2 marks a favorite, and the callback uses it to pick the icon to update.
                if(iv_favorite.getTag() != null && (boolean) iv_favorite.getTag()){
                    new DelFavoriteTask(getContext(), String.valueOf(item.getId()), 2, this).execute();
                }else{
                    new AddFavoriteTask(getContext(), String.valueOf(item.getId()), 2, this).execute();
                }
                break;
            case R.id.tv_url:
                // user_gb 1 opens store_url and 2 opens url; any other value does nothing.
                if(item.getUser_gb() == 1){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getStore_url())));
                }else if(item.getUser_gb() == 2){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
                }
                break;

        }

    }

    /**
     * Treats only a non-null result whose status is "0" as success. It then shows a message, turns
     * the icon indicated by gb off at once, and calls refresh so the counters and flags reload
     * from the server. Any other result changes nothing on screen.
     */
    @Override
    public void onDelFavorite(RequestResult result, String user_id, int gb) {
        if(result != null && "0".equals(result.get_STATUS())){
            if(gb == 1){
                ToastUtil.show(getContext(), getString(R.string.del_likes_msg));
                initLikes(false);
            }else if(gb == 2){
                ToastUtil.show(getContext(), getString(R.string.del_favorite_msg));
                initFavorite(false);
            }

           // The reload lets init replace the counters and reset both icons from the server's
           // flags.
           refresh();
        }
    }

    /**
     * Same as onDelFavorite, but a success turns the icon on and shows the add message before
     * refresh reloads the counts.
     */
    @Override
    public void onAddFavorite(RequestResult result, String user_id, int gb) {
        if(result != null && "0".equals(result.get_STATUS())){
            if(gb == 1){
                ToastUtil.show(getContext(), getString(R.string.add_likes_msg));
                initLikes(true);
            }else if(gb == 2){
                ToastUtil.show(getContext(), getString(R.string.add_favorite_msg));
                initFavorite(true);
            }

            refresh();
        }
    }

    /**
     * Clears all three tabs to the white-line background and gray text, hides all three panels,
     * then highlights the chosen tab and shows its panel; 0 is video, 1 images, 2 service content.
     */
    private void selectTab(int tab){
        btn_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_white_line));
        btn_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_white_line));
        btn_service_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_white_line));

        btn_video.setTextColor(getResources().getColor(R.color.graySecond));
        btn_image.setTextColor(getResources().getColor(R.color.graySecond));
        btn_service_content.setTextColor(getResources().getColor(R.color.graySecond));

        // Hiding every panel first keeps at most one visible; a value other than 0, 1 or 2 leaves
        // them all hidden.
        view_video.setVisibility(View.GONE);
        view_introduce_img.setVisibility(View.GONE);
        view_service_content.setVisibility(View.GONE);

        if(tab == 0) {
            // 동영상
            view_video.setVisibility(View.VISIBLE);
            btn_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_red_line));
            btn_video.setTextColor(Color.parseColor("#e52d2d"));
        }else if(tab == 1){
            // 소개이미지
            view_introduce_img.setVisibility(View.VISIBLE);
            btn_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_red_line));
            btn_image.setTextColor(Color.parseColor("#e52d2d"));
        }else if(tab == 2){
            // 서비스 내용

            view_service_content.setVisibility(View.VISIBLE);
            btn_service_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_red_line));
            btn_service_content.setTextColor(Color.parseColor("#e52d2d"));
        }

    }

}
