/*
 * Shows a list of User rows, each with a profile image loaded through ImageLoader, the store name
 * run through SearchUtil.searchHighlight, and a details button that opens UserDetailsActivity with
 * that row's User. Rows are reused from convertView and re-bound on every getView call.
 * getDisplayName is separate from row binding: it looks up a name in the device contacts for a
 * phone number.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CallResultAdapter extends ArrayAdapter<User> {

    private List<User> items = new ArrayList<User>();
    private ImageLoader imageLoader;

    /**
     * Search text handed to SearchUtil.searchHighlight together with each row's name.
     */
    private String searchText = "";

    public CallResultAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_call_result, items);
        this.items = items;
        // One loader serves every row of the adapter, and no_profile is set as its default
        // drawable.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;

        // A recycled row already has the layout inflated, so only a fresh row needs inflating.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_call_result, parent, false);
        }

        final ImageView iv_profile = (ImageView) rowView.findViewById(R.id.iv_profile);
        final TextView tv_user_nm = (TextView) rowView.findViewById(R.id.tv_user_nm);
        final TextView tv_info = (TextView) rowView.findViewById(R.id.tv_info);
        final TextView tv_phone = (TextView) rowView.findViewById(R.id.tv_phone);
        final TextView tv_contacts_nm = (TextView) rowView.findViewById(R.id.tv_contacts_nm);
        final Button btn_details = (Button) rowView.findViewById(R.id.btn_details);

        // The store name, the search text and the list IndexUtil.getChoSungList builds from that
        // same name all go to the highlighter, whose result is set on the row.
        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getStore_nm(), IndexUtil.getChoSungList(getItem(position).getStore_nm())));

        // The image URL is the base_url string resource formatted with "/" plus the user's
        // profile_img value.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);

        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                // The User is put into the intent as extra "item", so User must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return rowView;
    }

    /**
     * Returns the display name of the first contact phone entry, in ascending name order, whose
     * number matches once dashes are removed from both sides, or null when none matches. Example:
     * "12-34" is searched as "1234" and matches a stored "1-234". Reading the contacts provider
     * needs the READ_CONTACTS permission.
     */
    public String getDisplayName(String number) {
        String response = null;

        // compare against the stored number with dashes stripped
        String selection = "REPLACE(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", '-', '') = ?";
        String[] selectionArgs = { number.replace("-", "") };

        String[] fields = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        Cursor cur = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, fields, selection, selectionArgs, ContactsContract.PhoneLookup.DISPLAY_NAME + " ASC");

        // Only the first row is read, because the break ends the loop after one name.
        while (cur.moveToNext()) {
            String displayName = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String phoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            LogUtil.e("aa", "displayName=" + displayName + "&number=" + phoneNumber);

            response = displayName;

            break;
        }

        cur.close();

        return response;
    }

}
