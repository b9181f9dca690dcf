/*
 * Signs a user in against the accounts service on a background thread, then records the session,
 * reports the user's id to the application model and reconnects chat for that user. login rejects
 * empty arguments and does nothing new if a sign-in is already running. If the session is already
 * valid it goes straight to onLogin; otherwise it stores the credentials in fields that
 * LoginThread reads. The thread posts device details, parses the reply with Gson and sends it to
 * the success handler, to a device-info update post, or to the failure handler. logout runs its
 * teardown on its own thread.
 */
package com.lanvanix.sdk.model;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.model.http.request.PlusHTTPLoginRequest;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponse;
import com.lanvanix.sdk.util.AnalyticsHandler;
import com.lanvanix.sdk.util.StringUtils;
import com.lanvanix.sdk.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class LoginModel
{
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set by login just before the thread starts and cleared in the thread's finally block, so a
     * second login call while a request is pending only logs.
     */
    private AtomicBoolean isLoginProgress = new AtomicBoolean(false);
    private ApplicationModel mAppModel;
    /**
     * mEmail and mPassword are written by login before the thread starts and read later by both
     * LoginThread and postUpdateDeviceInfo; they are not cleared after sign-in.
     */
    private String mEmail;
    private String mPassword;

    private class LoginThread extends Thread
    {
        public void run()
        {
            Log.d(TAG, "****SIGNING IN****");
            try
            {
                mAppModel.getSessionModel().saveResponse(null);
                PlusHTTPLoginRequest login = new PlusHTTPLoginRequest("https://api.chatsdk.example/accounts/login/");
                login.setEmail(mEmail);
                login.setPassWord(mPassword);
                login.setDeviceDetail(Utils.getDeviceUserAgent());
                login.setDeviceID(Utils.getDeviceId(mAppModel.getApplicationContext()));
                login.setDeviceToken(Utils.getDeviceToken(mAppModel.getApplicationContext()));
                login.setDeviceType("Android");

                // The analytics event carries the email only, never the password.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email", mEmail);
                AnalyticsHandler.captureAnalytics(mAppModel.getApplicationContext(), "login", params);

                HttpResponse response;
                response = mAppModel.getHttpClient().execute(login.getPostRequest());

                Gson jsonParser = new Gson();
                PlusHTTPResponse pResponse = jsonParser
                        .fromJson(Utils.getInputStreamFromHTTP(response), PlusHTTPResponse.class);
                Log.d(TAG, "login response: " + pResponse.toString());
                // Status 0 is success. A nonzero status whose message equals "Device id mismatch",
                // ignoring case, triggers a second post to update-device-info instead of a
                // failure. Any other status goes to the failure handler with the server's status
                // and message.
                if (pResponse.getStatus() == 0)
                    handleSigninSuccess(pResponse);
                else if("Device id mismatch".equalsIgnoreCase(pResponse .getMessage()))
                    postUpdateDeviceInfo();
                else
                    handleSigninFailure(pResponse.getStatus(), pResponse.getMessage());
            }
            catch (Exception ex)
            {
                // Any exception from the request, the parsing, either handler or
                // postUpdateDeviceInfo is reported as status 1 with the exception's message, which
                // can be null.
                Log.e(TAG, "Signin returned exception: ", ex);
                handleSigninFailure(1, ex.getMessage());
            }
            finally
            {
                // Clearing the flag in finally means an attempt that threw does not block later
                // login calls.
                isLoginProgress.set(false);
            }
        }

    }

    public LoginModel(ApplicationModel aAppModel)
    {
        mAppModel = aAppModel;
    }

    public void shutdown()
    {
    }

    /**
     * Disconnects any current XMPP connection first, then opens the database for the session's id,
     * then initializes XMPP again. It is reached both from login when a session is already valid
     * and from handleSigninSuccess.
     */
    public void onLogin()
    {
        Log.i(TAG, "Enter onLogin");
        mAppModel.getXmppModel().disconnect();
        mAppModel.getDbHelper().openDbForUser(mAppModel.getSessionModel().getLanvanixId());
        mAppModel.getXmppModel().initPlusXmpp();
    }

    /**
     * Being synchronized makes the flag check and the flag set one step for concurrent login
     * callers. Empty email or password throws IllegalArgumentException before any state changes.
     */
    public synchronized void login(String aEmailAddr, String aPassword)
    {
        if (StringUtils.isEmpty(aEmailAddr) || StringUtils.isEmpty(aPassword))
        {
            throw new IllegalArgumentException("Email and/or Password Invalid!");
        }
        if (isLoginProgress.get())
            // Login already in progress
            Log.d(TAG, "Login already in progress");
        else if (mAppModel.getSessionModel().isValidSession())
        {
            Log.d(TAG, "Already a valid session");
            onLogin();
        }
        else
        {
            mEmail = aEmailAddr;
            mPassword = aPassword;

            // Credentials reach the session model before the request is sent, with the four
            // remaining fields as empty strings.
            mAppModel.getSessionModel()
                    .saveUsernamePassword(aEmailAddr, aPassword, "", "", "", "");

            isLoginProgress.set(true);
            new LoginThread().start();
        }
    }

    public void logout()
    {
        // Start a new thread
        new Thread(new Runnable()
        {
            public void run()
            {
                Log.d(TAG, "****SIGNING OUT****");
                // The id is read before onLogout runs, and that same id is then passed to reset,
                // so the reset targets the database of the session being ended.
                String aTegoId = mAppModel.getSessionModel().getLanvanixId();
                mAppModel.getSessionModel().onLogout();
                mAppModel.getDbHelper().reset(aTegoId);
                // The store is gone, so the next session's ping asks for the whole history.
                mAppModel.getXmppModel().setLastUTCTimestampMsgRecived(-1);
                mAppModel.getXmppModel().disconnect();
            }
        }).start();

    }

    /**
     * Saves the response, notifies with the id taken from the response data, then calls onLogin on
     * the login thread through the application model's login model.
     */
    private void handleSigninSuccess(PlusHTTPResponse aResponse)
    {
        mAppModel.getSessionModel().saveResponse(aResponse);
        mAppModel.notifyAuthSuccess(aResponse.getData().getTegoID());
        mAppModel.getLoginModel().onLogin();
        AnalyticsHandler.captureAnalytics(mAppModel.getApplicationContext(), "login success", null);
    }

    /**
     * Notifies the application model first, then records an analytics event named "register
     * failure" with the message under "msg".
     */
    private void handleSigninFailure(int aStatus, String aMessage)
    {
        mAppModel.notifyAuthFailure(aStatus, aMessage);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", aMessage);
        AnalyticsHandler.captureAnalytics(mAppModel.getApplicationContext(), "register failure", params);
    }
    
    /**
     * Repeats the login post with the same credentials and device details against
     * update-device-info, and routes the result just as a sign-in does. Exceptions go up to
     * LoginThread's catch, and isLoginProgress stays set while this runs.
     */
    private void postUpdateDeviceInfo() throws ClientProtocolException, ParseException, IOException{
        Context context = mAppModel.getApplicationContext();
        PlusHTTPLoginRequest login = new PlusHTTPLoginRequest("https://api.chatsdk.example/accounts/update-device-info/");
        login.setEmail(mEmail);
        login.setPassWord(mPassword);
        login.setDeviceDetail(Utils.getDeviceUserAgent());
        login.setDeviceID(Utils.getDeviceId(context));
        login.setDeviceToken(Utils.getDeviceToken(context));
        login.setDeviceType("Android");
        
        HttpResponse response;
        response = mAppModel.getHttpClient().execute(login.getPostRequest());
        
        Gson jsonParser = new Gson();
        PlusHTTPResponse pResponse = jsonParser.fromJson(Utils.getInputStreamFromHTTP(response), PlusHTTPResponse.class);
        Log.d(TAG, "update device info response: " + pResponse.toString());
        if (pResponse.getStatus() == 0)
            handleSigninSuccess(pResponse);
        else
            handleSigninFailure(pResponse.getStatus(), pResponse.getMessage());
    }
}
