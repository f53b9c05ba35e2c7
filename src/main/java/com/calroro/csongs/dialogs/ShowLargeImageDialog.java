/*
 * Full-screen dialog that shows one image from a link passed in its arguments under KEY_IMAGELINK.
 * onCreate reads the link and sets a frameless translucent style. onCreateView inflates the
 * layout, makes the background and the cross icon close the dialog while the content absorbs taps,
 * and then starts the image load.
 */
package com.calroro.csongs.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.calroro.csongs.R;
import com.calroro.csongs.utils.Utils;

public class ShowLargeImageDialog extends DialogFragment {
    /**
     * Stays null when there are no arguments or the key is absent, and is passed on as-is to the
     * loader.
     */
    private String imageLink;
    public static final String KEY_IMAGELINK = "imageLink";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set in onCreate, before the dialog is built, for the frameless
        // translucent theme to apply.
        super.onCreate(savedInstanceState);
        // remove action bar from dialog
        setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme_Translucent_NoTitleBar);
        if (getArguments() != null) {
            if (getArguments().getString("imageLink") != null)
                imageLink = getArguments().getString(KEY_IMAGELINK, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this dialog
        final View rootView = inflater.inflate(R.layout.dialog_show_large_image, container, false);
        final ImageView imageViewOriginal = (ImageView) rootView.findViewById(R.id.imageViewOriginal);
        final ImageView crossImageView = (ImageView) rootView.findViewById(R.id.crossImageView);
        LinearLayout dialogMainContent = (LinearLayout) rootView.findViewById(R.id.dialogMainContent);
        RelativeLayout mainDialogContentRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.mainDialogContentRelativeLayout);
        // A tap on the outer content closes the dialog; any exception from dismiss is printed
        // rather than rethrown.
        dialogMainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The cross icon closes the dialog the same way as the background.
        crossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // consume clicks on the content so they don't reach the dismissing background
        mainDialogContentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The load is handed to Utils.loadImageHD after the listeners are set, using the host
        // activity and the stored link.
        Utils.loadImageHD(getActivity(), imageViewOriginal, imageLink);


        return rootView;
    }

}
