/*
 * A filler page for the pager adapters. newInstance stores the section number in the fragment's
 * argument bundle, and onCreateView reads it back from there to fill a single label through a
 * format string resource. onCreateView calls getArguments() without a null check, so the fragment
 * has to be created through newInstance.
 */
package com.evdezo.barojob.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdezo.barojob.R;

/**
 * Filler page of the pager adapters: shows only its section number (numbered from 1).
 */
public class PlaceholderFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        // The number goes into the arguments rather than a field because the framework restores
        // arguments when it recreates the fragment.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
        // The number is the format argument of section_format, so newInstance(3) shows that string
        // formatted with 3.
        textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
        return rootView;
    }
}
