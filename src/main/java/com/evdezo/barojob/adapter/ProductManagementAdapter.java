/*
 * Admin list of products showing name, formatted price and an audience label taken from
 * product_user_gb. Tapping a row opens AddProductActivity for that product. The row's more button
 * opens a modify/delete menu, where delete asks for confirmation and then runs DelProductTask with
 * this adapter as its listener. On success the host ProductManagementActivity is refreshed. As a
 * SectionIndexer it maps one section to each character of mSections, with section 0 covering names
 * that start with a digit.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddProductActivity;
import com.evdezo.barojob.activity.ProductManagementActivity;
import com.evdezo.barojob.asyncTask.DelProductTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductManagementAdapter extends ArrayAdapter<Product> implements SectionIndexer, DelProductTask.IDelCompleteListener {
	private ArrayList<Product> items = new ArrayList<>();
	private ImageLoader imageLoader;
	private String searchText = "";
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";

	public ProductManagementAdapter(Context context, ArrayList<Product> items) {
		super(context, R.layout.adapter_member_management, items);
		this.items = items;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if(view==null){
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_product_management, parent, false);
		}

		TextView tv_product_nm      = (TextView) view.findViewById(R.id.tv_product_nm);
        TextView tv_product_user_gb = (TextView) view.findViewById(R.id.tv_product_user_gb);
        TextView tv_price           = (TextView) view.findViewById(R.id.tv_price);

        tv_product_nm.setText(getItem(position).getProduct_nm());
        tv_price.setText(String.format("%,d", getItem(position).getPrice()) + "원");

        // Only the values 0, 1 and 2 set a label; any other value leaves the text as it was, which
        // on a recycled row is the previous row's label.
        if (getItem(position).getProduct_user_gb() == 0) {
            tv_product_user_gb.setText("(전체)");
        } else if (getItem(position).getProduct_user_gb() == 1) {
            tv_product_user_gb.setText("(업체)");
        } else if (getItem(position).getProduct_user_gb() == 2) {
            tv_product_user_gb.setText("(일반)");
        }

        view.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // This local array shadows the items field; index 0 is modify and index 1 is
                // delete, matching the checks below.
                final CharSequence[] items = new CharSequence[]{getContext().getString(R.string.modify), getContext().getString(R.string.delete)};

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 0) {
                            goAdd(getItem(position));
                        } else if (item == 1) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                            builder.setMessage(R.string.del_q);
                            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The product is looked up by position when the user confirms,
                                    // not when the menu opened.
                                    DelProductTask task = new DelProductTask(getContext(), getItem(position), ProductManagementAdapter.this);
                                    task.execute();
                                }
                            });

                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            builder.show();
                        }
                    }
                });
                builder.show();

            }
        });

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goAdd(getItem(position));
			}
		});

		return view;
	}

	/**
	 * Request code GO_ADD_PRODUCT reaches the hosting Activity's onActivityResult; getContext must
	 * be an Activity or the cast throws.
	 */
	private void goAdd(Product item){
		Intent intent = new Intent(getContext(), AddProductActivity.class);
		intent.putExtra("item", item);
		((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_ADD_PRODUCT);
	}

	@Override
    public void onDelProduct(RequestResult result) {
		// Status "0" is treated as success; the cast requires the host context to be a
		// ProductManagementActivity.
		if ("0".equals(result.get_STATUS())) {
			((ProductManagementActivity) getContext()).refresh();
			ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
		} else {
			ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
		}
	}


    @Override
    public int getPositionForSection(int section) {
        // Starts at the requested section and walks back toward 0 until some section has a
        // product, returning the first list index whose name starts with that section's character;
        // e.g. if section 3 has no match but section 2 matches at index 5, it returns 5, and with
        // no match at all it returns 0.
        for (int i=section; i >= 0; i--) {
            for (int j = 0; j < items.size(); j++) {
                if (i == 0) {
                    // section 0 collects names starting with a digit
                    for (int k = 0; k <= 9; k++) {
                        // Section 0 tests the first character against each digit from 0 to 9;
                        // empty names are skipped so charAt(0) cannot throw.
                        if (!items.get(j).getProduct_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getProduct_nm().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    // mSections.charAt(i) requires the section index to be below
                    // mSections.length().
                    if (!items.get(j).getProduct_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getProduct_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns one single-character string per character of mSections; an empty mSections
        // yields an empty array.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String search_text) {
        this.searchText = search_text;
        notifyDataSetChanged();
    }

}
