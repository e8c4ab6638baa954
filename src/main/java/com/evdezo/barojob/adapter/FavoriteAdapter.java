package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.asyncTask.AddFavoriteTask;
import com.evdezo.barojob.asyncTask.DelFavoriteTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * My favourites (favorite type 2). Each row shows the favourite user (the favorite_* side of the
 * row). The star buttons take a user off the list and put them back, without reloading.
 */
public class FavoriteAdapter extends ArrayAdapter<User> implements AddFavoriteTask.IAddFavoriteListener, DelFavoriteTask.IDelFavoriteListener {

    private static final int FAVORITE_TYPE = 2;

    private ArrayList<User> items = new ArrayList<>();
    /** One flag per row: still a favourite. All true at first; indexes follow items. */
    private Boolean[] favoriteArray;
    private ImageLoader imageLoader;

    public FavoriteAdapter(@NonNull Context context, @NonNull ArrayList<User> items) {
        super(context, R.layout.adapter_favorite, items);
        this.items = items;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        favoriteArray = new Boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            favoriteArray[i] = true;
        }
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_favorite, parent, false);
        }

        ImageView ivProfile = (ImageView) v.findViewById(R.id.iv_profile);
        TextView tvUserNm = (TextView) v.findViewById(R.id.tv_user_nm);
        TextView tvInfo = (TextView) v.findViewById(R.id.tv_info);
        TextView tvPhone = (TextView) v.findViewById(R.id.tv_phone);
        TextView tvDistance = (TextView) v.findViewById(R.id.tv_distance);
        Button btnFavoriteY = (Button) v.findViewById(R.id.btn_favorite_y);
        Button btnFavoriteN = (Button) v.findViewById(R.id.btn_favorite_n);

        // the favourite user's name, phone, message and picture (store fields for a store user)
        final CustomUser customUser = CustomUtil.getCustomUser(getItem(position));

        if (customUser.img == null || customUser.img.equals("")) {
            ivProfile.setImageResource(R.drawable.no_profile);
        } else {
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + customUser.img), ivProfile);
        }
        tvUserNm.setText(customUser.name);
        tvPhone.setText(customUser.phone != null ? PhoneNumberUtils.formatNumber(customUser.phone) : "");
        if (customUser.msg != null && !customUser.msg.equals("")) {
            tvInfo.setText(customUser.msg);
        } else {
            tvInfo.setText("-");
        }
        tvDistance.setVisibility(View.GONE);

        // A filled star while still a favourite, an empty one after it was taken off.
        if (favoriteArray[position]) {
            btnFavoriteY.setVisibility(View.VISIBLE);
            btnFavoriteN.setVisibility(View.GONE);
        } else {
            btnFavoriteY.setVisibility(View.GONE);
            btnFavoriteN.setVisibility(View.VISIBLE);
        }

        btnFavoriteY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DelFavoriteTask(getContext(), String.valueOf(getItem(position).getFavorite_user_id()), FAVORITE_TYPE, FavoriteAdapter.this).execute();
            }
        });

        btnFavoriteN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddFavoriteTask(getContext(), String.valueOf(getItem(position).getFavorite_user_id()), FAVORITE_TYPE, FavoriteAdapter.this).execute();
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The details screen shows the user whose id is set, here the favourite user.
                User user = getItem(position);
                user.setId(customUser.id);
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                intent.putExtra("item", user);
                getContext().startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onAddFavorite(RequestResult result, String favorite_user_id, int favorite_type) {
        if (result != null && "0".equals(result.get_STATUS())) {
            setFavorite(favorite_user_id, true);
            ToastUtil.show(getContext(), getContext().getString(R.string.add_favorite_msg));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDelFavorite(RequestResult result, String favorite_user_id, int favorite_type) {
        if (result != null && "0".equals(result.get_STATUS())) {
            setFavorite(favorite_user_id, false);
            ToastUtil.show(getContext(), getContext().getString(R.string.del_favorite_msg));
        }
        notifyDataSetChanged();
    }

    private void setFavorite(String favorite_user_id, boolean isFavorite) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i).getFavorite_user_id()).equals(favorite_user_id)) {
                favoriteArray[i] = isFavorite;
                break;
            }
        }
    }
}
