/*
 * Validates the typed email and password and checks for an active network. It then shows a modal
 * progress dialog and runs the login on a new thread through SignInTask. The result comes back on
 * the UI thread in onLoginResult, which reads the success, cookie and response pairs from the
 * returned list. On success it saves the account, sets the shared logged-in flag and finishes with
 * the credentials as its result; otherwise it shows an error dialog.
 */
package com.fenrovia.sailscloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.fenrovia.indoorgps.BaseActivity;
import com.fenrovia.indoorgps.R;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to the cloud server. The result carries username, password and the session cookie; the account is
 * kept in the "signin" preferences.
 */
public class SignInActivity extends Activity {
    EditText emailText;
    EditText passwordText;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.signin);
        setContentView(LayoutIds.signin);
        emailText = (EditText) findViewById(ViewIds.editTextEmail);
        passwordText = (EditText) findViewById(ViewIds.editTextPwd);
    }

    // The sign-in button (android:onClick in the layout).
    public void onSignInClick(View view) {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        // The email is trimmed before the pattern check, but the password is taken exactly as
        // typed, so spaces in it count.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getString(StringIds.wrongemail));
            return;
        }
        if (password.isEmpty()) {
            passwordText.setError(getString(StringIds.wrongpwd));
            return;
        }
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            showMessage(getString(StringIds.dg_internet_need_title), getString(StringIds.dg_internet_need_text));
            return;
        }
        // The dialog cannot be cancelled, so the user cannot dismiss it while the login thread
        // runs; only onLoginResult closes it.
        progress = ProgressDialog.show(this, "", getString(StringIds.processing), true, false);
        new Thread(new SignInTask(this, email, password)).start();
    }

    // Runs on the UI thread with what CloudMapClient.login returned.
    void onLoginResult(String email, String password, List result) {
        progress.dismiss();
        String success = null;
        String cookie = null;
        String response = null;
        // A later pair with the same name overwrites an earlier one. Names other than these three
        // are ignored.
        for (Object item : result) {
            NameValuePair pair = (NameValuePair) item;
            if (pair.getName().equals("success")) {
                success = pair.getValue();
            } else if (pair.getName().equals("cookie")) {
                cookie = pair.getValue();
            } else if (pair.getName().equals("response")) {
                response = pair.getValue();
            }
        }
        // Only the exact text "true" counts as success. A missing pair leaves success null, and
        // the code falls to the error path.
        if ("true".equals(success)) {
            getSharedPreferences("signin", Context.MODE_PRIVATE).edit().putString("username", email)
                    .putString("password", password).commit();
            // The flag is set before finish, so it is already true when the caller handles the
            // result.
            BaseActivity.isLoggedIn = true;
            Intent data = new Intent();
            data.putExtra("username", email);
            data.putExtra("password", password);
            data.putExtra("cookie", cookie);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // no response at all: the server was not reached
        String message = getString(response == null ? R.string.dg_internet_no_network : StringIds.wrongpwd);
        try {
            JSONObject error = new JSONObject(response == null ? "" : response);
            if (!error.isNull("message")) {
                message = error.getString("message");
            }
        } catch (JSONException e) {
            // No JSON message: the wrong-password text stays.
        }
        showMessage(getString(StringIds.error), message);
    }

    /**
     * The positive button has no listener, so pressing it only closes the dialog.
     */
    void showMessage(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(StringIds.dg_yes, null).show();
    }
}
