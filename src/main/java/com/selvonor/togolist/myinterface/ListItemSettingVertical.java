/*
 * Renders a settings row with the title above its content and binds the row's click to an action
 * chosen by the title. Several rows open store, web or share intents, and Remove Ads calls into
 * the static Constant.settingActivity. The backup rows handle Google sign-in with Drive scopes, a
 * backup-mode preference and a manual backup. Account state and preferences are read when the row
 * is bound, so after they change the list has to be rebound, as the sign-out path does with
 * invalidateViews. Sign-in results go to Constant.settingActivity with request code 101.
 */
package com.selvonor.togolist.myinterface;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.selvonor.togolist.R;
import com.selvonor.togolist.adapter.SettingArrayAdapter;
import com.selvonor.togolist.helper.BackupAndRestore;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.Preferences;

public class ListItemSettingVertical implements ItemSetting {
    private final String title;
    private final String content;

    public ListItemSettingVertical(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public int getViewType() {
        return SettingArrayAdapter.RowType.LIST_ITEM_2.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.my_list_item_setting_vertical, null);
        } else {
            view = convertView;
        }

        TextView titleTextView = view.findViewById(R.id.list2_content1);
        final TextView contentTextView = view.findViewById(R.id.list2_content2);

        titleTextView.setText(title);
        // The passed content is shown first, and the backup rows below overwrite it with state
        // read at bind time.
        contentTextView.setText(content);

