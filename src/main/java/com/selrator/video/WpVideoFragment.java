/*
 * Fragment that carries a video URL, title, subtitle URL and start position in its arguments,
 * inflates the video layout and keeps a reference to its video container. The values live in the
 * arguments Bundle so they come back when the framework recreates the fragment.
 */
package com.selrator.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrator.maincontroller.R;

public class WpVideoFragment extends Fragment {
    public static final String ARG_VIDEO_URL = "ARG_VIDEO_URL";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_SUBTITLE = "ARG_SUBTITLE";
    private static final String ARG_PLAYED_TIME = "ARG_PLAYED_TIME";
    private String videoUrl;
    private ViewGroup videoContainer;

    /**
     * Public no-argument constructor for framework recreation; build instances through newInstance
     * so the arguments exist.
     */
    public WpVideoFragment() {}

    public static WpVideoFragment newInstance(String videoUrl, String title, String subtitle, int playedTime) {
        WpVideoFragment fragment = new WpVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putInt(ARG_PLAYED_TIME, playedTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for an instance made with the bare constructor, so this line relies
        // on newInstance having been used.
        videoUrl = getArguments().getString(ARG_VIDEO_URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up once the layout inflated in onCreateView has been passed in as view.
        videoContainer = (ViewGroup) view.findViewById(R.id.video_layout_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity();
    }

    /**
     * Null when newInstance was given no subtitle URL.
     */
    private String getSubtitlesUrl() {
        return getArguments().getString(ARG_SUBTITLE);
    }

    private String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }
}
