/*
 * Lists products with their name and price and, when isSelect is set, a radio button for a single
 * choice. Tapping a row records its position and redraws, so only that row shows checked.
 * getSelectItem then returns the product at that position, or null if nothing has been tapped.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Product;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<Product>{

    private ArrayList<Product> items;
    /**
     * -1 means nothing is selected yet.
     */
    private int selectPosition = -1;
    private boolean isSelect = true;

	public ProductAdapter(Context context, ArrayList<Product> items, boolean isSelect) {
		super(context, R.layout.adapter_product, items);
        this.items = items;
        this.isSelect = isSelect;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if(view==null){
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_product, parent, false);
		}

        TextView tv_product_nm      = (TextView) view.findViewById(R.id.tv_product_nm);
        TextView tv_price           = (TextView) view.findViewById(R.id.tv_price);
        RadioButton rb              = (RadioButton) view.findViewById(R.id.radiobutton);

        tv_product_nm.setText(getItem(position).getProduct_nm());
        // "%,d" groups thousands in the default locale, e.g. 15000 becomes "15,000원".
        tv_price.setText(String.format("%,d", getItem(position).getPrice()) + "원");

        if (isSelect){
            rb.setVisibility(View.VISIBLE);
        } else {
            rb.setVisibility(View.GONE);
        }

        // Both branches set the state so a recycled row cannot keep a check from another position.
        if (position == selectPosition){
            rb.setChecked(true);
        } else {
            rb.setChecked(false);
        }
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The selection is kept by position, not by product, so it stays on the same index
                // if the list changes.
                selectPosition = position;
                ProductAdapter.this.notifyDataSetChanged();
			}
		});
		return view;
	}
	
	public Product getSelectItem(){
	    if (selectPosition >= 0){
            return items.get(selectPosition);
        }
        return null;
    }
}
