/*
 * Shows an email-confirmation screen whose resend button forwards clicks to the host, which must
 * implement Interaction. The host is captured in onAttach, which throws when it is null or lacks
 * the interface, and released in onDetach. onViewCreated wires the button through the stored host,
 * so clicks arriving after detach do nothing.
 */
package com.main.paywall.ui

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.selrator.maincontroller.R

/**
 * A simple [Fragment] subclass.
 */
class EmailConfirmFragment : Fragment() {
    /**
     * Non-null only while attached, hence every use goes through safe calls.
     */
    var interaction: Interaction? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater?.inflate(R.layout.fragment_email_confirm, container, false)

        return root
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null view or missing button leaves the resend action unwired, without error.
        val resendBtn = view?.findViewById<Button>(R.id.action_resend_link)
        resendBtn?.setOnClickListener {
            interaction?.resendLink()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context == null) {
            throw NullPointerException("Can not cast null to " + Interaction::class.java.simpleName)
        }
        if (context is Interaction) {
            interaction = context
        } else {
            throw ClassCastException(context.javaClass.toString() + " must implement " +
                    Interaction::class.java.simpleName)
        }
    }

    /**
     * Overload taking an Activity; applies the same null and interface checks as the Context
     * version.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity == null) {
            throw NullPointerException("Can not cast null to " + Interaction::class.java.simpleName)
        }
        if(activity is Interaction) {
            interaction = activity
        } else {
            throw ClassCastException("${activity.javaClass} must implement ${Interaction::class.java.simpleName}")
        }
    }

    override fun onDetach() {
        super.onDetach()
        interaction = null
    }

    /**
     * Contract the hosting activity implements to perform the resend.
     */
    interface Interaction {
        fun resendLink()
    }
}
