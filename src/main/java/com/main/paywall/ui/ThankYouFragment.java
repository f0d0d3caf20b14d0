/*
 * Shows a thank-you screen after a paywall step, choosing its title, description and buttons from
 * an integer screen type passed in the fragment arguments and from whether the app config's
 * paywall is turned on. onViewCreated binds the views and reads the type. It then calls
 * initializeViews, which sets analytics user properties and lays out the screen, and getTopics,
 * which syncs the user's topics with the server. Button clicks go to the host activity through the
 * Interaction callbacks captured in onAttach and cleared in onDetach. Topic syncing runs only for
 * a logged-in user with a non-empty user id: remote topics are fetched, merged with the topics
 * held in preferences, saved locally and then posted back.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorbeza.config.AppConfig;
import com.main.paywall.PaywallConfig;
import com.main.paywall.PaywallHelper;
import com.main.paywall.TextFormatter;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.GetTopics;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;
import com.selrator.settings.BasePrefUtils;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.android.commons.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ThankYouFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the screen type that onViewCreated reads back.
     */
    public static final String PARAM_SCREEN_TYPE = "param_screenType";
    LinearLayout loginContainer;
    TextView title, description, skip, skipBelowRegister;
    Button login, register, purchase, done;
    ProgressBar progressBar;
    /**
     * Selects the layout in initializeViews: 0 is logged in but not subscribed, 1 is logged in and
     * subscribed, 2 and 4 are subscribed but not logged in, and 3 is generic. Any other value sets
     * an empty title and description and changes no buttons.
     */
    int screenType;
    /**
     * Host activity callbacks; set only when the attached context implements Interaction, and null
     * again after onDetach.
     */
    private Interaction listener;
    private AnalyticsUtils analyticsUtils = null;
    private final String TAG = ThankYouFragment.class.getSimpleName();

    /**
     * Creates a ThankYou fragment for the given screen type
     *
     * @param screenType type of thank you screen to show
     * @return the new fragment
     */
    public static ThankYouFragment newInstance(int screenType) {
        ThankYouFragment fragment = new ThankYouFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_SCREEN_TYPE, screenType);
        fragment.setArguments(args);
        return fragment;
    }

    public ThankYouFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_thankyou, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utils.disablePhoneLandscape(getActivity());
        analyticsUtils = new AnalyticsUtils(getContext());
        title = (TextView) view.findViewById(R.id.generic_title);
        description = (TextView) view.findViewById(R.id.description_text);
        login = (Button) view.findViewById(R.id.login_link);
        register = (Button) view.findViewById(R.id.register_link);
        purchase = (Button) view.findViewById(R.id.purchase_link);
        done = (Button) view.findViewById(R.id.done_link);
        skip = view.findViewById(R.id.skip_text);
        skipBelowRegister = view.findViewById(R.id.skip_text_below_register);
        loginContainer = view.findViewById(R.id.login_container);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key falls back to 3, the generic screen; with no arguments at all,
            // screenType keeps its field default of 0.
            screenType = args.getInt(PARAM_SCREEN_TYPE, 3);
        }

        // The progress bar starts hidden; nothing else in this class shows it.
        progressBar.setVisibility(View.GONE);
        // The views must be bound above before initializeViews touches them; getTopics then runs
        // regardless of which layout was chosen.
        initializeViews();
        getTopics();
    }

    /**
     * Initialize different views based on the screen Type
     */
    private void initializeViews() {
        // Read once for the layout; onClick reads the paywall config again at click time.
        AppConfig appConfig = (AppConfig) ((IMainApp) getActivity().getApplicationContext()).getConfigManager().getAppConfig();
        String _title = "";
        String _description = "";
        PaywallConfig paywall = appConfig.getPaywall();
        // Both analytics calls catch and log their own exceptions, so a failure there never stops
        // the layout below.
        setElriFenProfileProperties();
        setGA4AuthStateUserProperty();
        switch (screenType) {
            case 0:
                _title = getString(R.string.thankyou_title_logged_in_not_subscribed);
                _description = getString(R.string.thankyou_text_logged_in_not_subscribed);
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                purchase.setVisibility(View.VISIBLE);
                purchase.setOnClickListener(this);
                setUpSkip(skip);
                break;
            case 1:
                _title = getString(R.string.thankyou_title_logged_in_subscribed);
                String paywall_logged_in = getString(R.string.thankyou_text_logged_in_subscribed);
                // Uses the paywall manager's app-specific text for type 1 when it is non-empty,
                // otherwise the default logged-in-subscribed string; the manager is called twice,
                // once to test and once to read.
                _description = !TextUtils.isEmpty(((IMainApp) getActivity().getApplication())
                        .getMainAppController().getPaywallManager()
                        .getAppSpecificLoginDescriptionPostLoginForExistingSubs(getActivity(), 1))
                                    ? ((IMainApp) getActivity().getApplication())
                                        .getMainAppController().getPaywallManager()
                                        .getAppSpecificLoginDescriptionPostLoginForExistingSubs(getActivity(), 1) : paywall_logged_in;
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                done.setOnClickListener(this);
                purchase.setVisibility(View.GONE);
                break;
            case 2:
                _title = getString(R.string.thankyou_title_subscribed_not_logged_in);
                _description = getString(R.string.thankyou_text_subscribed_not_logged_in);
                loginContainer.setVisibility(View.VISIBLE);
                purchase.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                login.setOnClickListener(this);
                register.setOnClickListener(this);
                // Types 2 and 4 use the skip link below the register button, while type 0 uses the
                // top skip link; types 1 and 3 show Done instead and leave both skip links
                // untouched.
                setUpSkip(skipBelowRegister);
                break;
            case 3:
                _title = getString(R.string.thankyou_title_generic);
                String paywall_generic = getString(R.string.thankyou_text_generic);
                // Same fallback as type 1, passing 3 to get the generic screen's app-specific
                // text.
                _description = !TextUtils.isEmpty(((IMainApp) getActivity().getApplication())
                        .getMainAppController().getPaywallManager()
                        .getAppSpecificLoginDescriptionPostLoginForExistingSubs(getActivity(), 3))
                        ? ((IMainApp) getActivity().getApplication())
                        .getMainAppController().getPaywallManager()
                        .getAppSpecificLoginDescriptionPostLoginForExistingSubs(getActivity(), 3) : paywall_generic;
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                done.setOnClickListener(this);
                purchase.setVisibility(View.GONE);
                break;
            case 4:
                _title = getString(R.string.thankyou_reminder_title_subscribed_not_logged_in);
                _description = getString(R.string.thankyou_reminder_text_subscribed_not_logged_in);
                loginContainer.setVisibility(View.VISIBLE);
                purchase.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                login.setOnClickListener(this);
                register.setOnClickListener(this);
                setUpSkip(skipBelowRegister);
                break;
            default:
                break;
        }
        title.setVisibility(View.VISIBLE);
        // With the paywall off, the type-specific text is discarded: a fixed logged-in-only title
        // is shown, the purchase button reads "Return to App" (onClick then closes instead of
        // purchasing), and the top skip link and the description are hidden.
        if (!paywall.isTurnedOn()) {
            title.setText(R.string.thankyou_title_logged_in_only);
            purchase.setText("Return to App");
            skip.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(_description);
            title.setText(_title);
        }
    }

    /**
     * Sends the logged-in user's id and uuid to analytics; does nothing when no user is logged in.
     */
    private void setElriFenProfileProperties() {
        try {
            User user = DataHelper.getLoggedInUser();
            if (user != null)
                analyticsUtils.setElriFenProfileProperties(user.getUserId(), user.getUuid());
        } catch (Exception e) {
            Log.e(TAG, "setElriFenProfilePropertiesException", e);
        }
    }

    private void setGA4AuthStateUserProperty() {
        try {
            analyticsUtils.setAuthStateUserProperty();
        } catch (Exception e) {
            Log.e(TAG, "setGA4UserPropertyException", e);
        }
    }

    /**
     * Both onAttach overloads apply the same Interaction check, so the listener is set whichever
     * one the framework calls.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof Interaction) {
            listener = (Interaction) context;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Interaction) {
            listener = (Interaction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to a detached activity.
        listener = null;

    }

    /**
     * Handle click events based on the action
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Re-read on each click, so the purchase button's action follows the paywall state at the
        // moment of the click.
        PaywallConfig paywall = ((AppConfig) ((IMainApp) getActivity().getApplicationContext()).getConfigManager().getAppConfig()).getPaywall();
        if (id == R.id.purchase_link) {
            if (paywall.isTurnedOn()) {
                listener.onPurchaseFlowInitiated();
            } else {
                listener.close();
            }
        } else if (id == R.id.register_link) {
            listener.onRegistrationFlowInitiated();

        } else if (id == R.id.login_link) {
            listener.onLoginFlowInitiated();
        } else if (id == R.id.done_link) {
            // Done and both skip links only close the screen.
            listener.close();
        } else if (id == R.id.skip_text) {
            listener.close();
        } else if (id == R.id.skip_text_below_register) {
            listener.close();
        }
    }

    /**
     * Show skip button based on the config value
     */
    private void setUpSkip(TextView _skip) {
        // The paywall manager decides whether skip is offered; when it is, the label is the skip
        // string styled with the underline color, and this fragment handles its clicks.
        if (((IMainApp) getActivity().getApplication())
                .getMainAppController().getPaywallManager().shouldShowSkipInThankyouScreen()) {
            // One style, built for the single text part passed to parts below.
            TextFormatter.TextStyle[] txt = new TextFormatter.TextStyle[]{
                    new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.underline),
                            false, 0, true)};
            _skip.setText(new TextFormatter().parts(getString(R.string.skip)).format(txt));
            _skip.setVisibility(View.VISIBLE);
            _skip.setOnClickListener(this);
        } else {
            _skip.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles every button and both skip links together.
     */
    private void enableUIComponent(boolean flag) {
        login.setEnabled(flag);
        register.setEnabled(flag);
        purchase.setEnabled(flag);
        done.setEnabled(flag);
        skip.setEnabled(flag);
        skipBelowRegister.setEnabled(flag);
    }

    /**
     *  Calls the GetTopics API once the thank you screen is displayed and merges the result with local topics.
     */
    public void getTopics() {
        // Captured now so the asynchronous callbacks below use this context when they run later.
        Context context = getContext();
        // Skips the whole sync when nobody is logged in or the user id is empty; the user id, held
        // in the variable named uuid, is what the API receives.
        if (isUserLoggedIn() && !TextUtils.isEmpty(getLoggedInUser().getUserId())) {
            String uuid = getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().getTopic(uuid, new IResponseListener() {
                @Override
                public void onFailure(String errorMessage) {
                    Log.e("Topic_API", "Failure ThankYouFragment: " + errorMessage);
                }

                @Override
                public void onSuccess(IDefaultAPIResponse response) {
                    try {
                        GetTopics topics = (GetTopics) response;
                        ArrayList<String> topicList = topics.topics;
                        //Fetch any locally present topics and combine them
                        ArrayList<String> localTopics = BasePrefUtils.getPrefSelectedTopics(context);
                        // A null remote list leaves local preferences untouched and posts nothing.
                        if (topicList != null) {
                            //Remove any duplicates between remote and local list
                            Set<String> combinedList = new HashSet<String>();
                            combinedList.addAll(topicList);
                            combinedList.addAll(localTopics);
                            ArrayList<String> topicsList = new ArrayList<>();
                            topicsList.addAll(combinedList);
                            // Marks topics as configured before the merged list is saved.
                            BasePrefUtils.setYourNewsTopicsConfigured(context);

                            BasePrefUtils.setPrefSelectedTopics(context, topicsList);//save selected topics
                            // The merged list is then posted back so the server holds the union;
                            // postTopic repeats the login check itself.
                            Log.d("Topic_API", "Success, remote topics ThankYouFragment: " + topicList + "\n" + "Local topics: " + localTopics);
                            //Send the combined list back to the server
                            postTopic(topicsList);
                        }
                    } catch (Exception e) {
                        Log.e("Topic_API", "getTopics onSuccess Exception ThankYouFragment: ", e);
                    }
                }
            });
        }
    }

    /**
     *  API call to postTopic API
     * @param list  List of Topics from PrefUtils
     */
    public void postTopic(ArrayList<String> list) {
        // Same login and user-id guard as getTopics, since this public method can be called on its
        // own.
        if (isUserLoggedIn() && !TextUtils.isEmpty(getLoggedInUser().getUserId())) {
            String uuid = getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().postTopic(list, uuid, false, new IResponseListener() {
                @Override
                public void onFailure(String errorMessage) {
                    Log.e("Topic_API", "Failure ThankYouFragment: " + errorMessage);
                }

                @Override
                public void onSuccess(IDefaultAPIResponse response) {
                    try {
                        GetTopics topics = (GetTopics) response;
                        // The response is only logged; nothing is stored locally here.
                        Log.d("Topic_API", "Success, topics saved ThankYouFragment: " + topics.topics.toString());
                    } catch (Exception e) {
                        Log.e("Topic_API", "postTopic onSuccess Exception ThankYouFragment: ", e);
                    }
                }
            });
        }
    }

    private boolean isUserLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    private User getLoggedInUser() {
        return DataHelper.getLoggedInUser();
    }

    /**
     *  Interface to communicate with the activity
     */
    public interface Interaction {
        void onPurchaseFlowInitiated();

        void onRegistrationFlowInitiated();

        void onLoginFlowInitiated();

        void close();
    }
}
