/*
 * Shows one premium feature page: an image loaded from a fixed media base path plus the file name
 * in ARG_IMAGE, with a title and description from ARG_TITLE and ARG_DESCRIPTION. The arguments
 * bundle must be set before the view is created, because onCreateView reads all three keys from it
 * without a null check.
 */
package com.calroro.csongs.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calroro.csongs.R;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

public class PremiumFeatureType extends Fragment {

    /**
     * The image argument is a file name added to the media base path, not a full URL.
     */
    public static final String ARG_IMAGE = "image";
    public static final String ARG_TITLE = "title";
    public static final String ARG_DESCRIPTION = "description";
    Context context;
    ImageView imageViewPremium;
    TextView  textViewAdsTitle, textViewAdsDescription;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_type, container, false);
        context = getActivity();
        imageViewPremium = view.findViewById(R.id.imageViewPremiumType);
        textViewAdsTitle = view.findViewById(R.id.textViewAdsTitle);
        textViewAdsDescription = view.findViewById(R.id.textViewAdsDescription);

        textViewAdsTitle.setTypeface(PFonts.getInstance(getActivity()).getFont(5));
        textViewAdsDescription.setTypeface(PFonts.getInstance(getActivity()).getFont(1));

        // The image loads asynchronously through Utils; the texts are set right away from the same
        // bundle.
        Utils.loadImageWithAnimation(context,
                imageViewPremium, "https://media.songs-app.example/images/" + getArguments().getString(ARG_IMAGE));
        textViewAdsTitle.setText(getArguments().getString(ARG_TITLE));
        textViewAdsDescription.setText(getArguments().getString(ARG_DESCRIPTION));
        return view;
    }

}
