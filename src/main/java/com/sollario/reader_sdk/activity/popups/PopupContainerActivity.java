/*
 * Extends the reader so that an OPEN_POPUP action, or a direct openPopup call, stacks a popup
 * reader over the pages. The popup reader shows every popup of the same parent page. The popup set
 * is found by scanning the current edition's pages and is handed to the popup reader through
 * PSDataHolder under a generated key. Only the key is put in the fragment arguments.
 */
package com.sollario.reader_sdk.activity.popups;

import android.os.Bundle;

import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.fragment.reader.PSPopupReader;

import java.util.ArrayList;
import java.util.List;

/** A reader that can also show a page's popups (articles) in a popup reader above the pages. */
public class PopupContainerActivity extends ReaderContainerActivity {
    public static final String TAG = PopupContainerActivity.class.getSimpleName();

    @Override
    public boolean handleAction(Action action) {
        if (action != null && action.getName() == Action.ActionName.OPEN_POPUP) {
            Object popupId = action.getParam(Action.ActionParam.POPUP_ID);
            // The action is consumed only when the popup actually opened; otherwise the base
            // reader's handling runs.
            if (popupId instanceof String && openPopup((String) popupId)) return true;
        }
        return super.handleAction(action);
    }

    /** The popups of the edition that belong to the same page as the popup asked for. */
    protected PageGroups getPopupsFor(String popupId) {
        PageCollection edition = getCurrentEdition();
        if (edition == null || edition.getPages() == null) return null;
        String parent = null;
        for (BaseReaderPage page : edition.getPages()) {
            // Scans every page without stopping, so if several popup pages share the id, the
            // parent of the last one is used.
            if (page instanceof PopupPage && popupId.equals(((PopupPage) page).getPopupId())) parent = ((PopupPage) page).getParentPageId();
        }
        if (parent == null) return null;
        List<PageGroup> groups = new ArrayList<>();
        for (BaseReaderPage page : edition.getPages()) {
            // Collects all popups that share that parent, the requested one included. With popups
            // A and B under page P1 and C under P2, asking for B yields groups [A, B].
            if (page instanceof PopupPage && parent.equals(((PopupPage) page).getParentPageId())) groups.add(new PageGroup(page));
        }
        PageGroups popups = new PageGroups();
        popups.setGroups(groups);
        return popups;
    }

    /** Opens the popup reader on the popup asked for; false when the edition has no such popup. */
    protected boolean openPopup(String popupId) {
        PageGroups popups = getPopupsFor(popupId);
        PageCollection edition = getCurrentEdition();
        if (popups == null || popups.size() == 0 || edition == null) return false;
        // The key ties together the data holder entry and the back stack entry. For edition E1 and
        // popup B it is "popups_E1_B".
        String key = "popups_" + edition.getEditionGuid() + "_" + popupId;
        PSDataHolder.getInstance().put(key, popups);
        // Copies the initial options so that setting pageNum to -1 for the popup reader leaves
        // mInitialContentOptions unchanged.
        ContentOptions options = new ContentOptions(mInitialContentOptions);
        options.pageNum = -1;
        PSPopupReader reader = new PSPopupReader();
        Bundle args = new Bundle();
        args.putString("arg_edition_id", edition.getEditionGuid());
        args.putSerializable("arg_content_options", options);
        args.putString("arg_popups_key", key);
        reader.setArguments(args);
        // Added on top, not replaced, so the pages stay underneath. The back stack entry lets Back
        // close the popup reader.
        getSupportFragmentManager().beginTransaction().add(getPopupTarget(), reader).addToBackStack(key).commitAllowingStateLoss();
        return true;
    }

    protected int getPopupTarget() {
        // Uses the popover container when the layout has one, and otherwise shares the reader's
        // own target.
        return findViewById(com.sollario.reader_sdk.R.id.popoverContainer) != null ? com.sollario.reader_sdk.R.id.popoverContainer : getReaderFragmentTarget();
    }
}
