/*
 * Binds each request to a row showing its image, type, category path with transaction type, price,
 * area, title, content, address and distance, and opens its details screen for a result when the
 * row is tapped. The ArrayAdapter holds the list passed in, and getView reads every field through
 * getItem, reusing recycled rows, so every view is set again on each call.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.RequestDetailsFragmentActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RequestAdapter extends ArrayAdapter<Request> {

    private ArrayList<Request> items = new ArrayList<Request>();
    /**
     * Loads request images by URL and is set up with noimage as its default drawable.
     */
    private ImageLoader imageLoader;

    SimpleDateFormat formatIn = new SimpleDateFormat("yyyyMMddHHmm");
    SimpleDateFormat formatOut = new SimpleDateFormat("yy.MM.dd (E) a hh:mm");

    public RequestAdapter(Context context, ArrayList<Request> mItems) {
        super(context, R.layout.adapter_request, mItems);
        this.items = mItems;
        imageLoader=new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()

                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_request, parent, false);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView tvReqGb = (TextView)convertView.findViewById(R.id.tv_req_gb);
        TextView tvCategory = (TextView)convertView.findViewById(R.id.tv_category);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
        TextView tvSquareMeasure = (TextView) convertView.findViewById(R.id.tv_square_measure);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView)convertView.findViewById(R.id.tv_content);
        TextView tvAddress = (TextView)convertView.findViewById(R.id.tv_address);
        TextView tvDistance = (TextView)convertView.findViewById(R.id.tv_distance);

        // Null and empty image names both show noimage without a load; otherwise the URL is the
        // base_url string resource filled with "/" plus the file name.
        if(getItem(position).getReq_img() == null || getItem(position).getReq_img().equals("")) {
            image.setImageResource(R.drawable.noimage);
        }
        else{
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getReq_img()), image);
        }

        tvReqGb.setText(CustomUtil.getReqGbText(getItem(position).getReq_gb()));
        String ctg = getItem(position).getParent_category_nm() + " > " + getItem(position).getCategory_nm();
        tvCategory.setText(ctg + " - " + CustomUtil.getTransactionTypeText(getItem(position).getTransaction_type()));

        // The price text depends on transaction type: 1 shows the selling price, 2 the deposit,
        // and 3 and 4 the deposit and the monthly price, each with grouping and the "만" suffix, so
        // a deposit of 1000 with a monthly price of 50 gives "1,000만 / 50만". Any other type leaves
        // the text empty.
        String price = "";
        if(getItem(position).getTransaction_type() == 1){
            price = String.format("%,d", getItem(position).getSelling_price()) + "만";
        }
        else if(getItem(position).getTransaction_type() == 2){
            price = String.format("%,d", getItem(position).getDeposit_price()) + "만";
        }
        else if(getItem(position).getTransaction_type() == 3){

            price = String.format("%,d", getItem(position).getDeposit_price()) + "만";
            price = price + " / "  + String.format("%,d", getItem(position).getMonthly_price()) + "만";
        }
        else if(getItem(position).getTransaction_type() == 4){

            price = String.format("%,d", getItem(position).getDeposit_price()) + "만";
            price = price + " / "  + String.format("%,d", getItem(position).getMonthly_price()) + "만";
        }
        tvPrice.setText(price);
        // The area keeps two decimals with grouping in the default locale, so 1234.5 prints as
        // "1,234.50 ㎡" where commas group digits.
        tvSquareMeasure.setText(String.format("%,.2f", getItem(position).getSquare_measure()) + " ㎡");

        tvTitle.setText(getItem(position).getTitle());
        tvContent.setText(getItem(position).getContent());
        tvAddress.setText(getItem(position).getReq_code_full_nm());
        // Distance shows only when strictly between 0 and 10000, rounded to one decimal (3.46
        // gives "3.5㎞"); zero, negative or larger values hide the view with GONE so it takes no
        // space. Both branches set visibility because a recycled row may carry the previous row's
        // state.
        if(getItem(position).getDistance() > 0d && getItem(position).getDistance() < 10000d)  {
            String distance = String.format("%.1f", getItem(position).getDistance());
            tvDistance.setText(distance + "㎞");

            tvDistance.setVisibility(View.VISIBLE);
        }
        else{
            tvDistance.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast requires an Activity context. Request code GO_REQUEST_DETAILS is what
                // the Activity's onActivityResult must check.
                Intent intent = new Intent(getContext(), RequestDetailsFragmentActivity.class);
                intent.putExtra("item", getItem(position));
                ((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_REQUEST_DETAILS);

            }
        });
        return convertView;
    }

}
