/*
 * Builds the subscription screen from one server request: onCreateView inflates and styles the
 * views, registers the payment receiver and starts a GET for the subscription details, and
 * onResponse parses the reply with Gson and hands its body to setUpViews. setUpViews fills the
 * trial and plan texts, gives the pager one page per feature banner, and binds the package list
 * with its first entry chosen. selectPackage keeps selectedPackage and the price text in step with
 * the chosen row, and the Subscribe handler passes selectedPackage into a new PaymentFragment. The
 * receiver is registered in onCreateView, unregistered in onDestroyView, and reaches the open
 * dialog through the paymentFragment field.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.billing.LocalCurrency;
import com.calroro.csongs.callbacks.OnPackageClickListener;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Banner;
import com.calroro.csongs.entity.Packages;
import com.calroro.csongs.entity.Subscription;
import com.calroro.csongs.entity.SubscriptionDetail;
import com.calroro.csongs.fragments.adapters.SimPaisaPackagesAdapter;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Subscription screen: the premium features as pager pages, the plans and the packages. Subscribe
 * opens PaymentFragment for the chosen package; a guest is asked to log in first.
 */
public class PremiumFragment extends Fragment implements ResponseApi, View.OnClickListener, OnPackageClickListener {

    /**
     * Set to the hosting activity in onCreateView and cast to MainActivity wherever the activity's
     * own methods are needed; the receiver is registered and unregistered through it.
     */
    Context context;
    View rootView;
    ProgressBar progressBar;
    LinearLayout layoutPremiumMain;
    ViewPager viewPagerPremiumFeatures;
    TextView textViewTrialTitle, textViewTrialDescription, textViewFreePlanTitle, textViewFreePlanBenefits;
    TextView textViewPremiumPlanTitle, textViewPremiumPlanBenefits, textViewPackagePrice;
    RecyclerView recyclerViewPackages;
    Button buttonSubscribe;
    /**
     * Starts empty and is replaced by the server's package list in setUpViews; selectPackage
     * indexes into it, so the chosen position must exist in it before selectPackage runs.
     */
    ArrayList<Packages> packages = new ArrayList<>();
    /**
     * Name of the chosen package; stays null until a non-empty package list arrives, and while it
     * is null Subscribe does nothing for a logged-in user.
     */
    String selectedPackage;
    /**
     * The last dialog opened by Subscribe, kept so the receiver can dismiss it; isAdded is checked
     * because the dialog may already be closed.
     */
    PaymentFragment paymentFragment;

    /**
     * The payment dialog closes when its package list fails to load (TAG_BACK_PRESSED) and when a
     * payment succeeds; MainActivity shows the outcome.
     */
    public BroadcastReceiver broadcastReceiverPayment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            // A TAG_PAYMENT_STATUS broadcast closes the dialog only when its success extra is
            // true, so a failed payment leaves the dialog open.
            if (intent.getAction().equals("TAG_BACK_PRESSED") || intent.getBooleanExtra("success", false)) {
                if (paymentFragment != null && paymentFragment.isAdded()) {
                    paymentFragment.dismiss();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity must be a MainActivity, since it is cast for the top color, the back action
        // and the network helper.
        context = getActivity();
        ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);
        rootView = inflater.inflate(R.layout.fragment_premium, container, false);

        progressBar = rootView.findViewById(R.id.progressBarPremium);
        layoutPremiumMain = rootView.findViewById(R.id.layoutPremiumMain);
        viewPagerPremiumFeatures = rootView.findViewById(R.id.viewPagerPremiumFeatures);
        textViewTrialTitle = rootView.findViewById(R.id.textViewTrialTitle);
        textViewTrialDescription = rootView.findViewById(R.id.textViewTrialDescription);
        textViewFreePlanTitle = rootView.findViewById(R.id.textViewFreePlanTitle);
        textViewFreePlanBenefits = rootView.findViewById(R.id.textViewFreePlanBenefits);
        textViewPremiumPlanTitle = rootView.findViewById(R.id.textViewPremiumPlanTitle);
        textViewPremiumPlanBenefits = rootView.findViewById(R.id.textViewPremiumPlanBenefits);
        textViewPackagePrice = rootView.findViewById(R.id.textViewPackagePrice);
        recyclerViewPackages = rootView.findViewById(R.id.recyclerViewPackages);
        buttonSubscribe = rootView.findViewById(R.id.buttonSubscribe);

        // Titles and the price take font 3, and body texts and the button take font 2, the same
        // split the adapters use for titles and subtitles.
        textViewTrialTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewTrialDescription.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewFreePlanTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewFreePlanBenefits.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPremiumPlanTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewPremiumPlanBenefits.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPackagePrice.setTypeface(PFonts.getInstance(context).getFont(3));
        buttonSubscribe.setTypeface(PFonts.getInstance(context).getFont(2));

        recyclerViewPackages.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the package list moves with the surrounding layout instead of
        // scrolling on its own.
        recyclerViewPackages.setNestedScrollingEnabled(false);
        buttonSubscribe.setOnClickListener(this);
        rootView.findViewById(R.id.textViewPremiumBack).setOnClickListener(this);
        // A subscriber sees the plans but has nothing to buy.
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            buttonSubscribe.setVisibility(View.GONE);
        }

