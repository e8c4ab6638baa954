/*
 * Lists users saved under one favorite type, showing each user's name, message and profile picture
 * with a delete button. Rows read their display fields through CustomUtil.getCustomUser, load the
 * picture through ImageLoader from a URL built with the base_url format string, and open
 * UserDetailsActivity when tapped. Delete asks for confirmation, then runs DelFavoriteTask with
 * the row's favorite user id and this adapter's type. onDelFavorite removes the matching user only
 * when the server reports status "0", and refreshes in every case.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.asyncTask.DelFavoriteTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAuthorityAdapter extends ArrayAdapter<User> implements DelFavoriteTask.IDelFavoriteListener {
    private ImageLoader imageLoader;
    /**
     * Passed unchanged to every DelFavoriteTask this adapter starts.
     */
    private int favorite_type;
    private String searchText = "";
    private List<User> items = new ArrayList<>();
    private Boolean[] favoriteArray = null;

    public UserAuthorityAdapter(Context context, ArrayList<User> itemList, int favorite_type) {
        super(context, R.layout.adapter_user_authority, itemList);

        // Becomes the backing list given to ArrayAdapter, so removing from it in onDelFavorite
        // changes the rows shown.
        items = itemList;
        this.favorite_type = favorite_type;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        // no_profile is set as the loader's default drawable for profile pictures.
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        favoriteArray = new Boolean[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            favoriteArray[i] = true;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_user_authority, parent, false);
        }
        ImageView iv_profile = (ImageView) convertView.findViewById(R.id.iv_profile);
        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
        Button btn_del = (Button) convertView.findViewById(R.id.btn_del);

        CustomUser customUser = CustomUtil.getCustomUser(getItem(position));
        tv_user_nm.setText(customUser.name);

        // A null or empty message shows "-" instead.
        if (customUser.msg != null && !customUser.msg.equals("")) {
            tv_msg.setText(customUser.msg);
        } else {
            tv_msg.setText("-");
        }

        // base_url works as a format string here, with "/" plus the image name as its argument.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + customUser.img), iv_profile);

        btn_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("삭제하시겠습니까?");
                builder.setNegativeButton("취소", null);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request names the user by favorite user id rather than by position,
                        // so the callback can find the user even if the list changed meanwhile.
                        new DelFavoriteTask(getContext(), String.valueOf(getItem(position).getFavorite_user_id()), favorite_type, UserAuthorityAdapter.this).execute();
                    }
                });
                builder.show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                User user = getItem(position);
                // getItem returns the list's own User, so this overwrites that object's id with
                // the favorite user id before it goes to the detail screen.
                user.setId(getItem(position).getFavorite_user_id());
                intent.putExtra("item", user);
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onDelFavorite(RequestResult result, String userId, int favorite_type) {
        if (result != null && "0".equals(result.get_STATUS())) {
            // Removes only the first user whose favorite user id matches. userId came from
            // String.valueOf of a long, so parsing it back gives the same number.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getFavorite_user_id() == Long.valueOf(userId).longValue()) {
                    items.remove(i);
                    break;
                }
            }

            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        }
        // Runs even when the delete failed, and then redraws the unchanged list.
        notifyDataSetChanged();
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // Stores the text and redraws the list.
        this.searchText = searchText;
        notifyDataSetChanged();
    }
}
