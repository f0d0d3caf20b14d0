/*
 * Shows a no-topics screen whose continue button asks the hosting activity to customize topics,
 * passing launchOnBoard as true. The host is captured as the listener in onAttach and cleared in
 * onDetach, so clicks outside that window are ignored.
 */
package com.selrator.yournews

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.selrator.BaseMainActivity
import com.selrator.maincontroller.R
import kotlin.jvm.JvmStatic

class NoTopicsFragment : Fragment(), View.OnClickListener {

    private var interactionListener: OnFragmentInteractionListener? = null

    interface OnFragmentInteractionListener {
        fun onCustomizeTopics(launchOnBoard: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.no_topics_selection_fragment, container, false)
        val btn = view.findViewById<LinearLayout>(R.id.btn_continue)
        // The fragment itself is the click handler and dispatches by view id in onClick.
        btn.setOnClickListener(this)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a BaseMainActivity that also implements OnFragmentInteractionListener,
        // otherwise the cast throws. Any other host leaves the listener null.
        if (context is BaseMainActivity) {
            interactionListener = context as OnFragmentInteractionListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    override fun onClick(v: View?) {
        //Inform the activity that the continue button was pressed
        val btnPress = v?.id
        // Only the continue button's id is acted on. A null view yields a null id, which never
        // matches.
        if(btnPress == R.id.btn_continue) {
            interactionListener?.onCustomizeTopics(true)
        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment NoTopicsFragment.
         */
        @JvmStatic
        fun newInstance() : NoTopicsFragment {
            // No arguments bundle is set, so the fragment's behavior does not depend on creation
            // parameters.
            return NoTopicsFragment()
        }
    }
}
