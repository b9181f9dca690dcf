/*
 * Asks the partner service whether a merchant has an agent available and which agent it is, and
 * remembers the merchant each returned agent belongs to so that lookupMerchantId can map an agent
 * back. Both network methods block the caller and post the current session id with the merchant
 * id. Both treat status 0 as success, and any exception is logged and turned into false or null.
 */
package com.lanvanix.sdk.model;

import com.google.gson.Gson;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.model.http.request.PlusHTTPGeneralRequest;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponseConversation;
import com.lanvanix.sdk.util.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MerchantModel {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Maps agent id to merchant id and is filled only by getMerchantAgentId. Hashtable rejects
     * null keys, so a success reply with no agent throws inside the try; the method then returns
     * null, because the assignment comes after the put.
     */
    private Map<String, String> mMapAgents = new Hashtable<String,String>();
    protected ApplicationModel mAppModel;
    
    public MerchantModel(ApplicationModel aAppModel)
    {
        this.mAppModel = aAppModel;
    }

    /**
     * Returns true only when the get-agent-status reply has status 0. A nonzero status, a network
     * error or a parse failure all return false.
     */
    public boolean isMerchantAgentAvailable(String merchantId)
    {
        boolean isAgentAvailable = false;
        try
        {
            PlusHTTPGeneralRequest genRequest = new PlusHTTPGeneralRequest("https://api.chatsdk.example/partner/get-agent-status/");
            genRequest.setSessionId(this.mAppModel.getSessionModel().getSessionID());
            genRequest.setMerchantId(merchantId);

            HttpResponse response;
            response = this.mAppModel.getHttpClient().execute(genRequest.getPostRequest());

            Gson jsonParser = new Gson();
            PlusHTTPResponseConversation rConversation = jsonParser
                    .fromJson(Utils.getInputStreamFromHTTP(response), PlusHTTPResponseConversation.class);
            if (rConversation.getStatus() == 0)
            {
                Log.d(TAG, "Hurray! -  Agent available");
                isAgentAvailable = true;
            }
            else
            {
                Log.d(TAG, "Oops! -  No Agent available" + " (" + rConversation.getStatus() + ", "
                        + rConversation.getMessage() + ")");
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "", ex);
        }
        return isAgentAvailable;
    }
    
    public String lookupMerchantId(String agentId)
    {
        // Returns null for any agent that has not yet come back from getMerchantAgentId.
        String merchantId = mMapAgents.get(agentId);
        Log.d(TAG, "Lookup for merchantId: (" + agentId + "," + merchantId+")");
        return merchantId;
    }
    
    /**
     * A null merchantId returns null without a request. If two merchants return the same agent,
     * the later call overwrites that agent's mapping.
     */
    public String getMerchantAgentId(String merchantId)
    {
        String agentTegoId = null;
        if (merchantId != null) 
        {
            try
            {
                PlusHTTPGeneralRequest genRequest = new PlusHTTPGeneralRequest("https://api.chatsdk.example/partner/get-agent/");
                genRequest.setSessionId(this.mAppModel.getSessionModel().getSessionID());
                genRequest.setMerchantId(merchantId);

                HttpResponse response;
                response = this.mAppModel.getHttpClient().execute(genRequest.getPostRequest());

                Gson jsonParser = new Gson();
                PlusHTTPResponseConversation rConversation = jsonParser
                        .fromJson(Utils.getInputStreamFromHTTP(response), PlusHTTPResponseConversation.class);
                if (rConversation.getStatus() == 0)
                {
                    Log.d(TAG, "Hurray! -  Agent available, agent: " + rConversation.getAgent());
                    mMapAgents.put(rConversation.getAgent(), merchantId);
                    agentTegoId = rConversation.getAgent();
                }
                else
                {
                    Log.d(TAG, "Oops! -  No Agent available" + " (" + rConversation.getStatus() + ", "
                            + rConversation.getMessage() + ")");
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "", ex);
            }
        }
        return agentTegoId;
    }
}
