/*
 * Turns one chat message at a time into a Google Maps marker whose icon is a picture of a chat
 * bubble. The constructor inflates a single marker layout and caches its child views. addMarker
 * calls initView to fill that layout for the given message, then createDrawableFromView draws it
 * into a bitmap that becomes the icon. The same views are reused for every message, so each call
 * overwrites what the previous message left. getBitmapFromURL fetches the bubble's images over
 * HTTP on the calling thread.
 */
package com.evdezo.barojob.myUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.asyncTask.DownloadFileTask;
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.utils.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingMapUtil {

    private ChattingRoom item = null;
    private Context context = null;
    private GoogleMap googleMap = null;

    /**
     * Root of the inflated marker layout and the view drawn into each marker bitmap; every view
     * field below is one of its descendants.
     */
    private View view_chatting = null;
    private View view_root = null;
    private ImageView iv_profile = null;
    private TextView tv_user_nm = null;
    private View view_msg = null;
    private TextView tv_msg = null;
    private TextView tv_created_time = null;

    /**
     * Picture section shared by photo, location and video messages; iv_video_play overlays it only
     * for video.
     */
    private View view_attachment = null;
    private ImageView iv_attachment = null;
    private ImageView iv_video_play = null;
    private TextView tv_file_nm = null;
    private TextView tv_file_size = null;
    private Button btn_file = null;

    /**
     * Phone request section: the label, the number to call and the call button.
     */
    private View view_phone_request = null;
    private TextView tv_phone_request_label = null;
    private TextView tv_call_number = null;
    private Button btn_call = null;

    /**
     * Section holding the file name and size, shown only for file messages.
     */
    private View view_file = null;

    /**
     * Contact card section; tv_contacts shows the shared contact's display name.
     */
    private View view_contacts = null;
    private TextView tv_contacts_label = null;
    private TextView tv_contacts = null;


    /**
     * Inflates and binds the views at once, so addMarker can be called right after construction;
     * context is later cast to Activity, so it must be one.
     */
    public ChattingMapUtil(Context context, GoogleMap googleMap, ChattingRoom item) {
        this.context = context;
        this.googleMap = googleMap;
        this.item = item;
        setCustomMarkerView();
    }

    /**
     * Looks up every child view once, so initView only has to change their content, colours and
     * visibility.
     */
    private void setCustomMarkerView() {

        // Inflated without a parent, so the root gets no layout params here;
        // createDrawableFromView supplies WRAP_CONTENT ones before measuring.
        view_chatting = LayoutInflater.from(context).inflate(R.layout.marker_chatting, null);

        view_root = view_chatting.findViewById(R.id.view_root);
        tv_user_nm = (TextView) view_chatting.findViewById(R.id.tv_user_nm);
        iv_profile = (ImageView) view_chatting.findViewById(R.id.iv_profile);
        view_msg = view_chatting.findViewById(R.id.view_msg);
        tv_msg = (TextView) view_chatting.findViewById(R.id.tv_msg);
        tv_created_time = (TextView) view_chatting.findViewById(R.id.tv_created_time);

        view_attachment = view_chatting.findViewById(R.id.view_attachment);
        iv_attachment = (ImageView) view_chatting.findViewById(R.id.iv_attachment);
        iv_video_play = (ImageView) view_chatting.findViewById(R.id.iv_video_play);
        btn_file = (Button) view_chatting.findViewById(R.id.btn_file);

        view_phone_request = view_chatting.findViewById(R.id.view_phone_request);
        btn_call = (Button) view_chatting.findViewById(R.id.btn_call);
        tv_call_number = (TextView) view_chatting.findViewById(R.id.tv_call_number);

        view_file = view_chatting.findViewById(R.id.view_file);
        tv_file_nm = (TextView) view_chatting.findViewById(R.id.tv_file_nm);
        tv_file_size = (TextView) view_chatting.findViewById(R.id.tv_file_size);

        view_contacts = view_chatting.findViewById(R.id.view_contacts);
        tv_contacts = (TextView) view_chatting.findViewById(R.id.tv_contacts);

        tv_phone_request_label = (TextView) view_chatting.findViewById(R.id.tv_phone_request_label);
        tv_contacts_label = (TextView) view_chatting.findViewById(R.id.tv_contacts_label);

        //마커 안의 버튼은 포커스와 클릭을 받지 않도록 함
        btn_file.setFocusable(false);
        btn_file.setClickable(false);
        btn_call.setFocusable(false);
        btn_call.setClickable(false);
    }

    /**
     * Renders the view off-screen into an ARGB_8888 bitmap sized to the view's measured size. The
     * display metrics come from the Activity's window manager, so a non-Activity context throws
     * ClassCastException.
     */
    private Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts are passed as measure specs, and their top mode bits are zero.
        // MeasureSpec therefore reads them as UNSPECIFIED (1080 gives mode UNSPECIFIED), and the
        // view measures to its natural content size.
        view.measure(displayMetrics.widthPixels,displayMetrics.heightPixels);
        // Laid out over the whole screen, but the bitmap below uses the measured size, so only the
        // content area ends up in the icon.
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // A view that measures to zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds marker options for one message at its latitude and longitude and returns them;
     * nothing here adds them to googleMap.
     */
    public MarkerOptions addMarker(final ChattingMsg chattingMsg, boolean isSelect) {
        LatLng POSITION = new LatLng(chattingMsg.getLatitude(), chattingMsg.getLongitude());

        // Must run before the icon is drawn, because the bitmap is a snapshot of whatever the
        // shared views hold at that moment.
        initView(chattingMsg);

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.title(chattingMsg.getUser_nm());

        // The snippet is set only for messages that have text; the others keep the MarkerOptions
        // default.
        if (chattingMsg.getMsg() != null) {
            markerOptions.snippet(chattingMsg.getMsg());
        }
        markerOptions.position(POSITION);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, view_chatting)));

        return markerOptions;
    }

    /**
     * Fills the shared marker views for one message, in this order: colours by sender, name,
     * profile picture, text, one type-specific section made visible, then the time. It reads
     * MainApplication.mUser, so a signed-in user is required. A msg_type outside 1–7 and 51–57
     * leaves every section's visibility as the previous message set it.
     */
    private void initView(final ChattingMsg chattingMsg) {

        // Own messages (sender id equals the signed-in user's id) get the outgoing bubble and
        // white text; everyone else's get the incoming bubble with gray text.
        if (chattingMsg.getUser_id() == MainApplication.mUser.getId()) {
            view_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.marker_out_message_bg));
            tv_created_time.setTextColor(context.getResources().getColor(R.color.white));
            tv_user_nm.setTextColor(context.getResources().getColor(R.color.white));
            tv_msg.setTextColor(context.getResources().getColor(R.color.white));
            tv_file_nm.setTextColor(context.getResources().getColor(R.color.white));
            tv_file_size.setTextColor(context.getResources().getColor(R.color.white));
            btn_file.setTextColor(context.getResources().getColor(R.color.white));
            tv_phone_request_label.setTextColor(context.getResources().getColor(R.color.white));
            tv_call_number.setTextColor(context.getResources().getColor(R.color.white));
            btn_call.setTextColor(context.getResources().getColor(R.color.white));
            tv_contacts_label.setTextColor(context.getResources().getColor(R.color.white));
            tv_contacts.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            view_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.marker_in_message_bg));
            tv_created_time.setTextColor(context.getResources().getColor(R.color.grayPrimary));
            tv_user_nm.setTextColor(context.getResources().getColor(R.color.grayPrimary));
            tv_msg.setTextColor(context.getResources().getColor(R.color.grayPrimary));
            tv_file_nm.setTextColor(context.getResources().getColor(R.color.grayPrimary));
            tv_file_size.setTextColor(context.getResources().getColor(R.color.secondary_text_default_material_light));
            btn_file.setTextColor(context.getResources().getColor(R.color.grayPrimary));
            tv_phone_request_label.setTextColor(context.getResources().getColor(R.color.grayPrimary));
            tv_call_number.setTextColor(context.getResources().getColor(R.color.secondary_text_default_material_light));
            btn_call.setTextColor(context.getResources().getColor(R.color.grayPrimary));
            tv_contacts_label.setTextColor(context.getResources().getColor(R.color.grayPrimary));
            tv_contacts.setTextColor(context.getResources().getColor(R.color.secondary_text_default_material_light));
        }

        tv_user_nm.setText(chattingMsg.getUser_nm());


        // The profile image path is put into the base_url format string after a slash; if the
        // fetch fails, no_profile is shown instead.
        iv_profile.setImageBitmap(getBitmapFromURL(context.getString(R.string.base_url, "/" + chattingMsg.getProfile_img()), R.drawable.no_profile));

        // A null msg clears whatever text tv_msg already held from the previous message.
        if (chattingMsg.getMsg() != null) {
            tv_msg.setText(chattingMsg.getMsg());
        } else {
            tv_msg.setText("");
        }

        //메시지 종류: 1/51 텍스트, 2/52 사진, 3/53 파일, 4/54 위치, 5/55 전화 요청, 6/56 동영상, 7/57 연락처
        if (chattingMsg.getMsg_type() == 51 || chattingMsg.getMsg_type() == 1) {
            if (chattingMsg.getMsg_type() == 51) {
                view_msg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_individual_chatting));
            }
            // Each branch sets all six section visibilities, so a section left visible by the
            // previous message is hidden again.
            tv_msg.setVisibility(View.VISIBLE);
            view_attachment.setVisibility(View.GONE);
            view_file.setVisibility(View.GONE);
            view_phone_request.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
            view_contacts.setVisibility(View.GONE);
        } else if (chattingMsg.getMsg_type() == 52 || chattingMsg.getMsg_type() == 2) {
            if (chattingMsg.getMsg_type() == 52) {
                view_msg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_individual_chatting));
            }

            // The photo preview is loaded synchronously from the attachment path, falling back to
            // noimage.
            String url = context.getString(R.string.base_url, "/" + chattingMsg.getAttachment());
            iv_attachment.setImageBitmap(getBitmapFromURL(url, R.drawable.noimage));

            // Opens the full-screen photo viewer with a one-element path array, starting at
            // position 0.
            view_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent photoDetailsIntent = new Intent(context, PhotoDetailsActivity.class);
                    String[] imagePaths = {chattingMsg.getAttachment()};
                    int position = 0;
                    photoDetailsIntent.putExtra("position", position);
                    photoDetailsIntent.putExtra("imagePaths", imagePaths);
                    context.startActivity(photoDetailsIntent);
                }
            });

            tv_msg.setVisibility(View.GONE);
            view_attachment.setVisibility(View.VISIBLE);
            view_file.setVisibility(View.GONE);
            view_phone_request.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
            view_contacts.setVisibility(View.GONE);
        } else if (chattingMsg.getMsg_type() == 53 || chattingMsg.getMsg_type() == 3) {
            if (chattingMsg.getMsg_type() == 53) {
                view_msg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_individual_chatting));
            }
            tv_file_nm.setText(chattingMsg.getAttachment_nm());
            // FileUtil turns the attachment size into a readable string.
            tv_file_size.setText(FileUtil.readableFileSize(chattingMsg.getAttachment_size()));

            view_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The download URL is built from the attachment path, and attachment_nm serves
                    // as the saved file name.
                    new DownloadFileTask(context, context.getString(R.string.base_url, "/" + chattingMsg.getAttachment()), chattingMsg.getAttachment_nm()).execute();
                }
            });

            view_file.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so it passes on to default
                    // handling.
                    return false;
                }
            });

            tv_msg.setVisibility(View.GONE);
            view_attachment.setVisibility(View.GONE);
            view_file.setVisibility(View.VISIBLE);
            view_phone_request.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
            view_contacts.setVisibility(View.GONE);
        } else if (chattingMsg.getMsg_type() == 55 || chattingMsg.getMsg_type() == 5) {
            if (chattingMsg.getMsg_type() == 55) {
                view_msg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_individual_chatting));
            }
            // For phone requests attachment_nm holds the number; it is displayed formatted but
            // dialed as stored.
            tv_call_number.setText(PhoneNumberUtils.formatNumber(chattingMsg.getAttachment_nm()));

            view_phone_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                    // permission; the NEW_TASK flag lets the call start from any Context.
                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + chattingMsg.getAttachment_nm()));
                    intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentCall);
                }
            });

            view_phone_request.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
            tv_msg.setVisibility(View.GONE);
            view_attachment.setVisibility(View.GONE);
            view_file.setVisibility(View.GONE);
            view_phone_request.setVisibility(View.VISIBLE);
            iv_video_play.setVisibility(View.GONE);
            view_contacts.setVisibility(View.GONE);
        } else if (chattingMsg.getMsg_type() == 54 || chattingMsg.getMsg_type() == 4) {

            if (chattingMsg.getMsg_type() == 54) {
                view_msg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_individual_chatting));
            }
            // Location messages show the attachment image as their map preview.
            String url = context.getString(R.string.base_url, "/" + chattingMsg.getAttachment());
            iv_attachment.setImageBitmap(getBitmapFromURL(url, R.drawable.noimage));

            view_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chattingMsg.getAttachment_nm() != null) {
                        //첨부 이름은 "이름,위도,경도" 형식
                        String[] attchments = chattingMsg.getAttachment_nm().split(",");
                        // Fewer than three comma pieces throw ArrayIndexOutOfBoundsException; for
                        // example "Office,37.5,127.0" becomes geo:0,0?q=37.5,127.0(Office).
                        String geoName = attchments[0];
                        String latitude = attchments[1];
                        String longitude = attchments[2];

                        // A geo URI centred at 0,0 with a query of lat,lon(label) drops a labelled
                        // pin at the shared spot.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + geoName + ")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Restricted to the Google Maps app; resolveActivity returns null when
                        // that app is absent, and then the click does nothing.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mapIntent);
                        }
                    }
                }
            });

            tv_msg.setVisibility(View.GONE);
            view_attachment.setVisibility(View.VISIBLE);
            view_file.setVisibility(View.GONE);
            view_phone_request.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
            view_contacts.setVisibility(View.GONE);
        } else if (chattingMsg.getMsg_type() == 56 || chattingMsg.getMsg_type() == 6) {
            if (chattingMsg.getMsg_type() == 56) {
                view_msg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_individual_chatting));
            }
            // The video preview image comes from the etc field, while the click downloads the
            // attachment itself.
            String url = context.getString(R.string.base_url, "/" + chattingMsg.getEtc());
            iv_attachment.setImageBitmap(getBitmapFromURL(url, R.drawable.noimage));

            view_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadFileTask(context, context.getString(R.string.base_url, "/" + chattingMsg.getAttachment()), chattingMsg.getAttachment_nm()).execute();
                }
            });

            tv_msg.setVisibility(View.GONE);
            view_attachment.setVisibility(View.VISIBLE);
            view_file.setVisibility(View.GONE);
            view_phone_request.setVisibility(View.GONE);
            // Video is the only type that shows the play overlay on top of the preview.
            iv_video_play.setVisibility(View.VISIBLE);
            view_contacts.setVisibility(View.GONE);

        } else if (chattingMsg.getMsg_type() == 57 || chattingMsg.getMsg_type() == 7) {
            if (chattingMsg.getMsg_type() == 57) {
                view_msg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_individual_chatting));
            }
            // attachment_nm carries JSON with DISPLAY_NAME and NUMBER keys. When it is null or
            // empty, tv_contacts and its listeners keep whatever an earlier contact message set.
            if (chattingMsg.getAttachment_nm() != null && !chattingMsg.getAttachment_nm().equals("")) {
                try {

                    JSONObject contactsObj = new JSONObject(chattingMsg.getAttachment_nm());
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch below just like malformed JSON.
                    final String DISPLAY_NAME = contactsObj.getString("DISPLAY_NAME");
                    final String NUMBER = contactsObj.getString("NUMBER");

                    tv_contacts.setText(DISPLAY_NAME);

                    view_contacts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // ACTION_INSERT on the contacts URI opens the new-contact form,
                            // prefilled with the name and number extras.
                            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

                            Bundle extras = new Bundle();

                            //삽입할 전화번호
                            extras.putString(ContactsContract.Intents.Insert.PHONE, NUMBER);

                            //삽입할 이름
                            extras.putString(ContactsContract.Intents.Insert.NAME, DISPLAY_NAME);
                            //엑스트라 넣어줌
                            intent.putExtras(extras);

                            context.startActivity(intent);
                        }
                    });

                    view_contacts.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return false;
                        }
                    });
                } catch (JSONException e) {
                    // On bad JSON the name is blanked and the click listener dropped, so a stale
                    // contact is not offered for insertion; the long-click listener stays.
                    e.printStackTrace();
                    tv_contacts.setText("");
                    view_contacts.setOnClickListener(null);
                }
            }


            tv_msg.setVisibility(View.GONE);
            view_attachment.setVisibility(View.GONE);
            view_file.setVisibility(View.GONE);
            view_phone_request.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
            view_contacts.setVisibility(View.VISIBLE);
        }

        // The pattern gives year.month.day, the weekday short name in parentheses, then the time
        // on a 24-hour clock.
        tv_created_time.setText(DateUtil.longToFormat(chattingMsg.getCreated_time(), "yyyy.MM.dd(E) HH:mm"));
    }

    private boolean isReadMsg(String user_id, ChattingMsg chattingMsg) {
        String unread_user_ids = chattingMsg.getUnread_user_ids();
        if (unread_user_ids != null) {
            String[] unreadUsers = unread_user_ids.split(",");
            for (int i = 0; i < unreadUsers.length; i++) {
                if (unreadUsers[i].equals(user_id)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fetches and decodes an image over HttpURLConnection. When decoding yields null or any
     * IOException occurs, it returns the fail_resId drawable as a bitmap. With a fail_resId of
     * zero or less, those cases return null instead.
     */
    private Bitmap getBitmapFromURL(String src, int fail_resId) {
        // Backslashes in stored paths become slashes, so the URL parses.
        src = src.replace("\\", "/");
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // HTTP error statuses such as 404 make getInputStream throw FileNotFoundException, an
            // IOException, so they take the fallback path.
            input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);

            // decodeStream returns null for data it cannot decode rather than throwing, so that
            // case needs its own fallback check.
            if (bitmap == null && fail_resId > 0) {
                bitmap = Converter.drawableToBitmap(context.getResources().getDrawable(fail_resId));
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            if (fail_resId > 0) {
                return Converter.drawableToBitmap(context.getResources().getDrawable(fail_resId));
            } else {
                return null;
            }

        } finally {
            // Runs on every path, closing the stream and releasing the connection even after a
            // failure.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
