/*
 * Holds one contact's identifiers, display name, email and phone lists, session id, type, and int
 * flags for group-chat-only and blocked state. The flags are read as booleans through a
 * greater-than-zero test, so any positive value means true and zero or a negative value means
 * false. The lists are held by reference: getters return the live lists and setters keep the
 * caller's list without copying it.
 */
package com.lanvanix.sdk.internal;

import java.util.ArrayList;

/**
 * One contact per Lanvanix id. setType stores any int; nothing here limits it to the TYPE_
 * constants.
 */
public class PTContact
{
    public static final int TYPE_LANVANIX=0;
    public static final int TYPE_SMS=1;
    public static final int TYPE_SOCIAL=2;
    
    private String contact_id = null;

    private String native_id = null;

    private String name = null;
    
    private String tego_id = null;
    
    /**
     * Starts as an empty list rather than null so addEmail works on a fresh instance; after
     * setEmails(null), addEmail would throw NullPointerException.
     */
    private ArrayList<String> email = new ArrayList<>();
    
    private ArrayList<String> phone = new ArrayList<>();
       
    private int group_chat_only = 0;
    
    private int is_blocked = 0;
    
    private String session_id;
    
    private int type;
        
    /**
     * transient marks it to be skipped by Java serialization and by serializers that honor the
     * modifier, and toString does not print it either.
     */
    private transient String statusMsg;
   
   @Override
   public String toString() 
   {
       // Leaves out contact id, session id, flags and status message; the lists print through
       // ArrayList.toString, e.g. [a@b, c@d].
       return "Name: " + name + ", nativeId: " + native_id + ", lanvanixId: " +tego_id + ", type: "+type+ 
               ", email: " + email + 
               " ,phone: " + phone;
   }
   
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
    
   public String getLanvanixId()
    {
        return tego_id;
    }
    
    public void setLanvanixId(String tegoId)
    {
        this.tego_id = tegoId;
    }
    
    public ArrayList<String> getPhoneNumbers()
    {
        return phone;
    }
    
    public void setPhoneNumbers(ArrayList<String> phones)
    {
        // Stores the given list itself, so later changes the caller makes to it show up in this
        // contact.
        this.phone = phones;
    }
    
    public void addPhoneNumber(String phoneNumber)
    {
        this.phone.add(phoneNumber);
    }
    
    public ArrayList<String> getEmails()
    {
        return email;
    }
    
    public void setEmails(ArrayList<String> emails)
    {
        this.email = emails;
    }
    
    public void addEmail(String email)
    {
        this.email.add(email);
    }
    
    public boolean isGroupChatOnly()
    {
        // A stored value of 2 also reads as true; only values above zero count.
        return group_chat_only > 0;
    }
    
    public int getGroupChatOnly()
    {
        return group_chat_only;
    }
    
    public void setGroupChatOnly(int aGroupChatOnly)
    {
        this.group_chat_only = aGroupChatOnly;
    }
    
    public boolean isBlocked()
    {
        return is_blocked > 0;
    }
    
    public void setBlocked(int aIsBlocked)
    {
        this.is_blocked = aIsBlocked;
    }
    
    public String getSessionId()
    {
        return session_id;
    }
    
    public void setSessionId(String aSessionId)
    {
        this.session_id = aSessionId;
    }
    
    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