        // Both actions reach the same receiver, which decides from the action and the success
        // extra whether to close the dialog; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        IntentFilter intentFilter = new IntentFilter("TAG_BACK_PRESSED");
        intentFilter.addAction("TAG_PAYMENT_STATUS");
        ContextCompat.registerReceiver(context, broadcastReceiverPayment, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The result comes back through this fragment's ResponseApi methods; the helper's own
        // progress display is off, and each callback hides the fragment's progress bar instead.
        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
        okHttpApi.setShowProgress(false);
        okHttpApi.callGetRequest("https://api.tunebox.example/premium/getSubscriptionDetail");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws, so the exception is caught and
        // only logged.
        try {
            context.unregisterReceiver(broadcastReceiverPayment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpViews(final SubscriptionDetail subscriptionDetail) {
        textViewTrialTitle.setText(subscriptionDetail.getTrialTitle());
        textViewTrialDescription.setText(subscriptionDetail.getTrialDescription());
        textViewFreePlanTitle.setText(subscriptionDetail.getFreeTitle());
        textViewFreePlanBenefits.setText(subscriptionDetail.getFreeBenefits());
        textViewPremiumPlanTitle.setText(subscriptionDetail.getPremiumTitle());
        textViewPremiumPlanBenefits.setText(subscriptionDetail.getPremiumBenefits());

        // Without banner details the pager gets no adapter and stays empty.
        if (subscriptionDetail.getBannerDetail() != null) {
            // getCount and getItem read the banner list of the same subscriptionDetail each time a
            // page is needed; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's
            // fragment is resumed.
            viewPagerPremiumFeatures.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @Override
                public Fragment getItem(int position) {
                    // Each page is a new PremiumFeatureType that receives its image, title and
                    // description through its arguments bundle.
                    Banner banner = subscriptionDetail.getBannerDetail().get(position);
                    PremiumFeatureType premiumFeatureType = new PremiumFeatureType();
                    Bundle args = new Bundle();
                    args.putString(PremiumFeatureType.ARG_IMAGE, banner.getImage());
                    args.putString(PremiumFeatureType.ARG_TITLE, banner.getTitle());
                    args.putString(PremiumFeatureType.ARG_DESCRIPTION, banner.getDescription());
                    premiumFeatureType.setArguments(args);
                    return premiumFeatureType;
                }

                @Override
                public int getCount() {
                    return subscriptionDetail.getBannerDetail().size();
                }
            });
        }

        if (subscriptionDetail.getPackagesDetail() != null && subscriptionDetail.getPackagesDetail().size() > 0) {
            // The list is taken as is, not copied, so the selection flag set next lands on the
            // same objects the adapter shows.
            packages = subscriptionDetail.getPackagesDetail();
            // The first package starts chosen.
            packages.get(0).setSelectedPackageIndex(true);
            // selectedPackage and the price are set before the adapter exists, so Subscribe works
            // even if the user never taps a row.
            selectPackage(0);
            SimPaisaPackagesAdapter simPaisaPackagesAdapter = new SimPaisaPackagesAdapter(context, packages);
            simPaisaPackagesAdapter.setItemClickListener(this);
            recyclerViewPackages.setAdapter(simPaisaPackagesAdapter);
        }
        // The main layout is shown after any successful body, whether or not it held banners or
        // packages.
        layoutPremiumMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClicked(int position) {
        // The chosen package's name is also what the analytics event reports.
        selectPackage(position);
        AnalyticsWebEngage.sendAnalyticsSubscriptionPlanSelected(selectedPackage);
    }

    /**
     * The package's name is what PaymentFragment matches the operator packages against. Users in
     * paying countries see the local price for their country.
     */
    private void selectPackage(int position) {
        selectedPackage = packages.get(position).getPackageName();
        if (Prefs.getBoolean(context, "KEY_PAYING_COUNTRY", false)) {
            String country = Prefs.getString(context, "KEY_CURRENT_COUNTRY", "");
            // The period is read from the name in any letter case: for example, "Weekly Pack" gets
            // the weekly local price and "Monthly Pack" the monthly one.
            if (selectedPackage.toLowerCase().contains("week")) {
                textViewPackagePrice.setText(LocalCurrency.getLocalCurrencyWeekly(country));
            } else {
                textViewPackagePrice.setText(LocalCurrency.getLocalCurrencyMonthly(country));
            }
        } else {
            // Outside paying countries the server's own price string is shown unchanged.
            textViewPackagePrice.setText(packages.get(position).getPackagePrice());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewPremiumBack:
                ((MainActivity) context).onBackPressed();
                break;
            case R.id.buttonSubscribe:
                // A guest gets the sign-up alert and no payment dialog, whatever package is
                // chosen.
                if (!Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    DialogHelper.showSignUpAlertPremium(context, getString(R.string.login_signup_dialog_alert));
                } else if (selectedPackage != null) {
                    // PaymentFragment needs selectedPackage before it is shown.
                    paymentFragment = new PaymentFragment();
                    paymentFragment.selectedPackage = selectedPackage;
                    // The dialog is shown through the activity's fragment manager, not this
                    // fragment's child manager.
                    paymentFragment.show(getActivity().getSupportFragmentManager(), "PaymentFragment");
                }
                break;
        }
    }

    @Override
    public void onResponse(String response, String url) {
        // Only the subscription detail request is handled here; replies for other requests are
        // ignored.
        if (url.equals("https://api.tunebox.example/premium/getSubscriptionDetail")) {
            // The progress bar is hidden before parsing, so it also disappears when the reply is
            // malformed.
            progressBar.setVisibility(View.GONE);
            try {
                Subscription subscription = new Gson().fromJson(response, Subscription.class);
                // A body is shown only when success is true and the body is present; an
                // unsuccessful reply shows the server's message, and a null parse result, as Gson
                // returns for an empty reply, shows nothing.
                if (subscription != null && subscription.isSuccess() && subscription.getBody() != null) {
                    setUpViews(subscription.getBody());
                } else if (subscription != null) {
                    DialogHelper.showDialogError(context, subscription.getMessage());
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged; setUpViews is not reached, so this reply never
                // makes the main layout visible.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(String response, String url) {
        progressBar.setVisibility(View.GONE);
        try {
            // The failure body is read as JSON with a message field; a body that is not such JSON
            // is only logged, and no dialog appears.
            DialogHelper.showDialogError(context, new JSONObject(response).getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkNotAvailable() {
        progressBar.setVisibility(View.GONE);
        // The progress bar is hidden here too, so a missing network never leaves it spinning
        // behind the dialog.
        DialogHelper.showDialogError(context, getString(R.string.internet_required_alert));
    }

    @Override
    public void onCrash(String response) {
        // A crash only hides the progress bar and shows no message.
        progressBar.setVisibility(View.GONE);
    }
}
