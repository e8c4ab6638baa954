/*
 * Filters the categories stored in the app's saved options down to those whose parent_id equals
 * root_id, keeping their stored order.
 */
package com.evdezo.barojob.myUtils;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.model.Category;

import java.util.ArrayList;

public class CategoryUtil {

    public CategoryUtil() {
    }

    public static ArrayList<Category> getCategoryList(long root_id) {

        ArrayList<Category> categoryList = MainApplication.mPreferOptions.getCategoryList();
        ArrayList<Category> list = new ArrayList<>();

        for (int i = 0; i < categoryList.size(); i++) {
            // Only direct children match, so grandchildren are not collected; the result is a
            // fresh list, and the stored list is left untouched.
            if (categoryList.get(i).getParent_id() == root_id) {
                list.add(categoryList.get(i));
            }
        }
        return list;
    }
}
