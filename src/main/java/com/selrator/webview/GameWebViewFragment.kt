package com.selrator.webview

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.selrator.maincontroller.R

class GameWebViewFragment  : WebViewFragment() {
    private var toolbarDoneButton: Button? = null
    private var toolbar : Toolbar? = null
    private var activity : AppCompatActivity? = null

    companion object {
        /**
         * Keeping the URL in the arguments bundle lets it survive fragment recreation.
         */
        fun createGameFragment(url: String): GameWebViewFragment {
            val bundle = Bundle().apply {
                putString("web_url_param", url)
            }
            return GameWebViewFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        activity = requireActivity() as AppCompatActivity
        toolbar = activity?.findViewById(R.id.toolbar)
        toolbarDoneButton = toolbar?.findViewById(R.id.toolbar_done_button)

        // Hide the home-as-up button while a game is shown
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // Show the done button, which navigates back when tapped
        if (toolbar != null && toolbarDoneButton != null) {
            activity?.let { activity ->
                toolbarDoneButton?.run {
                    visibility = View.VISIBLE
                    activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    // Going through the dispatcher lets any registered back callbacks run before
                    // the default back behaviour.
                    setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
                }
            }
        }
    }

    override fun onPause() {
        // When leaving, dispatch a beforeunload event so the game can save its state,
        // and flag a forced save in local storage on the next beforeunload.
        webView?.run {
            this.evaluateJavascript("(function() { window.dispatchEvent(new Event('beforeunload')); })();", null)
            // This listener is added after the event above has fired, so the flag is set only on a
            // later beforeunload. Each pause adds one more listener.
            this.evaluateJavascript(
                "window.addEventListener('beforeunload', function() {" +
                        "  localStorage.setItem('forceSaveKey', 'true');" +
                        "  setTimeout(function() { }, 500); });", null
            )
        }
       // The scripts are queued before the base class pauses the fragment.
       super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // This uses the same guard as onViewCreated, so the home-as-up button is restored only
        // when the done button was found and shown.
        if (toolbar != null && toolbarDoneButton != null) {
            // Hide the done button and restore the home-as-up button
            toolbarDoneButton?.run {
                visibility = View.GONE
                activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }
}
