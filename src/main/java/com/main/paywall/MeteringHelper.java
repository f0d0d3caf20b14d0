/*
 * Meters article reads per calendar month in the paywall's SharedPreferences. init copies the on
 * flag and monthly limit from the config; when the month differs from the stored one, it clears
 * the stored articles and resets the count and the show flag. isAtLimit is the counting path: it
 * stores each new article and raises the count, while shouldShowPaywall only reads the same state.
 * Both skip metering when the paywall is off or the user is premium, and both return false if
 * anything throws.
 */
package com.main.paywall;

import android.content.SharedPreferences;
import android.util.Log;

import com.main.paywall.database.DataHelper;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.util.LogUtil;
import com.main.paywall.util.Preferences;

import java.util.Calendar;

public class MeteringHelper implements IMeteringHelper {

    private final static String TAG="MeteringHelper";

    @Override
    public void init(IPaywallBaseConfig config) {
        SharedPreferences settings = PaywallHelper.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("paywall_on",config.isTurnedOn());
        editor.putInt("paywall_max" , config.getArticlesAllowedPerMonth());
        editor.commit();

        Calendar c=Calendar.getInstance();
        Log.d(TAG,"DAY OF THE MONTH" + c.get(Calendar.DAY_OF_MONTH));
        int month=c.get(Calendar.MONTH);
        Log.d(TAG,"MONTH" + month);

        // Calendar.MONTH runs from 0 to 11 and the stored default is -1, so the first run always
        // resets as well.
        if(settings.getInt("paywall_month",-1)!=month){
            Log.d(TAG,"MONTH CHANGED");
            DataHelper.cleanArticles();
            editor.putBoolean("paywall_show", false);
            editor.putInt("paywall_current" , 0);
            editor.putInt("paywall_month", month);
            editor.commit();
        }
    }

    @Override
    public boolean shouldShowPaywall(final ArticleMeta item) {
        try {
            SharedPreferences settings = PaywallHelper.getInstance().getSharedPreferences();
            // Unlike isAtLimit, nothing is stored or counted here, and an article already stored
            // in articleTable is never blocked.
            boolean isPaywallHitPreviously= settings.getBoolean("paywall_show", false);
            if (isPaywallTurnedOffOrIsValidUser()) {
                return false;
            }
            String key=null;
            if(item!=null) {
                key=item.getId();
            }
            if(key!=null && DataHelper.getArticleByUrl(key, "articleTable")!=null){
                LogUtil.d(TAG, "Paywall: shouldShowPaywall- found in ignore list or storedArticle");
                return false;
            }
            int paywallMaximum = Preferences.getMaxArticleLimit();
            int paywallCurrentArticleCount = Preferences.getCurrentArticleCount();
            // The paywall is shown only when the stored show flag is set and the count is at or
            // over the limit.
            if(isPaywallHitPreviously && paywallCurrentArticleCount>=paywallMaximum){
                LogUtil.d(TAG, "shouldShowPaywall- showPaywall");
                return true;
            }
        }catch (Exception e){
            LogUtil.d(TAG, "Paywall: shouldShowPaywall failed! "+e.getMessage());
        }
        LogUtil.d(TAG, "Paywall: shouldShowPaywall- nothing");
        return false;
    }

    @Override
    public boolean isAtLimit(final ArticleMeta item) {
        try {
            if (isPaywallTurnedOffOrIsValidUser()) {
                LogUtil.d(TAG, "Paywall: Not checking for paywall (turned off or premium user)");
                return false;
            }

            // A limit of 0 blocks every article once metering applies, before free articles or
            // missing ids are even checked.
            if(Preferences.getMaxArticleLimit()==0){
                return true;
            }

            if (item == null || item.getId() == null) {
                return false;
            }
            if ("freeForAll".equalsIgnoreCase(item.getAccess())) {
                return false;
            }
            if ("paidOnly".equalsIgnoreCase(item.getAccess())) {
                return true;
            }

            SharedPreferences settings = PaywallHelper.getInstance().getSharedPreferences();
            SharedPreferences.Editor editor = settings.edit();

            boolean showPaywall = settings.getBoolean("paywall_show", false);

            // Articles already stored this month are read again without counting.
            if (DataHelper.getArticleByUrl(item.getId(), "articleTable") != null) {
                return false;
            }

            int paywallMaximum = Preferences.getMaxArticleLimit();
            int paywallCurrentArticleCount = Preferences.getCurrentArticleCount();

            // Once the limit has been hit, only "meteredThenPaid" articles are blocked; articles
            // with other access values pass.
            if (showPaywall && paywallCurrentArticleCount >= paywallMaximum) {
                LogUtil.d(TAG, "Paywall: PaywallService CurrentArticleCount > MaxAllowed && not an allowed section");
                return "meteredThenPaid".equalsIgnoreCase(item.getAccess());
            }

            // Example with a limit of 3: at a count of 2 the article is stored, the count becomes
            // 3 and the result is false; the next new article finds 3 not below 3, sets the show
            // flag and returns true.
            if(paywallCurrentArticleCount < paywallMaximum) {
                long res = DataHelper.insertArticle(item, "articleTable");
                LogUtil.d(TAG, "Paywall: res:" + res);

                paywallCurrentArticleCount++;
                if (paywallCurrentArticleCount > paywallMaximum) {
                    showPaywall = true;
                    Log.d(TAG, "Paywall: PaywallService paywall Hit");
                } else if (paywallCurrentArticleCount == paywallMaximum) {
                    showPaywall = false;
                }
            }else {
                LogUtil.d(TAG, "Paywall: PaywallService paywallCurrentArticleCount " + paywallCurrentArticleCount);
                showPaywall = true;
            }

            if (showPaywall && paywallCurrentArticleCount >= paywallMaximum) {
                editor.putBoolean("paywall_show", true);
                editor.putInt("paywall_current", paywallCurrentArticleCount);
                editor.commit();
                LogUtil.d(TAG, "Paywall: PaywallService showPaywall");
            }

            // The count is written on every counting path, even when it did not change.
            editor.putInt("paywall_current", paywallCurrentArticleCount);
            editor.commit();
            return showPaywall;
        }catch (Exception e) {
            LogUtil.d(TAG, "Paywall: isAtLimit failed! "+e.getMessage());
        }
        return false;
    }

    protected boolean isPaywallTurnedOffOrIsValidUser(){
        // The flag defaults to false, so before init has stored it the paywall counts as off.
        boolean paywallTurnedOn = PaywallHelper.getInstance().getSharedPreferences().getBoolean("paywall_on", false);
        IAccessHelper accessHelper = PaywallHelper.getInstance().getAccessHelper();

        boolean isPreminumUser = accessHelper.isPreminumUser();
        return (!paywallTurnedOn || isPreminumUser);
    }

}
