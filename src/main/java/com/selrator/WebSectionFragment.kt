/*
 * Shows a web page as a section front by nesting a WebViewFragment for the url kept in this
 * fragment's arguments. withUrlAndName has to be called before the fragment is attached, because
 * the url and the section name are read back from the arguments every time they are needed;
 * without it both come back null. The child is added only on first creation, since after a restore
 * the child fragment manager brings the existing child back.
 */
package com.selrator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.evrerel.flagship.features.sections.BaseSectionFragment
import com.evrerel.flagship.features.sections.model.Tracking
import com.selrator.maincontroller.R
import com.selrator.webview.WebViewFragment

/**
 * A section front whose content is a web page: the section key is the page url.
 */
class WebSectionFragment : BaseSectionFragment() {

    private val url: String? get() = arguments?.getString(ARG_URL)

    fun withUrlAndName(url: String, name: String): WebSectionFragment = apply {
        arguments = bundleOf(ARG_URL to url, ARG_NAME to name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web_section, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, WebViewFragment.create(url))
                .commit()
        }
    }

    /**
     * Searches this fragment's whole view tree, the child fragment's views included, for web_view;
     * when none is found nothing scrolls.
     */
    override fun scrollToTop() {
        view?.findViewById<View>(R.id.web_view)?.scrollTo(0, 0)
    }

    override fun getAdKey(): String? = null

    override fun getSectionName(): String? = arguments?.getString(ARG_NAME)

    override fun getTracking(): Tracking = Tracking(pageName = sectionName, section = sectionName)

    private companion object {
        const val ARG_URL = "web_section_url"
        const val ARG_NAME = "web_section_name"
    }
}
