/*
 * An abstract fragment that hosts a TabLayout above a content container, styles the tabs from
 * optional RGB colour strings and remembers the selected tab index. The index is saved under a key
 * made from the concrete class's simple name, both in the state bundle and in internal
 * preferences. onCreate restores it from the bundle, and setupComponents then prefers the
 * preference value, selects that tab and calls updateContent. setupViews finds the views, attaches
 * a listener that bolds the selected tab and calls updateContent, and applies the colour scheme,
 * which doOnPostResume applies again. The base updateContent only records the selected position.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.tabs.TabLayout
import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.ColourUtils

abstract class TabbedContentFragment : BaseFragment() {

	open var mContentSelectorTabs: TabLayout? = null
	protected open var mFragmentContainer: ViewGroup? = null
	/**
	 * -1 means no known selection; any other value is treated as a tab index.
	 */
	protected open var mLastSelected = -1
	/**
	 * Set to true only when onCreate restores from a bundle.
	 */
	protected open var mIgnoreFirstSet: Boolean = false
	var mTabFontFace: Typeface? = null

	//Colour Styling
	var tabContainerColour: String? = null
	var brandColour: String? = null
	var tabTextColour: String? = null
	var inactiveTabTextColour: String? = null

	override fun onSaveInstanceState(outState: Bundle) {
		// For a class named Foo the key is "FoolastSelectedTag". commit writes the preference
		// synchronously before the bundle is saved.
		outState.putInt(this.javaClass.simpleName + "lastSelectedTag", mLastSelected)
		ReaderPreferences.getInternalPrefs().edit().putInt(this.javaClass.simpleName + "lastSelectedTag", mLastSelected).commit()
		super.onSaveInstanceState(outState)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		if(savedInstanceState != null){
			try {
				// getInt yields 0 when the key is missing, so such a bundle restores tab 0 rather
				// than -1.
				mLastSelected = savedInstanceState.getInt(this.javaClass.simpleName + "lastSelectedTag")
				mIgnoreFirstSet = true
			}catch (t: Throwable){
				t.printStackTrace()
			}
		}
		super.onCreate(savedInstanceState)
	}

	/**
	 * Runs in order: container background, indicator, text colours, then the background and
	 * typeface of each tab; an empty colour string skips its step.
	 */
	protected open fun applyColourScheme() {
		try {
			val stylingManager = ReaderManagerInstance.getInstance().getStylingManager()
			//Tab Container Background
			if(!TextUtils.isEmpty(tabContainerColour)) {
				val backgroundColour = ColourUtils.convertRgbToColour(tabContainerColour)
				stylingManager?.applyBackgroundColor(mRootView, "reader_primary", backgroundColour)
				stylingManager?.applyBackgroundColor(mContentSelectorTabs, "reader_primary", backgroundColour)
			}

			mContentSelectorTabs?.let { selectorTabs ->
				//Indicator
				if (!TextUtils.isEmpty(brandColour)) {
					var brandColour = ColourUtils.convertRgbToColour(brandColour)
					// Resolved through the styling manager under "reader_icon_primary", with the
					// parsed brand colour passed as the default.
					var selectedTextColor = stylingManager?.getColor("reader_icon_primary", brandColour)
					selectedTextColor?.let { colour ->
						mContentSelectorTabs?.setSelectedTabIndicatorColor(colour)
					}
				}

				//Apply Text Colours
				setTabTextColour()

				// Each tab gets its own drawable from createTabBackground, which is null if
				// creation failed.
				for(i in 0 until selectorTabs.tabCount){
					val tab = selectorTabs.getTabAt(i)

					//Tab Selector Style
					tab?.let { tab ->
						tab.view.background = createTabBackground()
					}

					//Set Font Face
					findTextView(tab?.view)?.let { textView ->
						if(tab != null && tab.isSelected){
							// Bolding the selected tab here keeps restyling after resume
							// consistent with the listener.
							textView.setTypeface(mTabFontFace, Typeface.BOLD)
						}else{
							textView.setTypeface(mTabFontFace)
						}
					}
				}
			}
		}catch (t: Throwable){
			t.printStackTrace()
		}
	}

	override fun setupViews(rootView: View?) {
		super.setupViews(rootView)
		if (rootView != null) {
			try {
				//Fragment container
				mFragmentContainer = rootView.findViewById(R.id.sollaRio_contentTarget)

				//Selector tabs
				mContentSelectorTabs = rootView.findViewById(R.id.sollaRio_contentSelectorTabs)
				// A new listener is added every time setupViews runs.
				if (mContentSelectorTabs != null) {
					//Add Listener for tabs
					mContentSelectorTabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
						override fun onTabReselected(tab: TabLayout.Tab?) {}

						override fun onTabUnselected(tab: TabLayout.Tab?) {
							findTextView(tab?.view)?.let { textView ->
								textView.setTypeface(mTabFontFace, Typeface.NORMAL)
							}
						}

						override fun onTabSelected(tab: TabLayout.Tab?) {
							findTextView(tab?.view)?.let { textView ->
								textView.setTypeface(mTabFontFace, Typeface.BOLD)
							}
							// Only a fresh selection refreshes content; onTabReselected does
							// nothing.
							updateContent()
						}
					})

				}
				applyColourScheme()

			} catch (t: Throwable) {
				t.printStackTrace()
			}
		}
	}

	override fun doOnPostResume(isReloading: Boolean) {
		super.doOnPostResume(isReloading)
		try {
			applyColourScheme()
		} catch (t: Throwable){
			t.printStackTrace()
		}
	}

	protected open fun setTabTextColour() {
	    try {
			// Both strings are required; if either is empty, the tabs keep their current text
			// colours.
			if(!TextUtils.isEmpty(tabTextColour) && !TextUtils.isEmpty(inactiveTabTextColour)){
				val stylingManager = ReaderManagerInstance.getInstance().getStylingManager()
				stylingManager?.let {
					//Text Selector State
					var defaultTextColor = stylingManager.getColor("reader_text_primary", ColourUtils.convertRgbToColour(tabTextColour))

					//Inactive text colour
					var subTextColor = ColourUtils.convertRgbToColour(inactiveTabTextColour)

					//Only apply if we have both
					if(defaultTextColor != Color.TRANSPARENT && subTextColor != Color.TRANSPARENT) {
						// The inactive colour is the normal state and the resolved colour is the
						// selected state.
						mContentSelectorTabs?.setTabTextColors(subTextColor, defaultTextColor)
					}
				}
			}
	    }catch (t: Throwable){
	        t.printStackTrace()
	    }
	}

	/**
	 * Inflates the tab button drawable and, when it is a StateListDrawable, tints its
	 * selected-state layer with the brand colour using SRC_ATOP. Any error is reported to
	 * NewsstandManager and yields null.
	 */
	protected open fun createTabBackground(): Drawable? {
		try {
			val layerDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ps_tab_button_default, null)
			var brandColour = ColourUtils.convertRgbToColour(brandColour)

			val stylingManager = ReaderManagerInstance.getInstance().getStylingManager()
			if(stylingManager != null){
				brandColour = stylingManager.getColor("reader_icon_primary", brandColour)
			}

			if(layerDrawable is StateListDrawable){
				var bgDrawable : Drawable? = null
				//API 29+
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
					// A public API from API 29.
					val selectedDrawableIndex = layerDrawable.findStateDrawableIndex(intArrayOf(android.R.attr.state_selected))
					bgDrawable = layerDrawable.getStateDrawable(selectedDrawableIndex)
				}else{
					//Use Reflection
					val index = StateListDrawable::class.java.getMethod("getStateDrawableIndex", IntArray::class.java).invoke(layerDrawable, intArrayOf(android.R.attr.state_selected)) as Int
					bgDrawable = StateListDrawable::class.java.getMethod("getStateDrawable", Int::class.java).invoke(layerDrawable, index) as Drawable
				}
				// mutate keeps the tint from spreading to other drawables loaded from the same
				// resource.
				bgDrawable?.mutate()?.colorFilter = PorterDuffColorFilter(brandColour, PorterDuff.Mode.SRC_ATOP)
			}
			return layerDrawable
		}catch (t: Throwable){
			NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
			return null
		}
	}

	/**
	 * A depth-first search that returns the first TextView in child order. It returns null for a
	 * null view or when no TextView is found, reporting errors to ReaderManager.
	 */
	protected open fun findTextView(tab: View?): TextView? {
		try {
			if(tab is ViewGroup){
				val children = tab.childCount
				for(i in 0 until children){
					val result = findTextView(tab.getChildAt(i))
					if(result != null){
						return result
					}
				}
			} else if(tab is TextView){
				return tab
			}
		}catch (t: Throwable){
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
		}
		return null
	}

	override fun setupComponents() {
		super.setupComponents()
		try {
			//Set Saved Tab Selection
			mLastSelected = ReaderPreferences.getInternalPrefs().getInt(this.javaClass.simpleName + "lastSelectedTag", mLastSelected)
			if (mLastSelected != -1) {
				// getTabAt returns null for an index past tabCount, so a stale index selects
				// nothing.
				mContentSelectorTabs?.getTabAt(mLastSelected)?.select()
			}
			// Called unconditionally, because no selection event fires when mLastSelected is -1 or
			// the tab is already selected.
			updateContent()
		}catch (t: Throwable){
			t.printStackTrace()
		}
	}

	protected open fun updateContent() {
		// selectedTabPosition is -1 when no tab is selected; 0 is stored only when the tab layout
		// is missing.
		mLastSelected = (mContentSelectorTabs?.selectedTabPosition ?: 0)
	}
}
