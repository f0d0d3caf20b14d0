/*
 * Shows a share chooser dialog held in a tagged ShareFragment and fills the intent the user picks
 * with a subject and message chosen by ShareType. Callers pass a ShareType-to-ShareModel map
 * through shareText, which stores it and shows the dialog. The fragment's selection callback
 * classifies the pick as Email, Facebook or Generic, falls back to the Other entry when the map
 * has none for that type, then starts the activity. The map is kept across recreation through the
 * fragment's save and restore callbacks; the chosen-type listener is not kept, and shareText(map)
 * clears it.
 */
package com.evrerel.view.share;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrerel.view.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ShareService {

    private final AppCompatActivity context;
    /**
     * Slot 0 holds the email intent, which the selection callback recognizes by its index, and
     * slot 1 holds the plain-text intent.
     */
    private Intent[] shareIntents = new Intent[3];
    private ShareFragment shareFragment;
    private HashMap<ShareType, ShareModel> shareMap;
    private ShareTypeListener shareTypeListener; //this is not saved in the fragment state, caller is responsible

    public ShareService(AppCompatActivity context) {
        this.context = context;
        // The intents must exist before the fragment is set up, because ShareFragment.create
        // receives this array.
        initShareIntent();
        initShareFragment();
    }

    private void initShareIntent() {
        // EMAIL (treated as a special case)
        shareIntents[0] = new Intent(Intent.ACTION_SEND);
        shareIntents[0].setType("message/rfc822");

        // IMPLICIT INTENT
        shareIntents[1] = new Intent(Intent.ACTION_SEND);
        shareIntents[1].setType("text/plain");
    }

    private void initShareFragment() {
        //init the fragment
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Reuses a fragment already registered under the tag, for example after activity
        // recreation, instead of adding a second one.
        shareFragment = (ShareFragment) fm.findFragmentByTag(ShareFragment.SHARE_FRAGMENT_TAG);
        if (shareFragment == null) {
            shareFragment = ShareFragment.create(shareIntents, R.style.ShareDialog);
            ft.add(shareFragment, ShareFragment.SHARE_FRAGMENT_TAG);
        }
        // The listeners are attached to both reused and new fragments so callbacks reach this
        // service instance and its current map.
        shareFragment.setActivitySelectedListener(new ShareFragment.OnActivitySelectedListener() {
            @Override
            public void onActivitySelected(Intent intent, Set<Integer> indicesOfSharedActivities) {
                ShareType shareType = ShareType.Generic;
                // Index 0 is the email intent, so an email pick takes priority over package-name
                // matching.
                if (indicesOfSharedActivities.contains(0)) { // email share
                    shareType = ShareType.Email;
                } else {  // otherwise detect the target app by its package name
                    ComponentName name = intent.getComponent();
                    String tmpShare = (name == null) ? null : name.getPackageName();
                    if (tmpShare != null) {
                        // Any package name containing "facebook" maps to Facebook; a null
                        // component or any other package stays Generic.
                        if (tmpShare.contains("facebook")) {
                            shareType = ShareType.Facebook;
                        }
                    }
                }
                shareText(intent, shareType);
            }
        });
        shareFragment.setInstanceStateChangeListener(new ShareFragment.InstanceStateChangeListener() {
            @Override
            public void onSaveInstanceState(Bundle b) {
                if (b != null && shareMap != null && !shareMap.isEmpty()) {
                    for(Map.Entry<ShareType, ShareModel> i : shareMap.entrySet()) {
                        // Each model is stored under its enum name, so Email is saved under the
                        // key "Email".
                        b.putSerializable(i.getKey().name(), i.getValue());
                    }
                }
            }

            @Override
            public void onRestoreInstanceState(Bundle b) {
                if (b != null) {
                    // Only keys matching enum names with ShareModel values are restored; the map
                    // is created lazily and stays null if nothing matched.
                    for(ShareType i : ShareType.values()) {
                        if(b.containsKey(i.name())) {
                            Serializable m = b.getSerializable(i.name());
                            if(m instanceof ShareModel) {
                                if(shareMap == null) {
                                    shareMap = new HashMap<>();
                                }
                                shareMap.put(i, (ShareModel)m);
                            }
                        }
                    }
                }
            }
        });
        ft.commit();
    }

    private void shareText(Intent intentToUse, ShareType shareType) {
        // Relies on shareMap having been set by shareText or restored from state.
        ShareModel shareModel = shareMap.get(shareType);
        if (shareModel == null) {
            shareModel = shareMap.get(ShareType.Other);
            // Fallback content is sent as plain text, whatever type the picked intent had.
            intentToUse.setType("text/plain");
        }
        intentToUse.putExtra(Intent.EXTRA_TEXT, shareModel.message);
        intentToUse.putExtra(Intent.EXTRA_SUBJECT, shareModel.subject);
        context.startActivity(intentToUse);

        if (shareTypeListener != null) {
            // Reports "Email" for message/rfc822 intents, otherwise the intent's string extra
            // under ShareFragment.SHARE_TYPE, or "" when that extra is absent.
            shareTypeListener.onChosenType(getShareTypeFromIntent(intentToUse, ShareFragment.SHARE_TYPE));
        }
    }

    private static String getShareTypeFromIntent(Intent shareIntent, String key) {
        String returnType;
        if (shareIntent.getType().contains("message/rfc822")) {
            returnType = ShareType.Email.name();
        } else {
            returnType = shareIntent.getStringExtra(key);
        }
        return (returnType == null) ? "" : returnType;
    }

    public void setChosenShareTypeListener(ShareTypeListener shareTypeListener) {
        this.shareTypeListener = shareTypeListener;
    }

    /* Simple share OTHER utility */
    public void shareText(String subject, String message) {
        // This local map holds only an Other entry, so every pick falls back to it and is sent as
        // text/plain.
        HashMap<ShareType, ShareModel> shareMap = new HashMap<ShareType, ShareModel>();
        shareMap.put(ShareType.Other, new ShareModel(subject, message));
        shareText(shareMap);
    }

    public void shareText(HashMap<ShareType, ShareModel> shareMap) {
        this.shareMap = shareMap;
        if (shareFragment != null) {
            shareFragment.showDialog();
        }
        // The listener is cleared on every call, so setChosenShareTypeListener must be called
        // after this method to receive the chosen type.
        this.shareTypeListener = null;
    }


    public static interface ShareTypeListener {
        public void onChosenType(String ShareType);
    }

    /**
     * Serializable so instances can be put into the fragment's saved-state Bundle.
     */
    public static class ShareModel implements Serializable {
        private final String subject;
        private final String message;

        public ShareModel(String subject, String message) {
            this.subject = subject;
            this.message = message;
        }
    }

}
