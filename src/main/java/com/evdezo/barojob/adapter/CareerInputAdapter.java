/*
 * Binds an editable list of Career rows. Each row has a top-level category spinner, a sub-category
 * spinner filled from the first choice, months and location fields, and a remove button. Text
 * edits are written straight into the Career objects. Spinner choices live in categoryInputList,
 * kept parallel to items by index, and are copied into each career's category_id only when
 * getItems is called. Changing a selection or removing a row calls notifyDataSetChanged, so every
 * row is re-bound and its listeners are recreated with current positions.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.InfoInputUserGb2Fragment;
import com.evdezo.barojob.model.Career;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.myUtils.CategoryUtil;

import java.util.ArrayList;

public class CareerInputAdapter extends ArrayAdapter<Career> {

    private Context context;
    private ArrayList<Career> items;
    private ArrayList<Category> categoryList = new ArrayList<Category>();
    private InfoInputUserGb2Fragment infoInputUserGb2Fragment;

    private ArrayList<CategoryInput> categoryInputList;

    public CareerInputAdapter(Context context, InfoInputUserGb2Fragment fragment, ArrayList<Career> items) {
        super(context, R.layout.adapter_career_input, items);
        this.context = context;
        this.items = items;
        this.infoInputUserGb2Fragment = fragment;

        categoryInputList = new ArrayList<CategoryInput>();
        // Top-level choices are the list returned for id 0, with a placeholder of id 0 put first
        // so that index 0 is not a real category.
        categoryList = CategoryUtil.getCategoryList(0L);
        Category category = new Category();
        category.setId(0L);
        category.setCategory_nm("선택해주세요.");
        categoryList.add(0, category);

        // One CategoryInput per career, at the same index, holding only the ids of its parent and
        // its category.
        for (int i = 0; i < items.size(); i++) {
            CategoryInput input = new CategoryInput();
            Career career = items.get(i);

            Category category1 = new Category();
            category1.setId(career.getParent_id());
            input.selectItem1 = category1;

            Category category2 = new Category();
            category2.setId(career.getCategory_id());
            input.selectItem2 = category2;

            categoryInputList.add(input);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_career_input, parent, false);
        }

        final Spinner sp_category_1 = (Spinner) rowView.findViewById(R.id.sp_category_1);
        final Spinner sp_category_2 = (Spinner) rowView.findViewById(R.id.sp_category_2);
        final EditText et_months = (EditText) rowView.findViewById(R.id.et_months);
        final EditText et_location = (EditText) rowView.findViewById(R.id.et_location);
        final Button btn_x = (Button) rowView.findViewById(R.id.btn_x);

        if (categoryList != null && categoryList.size() > 0) {
            sp_category_1.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, categoryList));
            // Assumes categoryInputList has an entry for every position, which the constructor,
            // add and the remove button keep true.
            CategoryInput input = categoryInputList.get(position);
            Category item1 = input.selectItem1;

            if (item1 != null) {
                // Finds the spinner index whose id equals the stored parent id; if none matches,
                // the spinner keeps its default selection.
                for (int i = 0; i < categoryList.size(); i++) {
                    if (categoryList.get(i).getId() == item1.getId()) {
                        sp_category_1.setSelection(i);
                        break;
                    }
                }

                // The second spinner's choices depend on the first: they are the categories
                // returned for the stored parent id.
                ArrayList<Category> list = CategoryUtil.getCategoryList(item1.getId());

                if(list != null && list.size() > 0) {
                    sp_category_2.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, list));

                    Category item2 = input.selectItem2;

                    if (item2 != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId() == item2.getId()) {
                                sp_category_2.setSelection(i);
                                break;
                            }
                        }
                    }

                }
            }
        }

        // A recycled row still carries the watcher of the row it showed before. That watcher is
        // removed so typing here does not also write into the other Career.
        if (et_months.getTag() instanceof TextWatcher) {
            et_months.removeTextChangedListener((TextWatcher) et_months.getTag());
        }
        TextWatcher monthsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String months = et_months.getText().toString();
                // The position was captured when the row was bound and can point past the end
                // after a removal, so the write is skipped in that case.
                if (position < items.size()) {
                    // An empty field is stored as 0 months; otherwise the text is parsed, so "24"
                    // becomes 24.
                    if (months.equals("")) {
                        getItem(position).setMonths(0);
                    } else {
                        getItem(position).setMonths(Integer.valueOf(months));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        et_months.addTextChangedListener(monthsWatcher);
        // The tag remembers this watcher so that the next bind of this view can remove it.
        et_months.setTag(monthsWatcher);

        if (et_location.getTag() instanceof TextWatcher) {
            et_location.removeTextChangedListener((TextWatcher) et_location.getTag());
        }
        TextWatcher locationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String location = et_location.getText().toString();
                if (position < items.size()) {
                    getItem(position).setLocation(location);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        et_location.addTextChangedListener(locationWatcher);
        et_location.setTag(locationWatcher);

        // The watchers are already attached, so filling the fields here writes the same values
        // back into the Career.
        et_location.setText(getItem(position).getLocation());

        // 0 months is shown as an empty field, the inverse of the watcher's empty-to-0 rule.
        if (getItem(position).getMonths() > 0) {
            et_months.setText(String.valueOf(getItem(position).getMonths()));
        } else {
            et_months.setText("");
        }

        btn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are shortened at the same index to keep them aligned, then every row
                // is re-bound so its listeners get new positions.
                categoryInputList.remove(position);
                items.remove(position);
                notifyDataSetChanged();
            }
        });

        sp_category_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {

                Category item = (Category) parent.getAdapter().getItem(p);

                // The placeholder has id 0: choosing it clears the second spinner but leaves the
                // stored parent selection as it was.
                if (item.getId() > 0) {
                    CategoryInput input = categoryInputList.get(position);
                    Category selectItem1 = input.selectItem1;

                    // Binding a row sets the spinner's selection, which calls this listener again.
                    // Acting only when the id differs stops each re-bind from starting another
                    // notifyDataSetChanged.
                    if (selectItem1 == null || selectItem1.getId() != item.getId()) {
                        input.selectItem1 = item;

                        ArrayList<Category> list = CategoryUtil.getCategoryList(item.getId());
                        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
                        sp_category_2.setAdapter(adapter);
                        notifyDataSetChanged();
                    }
                } else {
                    sp_category_2.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_category_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
                Category item = (Category) parent.getAdapter().getItem(p);
                CategoryInput input = categoryInputList.get(position);
                Category selectItem2 = input.selectItem2;

                // Same id check as the first spinner, so restoring a selection during binding does
                // not trigger another refresh.
                if (selectItem2 == null || selectItem2.getId() != item.getId()) {
                    input.selectItem2 = item;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rowView;
    }

    @Override
    public void add(Career object) {
        super.add(object);
        categoryInputList.add(new CategoryInput());
    }

    /**
     * Copies each row's second-spinner choice into its career's category_id; rows without one keep
     * their existing id.
     */
    public ArrayList<Career> getItems() {
        for (int i = 0; i < items.size(); i++) {
            CategoryInput input = categoryInputList.get(i);

            if (input.selectItem2 != null) {
                items.get(i).setCategory_id(input.selectItem2.getId());
            }
        }
        return items;
    }

    public class CategoryInput {
        public Category selectItem1;
        public Category selectItem2;
    }
}
