/*
 * A navigation bar built on PSNavigationBarView that turns toolbar config items into views, and
 * fills in the item types the base class passes to handleUnexpectedType: nested "view" groups,
 * logo, current section, vertical keyline and date. The logo, section and date values are read
 * from the IContentDelegate given to setDelegate, so set the delegate before items are built or
 * refreshed; without it those items fall back to defaults or null. The layout-param overrides size
 * ToolbarItems by the SDK's screenDensityScale. They treat items inside a
 * PSNavigationBarNestedItemView differently from top-level ones. Most overrides catch Throwable,
 * report it through ReaderManager.reportError and then use the superclass result.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemTextView
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.component.styling.IStylingManager
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplateNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSNavigationBarView(context, attrs) {
    protected var rel_top_header: RelativeLayout? = null
    /**
     * Source of the edition and current section for logo, section and date items, and for
     * checkUnhandledDisplayChange; while it is null those items use their fallbacks.
     */
    protected var mContentDelegate: IContentDelegate? = null
    protected var mLeftItemPadding: Padding? = null
    protected var mRightItemPadding: Padding? = null
    protected var hasPushed = false

    public fun getDelegate(): IContentDelegate? {
        return mContentDelegate
    }

    fun setDelegate(contentDelegate: IContentDelegate?) {
        mContentDelegate = contentDelegate
    }

    fun setLeftItemPadding(leftItemPadding: Padding?) {
        mLeftItemPadding = leftItemPadding
    }

    fun setRightItemPadding(rightItemPadding: Padding?) {
        mRightItemPadding = rightItemPadding
    }


    /**
     * The progress bar lookup is skipped in edit mode (layout preview), so mRootView is not
     * dereferenced there.
     */
    override fun init(context: Context) {
        super.init(context)
        try {
            if (!isInEditMode) {
                mProgressBar = mRootView!!.findViewById(R.id.templateNavigationBar_progressBar)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    /**
     * init looks up templateNavigationBar_progressBar, so this layout must contain a view with
     * that id.
     */
    override fun getLayout(): Int {
        return R.layout.templatenavigation_bar_with_tabs
    }

    /**
     * Only OPEN_CUSTOM_VIEW actions with a non-empty String CUSTOM_VIEW param are inspected here,
     * and none of those branches changes anything. Every action, inspected or not, then reaches
     * super.handleAction, whose result is returned.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            if (action != null) {
                when (action.name) {
                    Action.ActionName.OPEN_CUSTOM_VIEW -> if (action.params != null && action.params!!.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                        val customView: Any? = action.params!![Action.ActionParam.CUSTOM_VIEW]
                        if (customView is String && !TextUtils.isEmpty(customView)) {
                            when (customView) {
                                "data" -> {

                                }
                                "textsize" -> {

                                }
                                else -> {

                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
        return super.handleAction(action)
    }

    /**
     * Dispatches on item.type for ToolbarItems only. Non-ToolbarItems, a "view" item with no
     * children, an unmatched type or any thrown error all end at super.handleUnexpectedType.
     */
    override fun handleUnexpectedType(item: IConfigItem?, state: PSConfigItemState?, states: SparseArray<PSConfigItemState.ITEM_STATE?>?, existingItem: PSNavigationBarItemView?): PSNavigationBarItemView? {
        try {
            if (context != null && item is ToolbarItem) {
                if ("view" == item.type) {
                    val items: List<IConfigItem>? = item.items
                    if (items != null && !items.isEmpty()) {
                        // An existing item view is reused so a refresh does not build a second
                        // container.
                        val view: PSNavigationBarItemView = existingItem
                                ?: PSNavigationBarNestedItemView(context)
                        view.setLayoutParams(LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        val size: Int = items.size
                        // The waiting count is raised by the number of children before setupItems
                        // builds them into the container, then lowered by one for this container
                        // item. For example, 3 children give a net change of +2.
                        mWaitingCount = mWaitingCount + size
                        setupItems(view.getContentView() as ViewGroup, states, items)
                        mWaitingCount = mWaitingCount - 1
                        return view
                    }
                } else if (item.type == "logo" || item.type == "bookmarkLogo") {
                    // logoUrl stays null when no SdkManager instance exists, and state.url is set
                    // to it anyway.
                    var logoUrl: String? = null
                    val sdkManager = SdkManagerInstance.getInstance()
                    if (sdkManager != null) {
                        // The as? cast gives null when the delegate is missing or its edition is
                        // not a TemplateEdition, and getLogo receives that null.
                        logoUrl = sdkManager.getLogo(mContentDelegate?.getEdition() as? TemplateEdition)
                    }
                    if (state != null) {
                        state.url = logoUrl
                    }
                    return setupImageNaviItem(item, state, existingItem)
                } else if (item.type == "section" || item.type == "bookmarkSection") {
                    if (state != null) {
                        // With a current section, the label and text colour come from it. Without
                        // one, the localized section title has its literal "| {{{sectionName}}}"
                        // part removed, and the text is drawn black.
                        val curSection: TemplateSection? = mContentDelegate?.getCurrentSection()
                        if (curSection != null) {
                            state.label = curSection.name
                            state.textColor = ColourUtils.convertRgbToColour(curSection.colour)
                        } else {
                            val sectionTitle: String = context.getString(R.string.browser_mycontent_sectionTitle)
                            state.label = sectionTitle.replace("| {{{sectionName}}}", "")
                            state.textColor = Color.BLACK
                        }
                    }
                    // An existing view is returned as is; setupTextNaviItem only builds a view
                    // when there is none yet.
                    return existingItem ?: setupTextNaviItem(item, state)
                } else if (item.type == "verticalKeyline") {
                    // A new keyline view is made on every call, even when existingItem is given.
                    // Its background colour is 0 (fully transparent) when there is no state.
                    val keyLineView = PSNavigationBarKeyLineView(context)
                    keyLineView.setBackgroundColor(state?.backgroundColor ?: 0)
                    // A keyline has no children, so only its own count is removed from the waiting
                    // count.
                    mWaitingCount = mWaitingCount - 1
                    return keyLineView
                } else if (item.type == "date" || item.type == "bookmarkDate") {

                    // The label becomes null when the delegate or its edition is missing.
                    val curDate: String? = mContentDelegate?.getEdition()?.date
                    state?.label = curDate
                    return existingItem ?: setupTextNaviItem(item, state)
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
        return super.handleUnexpectedType(item, state, states, existingItem)
    }

    /**
     * A section item reports a change when its shown label differs from the current section's
     * name. For example, a label of "World" with a current section named "Sport" returns true.
     * With no delegate or section, the expected title is null, so any non-null label counts as
     * changed.
     */
    protected override fun checkUnhandledDisplayChange(item: IConfigItem?, state: PSConfigItemState): Boolean {
        return if (item?.type == "section" || item?.type == "bookmarkSection") {
            val curSectionTitle = state.label
            var stateSectionTitle: String? = null
            if (mContentDelegate != null) {
                val currentSection: TemplateSection? = mContentDelegate?.getCurrentSection()
                if (currentSection != null) {
                    stateSectionTitle = currentSection.name
                }
            }
            curSectionTitle != stateSectionTitle
        } else {
            super.checkUnhandledDisplayChange(item, state)
        }
    }

    /**
     * Logo item types get the logo-specific view class; every other type uses the base image view.
     */
    override fun getImageViewForType(item: IConfigItem?): PSNavigationBarItemView {
        try {
            if (context != null && (item?.type == "logo" || item?.type == "bookmarkLogo")) {
                return PSNavigationBarLogoView(context)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
        return super.getImageViewForType(item)
    }

    /**
     * For a top-level item, item.size is scaled by screenDensityScale (1.0 when no SDK instance
     * exists). For example, a width of 40 at a scale of 2.5 gives 100 px, and a missing dimension
     * becomes WRAP_CONTENT.
     */
    override fun setupNaviItemLayoutParams(itemView: PSNavigationBarItemView?, item: IConfigItem?, state: PSConfigItemState?) {
        try {
            if (item is ToolbarItem) {
                val scale: Float = com.sollario.timessdk.SdkManagerInstance.getInstance()?.screenDensityScale ?: 1.0f
                // An item counts as nested when it is the nested container itself or sits inside
                // one, judged by its parentView's parent.
                val isNestedItem = itemView is PSNavigationBarNestedItemView || itemView?.parentView?.parent is PSNavigationBarNestedItemView
                val params = if (!isNestedItem) {
                    if (item.size != null) {
                        LinearLayout.LayoutParams(if (item.size?.width != null) (item.size?.width!! * scale).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT,
                                if (item.size?.height != null) (item.size?.height!! * scale).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT)
                    } else {
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }else{
                    // Nested items keep their current params when they have any. Otherwise their
                    // width is always WRAP_CONTENT, and only the configured height is scaled.
                    if (itemView!!.layoutParams != null) {
                        itemView.layoutParams as LinearLayout.LayoutParams
                    } else {
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                if (item.size?.height != null) (item.size?.height!! * scale).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
                // Vertical centring and the state's left and right margins are applied to nested
                // and top-level items alike.
                params.gravity = Gravity.CENTER_VERTICAL
                if (state != null) {
                    params.leftMargin = state.mMarginLeft
                    params.rightMargin = state.mMarginRight
                }
                itemView?.layoutParams = params
            } else {
                super.setupNaviItemLayoutParams(itemView, item, state)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }


    protected override fun setupNaviItemContentViewLayoutParams(itemView: PSNavigationBarItemView?, item: IConfigItem?, state: PSConfigItemState?) {
        try {
            // Children of a nested container get no background, tint or size here; their existing
            // params are set back on them unchanged.
            if( itemView?.parentView?.getParent() is PSNavigationBarNestedItemView ){
                val nestedParams = itemView!!.layoutParams as ViewGroup.LayoutParams
                itemView.layoutParams = nestedParams
            }else if (item is ToolbarItem) {  
                // The content view's params are edited in place and written back after sizing.
                val params: ViewGroup.LayoutParams = itemView?.contentView!!.layoutParams

                // A null state also passes this test, since null is not equal to 0.
                if (state?.backgroundColor != 0 || !TextUtils.isEmpty(item.backgroundColor)) {
                    if (item.type == "text") {
                        // Text items get the button drawable with horizontal padding, and other
                        // items get the circular drawable with padding on an ImageView content.
                        // mutate() keeps changes to this drawable from reaching other users of the
                        // same resource.
                        val drawable = ContextCompat.getDrawable(context, R.drawable.button_material_style)
                        itemView.background = drawable?.mutate()
                        val padding: Int = resources.getDimensionPixelSize(R.dimen.padding_large)
                        itemView.setPadding(padding, 0, padding, 0)
                    } else {
                        val drawable = ContextCompat.getDrawable(context, R.drawable.background_white_circular)
                        itemView.background = drawable?.mutate()
                        if (itemView.contentView as? ImageView != null) {
                            val padding: Int = resources.getDimensionPixelSize(R.dimen.toolbar_icon_padding)
                            (itemView.contentView as ImageView).setPadding(padding, padding, padding, padding)
                        }
                    }
                    // When a state exists, its backgroundColor is used even if it is 0. The item's
                    // colour string is parsed only when there is no state.
                    val colour: Int = state?.backgroundColor ?: ColourUtils.convertRgbToColour(item.backgroundColor)

                    var stylingManager: IStylingManager? = ReaderManagerInstance.getInstance().stylingManager

                    if (stylingManager != null) {
                        // Tinting goes through the styling manager using the "reader_secondary"
                        // key and the item's current state name. It is skipped when no styling
                        // manager is set.
                        stylingManager!!.applyImageTint(itemView, "reader_secondary",
                                item.currentState?.name, colour)
                    }
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // Without a configured size, the superclass sets the content params, after any
                // background styling above has been applied.
                if (item.size != null) {
                    val scale: Float = com.sollario.timessdk.SdkManagerInstance.getInstance()?.screenDensityScale ?: 1.0f
                    if (item.size?.width != null) {
                        params.width = (item.size!!.width!! * scale).toInt()
                    }
                    when {
                        item.type == "verticalKeyline" -> //Match height
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT
                        item.type == "view" ->
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        item.size?.height != null -> {
                            params.height = ((item.size?.height ?: 0) * scale).toInt()
                        }
                    }
                    itemView.contentView?.layoutParams = params
                } else {
                    super.setupNaviItemContentViewLayoutParams(itemView, item, state)
                }
            } else {
                super.setupNaviItemContentViewLayoutParams(itemView, item, state)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    /**
     * The superclass builds the view. For text views from ToolbarItems, a configured font is then
     * loaded by name through the styling manager, and the text is forced onto one line.
     */
    protected override fun setupTextNaviItem(item: IConfigItem?,
                                             state: PSConfigItemState?): PSNavigationBarItemView {
        val view: PSNavigationBarItemView? = super.setupTextNaviItem(item, state)
        try {
            if (view is PSNavigationBarItemTextView && item is ToolbarItem) {
                if (item.font != null) {
                    val stylingManager: IStylingManager = ReaderManagerInstance.getInstance().stylingManager
                    (view?.contentView as TextView).typeface = stylingManager.getFont(item.font?.name)
                }
                val textView : TextView? = if (view.contentView as? TextView != null) view.contentView as TextView else null

                if(textView!=null) {
                    // Long labels, such as section names or dates, stay on one line and are cut
                    // off with an ellipsis at the end.
                    textView.maxLines = 1
                    textView.ellipsize = TextUtils.TruncateAt.END
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
        return view!!
    }
}
