/*
 * Holds a contact whose emails and phone numbers are each mapped to the tego id they belong to,
 * and splits it into one PTContact per distinct id. getTegoIds groups the map keys by their id
 * values, and getContactsByTegoId turns each group into a PTContact that carries this object's
 * contact id, native id and decoded name. Entries added through the setters and add methods get an
 * empty id, so they all share one group.
 */
package com.lanvanix.sdk.internal;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PTContactServer
{
    
    private String contact_id = null;
    
    /**
     * transient fields are skipped by Java serialization and by serializers honoring the modifier,
     * so sync status and group-chat-only status do not travel with the other fields there.
     */
    private transient int sync_status = 0;
    
    private String tego_id;

    private String native_id = null;

    private String name = null;
    
    private transient int group_chat_only = 0;
        
    /**
     * Keys are addresses and values the tego id each belongs to; adding the same address twice
     * keeps one entry with the latest value.
     */
    private HashMap<String,String> email = new HashMap<String, String>();
    
    private HashMap<String,String> phone = new HashMap<String, String>();
    
   
   
   public String getContactID()
   {
       return contact_id;
   }
   
   public String getTegoID()
   {
       return tego_id;
   }
    
    public void setContactID(String contactID)
    {
        this.contact_id = contactID;
    }
    
    public String getNativeID()
    {
        return native_id;
    }
    
    public void setNativeID(String nativeID)
    {
        this.native_id = nativeID;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public int getSyncStatus()
    {
        return sync_status;
    }
    
    public void setSyncStatus(int syncStatus)
    {
        this.sync_status = syncStatus;
    }
    
    public boolean isGroupChatOnly()
    {
        return group_chat_only > 0;
    }
    
    public void setGroupChatOnly(int aGroupChatOnly)
    {
        this.group_chat_only = aGroupChatOnly;
    }
    
    public HashMap<String, HashMap<String, ArrayList<String>>> getTegoIds()
    {
        // Builds id -> {"email": list, "phone": list}, creating both lists the first time an id
        // appears so neither get below returns null. Example: phone {"111":"A","222":"A"} and
        // email {"x@y":"B"} give A with phones [111, 222] and no emails, and B with email [x@y]
        // and no phones; list order follows HashMap iteration and is not fixed.
        HashMap<String, HashMap<String, ArrayList<String>>> result = new HashMap<String, HashMap<String, ArrayList<String>>>();
        Iterator<String> iter = phone.keySet().iterator();
        
        while(iter.hasNext())
        {
            String num = iter.next();
            String tegoID = phone.get(num);
            if(!result.containsKey(tegoID))
            {
                result.put(tegoID, new HashMap<String, ArrayList<String>>());
                result.get(tegoID).put("email",new ArrayList<String>());
                result.get(tegoID).put("phone",new ArrayList<String>());
            }
            
            result.get(tegoID).get("phone").add(num);
            
        }
        
        iter = email.keySet().iterator();
        
        while(iter.hasNext())
        {
            String mail = iter.next();
            String tegoID = email.get(mail);
            if(!result.containsKey(tegoID))
            {
                result.put(tegoID, new HashMap<String, ArrayList<String>>());
                result.get(tegoID).put("email",new ArrayList<String>());
                result.get(tegoID).put("phone",new ArrayList<String>());
            }
            
            result.get(tegoID).get("email").add(mail);
        }
        
        return result;
        
    }
    
    public ArrayList<PTContact> getContactsByTegoId()
    {
        ArrayList<PTContact> contactsByTegoId = new ArrayList<PTContact>();
        
        HashMap<String, HashMap<String, ArrayList<String>>> tegoIds = getTegoIds();
        Iterator<String> iter = tegoIds.keySet().iterator();
        
        while(iter.hasNext())
        {
            String tegoId = iter.next();
            PTContact contact = new PTContact();
            contact.setLanvanixId(tegoId);
            // A null tego id in the maps forms its own group and still yields a contact here.
            contact.setContactID(contact_id);
            contact.setNativeID(native_id);
            
            String name = this.name;
            // Decode the name if needed
            
            try
            {
                // Every name is tried as Base64; when decoding throws, the catch keeps the stored
                // name, so a name that is not valid Base64 passes through unchanged.
                byte[] b = Base64.decode(name, Base64.DEFAULT);
                name = new String(b, "UTF8");
            }
            catch (Exception ex) { }
            
            contact.setName(name);
            contact.setEmails(tegoIds.get(tegoId).get("email"));
            contact.setPhoneNumbers(tegoIds.get(tegoId).get("phone"));
            
            contactsByTegoId.add(contact);
        }
        
        return contactsByTegoId;
    }
    
    public ArrayList<String> getPhoneNumbers()
    {
        // Returns a fresh list of the map's keys, so changing it leaves this object untouched.
        ArrayList<String> phoneNumbers = new ArrayList<String>();
        Iterator<String> iter = phone.keySet().iterator();
        
        while(iter.hasNext())
        {
            phoneNumbers.add(iter.next());
        }
        
        return phoneNumbers;
    }
    
    public void setPhoneNumbers(ArrayList<String> phones)
    {
        // Replaces every entry, and each number gets an empty id, dropping any id previously
        // attached.
        phone.clear();
        
        for(String num: phones)
        {
            phone .put(num, "");
        }
        
    }
    
    public void addPhoneNumber(String phoneNumber)
    {
        this.phone.put(phoneNumber,"");
    }
    
    public ArrayList<String> getEmails()
    {
        ArrayList<String> emailIDs = new ArrayList<String>();
        Iterator<String> iter = email.keySet().iterator();
        
        while(iter.hasNext())
        {
            emailIDs.add(iter.next());
        }
        
        return emailIDs;
    }
    
    public void setEmails(ArrayList<String> emails)
    {
        email.clear();
        for(String mail:emails)
        {
            email.put(mail,"");
        }
    }
    
    public void addEmail(String email)
    {
        this.email.put(email, "");
    }
    
    /**
     * Named tosString, this does not override Object.toString, so string concatenation and logging
     * of the object do not use it; the maps print as {key=value}.
     */
    public String tosString()
    {
        StringBuilder sb = new StringBuilder();
        
        if(contact_id != null)
        {
            sb.append("contact_id: " + contact_id);
        }
        
        if(name != null)
        {
            sb.append(" ,name: " + name);
        }
        
        sb.append(" ,email: " + email);
        sb.append(" ,phone: " + phone);
        
        return sb.toString();
    }

}