        if (title.equalsIgnoreCase("Recommended app")) {
            // Other apps by the developer
            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_DOCUMENT with MULTIPLE_TASK starts the page in a new task on each click,
                    // and NO_HISTORY drops that activity once the user leaves it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        mView.getContext().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        mView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                    }
                }
            });
        } else if (title.equalsIgnoreCase("Rate it")) {
            // Rate
            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The market scheme targets an installed store app and uses this app's package
                    // name. When no app handles it, the catch falls back to a web store link built
                    // from the application context's package name, which is the same value.
                    Uri uri = Uri.parse("market://details?id=" + mView.getContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        mView.getContext().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        mView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + mView.getContext().getApplicationContext().getPackageName())));
                    }
                }
            });
        } else if (title.equalsIgnoreCase("Tell a friend")) {
            // Tell afriend
            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A chooser is shown every time, so the user picks the sharing app; the
                    // subject and the message travel as plain-text extras.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Check out the To Go List Android App!");
                    i.putExtra(Intent.EXTRA_TEXT, "Check out the To Go List Android App! http://market.android.com/details?id=com.selvonor.togolist");
                    mView.getContext().startActivity(Intent.createChooser(i, "Send Message"));
                }
            });
        } else if (title.equalsIgnoreCase("Feedback")) {
            // Feedback
            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Feedback opens the same store listing as Rate it and uses the same web
                    // fallback.
                    Uri uri = Uri.parse("market://details?id=" + mView.getContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        mView.getContext().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        mView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + mView.getContext().getApplicationContext().getPackageName())));
                    }
                }
            });
        } else if (title.equalsIgnoreCase("Privacy policy")) {
            // Privacy policy
            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the policy page, and the fallback tries the same address again without
                    // the flags.
                    Uri uri = Uri.parse("https://sampledev.example/p/privacy-policy-to-do-list-extra.html");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        mView.getContext().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        mView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://sampledev.example/p/privacy-policy-to-do-list-extra.html")));
                    }
                }
            });
        } else if (title.equalsIgnoreCase("Remove Ads")) {
            // Remove Ads
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Needs Constant.settingActivity to be set when the row is clicked; the click
                    // does nothing else here.
                    Constant.settingActivity.removeAdsWithPurchase();
                }
            });
        } else if (title.equalsIgnoreCase("Create or Restore data")) {
            // The account is read once at bind time and captured by the click listener. After a
            // sign-in, the row chooses between replacing the account and a first sign-in only once
            // it has been rebound.
            final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(view.getContext());

            // The options ask for an ID token for the web client id stored in resources, the
            // email, and two Drive scopes: per-file access and the app data folder. The client is
            // rebuilt on every bind of this row.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(view.getContext().getString(R.string.default_web_client_id))
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .build();

            final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(view.getContext(), gso);

            //Check status current user
            if (account != null) {
                // For example, a signed-in account shows its email after the Data restore from
                // prefix, and with no account the row shows Not set.
                contentTextView.setText("Data restore from : " + account.getEmail());
            } else {
                contentTextView.setText("Not set");
            }

            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //GoogleAccountLogin
                    if (account != null) {
                        AlertDialog.Builder builder;
                        // Theme_Material_Light_Dialog_Alert exists only from API 21, so older
                        // devices get the default dialog theme.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mView.getContext());
                        } else {
                            builder = new AlertDialog.Builder(mView.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
                        }


                        builder.setTitle("Replace Account")
                                .setMessage("Are you sure want to replace this account ?")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    // No only closes the dialog, as any dialog button does.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // onComplete runs whether sign-out succeeded or failed, so
                                        // the backup mode and last backup date are cleared and
                                        // sign-in restarts either way.
                                        googleSignInClient.signOut()
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        Preferences.writeString(mView.getContext(), Preferences.BACKUPMODE, null);
                                                        Preferences.writeString(mView.getContext(), Preferences.LASTBACKUPDATE, null);

                                                        // invalidateViews makes every visible row rebind, so
                                                        // this row and the backup rows read the account and
                                                        // the cleared preferences again.
                                                        Constant.settingActivity.listView.invalidateViews();

                                                        Intent signInIntent = googleSignInClient.getSignInIntent();
                                                        // Request code 101 lets the activity's
                                                        // onActivityResult recognise the sign-in result; a
                                                        // first sign-in below uses the same code.
                                                        Constant.settingActivity.startActivityForResult(signInIntent, 101);
                                                    }
                                                });
                                    }
                                });

                        final AlertDialog replaceAccountDialog = builder.create();
                        // The dialog's buttons exist only after it is shown, so their layout is
                        // changed in the show listener. The negative button gets a 50-pixel right
                        // margin to space it from Yes.
                        replaceAccountDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                                LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                parameters.setMargins(0, 0, 50, 0);
                                negativeButton.setLayoutParams(parameters);
                            }
                        });
                        replaceAccountDialog.show();


                    } else {
                        // With no account at bind time, the click goes straight to sign-in without
                        // asking for confirmation.
                        Intent signInIntent = googleSignInClient.getSignInIntent();
                        Constant.settingActivity.startActivityForResult(signInIntent, 101);
                    }
                }
            });
        } else if (title.equalsIgnoreCase("Backup mode")) {
            // Backup Disable appears only while the preference is unset. The dialog offers only
            // Automatic and Manual, so it cannot be picked again from here.
            String mValue = Preferences.readString(view.getContext(), Preferences.BACKUPMODE, "Backup Disable");
            contentTextView.setText(mValue);

            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String[] items = {"Automatic", "Manual"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                    builder.setTitle("Pick a mode");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The string written equals items[item], so the displayed text always
                            // matches the stored mode.
                            if (item == 0) {
                                Preferences.writeString(mView.getContext(), Preferences.BACKUPMODE, "Automatic");
                                contentTextView.setText(items[item]);
                            } else {
                                Preferences.writeString(mView.getContext(), Preferences.BACKUPMODE, "Manual");
                                contentTextView.setText(items[item]);
                            }
                        }
                    });
                    builder.show();
                }
            });
        } else if (title.equalsIgnoreCase("Backup data")) {
            // Not backup is both the default and a marker: any other stored value is shown after
            // Last backup, so a stored value X displays Last backup : X.
            final String lastBackupDate = Preferences.readString(view.getContext(), Preferences.LASTBACKUPDATE, "Not backup");
            if (!lastBackupDate.equals("Not backup")) {
                contentTextView.setText("Last backup : " + lastBackupDate);
            } else {
                contentTextView.setText("Not backup");
            }

            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a Drive backup with the row's context and a true flag. The
                    // last-backup text changes only when the row is rebound.
                    BackupAndRestore.backupDBToGoogleDrive(mView.getContext(), true);
                }
            });
        } else {
            // The listener is cleared so that a recycled view does not keep another title's click
            // action.
            view.setOnClickListener(null);
        }

        return view;
    }
}
