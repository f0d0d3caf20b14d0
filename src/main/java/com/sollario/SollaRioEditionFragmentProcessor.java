/*
 * Sets up a reader SDK edition fragment in three steps: it applies fixed tab and brand colours,
 * registers a ready listener, then starts SDK initialisation. When the listener fires and the
 * reader manager reports it is initialised, the fragment gets either a publication list built from
 * the parallel edition name and id lists, or null when a settings edition string is given. The
 * listener is registered before initReaderSdk so that it is already in place when initialisation
 * finishes.
 */
package com.sollario;

import android.content.Context;

import com.sollario.configlib.model.ConfigModel;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.readerui.component.model.PublicationModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.selrator.maincontroller.R;
import com.evrerel.plugins.CompositeActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SollaRioEditionFragmentProcessor {

    private String containerColor = "#ffffff";
    private String textColor = "#ffffff";
    private String inactiveTextColor = "#999999";
    /**
     * The brand colour is given as comma-separated components, unlike the hex strings above.
     */
    private String brandColor = "10,22,51";

    public void setFragment(SollaRioEditionFragment fragment, ArrayList<String> editionName
            , ArrayList<String> editionId, String settingsEdition
            , CompositeActivity compositeActivity
            , Function1<ConfigModel, Unit> onConfigUpdatedCallback) {
        setSDKColors(fragment, containerColor, textColor, inactiveTextColor, brandColor);
        fragment.setMReadyListener(() -> {
            if (ReaderManagerInstance.getInstance().isInitialized()) {
                // An empty settings edition selects the locally built archive; any non-empty value
                // clears the list with null.
                if (settingsEdition.isEmpty()) {
                    fragment.setPublicationsList(buildArchive(compositeActivity.getApplicationContext()
                            , editionName, editionId));
                } else {
                    fragment.setPublicationsList(null);
                }
            }
            return null;
        });
        fragment.initReaderSdk(compositeActivity.getApplication(), new SdkManager()
                , onConfigUpdatedCallback
                , settingsEdition
                , compositeActivity.getString(R.string.ps_url_mask));
    }

    public void setSDKColors(SollaRioEditionFragment fragment, String containerColour, String textColour
            , String inactiveTextColour, String brandColour) {
        fragment.setTabContainerColour(containerColour);
        fragment.setTabTextColour(textColour);
        fragment.setInactiveTabTextColour(inactiveTextColour);
        fragment.setBrandColour(brandColour);
    }

    /**
     * Pairs editionName and editionId by index, so editionId must be at least as long as
     * editionName; a shorter id list throws, and the catch turns that into a null return. For
     * example, names [A, B] with ids [1, 2] give two "replica" models, each with the fixed value
     * 999.
     */
    private ArrayList<PublicationModel> buildArchive(Context context
            , ArrayList<String> editionName, ArrayList<String> editionId) {
        try {
            ArrayList<PublicationModel> publicationArrayList = new ArrayList<PublicationModel>();
            // Loop over the initial list
            for (int i = 0; i < editionName.size(); i++) {
                // Create a new instance of PublicationModel from adapting each value in the list
                PublicationModel adaptedItem = new PublicationModel(editionName.get(i), editionId.get(i), "replica", 999, null, null, null, null, null, null);
                // Add the adapted item to the new list
                publicationArrayList.add(adaptedItem);
            }
            publicationArrayList.trimToSize();
            return publicationArrayList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
