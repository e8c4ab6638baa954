/*
 * Displays a read-only list of Career rows showing parent category name, category name, months and
 * location. Alongside the rows it keeps categoryInputList, one CategoryInput per career at the
 * same index, seeded from each career's parent and category ids. add appends a matching blank
 * entry so the indexes stay aligned. getItems writes each entry's selectItem2 id back into its
 * career before returning the list.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Career;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.myUtils.CategoryUtil;

import java.util.ArrayList;

public class CareerAdapter extends ArrayAdapter<Career> {

    private Context context;
    private ArrayList<Career> items;
    /**
     * Categories returned by CategoryUtil for id 0, with a placeholder entry of id 0 inserted at
     * index 0.
     */
    private ArrayList<Category> categoryList = new ArrayList<Category>();
    private ArrayList<CategoryInput> categoryInputList;

    public CareerAdapter(Context context, ArrayList<Career> items) {
        super(context, R.layout.adapter_career_input, items);
        this.context = context;
        this.items = items;

        categoryInputList = new ArrayList<CategoryInput>();
        categoryList = CategoryUtil.getCategoryList(0L);
        Category category = new Category();
        category.setId(0L);
        category.setCategory_nm("선택해주세요.");
        categoryList.add(0, category);

        // Entry i describes career i, and getItems relies on this pairing when it copies ids back.
        for (int i = 0; i < items.size(); i++) {
            CategoryInput input = new CategoryInput();
            Career career = items.get(i);

            // Only the ids are set on these Category objects, and their names stay unset.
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
            rowView = inflater.inflate(R.layout.adapter_career, parent, false);
        }

        final TextView tv_category_1 = (TextView) rowView.findViewById(R.id.tv_category_1);
        final TextView tv_category_2 = (TextView) rowView.findViewById(R.id.tv_category_2);
        final TextView tv_months = (TextView) rowView.findViewById(R.id.tv_months);
        final TextView tv_location = (TextView) rowView.findViewById(R.id.tv_location);

        tv_category_1.setText(getItem(position).getParent_category_nm());
        tv_category_2.setText(getItem(position).getCategory_nm());
        // Months are shown as a plain number, so 12 becomes "12".
        tv_months.setText(String.valueOf(getItem(position).getMonths()));
        tv_location.setText(getItem(position).getLocation());

        return rowView;
    }

    @Override
    public void add(Career object) {
        super.add(object);
        // A blank CategoryInput has null selections, so getItems leaves the new career's
        // category_id unchanged.
        categoryInputList.add(new CategoryInput());
    }

    public ArrayList<Career> getItems() {
        for (int i = 0; i < items.size(); i++) {
            CategoryInput input = categoryInputList.get(i);

            // Entries without a second selection are skipped, which leaves the career's own
            // category_id in place.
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
