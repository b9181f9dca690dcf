/*
 * Requests a new password by email on a background thread and reports the outcome to the
 * application model as a success or failure event with a message. getNewPassword admits one
 * request at a time through an atomic flag, and the thread clears that flag before it notifies.
 */
package com.lanvanix.sdk.model;

import com.google.gson.Gson;
import com.lanvanix.sdk.internal.Events;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.model.http.request.PlusHTTPForgotPWRequest;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponse;
import com.lanvanix.sdk.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;

public class PTContactsInfoModel
{  
    private final String TAG = this.getClass().getSimpleName();

    /**
     * compareAndSet in getNewPassword claims this flag, so a second request cannot start while one
     * is pending; GetNewPWThread releases it.
     */
    private AtomicBoolean isGetNewPwInProgress = new AtomicBoolean(false);

    private ApplicationModel mAppModel;

    public PTContactsInfoModel(ApplicationModel aAppModel)
    {
        this.mAppModel = aAppModel;
    }


    public synchronized void getNewPassword(String aEmailAddr)
    {
        // A call made while a request is running returns without any event, and it logs under the
        // "LoginModel" tag.
        if (!isGetNewPwInProgress.compareAndSet(false, true))
        {
            Log.d("LoginModel", "Login already in progress");
            return;
        }
        new GetNewPWThread(this, aEmailAddr).start();
    }
    
    private class GetNewPWThread extends Thread
    {
        private PTContactsInfoModel mModel;
        private String mEmail;

        public GetNewPWThread(PTContactsInfoModel aModel, String aEmail)
        {
            mModel = aModel;
            mEmail = aEmail;
        }

        @Override
        public void run()
        {
            Log.d(TAG, "****GETTING NEW PASSWORD****");
            // 1016: forgot-password failure event, 1015: success event
            int event = Events.EVT_GET_NEW_PASSWORD_FAILURE;
            mAppModel.getApplicationContext();
            // As in sign-in, null is handed to the session model's saveResponse before the
            // request.
            mAppModel.getSessionModel().saveResponse(null);
            PlusHTTPForgotPWRequest forgotPWReguest = new PlusHTTPForgotPWRequest("https://api.chatsdk.example/accounts/forgot-password/");
            forgotPWReguest.setEmail(mEmail);
            String responseStr = null;
            try
            {
                HttpResponse response;
                response = mAppModel.getHttpClient().execute(forgotPWReguest.getPostRequest());
               
                Gson jsonParser = new Gson();
                PlusHTTPResponse phResponse = jsonParser.fromJson(Utils.getInputStreamFromHTTP(response),
                        PlusHTTPResponse.class);
                if(phResponse.getStatus()==0)
                {
                    // The event starts as failure and changes only on status 0, so both exceptions
                    // and nonzero statuses report failure.
                    event = Events.EVT_GET_NEW_PASSWORD_SUCCESS;
                }
                // For any reply that parses, successful or not, the server's own message is what
                // gets passed on.
                responseStr = phResponse.getMessage();
            }
            catch (Exception aException)
            {
                Log.e(TAG, "Get New password exception: ", aException);
                responseStr = "Network error! Please check your data connection.";
            }
            // The flag is cleared before notifying, so code that reacts to the event can start
            // another request at once.
            isGetNewPwInProgress.set(false);
            mAppModel.notifyEventToUi(event,
                    responseStr);
        }
    }
}
