/*
 * Shows one photo from a url, with a caption passed in its arguments. create packs url, caption
 * and caption line limit into a Bundle, and onViewCreated reads them back, fills the caption and
 * asks the host's image loader for the picture. The pending request is held until onDestroyView
 * cancels it and drops the view references. The error curtain shows on a missing url, on a host
 * without a loader, or on a load error, and hides once a bitmap arrives.
 */
package com.evrerel.flagship.features.photos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrerel.view.TouchImageView;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

/**
 * One zoomable photo with its caption. The host must be an ImageLoaderProvider.
 */
public class PhotoFragment extends Fragment {

    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_IMAGE_CAPTION = "EXTRA_IMAGE_CAPTION";
    public static final String EXTRA_CAPTION_LINES = "EXTRA_CAPTION_LINES";

    protected TextView caption;
    protected View imageContainer;
    protected TouchImageView image;
    protected View errorCurtain;
    /**
     * Handle for the image request, kept so onDestroyView can cancel it.
     */
    private AnimatedImageLoader.AnimatedImageContainer request;

    public static PhotoFragment create(String imageUrl, String caption, int captionVisibleLines) {
        final PhotoFragment fragment = new PhotoFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_URL, imageUrl);
        args.putString(EXTRA_IMAGE_CAPTION, caption);
        args.putInt(EXTRA_CAPTION_LINES, captionVisibleLines);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.native_photo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments act as an empty Bundle, so each read below gets its null or 0 default.
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        caption = view.findViewById(R.id.photo_item_caption);
        imageContainer = view.findViewById(R.id.photo_slot);
        image = view.findViewById(R.id.photo_item_image);
        errorCurtain = view.findViewById(R.id.native_photo_item_error_curtain);

        final String captionText = args.getString(EXTRA_IMAGE_CAPTION);
        caption.setText(captionText);
        caption.setVisibility(TextUtils.isEmpty(captionText) ? View.GONE : View.VISIBLE);
        // 0, the default when the key is absent, keeps the layout's own line limit; a value of 3,
        // for example, caps the caption at three lines.
        final int lines = args.getInt(EXTRA_CAPTION_LINES, 0);
        if (lines > 0) {
            caption.setMaxLines(lines);
        }

        final String url = args.getString(EXTRA_IMAGE_URL);
        // With no url, or with a host that is not an ImageLoaderProvider, the error curtain shows
        // and no request starts.
        if (TextUtils.isEmpty(url) || !(getActivity() instanceof ImageLoaderProvider)) {
            errorCurtain.setVisibility(View.VISIBLE);
            return;
        }
        request = ((ImageLoaderProvider) getActivity()).getImageLoader().get(url, new AnimatedImageLoader.AnimatedImageListener() {
            @Override
            public void onResponse(AnimatedImageLoader.AnimatedImageContainer container, boolean isImmediate) {
                // Only Bitmap data is shown; other data types, and a response arriving after image
                // was nulled in onDestroyView, are ignored.
                if (image != null && container != null && container.getData() instanceof Bitmap) {
                    image.setImageBitmap((Bitmap) container.getData());
                    errorCurtain.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (errorCurtain != null) {
                    errorCurtain.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pending load is cancelled before image and errorCurtain are nulled, and the listener
        // checks image or errorCurtain for null before using it.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
        image = null;
        errorCurtain = null;
        super.onDestroyView();
    }
}
