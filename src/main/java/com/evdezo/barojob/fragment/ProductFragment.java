/*
 * Lists products that GetProductTask fetches asynchronously for the User passed in the arguments.
 * newInstance stores the user as a Serializable, and onViewCreated reads it back before calling
 * refresh, which starts the task. The task calls back onGetProduct, which either binds a
 * ProductAdapter or clears the list. onCreateView wires the search row's click listener and the
 * search box's text watcher.
 */
package com.evdezo.barojob.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.ProductAdapter;
import com.evdezo.barojob.asyncTask.GetProductTask;
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class ProductFragment extends MainFragment implements View.OnClickListener, TextWatcher, GetProductTask.IGetProductListener {

    private User item;
    private View view_search;
    private EditText et_search;
    private ListView list;

    /**
     * The user may be null; refresh then falls back to 0 for the user_gb argument.
     */
    public static ProductFragment newInstance(User requestitem) {
        ProductFragment f = new ProductFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable("item", requestitem);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        list = (ListView)view.findViewById(android.R.id.list);
        et_search = (EditText)view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here, after onCreateView, so that the refresh call on the next line sees the user.
        item = (User)this.getArguments().getSerializable("item");
        refresh();
    }

    @Override
    public void refresh(){
        Product product = new Product();
        // This fragment is the listener, so the result comes back on onGetProduct.
        new GetProductTask(getContext(), 1, item == null ? 0 : item.getUser_gb(), this).execute();
    }

    @Override
    public void onGetProduct(ArrayList<Product> list) {
        // A null or empty result removes the adapter, so rows from an earlier load do not stay on
        // screen.
        if(list == null || list.size() <= 0){
            this.list.setAdapter(null);
        } else {
            // The third argument to ProductAdapter is passed as false.
            this.list.setAdapter(new ProductAdapter(getContext(), list, false));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Reads the search text only while an adapter is bound.
        if(this.list.getAdapter() != null){
            String text = this.et_search.getText().toString();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}
}
