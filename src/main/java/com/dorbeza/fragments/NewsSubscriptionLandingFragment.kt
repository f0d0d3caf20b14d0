/*
 * Shows the topic-selection landing screen, binding a list of topics from the app's topics
 * configuration to a SubscriptionViewModel shared with the host activity. onCreate resolves the
 * ViewModel and the configuration. onCreateView inflates the binding, loads the items and wires
 * LiveData observers for the continue button and the selection count, and onViewCreated attaches
 * the click handlers. Clicks go to the host through OnFragmentInteractionListener, which is set
 * only when the host is YourNewsOnBoardingActivity. onCreate must run before onCreateView and
 * refreshList, since both read the lateinit fields it sets.
 */
package com.dorbeza.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorbeza.R
import com.dorbeza.activities.YourNewsOnBoardingActivity
import com.dorbeza.binding.TopicUtil
import com.dorbeza.databinding.FragmentNewsSubscriptionBinding
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel
import com.selrator.IMainApp
import com.selrator.config.YourNewsTopicsConfig

class NewsSubscriptionLandingFragment : Fragment(), View.OnClickListener {

    private lateinit var binding: FragmentNewsSubscriptionBinding
    /**
     * Null until onAttach runs with a YourNewsOnBoardingActivity host, and null again after
     * onDetach; while it is null, the safe calls in onClick do nothing.
     */
    private var interactionListener: OnFragmentInteractionListener? = null
    lateinit var viewModel: SubscriptionViewModel
    lateinit var yourNewsTopicConfig: YourNewsTopicsConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so other components of the same activity get this same instance
        // and its selection state. Without an activity this throws.
        viewModel =
            activity?.run {
                ViewModelProviders.of(this).get(SubscriptionViewModel::class.java)
            } ?: throw Exception("Invalid Activity")

        // If the application is not an IMainApp or the config is null, the final non-null cast
        // throws, so the fragment cannot be created without a config.
        yourNewsTopicConfig =
            ((this.context?.applicationContext as? IMainApp)?.configManager?.yourNewsTopicsConfig) as YourNewsTopicsConfig
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_news_subscription,
            container,
            false
        )

        val view = binding.root

        binding.viewModel = viewModel

        viewModel.isContinueBtnEnabled.observe(viewLifecycleOwner, Observer {
            binding.btnContinue.isEnabled = it
        })

        // The items are reloaded each time the view is recreated.
        viewModel.setItems(TopicUtil.getTopicList(requireContext(), yourNewsTopicConfig))

        // A count of 3 shows "3 more selected". Zero or less hides the label with INVISIBLE, so
        // the layout keeps its space.
        viewModel.count.observe(viewLifecycleOwner, Observer { count ->
            if (count > 0) {
                binding.topicSelectionCount.visibility = View.VISIBLE
                binding.topicSelectionCount.text = "${count} more selected"
            } else {
                binding.topicSelectionCount.visibility = View.INVISIBLE
            }
        })

        // Lets the data-binding expressions that read viewModel observe its LiveData.
        binding.lifecycleOwner = this

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvSkip.setOnClickListener(this)
        binding.btnContinue.setOnClickListener(this)
        binding.lrViewTopics.setOnClickListener(this)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is YourNewsOnBoardingActivity) {
            interactionListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSkip -> {
                interactionListener?.onSkipClicked()
            }
            R.id.btnContinue -> {
                // Hands the adapter's current item list to the host.
                interactionListener?.onTopicsSubmitted(viewModel.adapter.getItems())
            }
            R.id.lr_view_topics -> {
                interactionListener?.onViewTopicsClicked(viewModel.adapter.getItems())
            }
            else -> {
            }
        }
    }

    fun refreshList(refresh: Boolean) {
        // context!! throws if this is called while the fragment is not attached. A false flag does
        // nothing.
        if (refresh) viewModel.setItems(TopicUtil.getTopicList(context!!, yourNewsTopicConfig))
    }

    /**
     * Callbacks the host implements to react to skip, submit and view-topics clicks.
     */
    interface OnFragmentInteractionListener {
        fun onTopicsSubmitted(item: ArrayList<Topic>)

        fun onSkipClicked()

        fun onViewTopicsClicked(item: ArrayList<Topic>)
    }
}
