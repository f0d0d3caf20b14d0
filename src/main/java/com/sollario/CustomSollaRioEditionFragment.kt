package com.sollario

import android.os.Bundle
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment
import com.selrator.BaseMainActivity

/**
 * Custom fragment for showing sollaRioEdition. Class only exists to hook the SollaRio action listener
 * handling of [SollaRioHelper] into the lifecycle of the given fragment.
 */
class CustomSollaRioEditionFragment: SollaRioEditionFragment() {

    private var sollarioHelper: SollaRioHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? BaseMainActivity)?.let { baseMainActivity ->
            sollarioHelper = baseMainActivity.getSollaRioHelper()
        }
        sollarioHelper?.initializeSollaRioActionListenerVariables()
    }

    override fun onStart() {
        super.onStart()
        // The helper's observer is disabled while this fragment is started and re-enabled in
        // onStop, so actions are only handled while the edition is not showing.
        sollarioHelper?.stopSollaRioActionListener()
    }

    override fun onStop() {
        super.onStop()
        sollarioHelper?.initSollaRioActionListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        sollarioHelper?.cleanSollaRioActionListenerVariables()
    }
}
