/*
 * Holds a contact whose emails and phone numbers are each mapped to a tego id, plus a plain name
 * and a separate Base64 name field. getTegoIds groups the keys by id, and getContactsByTegoId
 * builds one PTContact per non-null id with this object's contact id and its name field decoded
 * when possible. Entries added through setPhoneNumbers, setEmails or the add methods get an empty
 * id, so they all share one group.
 */
package com.lanvanix.sdk.internal;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public  class PTNativeContact
{
    private String contact_id = null;
    
    private String native_id = null;

    private String name = null;

    /**
     * Kept apart from name; getContactsByTegoId decodes name, not this field.
     */
    private String base64_name = null;

    /**
     * Read through getSyncStatu and written through setSyncStatus.
     */
    private int sync_status = 0;
    
   
    private HashMap<String,String> email = new HashMap<String, String>();
    
    private HashMap<String,String> phone = new HashMap<String, String>();
    
   
   public String getContactID()
   {
       return contact_id;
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
    
    public String getBase64Name() 
    {
        return base64_name;
    }
    
    public void setBase64Name(String aBase64Name)
    {
        this.base64_name = aBase64Name;
    }
    
    public int getSyncStatu()
    {
        return sync_status;
    }
    
    public void setSyncStatus(int syncStatus)
    {
        this.sync_status = syncStatus;
    }
    
    public HashMap<String, HashMap<String, ArrayList<String>>> getTegoIds()
    {
        // Groups keys by id into id -> {"email": list, "phone": list}, creating both lists when an
        // id first appears so neither lookup returns null. For phone {"1":"X"} and email
        // {"a@b":"X","c@d":null}, X gets phone [1] and email [a@b], and the null id gets no phones
        // and email [c@d].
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
            
            // Entries with a null id were grouped under a null key and are skipped here, so they
            // produce no contact; an empty id is not null and still produces one.
            if(tegoId != null)
            {
                PTContact contact = new PTContact();
                contact.setLanvanixId(tegoId);
                // The native id is not copied, so getNativeID on the produced contact returns
                // null.
                contact.setContactID(contact_id);
                
                String name = this.name;
                // decode the name if needed
                
                try
                {
                    // Decoding failures are swallowed and name stays as stored; a plain name that
                    // happens to be valid Base64 is decoded as well.
                    byte[] b = Base64.decode(name, Base64.DEFAULT);
                    name = new String(b, "UTF8");
                }
                catch (Exception ex) { }
                
                contact.setName(name);
                // The grouped lists are handed over directly; getTegoIds builds them fresh on each
                // call, so each contact gets its own lists.
                contact.setEmails(tegoIds.get(tegoId).get("email"));
                contact.setPhoneNumbers(tegoIds.get(tegoId).get("phone"));

                contactsByTegoId.add(contact);
            }
        }
        
        return contactsByTegoId;
    }
    
    public ArrayList<String> getPhoneNumbers()
    {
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
        // Clears first, so earlier numbers and their ids are dropped; a null argument then throws
        // NullPointerException in the loop, after the map is already empty.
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
        // Copies the keys into a new list in HashMap iteration order.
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
     * Does not override Object.toString; for contact id 7 and name Ann it returns "ContactID:
     * 7/Name: Ann", and the slash appears even when both are null.
     */
    public String tosString()
    {
        StringBuilder sb = new StringBuilder();
        
        if(contact_id != null)
        {
            sb.append("ContactID: " + contact_id);
        }
        
        sb.append("/");
        
        if(name != null)
        {
            sb.append("Name: " + name);
        }
        
        return sb.toString();
    }

}
