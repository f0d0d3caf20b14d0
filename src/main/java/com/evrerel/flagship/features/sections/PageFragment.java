package com.evrerel.flagship.features.sections;

import androidx.fragment.app.Fragment;

/**
 * A page of the sections pager.
 */
public abstract class PageFragment extends Fragment {
}
