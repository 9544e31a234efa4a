/*
 * Builds the settings screen as a plain ListView of header and item rows, shown in the order they
 * are added, and leaves row taps to SettingArrayAdapter. Results of activities started from those
 * rows return through onActivityResult: request code 5 stores the picked ringtone, and 101
 * completes Google sign-in and restores the database from Drive. removeAdsWithPurchase connects to
 * Play Billing, looks up the product and launches the purchase flow; its outcome arrives in
 * onPurchasesUpdated because this activity is the client's listener. onDestroy clears the static
 * reference and ends the billing connection.
 */
package com.selvonor.togolist.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.selvonor.togolist.adapter.SettingArrayAdapter;
import com.selvonor.togolist.helper.BackupAndRestore;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.myinterface.HeaderSetting;
import com.selvonor.togolist.myinterface.ItemSetting;
import com.selvonor.togolist.myinterface.ListItemCheckListSetting;
import com.selvonor.togolist.myinterface.ListItemSettingHorizontal;
import com.selvonor.togolist.myinterface.ListItemSettingVertical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings list. The rows act on their own; this screen takes the ringtone picker's and the
 * Google sign-in's results and runs the remove-ads purchase.
 */
public class SettingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * The product id queried from Play Billing; it must equal the in-app product's id as
     * configured for the app in the store.
     */
    static final String REMOVE_ADS_SKU = "remove_ads";

    public ListView listView;
    /**
     * Created on the first purchase attempt and kept for later ones; it stays null when no
     * purchase is started.
     */
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published through Constant, and cleared again in onDestroy.
        Constant.settingActivity = this;

        List<ItemSetting> items = new ArrayList<>();
        items.add(new HeaderSetting("Reminder"));
        items.add(new ListItemSettingHorizontal("Sound", "Default"));
        items.add(new ListItemCheckListSetting("Vibration"));
        items.add(new HeaderSetting("Display"));
        items.add(new ListItemSettingHorizontal("Font Size", "Normal"));
        items.add(new ListItemSettingHorizontal("First day of week", "Sunday"));
        items.add(new ListItemCheckListSetting("Keep Screen On"));
        items.add(new HeaderSetting("Backup"));
        items.add(new ListItemSettingVertical("Create or Restore data", "Sign in to Google Drive"));
        items.add(new ListItemSettingVertical("Backup mode", "Backup Disable"));
        items.add(new ListItemSettingVertical("Backup data", "Not backup"));
        items.add(new HeaderSetting("Other"));
        items.add(new ListItemSettingVertical("Remove Ads", "One purchase removes every ad"));
        items.add(new ListItemSettingVertical("Rate it", "Rate this app in the store"));
        items.add(new ListItemSettingVertical("Feedback", "Tell us what to improve"));
        items.add(new ListItemSettingVertical("Recommended app", "More apps by the developer"));
        items.add(new ListItemSettingVertical("Tell a friend", "Share this app"));
        items.add(new ListItemSettingVertical("Privacy policy", "How your data is used"));
        items.add(new ListItemSettingHorizontal("Instagram", "Follow us"));

        // The list itself is the whole content view; no layout file is inflated for this screen.
        listView = new ListView(this);
        listView.setAdapter(new SettingArrayAdapter(this, items));
        setContentView(listView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.settingActivity = null;
        // endConnection is only called when a purchase attempt has created a client.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is read; a cancelled picker leaves the stored sound
        // as it was.
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker returns a null URI when "Silent" is chosen, which also leaves the stored
            // sound unchanged.
            if (uri != null) {
                Preferences.writeString(this, Preferences.SOUNDNOTIFICATION, uri.toString());
            }
        } else if (requestCode == 101) {
            // resultCode is not checked here: a cancelled sign-in makes the returned task fail,
            // which reaches the failure listener.
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount account) {
                            BackupAndRestore.restoreDBFromGoogleDrive(SettingActivity.this, true);
                            // invalidateViews redraws every row, so rows whose text depends on the
                            // sign-in or backup state show the new state.
                            listView.invalidateViews();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(SettingActivity.this, "Google sign in failed", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Buys the one-time remove-ads product; only a purchase that billing reports as purchased
     * writes REMOVEADS.
     */
    public void removeAdsWithPurchase() {
        if (billingClient == null) {
            // enablePendingPurchases is required by this billing library before build; pending
            // purchases then arrive in PENDING state and are skipped in onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        }
        // Connects on each call; the product query and the purchase flow only run after setup
        // reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(SettingActivity.this, "Purchase is unavailable now", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Asks for the single one-time (INAPP) product named by REMOVE_ADS_SKU.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(REMOVE_ADS_SKU))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            // The first details entry is used, since only one SKU was asked for.
                            billingClient.launchBillingFlow(SettingActivity.this,
                                    BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                        } else {
                            Toast.makeText(SettingActivity.this, "Purchase is unavailable now", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // A cancelled or failed flow reports a non-OK code or no purchases, and nothing changes.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // A pending purchase does not remove ads; only a later update that reports it as
            // purchased does.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Preferences.writeBoolean(this, "REMOVEADS", true);
                Toast.makeText(this, "Ads removed", Toast.LENGTH_SHORT).show();
                // Google Play refunds purchases left unacknowledged for three days, so each new
                // purchase is acknowledged; the acknowledgement's result is not checked.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                        }
                    });
                }
            }
        }
    }
}
