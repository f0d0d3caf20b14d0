/*
 * Shows the topic customization screen. onCreate builds the topic list from the application's
 * config and gets a view model scoped to the hosting activity. onCreateView binds the layout to
 * that view model, installs its adapter when the topic list emits, and forwards group expand and
 * collapse events back to it. onCreate must run first, since onCreateView reads viewModel.
 */
package com.dorbeza.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorbeza.R
import com.dorbeza.binding.TopicUtil
import com.dorbeza.databinding.FragmentYourNewsTopicBinding
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.TopicCustomizationViewModel
import com.dorbeza.viewmodel.TopicCustomiztionViewModelFactory
import com.selrator.IMainApp
import com.selrator.config.YourNewsTopicsConfig
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.utils.Utils

class YourNewsTopicFragment : Fragment() {

    private var _binding: FragmentYourNewsTopicBinding? = null

    /**
     * Throws if read before onCreateView assigns _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    private lateinit var viewModelFactory: TopicCustomiztionViewModelFactory

    lateinit var viewModel: TopicCustomizationViewModel

    val topicsList:ArrayList<Topic> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null when the application is not an IMainApp, and the non-null cast
        // on the next line then throws.
        val configManager = (context?.applicationContext as? IMainApp)?.configManager
        val configuration = configManager?.yourNewsTopicsConfig as YourNewsTopicsConfig
        // The factory receives this local list, and the !! on the next line throws if getTopicList
        // returns null.
        val topicsList = TopicUtil.getTopicList(requireContext(), configuration)
        viewModelFactory = TopicCustomiztionViewModelFactory(topicsList!!)

        // With the activity as owner, fragments of the same activity get the same instance, and
        // the factory is used only when no instance exists yet.
        viewModel = activity?.let {
            ViewModelProviders.of(
                it, viewModelFactory
            ).get(TopicCustomizationViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentYourNewsTopicBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.viewModel = viewModel
        // Setting the owner lets LiveData expressions in the layout update while the fragment is
        // active.
        binding.lifecycleOwner = this

        // The observer is tied to the view's lifecycle and is removed in onDestroyView. Each
        // emission installs a fresh layout manager and the adapter returned by getTopicsAdapter.
        viewModel.topicsList.observe(viewLifecycleOwner, { it ->
            binding.rvInterestList.apply {
                layoutManager = LinearLayoutManager(binding.rvInterestList.context)
                adapter = viewModel.getTopicsAdapter()
            }
        })

        // The second argument tells the view model the new state: true after expanding, false
        // after collapsing.
        viewModel.adapter.setOnGroupExpandCollapseListener (object : GroupExpandCollapseListener {
            override fun onGroupExpanded(group: ExpandableGroup<*>) {
                viewModel.expandCollapseListener(group, true)
            }

            override fun onGroupCollapsed(group: ExpandableGroup<*>) {
                viewModel.expandCollapseListener(group, false)
            }

        });

        Utils().setEdgeToEdgeBackground(view, ContextCompat.getColor(requireContext(),R.color.SectionsMenu_Background))

        return view;

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference releases the view hierarchy, and any later read of binding throws
        // until onCreateView runs again.
        _binding = null
    }

}
