/*
 * Wraps one Smack XMPP connection for a single account, held as a process-wide instance created
 * through createInstance. connect registers packet parsers, opens the socket, installs the roster,
 * packet, chat, file-transfer and connection listeners, and then logs in. The public methods send
 * presence, chat and room messages, manage roster contacts and groups, and create, join and leave
 * multi-user rooms, which are tracked in currentMUCs by room address. Blocking works through a
 * server-side privacy list named after the user. Incoming events pass from the listener fields and
 * inner handler classes to the one PlusXMPPListener, which the room handlers call without checking
 * for null. Most methods dereference xmppConnection, so connect must succeed first.
 */
package com.lanvanix.sdk.model.xmpp;

import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.Lanvanix;
import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTContact;
import com.lanvanix.sdk.internal.PTMessageMultimedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PrivacyItem;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;

/**
 * Plus XMPP class.
 * This class implements XMPP library
 * listener interfaces.
 * 
 * @see XMPPConnection
 */
public class PlusXMPP implements ChatManagerListener, FileTransferListener, InvitationRejectionListener {

	private static final String TAG = "PlusXMPP";
	/**
	 * The single instance returned by createInstance; it is replaced only when it is still null.
	 */
	private static PlusXMPP mPlusXMPP = null;

	private XMPPConnection xmppConnection;
	/**
	 * Created lazily by privacyHandler, and only while connected; it stays null until the first
	 * block-list call.
	 */
	private PTPrivacyListManager privacyManager;
	private String userName;
	private String passWord;
	private String host;
	private PlusXMPPListener listener;
	/**
	 * Maps a full room address to its MultiUserChat. Entries are added by createChatRoom,
	 * joinChatRoom and receivedInvitationForRoom, and removed by deleteChatRoom or a failed join.
	 * leaveChatRoom keeps its entry.
	 */
	private HashMap <String, MultiUserChat> currentMUCs;

	/**
	 * Later calls reuse the same object: they overwrite the credentials and start an empty room
	 * map, but keep the old connection and listener. connect must be called again before the new
	 * credentials take effect.
	 */
	public static synchronized PlusXMPP createInstance(String host, String userName, String passWord) {
		
		if(mPlusXMPP == null) {
			mPlusXMPP = new PlusXMPP(host, userName, passWord);
		} else {
			mPlusXMPP.host = host;
			mPlusXMPP.userName = userName;
			mPlusXMPP.passWord = passWord;
			// Rooms tracked before this point are dropped from the map without being left.
			mPlusXMPP.currentMUCs = new HashMap <String, MultiUserChat>();
		}
		
		return mPlusXMPP;
	}
	
	private PlusXMPP(String host, String userName, String passWord) {
		
		this.host = host;
		this.userName = userName;
		this.passWord = passWord;
		
		//List of all multi user chats that are created / joined
		currentMUCs = new HashMap <String, MultiUserChat>();
	}

	public void connect() throws XMPPException {
		
		// 5222 is the standard XMPP client port.
		ConnectionConfiguration config = new ConnectionConfiguration(host, 5222);
		
		// With SASL disabled, Smack logs in with the older non-SASL authentication.
		config.setSASLAuthenticationEnabled(false);
		config.setDebuggerEnabled(Constants.DEBUG_LOGGING);
		// BKS is the Bouncy Castle keystore format used for the trust store.
		config.setTruststoreType("bks");
		config.setReconnectionAllowed(true);
		
		// Providers are registered on the global ProviderManager before the connection exists, so
		// the first incoming stanzas already parse into typed extensions and IQs.
		ProviderManager pm = ProviderManager.getInstance();
		configureProviderManager(pm);

		xmppConnection = new XMPPConnection(config);

		// Listeners are installed after the socket opens and before login, so they are in place
		// when login brings the roster and the first presences and messages.
		xmppConnection.connect();
		setListners();
		xmppConnection.login(userName, passWord);
		
		// Reports whether TLS was negotiated on the stream.
		Log.i(TAG, "Is secure connection : " + xmppConnection.isSecureConnection());
	}
	
	public boolean isConnected() {

		// Returns false before connect has ever run.
		if(xmppConnection != null) {
			return xmppConnection.isConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * Maps each element name and namespace pair to a provider, so Smack parses these payloads into
	 * typed objects instead of leaving them unparsed. Re-registering the same pair on a later
	 * connect replaces the earlier entry.
	 */
	private void configureProviderManager(ProviderManager pm) {

		// Private Data Storage
		pm.addIQProvider("query", "jabber:iq:private",
				new PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			// The class is loaded by name, so if it is absent only a warning is logged and connect
			// goes on.
			pm.addIQProvider("query", "jabber:iq:time",
					Class.forName("org.jivesoftware.a.c.w"));
		} catch (ClassNotFoundException e) {
			Log.w("TestClient",
					"Can't load class for org.jivesoftware.smackx.packet.Time");
		}

		// Roster Exchange
		pm.addExtensionProvider("x", "jabber:x:roster",
				new RosterExchangeProvider());

		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event",
				new MessageEventProvider());

		// Chat State
		pm.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		// Providers are keyed by element name as well as namespace, so each chat-state element is
		// registered separately with the same provider type.
		pm.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());

		// XHTML
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
				new XHTMLExtensionProvider());

		// Group Chat Invitations
		pm.addExtensionProvider("x", "jabber:x:conference",
				new GroupChatInvitation.Provider());

		// Service Discovery # Items
		pm.addIQProvider("query",
				"http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());

		// Service Discovery # Info
		pm.addIQProvider("query",
				"http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());

		// Data Forms
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		
		// MUC User
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		
		// MUC Admin
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		
		// MUC Owner
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		
		// Delayed Delivery
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());

		// Version
		try {
			// Loaded by name like the time provider; if the class is missing, this provider is
			// skipped without a log.
			pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.a.c.y"));
		} catch (ClassNotFoundException e) {
			// Optional provider, ignored if missing
		}
	
		// VCard
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
        
        // Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
        
        // Offline Message Indicator
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
        
        // Last Activity
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
        
        // User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
    
	    // SharedGroupsInfo
        pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup",
        		new SharedGroupsInfo.Provider());
        
        // JEP-33: Extended Stanza Addressing
        pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address",
            new MultipleAddressesProvider());

        //   FileTransfer
        pm.addIQProvider("si", "http://jabber.org/protocol/si",
                new StreamInitiationProvider());

        // SOCKS5 bytestream negotiation for file transfer.
        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
                new BytestreamsProvider());

        // The in-band bytestream open and close IQs and the data extension are the transport
        // sendFile forces through IBB_ONLY.
        pm.addIQProvider("open","http://jabber.org/protocol/ibb", new OpenIQProvider());

        pm.addIQProvider("close","http://jabber.org/protocol/ibb", new CloseIQProvider());

        pm.addExtensionProvider("data","http://jabber.org/protocol/ibb", new DataPacketProvider());
        
        // Privacy
        pm.addIQProvider("query","jabber:iq:privacy", new PrivacyProvider());
	}
	
	/**
	 * Does nothing before connect.
	 */
	public void disconnect() {
		if(xmppConnection != null) {
			Log.i("PlusXMPP", "***Disconnecting XMPP***");
			xmppConnection.disconnect();
		}
	}

	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void addPlusXMPPListener(PlusXMPPListener listener) {
		this.listener = listener;
	}

	/**
	 * A null status is replaced by a fixed default text. Available sends type and mode available
	 * with priority 1; otherwise it sends type unavailable with mode away. Every exception is
	 * logged, including the one thrown when there is no connection.
	 */
	public void sendMyStatus(boolean available, String statusMessage) {
		
		try {
			if(statusMessage == null) {
				statusMessage = "I Love Chatterly!";
			}
			if(available) {
				Presence presence = new Presence(Presence.Type.available, 
						statusMessage, 1, Presence.Mode.available);
				// Only the available presence carries an explicit bare from address.
				presence.setFrom(userName + "@" + host);
				
				xmppConnection.sendPacket(presence);
			} else {
				Presence presence = new Presence(Presence.Type.unavailable, 
						statusMessage, 1, Presence.Mode.away);
				xmppConnection.sendPacket(presence);
			}
			
		} catch(Exception e) {
			Log.e(TAG, "Error in setting status message", e);
		}
	}
	
	public void inviteContact(String userJID, String name, String[] groups)
	throws XMPPException {
		
		if(userJID == null || name == null) {
			return;
		}
		
		String user = userJID + "@" + "chat.example";
		if((xmppConnection != null) && (xmppConnection.isConnected())
				&& xmppConnection.getRoster() != null) {
			//Get the roster entry of the contact, if exist!
			Collection<RosterEntry> contacts = xmppConnection.getRoster().getEntries();
			for(RosterEntry rosterEntry: contacts) {
				// Matching is by containment, and the first matching entry decides between
				// returning and re-adding.
				if(rosterEntry.getUser().contains(userJID)) {
					// Only the stored name is trimmed before the comparison.
					if(rosterEntry.getName() != null && rosterEntry.getName().trim().equals(name)) {
						Log.i(TAG, "No Need to invite the contact: " + rosterEntry.getName());
						return;
					} else {
						Log.i(TAG, "Need to invite the contact: " + rosterEntry.getName());
						break;
					}
				}
			}
			Log.d(TAG, "Adding the user to the roster, user: " + user + " ,name: " + name);
			// createEntry adds the contact to the given groups and requests a presence
			// subscription. Failures reach the caller as XMPPException.
			xmppConnection.getRoster().createEntry(user, name, groups);
			
			Log.d(TAG, "Roster request sent successfully!");
		}
	}
	
	/**
	 * Sends a roster set IQ with one item that renames lanvanixId in the fixed chat domain. The
	 * item lists no groups, and the method does not wait for the server's reply.
	 */
	public void broadcastRosterEntryChanged(String lanvanixId, String name) {
		//Sends a roster set packet carrying the new name of the contact
		String user = lanvanixId + "@" + "chat.example";
		
		RosterPacket rosterPacket =	new RosterPacket();
		rosterPacket.setType(IQ.Type.SET);
	
        RosterPacket.Item item = new RosterPacket.Item(user, name);
        rosterPacket.addRosterItem(item);
        
        xmppConnection.sendPacket(rosterPacket);
	}
	
	/**
	 * Deletes the contact from the server's roster list.
	 */
	public boolean deleteContact(String userJID) {
		
		// Unlike inviteContact, this expects the full bare JID. Any failure during removal makes
		// the method return false.
		RosterEntry entry = xmppConnection.getRoster().getEntry(userJID);

		try {
			xmppConnection.getRoster().removeEntry(entry);

			return true;
		} catch(Exception e) {
			Log.e(TAG, "Error in deleteContact : " + e);
		}

		return false;
	}
	
	/**
	 * Renames the entry, removes it from all its current groups, then adds it to each requested
	 * group, creating any group that is missing. Example: a contact in ["Work"] updated with
	 * ["Home"] ends up only in "Home". Any exception returns false, including the one from an
	 * unknown JID whose entry is null.
	 */
	public boolean updateContact(String userJID, String newName, String[] groups) {

		try {
			RosterEntry entry = xmppConnection.getRoster().getEntry(userJID);
	
			//Change the name of the contact.
			entry.setName(newName);
			
			//Remove the user from the group
			Collection<RosterGroup> groupsArr = entry.getGroups();
			// The entry is cleared from its old groups first, so afterwards it belongs only to the
			// requested ones.
			for(RosterGroup group: groupsArr) {
				group.removeEntry(entry);
			}
			
			// A null groups array leaves the contact in no group.
			if(groups != null) {
				//Add user to the group
				for(int i = 0; i < groups.length; i++) {
					
					RosterGroup currGroup = xmppConnection.getRoster().getGroup(groups[i]);
					if(currGroup == null) {
						// The group is looked up again after creation, because addContactGroup
						// returns only a flag.
						if(addContactGroup(groups[i])) {
							currGroup = xmppConnection.getRoster().getGroup(groups[i]);
						} else {
							continue;
						}
					}
					currGroup.addEntry(entry);
				}
			}
			
			return true;
		} catch(Exception e) {
			Log.e(TAG, "Error in updateContact : " + e);
		}

		return false;
	}
	
	/**
	 * Returns true only when it creates a new group. A null name or an existing group returns
	 * false.
	 */
	public boolean addContactGroup(String group) {

		Log.d(TAG, "addContactGroup: group: " + group);
		
		if(group!= null) {
			Roster roster = xmppConnection.getRoster();
			RosterGroup rosterGroup = roster.getGroup(group);
			
			if(rosterGroup == null) {
				roster.createGroup(group);
				return true;
			}
		}
		
		return false;
	}
	
	public boolean deleteContactGroup(String group) {
		
		return true;
	}
	
	/**
	 * The ID has the form userName-type-millis, with c for chat, g for groupchat and b for every
	 * other type. Example: "alice", groupchat, time 1234567890123 gives "alice-g-1234567890123".
	 * Two calls for the same user and type in the same millisecond produce the same ID.
	 */
	public String getNextMessageID(Message.Type messageType) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(userName);
		sb.append("-");
		if(messageType == Message.Type.chat) {
			sb.append("c-");
		} else if(messageType == Message.Type.groupchat) {
			sb.append("g-");
		} else {
			sb.append("b-");
		}
		Date currDt = new Date();
		sb.append(currDt.getTime());
		
		return sb.toString();
	}
	
	/**
	 * The receiver's local part gets the fixed chat domain. The packet ID comes from the
	 * PTMessage, so the caller can match later events to it. Access settings and any multimedia
	 * details travel as Smack message properties. Each send makes a new Chat with no listener, so
	 * replies reach the caller through mPacketListner instead.
	 */
	public void sendMessage(PTMessage ptMessage) throws XMPPException {

		String toUser = ptMessage.getReceiver() + "@" + "chat.example";

		Log.d(TAG, "sendMessage: ptMessage: " + ptMessage);
		// Create a chat with the other side's id.
		Chat chat = xmppConnection.getChatManager().createChat(toUser, null);
		Message msg = new Message(toUser, Message.Type.chat);
		msg.setBody(ptMessage.getMessage());
		msg.setPacketID(ptMessage.getMessageId());
		msg.setProperty("aclDeleteAfter", ptMessage.getDeleteAfter());
		msg.setProperty("aclCanForward", ptMessage.isCanForward());
		msg.setProperty("aclCanDownload", ptMessage.isCanDownload());
		
		// The multimedia properties are added only when an attachment is present.
		if(ptMessage.getPTMessageMultimedia() != null) {
			PTMessageMultimedia ptMultimedia = ptMessage.getPTMessageMultimedia();
			msg.setProperty("mmId", ptMultimedia.getMultimediaId());
			msg.setProperty("mmMime", ptMultimedia.getMimeType());
			msg.setProperty("mmThumb", ptMultimedia.getThumbUrl());
		}
		
		chat.sendMessage(msg);
	}
	
	/**
	 * msg must already have its to address set, because the one-off Chat is created from it.
	 */
	public void sendMessage(Message msg) throws XMPPException {
		
		ChatManager cm = xmppConnection.getChatManager();
		Chat chat = cm.createChat(msg.getTo(), null);
		
		chat.sendMessage(msg);
	}

	/**
	 * Sends no stanza. For a known roster group it returns a map whose "msgid" is null and whose
	 * "receipients" holds the JID of each member; for an unknown group it returns null.
	 */
	public HashMap<String, Object> sendMessageToGroup(String group, String message) {
		
		Log.d(TAG, "sendMessageToGroup: group: " + group + ", message: " + message);
		
		RosterGroup rosterGroup = xmppConnection.getRoster().getGroup(group);
		if(rosterGroup != null) {
			//Not used as of now.
			String messageId = null;
			
			HashMap<String, Object> retVal = new HashMap<String, Object>();
			retVal.put("msgid", messageId);
			retVal.put("receipients", new ArrayList<String>());
			
			Collection<RosterEntry> rosterEntries = rosterGroup.getEntries();
			for(RosterEntry rosterEntry: rosterEntries) {
				((ArrayList<String>)retVal.get("receipients")).add(rosterEntry.getUser());
			}
			retVal.put("msgid", messageId);
			
			return retVal;
		}
		
		return null;
	}
	
	/**
	 * Blocks the calling thread until the transfer ends. It returns false if the file is missing
	 * or unreadable, if the status becomes error, or if an exception occurs. It returns true only
	 * when the final status is complete.
	 */
	public boolean sendFile(String user, String filePath) {
		
		File f = new File(filePath);
		if(! f.exists() || ! f.canRead()) {
			Log.e(TAG, "File does not exist or problem with permissions.. " + filePath);
			return false;
		}
		
		// IBB_ONLY is a static flag, so from now on it applies to every transfer in the process,
		// including those under the manager made in fileTransferHandler.
		FileTransferNegotiator.IBB_ONLY = true;
		FileTransferManager transferManager = new FileTransferManager(xmppConnection);

		OutgoingFileTransfer transfer = transferManager.createOutgoingFileTransfer(user);
		try {
			transfer.sendFile(f, "Sample file Transfer !!!");
		
			// Polls every 2 s. A transfer that ends after 5 s is seen as done at the poll at 6 s.
			while(! transfer.isDone()) {
				if( transfer.getStatus().equals(FileTransfer.Status.error)) {
					Log.e(TAG, "Error ! " + transfer.getError());
					return false;
				} else {
					Thread.sleep(2000L);
				}
			}
			
			// A transfer that ends as cancelled or refused also returns false here.
			return transfer.getStatus().equals(FileTransfer.Status.complete);
		} catch(Exception e) {
			Log.e(TAG, "Exception in sendFile: " + e);
		}
		
		return false;
	}
	
	public String createChatRoom(String roomName) {
		Log.d(TAG, "createChatRoom: subject: " + roomName);
		String room = userName + "-" + System.currentTimeMillis()/1000 + "@conference." + host;

		if(! currentMUCs.containsKey(room)) {
			MultiUserChat muc = new MultiUserChat(xmppConnection, room);
			
			// Holds the last field handled, so the error log names the field where configuration
			// stopped.
			String lastField = "-";
			try {
				
				
				muc.create(userName);
	
				Form form = muc.getConfigurationForm();
				
				Form submitForm = form.createAnswerForm();
				
				Iterator<FormField> it = form.getFields();
			
				while(it.hasNext()) {
					FormField field = it.next();
					
					// createAnswerForm already carries the hidden fields' values.
					if("hidden".equals(field.getType())) {
						//Hidden fields are not set
						continue;
					}
					
					// Fields without a variable, such as fixed labels, cannot be answered.
					if (field.getVariable() == null) {
						continue;
					}

					String variableName = field.getVariable();
					lastField = variableName;
					if(variableName.equals("muc#roomconfig_roomname")) {
						submitForm.setAnswer("muc#roomconfig_roomname", roomName);
						
					} else if(variableName.equals("muc#roomconfig_publicroom")) {
						
						submitForm.setAnswer("muc#roomconfig_publicroom", false);
					
					} else if(variableName.equals("muc#roomconfig_persistentroom")) {
					
						submitForm.setAnswer("muc#roomconfig_persistentroom", true);
				    
					} else if (variableName.equals("muc#roomconfig_maxusers")) {
						// The max-users field takes a list of values, so the single value "20" is
						// wrapped in a list.
						ArrayList<String> attributeValue = new ArrayList<String>();
						attributeValue.add("20");
						submitForm.setAnswer("muc#roomconfig_maxusers", attributeValue);
					
				    } else {
				    	// Every other field keeps the server's default, so each answerable field
				    	// gets a value.
				    	submitForm.setDefaultAnswer(field.getVariable());
				    }
				}
				// Ownership is granted before the form is submitted, so the owner is set by the
				// time the room is configured.
				muc.grantOwnership(userName + "@" + host);
				muc.sendConfigurationForm(submitForm);
				
				// The room is tracked only after configuration succeeds, so a failed creation
				// leaves no entry behind.
				currentMUCs.put(room, muc);
				Log.d(TAG, "Room created... " + muc.getRoom() + " - " + muc.getSubject());
				
				//Add a message listener
				muc.addMessageListener(new GroupChatMessageHandler());
				//Add a room participants listener
				muc.addParticipantStatusListener(new RoomPartcipantHandler());
				
				return room;	
			} catch (Exception e) {		
				Log.d(TAG, "Error creating chat room : "+ e);
				Log.d(TAG, "Error field : " + lastField );
				e.printStackTrace();
				
				//Returning null reports the error to the caller
				room = null;
			}
		}
		
		return room;
	}
	
	public void joinChatRoom(String room) {
		Log.d(TAG, "joinChatRoom : room : " + room);
		
		// A tracked room is reused as it is, so its handlers are attached only once.
		MultiUserChat muc = currentMUCs.get(room);
		if(muc == null) {
			muc = new MultiUserChat(xmppConnection, room);
			currentMUCs.put(room, muc);
			//Add a message listener
			muc.addMessageListener(new GroupChatMessageHandler());
			//Add a room participants listener
			muc.addParticipantStatusListener(new RoomPartcipantHandler());
		}
		
		// The nickname is userName, which GroupChatMessageHandler relies on to skip the user's own
		// echoes.
		try {
			//Join the room with the user name as nickname
			muc.join(userName);
		} catch (Exception e) {
			Log.e(TAG, "Error joining chat room : "+ e);
			e.printStackTrace();
			// A failed join removes the entry even if it was tracked before the call.
			currentMUCs.remove(room);
		}
	}
	
	public void leaveChatRoom(String room) {
		Log.d(TAG, "PlusXmpp, leaveChatRoom , Room: " + room);
		
		// Untracked rooms are ignored. The entry stays in the map, so a later joinChatRoom reuses
		// the same object and its handlers.
		MultiUserChat muc = currentMUCs.get(room);
		if(muc != null) {
			try {
				muc.leave();
			} catch (Exception e) {
				Log.e(TAG, "Error leaving chat room : "+ e);
				e.printStackTrace();
			}
		}
	}

	public boolean deleteChatRoom(String room) {
		
		if(currentMUCs.containsKey(room)) {
			try {
				MultiUserChat muc = currentMUCs.get(room);
				// Destroys the room with reason "..." and no alternate room. The entry is removed
				// only when destroy succeeds.
				muc.destroy("...", null);
				
				currentMUCs.remove(room);
				Log.d(TAG, "Chat room deleted !!! " + room);
				
				return true;
			} catch (Exception e) {
				Log.d(TAG, "Error in deleteChatRoom : " + e);
			}
		}
		
		return false;
	}
	
	/**
	 * Returns false for an untracked room. True means only that the invitation was sent, not that
	 * it was accepted.
	 */
	public boolean inviteToChatRoom(String room, String user) {
		Log.d(TAG, "PlusXmpp: inviteToChatRoom: room" + room + ", user: " + user);

		MultiUserChat muc = currentMUCs.get(room);
		if(muc == null) {
			return false;
		}
		
		muc.invite(user, "Come on in!!!");
		
		return true;
	}
	
	/**
	 * Returns the generated ID so the caller can match it to the message. Returns null for an
	 * untracked room or on failure.
	 */
	public String sendMessageToChatRoom(String room, String message) {

		if(currentMUCs.containsKey(room)) {
			try {
				String messageId = getNextMessageID(Message.Type.groupchat);
				Log.d(TAG, "Chat Message ID used : " + messageId);
				
				Message msg = currentMUCs.get(room).createMessage();
				msg.setBody(message);
				msg.setPacketID(messageId);		
				
				currentMUCs.get(room).sendMessage(msg);
				Log.d(TAG, "Chat Message being sent : " + msg.toXML());
				
				return messageId;	
			} catch (Exception e) {
				
				Log.e(TAG, "Sending MUC message failed " + e);
			}
		}
		
		return null;
	}
	
	public void listChatRooms() {
		
	}
	
	/**
	 * Remotely stored at the server. 
	 */
	public ArrayList<String> getBlockedUsers() {

		// The result is not checked: if the list cannot be ensured, the read below throws and an
		// empty list is returned.
		ensureDefaultPrivacyListExists();
		
		ArrayList<String> blockedUsers = new ArrayList<String>();

		try {
			PTPrivacyList list = privacyManager.getDefaultList();
			ArrayList<PrivacyItem> theItems = new ArrayList<PrivacyItem>();
			theItems = (ArrayList<PrivacyItem>) list.getItems();

			for(PrivacyItem item: theItems) {
				// The placeholder is recognised by its order value alone, and that value is also
				// what ensureDefaultPrivacyListExists and unblockUser assign.
				if(item.getOrder() == 2000000000) {
					//This is the placeholder deny item added when the list
					//is created; it is not included in the blocked users.
					
				} else {
					blockedUsers.add(item.getValue());
				}
			}
		} catch(Exception e) {
			// Ignored; the users collected so far are returned
		}

		return blockedUsers;
	}
	
	/**
	 * Adds a deny item for username to the user's privacy list and replaces the whole list on the
	 * server. Blocking a user who is already blocked adds another item with a different order.
	 * Returns false when the list cannot be ensured or an update fails.
	 */
	public boolean blockUser(String username) {

		try {
			if(ensureDefaultPrivacyListExists()) {
				PTPrivacyList list = privacyManager.getDefaultList();
				ArrayList<PrivacyItem> theItems = new ArrayList<PrivacyItem>();
				theItems = (ArrayList<PrivacyItem>) list.getItems();

				HashMap<Integer, Boolean> usedPositions = new HashMap<Integer, Boolean>();
				for(PrivacyItem item: theItems) {
					usedPositions.put(item.getOrder(), true);
				}

				//Pick an order value not used by any other item
				long currTime = System.currentTimeMillis()/1000;
				// The cast applies before the division. Example: second 1234567890 gives order
				// 12345678; if that order is taken, the loop below tries 12345677, and so on.
				int order = (int)currTime/100;

				while(usedPositions.containsKey(order)) {
					order--;
				}

				//Now create a deny item with the above order value.
				PrivacyItem denyRequest = new PrivacyItem("jid", false, order);
				denyRequest.setValue(username);

				theItems.add(denyRequest);
				// The whole list named userName is replaced by theItems.
				privacyManager.updatePrivacyList(userName, theItems);
				
				Log.d(TAG, "Block list updated...");
				return true;
			} else {
				Log.e(TAG, "blockUser failed! privacyManager not set!");
			}
		} catch(Exception e) {	
			Log.e(TAG, "Error : " + e);
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Rebuilds the list without any item whose value equals username, ignoring case, so duplicate
	 * blocks are all removed. Items without a value are dropped as well.
	 */
	public boolean unblockUser(String username) {
		
		try {
			if(ensureDefaultPrivacyListExists()) {

				PTPrivacyList list = privacyManager.getDefaultList();
				ArrayList<PrivacyItem> newItems = new ArrayList<PrivacyItem>();
				ArrayList<PrivacyItem> theItems = new ArrayList<PrivacyItem>();
				theItems = (ArrayList<PrivacyItem>) list.getItems();

				for(PrivacyItem item: theItems) {
					//Do not add this items which blocks this user!!
					String jidValue = item.getValue();
					if(jidValue == null) {
						continue;
					}
					if(!jidValue.equalsIgnoreCase(username)) {
						newItems.add(item);
					}
				}
				// If nothing is left, the placeholder allow item is re-added, so the list is never
				// sent with no items.
				if(newItems.size() == 0) {
					//The list would be empty, keep the placeholder item
					PrivacyItem denyAll = new PrivacyItem("jid", true, 2000000000);
					denyAll.setValue("-@" + host);
					newItems.add(denyAll);
				}
				privacyManager.updatePrivacyList(userName, newItems);
				Log.d(TAG, "Block list updated...");

				return true;
			} else {
				Log.e(TAG, "unblockUser failed! privacyManager not set!");
			}
		} catch (Exception e) {
			Log.e(TAG, "Error : " + e);
		}

		return false;
	}

	private void setListners() {
		
		// Roster and packet listeners come first, then chat and file-transfer listeners, and
		// finally the connection listener.
		rosterHandler();
		chatHandler();
		fileTransferHandler();
		chatRoomHandler();
		
		xmppConnection.addConnectionListener(mConnectionListner);
	}
	
	private void rosterHandler() {
		
		// In accept_all mode Smack answers incoming subscription requests itself.
		xmppConnection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		xmppConnection.getRoster().addRosterListener(mRosterListener);
		// A null filter passes every incoming packet to mPacketListner.
		xmppConnection.addPacketListener(mPacketListner, null);
	}

	private void chatHandler() {
		ChatManager chatManager = xmppConnection.getChatManager();
		chatManager.addChatListener(this);
	}

	private void fileTransferHandler() {

		// Ensures a service discovery manager is attached to the connection before the
		// file-transfer manager is set up.
		new ServiceDiscoveryManager(xmppConnection);
		FileTransferManager ftm = new FileTransferManager(xmppConnection);
		// Every incoming transfer offer reaches fileTransferRequest.
		ftm.addFileTransferListener(this);

	}

	private void chatRoomHandler() {
	}
	
	/**
	 * Sets up the privacy list manager so that remote lists for  
	 * blocked users could be managed
	 */
	private void privacyHandler() {

		// When not connected, privacyManager stays null, and the next read in
		// ensureDefaultPrivacyListExists fails and returns false.
		if(xmppConnection != null && xmppConnection.isConnected()) {
			Log.d(TAG, "XMPP connection set!");
			privacyManager = new PTPrivacyListManager(xmppConnection);
		} else {
			Log.d(TAG, "XMPPConnection is not set!");
		}
	}

	/**
	 * Returns true when the default list's name matches userName, ignoring case. If reading the
	 * list throws, it returns false without creating anything. Otherwise it creates a list named
	 * userName holding only the placeholder, makes it the default, and returns true unless that
	 * step throws.
	 */
	private boolean ensureDefaultPrivacyListExists() {
		
		try {
			if(privacyManager == null) {
				privacyHandler();
			}
			
			PTPrivacyList list = privacyManager.getDefaultList();
			// The list's toString is used as its name.
			String name = list.toString();

			//The default(active) list is set to userName
			if(name.equalsIgnoreCase(userName)) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error! ", e);
			return false;
		}

		//Create a privacy list
		try {	
			ArrayList<PrivacyItem> items = new ArrayList<PrivacyItem>();
			//Create a placeholder item so the list is not empty
			PrivacyItem denyItem = new PrivacyItem("jid", true, 2000000000);
			denyItem.setValue("-@" + host);	
			items.add(denyItem);

			privacyManager.createPrivacyList(userName, items);
			//Make this as the default list
			privacyManager.setDefaultListName(userName);
		}catch (Exception e) {
			return false;
		}

		return true;
	}
	
	/**
	 * Nothing is attached per chat, because one-to-one messages are already handled by
	 * mPacketListner.
	 */
	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
	}

	@Override
	public void fileTransferRequest(FileTransferRequest req) {
		
		//Incoming File transfer
		Log.e(TAG, "Accepting an incoming file");
		
		// Every offer is accepted, with no check on sender or size.
		IncomingFileTransfer request = req.accept();
		try {
			// getName strips directory parts from the sender's file name. createTempFile adds
			// random characters, so repeated names do not collide.
			File f = File.createTempFile("smack-file-", "-" + new File(req.getFileName()).getName(), new File("/tmp"));
			String fp = f.getPath();
			// Smack receives the file on its own thread, so the log below can run before the file
			// is complete. The saved path is only logged.
			request.recieveFile(f);
			Log.e(TAG, "File copied to : " + fp);
		} catch(Exception e) {
			Log.e(TAG, "Error receiving incoming file : " + e);
		}
	}
	
	/**
	 * Joins the room with userName as nickname but does not add it to currentMUCs, so the
	 * room-management methods treat it as unknown. The final log runs whether or not the join
	 * succeeded.
	 */
	public void invitationReceived(XMPPConnection conn, String room, String inviter,
			String reason, String password, Message message) {

		Log.e(TAG, "Chat Room Invitation : " + room + "From : " + inviter + " Reason : "+ reason);
	
		//Auto accept the request 
		MultiUserChat muc = new MultiUserChat(xmppConnection, room);
		
		//Add a message listener
		muc.addMessageListener(new GroupChatMessageHandler());
		//Add a room participants listener
		muc.addParticipantStatusListener(new RoomPartcipantHandler());
		
		try {
			//Join the room with the user name as nickname
			muc.join(userName);
		} catch (Exception e) {
			Log.e(TAG, "Error auto joining the room " + room);
			e.printStackTrace();
		}
		
		Log.e(TAG, "User: " + userName + " auto joined the room  " + room);
	}

	/**
	 * Reached from mPacketListner when a normal message carries a room invitation. It joins first,
	 * then tracks the room, attaches the handlers and reports the room to the listener under the
	 * fixed name "Group Chat". Any failure, including a null listener, is logged.
	 */
	private void receivedInvitationForRoom(String room, String inviter) {
		
		Log.d(TAG, "Got Chat Room Invitation : " + room +" From: " + inviter);
	
		//Auto accept the request 
		MultiUserChat muc = new MultiUserChat(xmppConnection, room);
		
		try {
			muc.join(userName);
			
			currentMUCs.put(room, muc);
			
			//Add a message listener
			muc.addMessageListener(new GroupChatMessageHandler());
			//Add a room participants listener
			muc.addParticipantStatusListener(new RoomPartcipantHandler());
			
			String roomName = "Group Chat";
			listener.mucRemoteRoomCreated(room, roomName, inviter);
		} catch (Exception e) {
			Log.e(TAG, "Error auto joining the room " + room);
			e.printStackTrace();
		}
		
		Log.d(TAG, "User: " + userName + " auto joined the room  " + room);
	}
	
	@Override
	public void invitationDeclined(String invitee, String reason) {
		
		Log.e(TAG, "Chat room Invitation declined by : " + invitee + " Reason : " + reason);
	}

	/**
	 * Does the same as the XMPPConnection overload for the broader Connection type; it too leaves
	 * the room untracked.
	 */
	public void invitationReceived(Connection conn, String room, String inviter,
			String reason, String password, Message message) {

		Log.d(TAG, "Chat Room Invitation : " + room + "From : " + inviter + " Reason : "+ reason);
	
		//Auto accept the request 
		MultiUserChat muc = new MultiUserChat(xmppConnection, room);
		
		//Add a message listener
		muc.addMessageListener(new GroupChatMessageHandler());
		//Add a room participants listener
		muc.addParticipantStatusListener(new RoomPartcipantHandler());
		
		try {
			//Join the room with the user name as nickname
			muc.join(userName);
		} catch (Exception e) {
			Log.d(TAG, "Error auto joining the room " + room);
			e.printStackTrace();
		}
		
		Log.d(TAG, "User: " + userName + " auto joined the room  " + room);
	}

	/**
	 * Listner for the Roaster
	 * 
	 */
	private RosterListener mRosterListener = new RosterListener() {
		
		// For each new address it reports the JID, name and group names. A contact with no groups
		// gets a null array, not an empty one.
		@Override
		public void entriesAdded(Collection<String> addresses) {
			if(listener == null) {
				return;
			}

			for(String address: addresses) {
				RosterEntry entry = xmppConnection.getRoster().getEntry(address);

				Collection<RosterGroup> groups = entry.getGroups(); 
				String groupNameKeys[] = null;
				
				if(groups == null || groups.size() == 0) {
					//There is no group for this contact
				} else {
					// The array is sized from the group collection and filled in iteration order.
					groupNameKeys = new String[groups.size()];
					int i = 0;
					for(RosterGroup group: groups) {
						//Keys used for now are just group Name
						groupNameKeys[i++] = group.getName();
					}
				}
				
				listener.contactAdded(entry.getUser(), entry.getName(), groupNameKeys);
			}
		}

		// Uses the same mapping as entriesAdded but reports through contactUpdated.
		@Override
		public void entriesUpdated(Collection<String> addresses) {
			if(listener == null) {
				return;
			}

			for(String address: addresses) {
				RosterEntry entry = xmppConnection.getRoster().getEntry(address);

				Collection<RosterGroup> groups = entry.getGroups(); 
				String groupNameKeys[] = null;
				
				if(groups == null || groups.size() == 0) {
					//There is no group for this contact
				} else {
					groupNameKeys = new String[groups.size()];
					int i = 0;
					for(RosterGroup group: groups) {
						//Keys used for now are just group Name
						groupNameKeys[i++] = group.getName();
					}
				}
				listener.contactUpdated(entry.getUser(), entry.getName(), groupNameKeys);
			}
		}

		// Only the addresses are reported, since the entries are already gone from the roster.
		@Override
		public void entriesDeleted(Collection<String> addresses) {
			if(listener == null) {
				return;
			}
			for(String address: addresses) {
				listener.contactDeleted(address);
			}
		}

		// Maps the Smack type and mode to SDK enums through getPresenceType and getPresenceMode.
		// The status may be null.
		@Override
		public void presenceChanged(Presence presence) {
			Log.i(TAG, "presenceChanged, presence: " + presence);
			
			if(listener != null) {
				Lanvanix.PresenceType presenceType = getPresenceType(presence);
				Lanvanix.PresenceMode presenceMode = getPresenceMode(presence);
				
				listener.presenceChanged(presence.getFrom(), 
						presenceType, presenceMode,
						presence.getStatus());
			}
		}
	};

	/**
	 * Listner for XMPP connection
	 * 
	 */
	private ConnectionListener mConnectionListner = new ConnectionListener() {
		
		//*** Connection Listener methods here!!
		@Override
		public void connectionClosed() {
			
			// A normal close and an error close both report the same connectionTerminated
			// callback.
			if(listener != null) {
				listener.connectionTerminated();
			}
		}

		@Override
		public void connectionClosedOnError(Exception e) {

			if(listener != null) {
				listener.connectionTerminated();
			}
		}

		public void reconnectingIn(int seconds) {
			Log.i(TAG, "reconnectingIn");
		}

		public void reconnectionFailed(Exception e) {
			Log.i(TAG, "reconnectionFailed");
		}

		// Reconnection is allowed in connect. A successful reconnect is only logged and is not
		// reported to the listener.
		@Override
		public void reconnectionSuccessful() {
			Log.i(TAG, "reconnectionSuccessful");
		}
	};

	/**
	 * Listner for all packets received by the connection
	 * 
	 */
	private PacketListener mPacketListner = new PacketListener() {

		// Receives every packet. It answers subscribe presences with subscribed, drops messages
		// carrying an error, forwards chat messages to the listener, and turns normal messages
		// with a room invitation into a join. Groupchat messages are left to each room's
		// GroupChatMessageHandler.
		@Override
		public void processPacket(Packet packet) {

			Log.i(TAG, "===>>Incoming message alert-processPacket: " + packet);
			
			//1. Handle Initial Contact added by remote user
			//---------------------------------------------
			if(packet instanceof Presence) {

				Presence presence = (Presence)packet;
				
				//Subscription requests from other users are accepted
				//immediately.
				if(presence.getType() == Presence.Type.subscribe) {
					//Accept the request immediately
					Presence response = new Presence(Presence.Type.subscribed);
					//Only JID of the two users needs to be set!
					response.setTo(presence.getFrom());
					
					// The reply carries only the requester's address, and its type alone grants
					// the subscription.
					xmppConnection.sendPacket(response);
					
					Log.d(TAG, "Auto Accepted Req from user: " + presence.getFrom());
				}

				
			//2. Handle text messages
			//-----------------------
			} else if(packet instanceof Message) {
				Message message = (Message)packet;

				//Send details to the listener!
				Message.Type msgType = message.getType();

				//Null check
				if(message.getError() != null) {
					// Messages with an error element never reach the listener.
					return;
				}

				if(msgType.equals(Message.Type.chat)) {
					
					if(listener != null) {
						listener.chatMessageReceived(message);
					}

				} else if(msgType.equals(Message.Type.normal)) {
					
					Packet gPacket = message;
					// The cast depends on the muc#user provider registered in
					// configureProviderManager.
					MUCUser chatRoomExtension = (MUCUser)gPacket.getExtension("x", "http://jabber.org/protocol/muc#user");
					
					//Invitation received for groupChat Message
					if(chatRoomExtension != null && chatRoomExtension.getInvite() != null &&
							message.getType() != Message.Type.error) {
						
						// For a room-mediated invitation the sender is the room itself, so its
						// address is the room to join.
						String roomName = gPacket.getFrom();
						String inviter = StringUtils.parseBareAddress(chatRoomExtension.getInvite().getFrom());
						
						receivedInvitationForRoom(roomName, inviter);
					}
				}
			}
		}
	};
	
	public Set<String> getRoomOccupants(String room){
		Log.e(TAG, "Getting Chat Room Occupants For : " + room);
		
		MultiUserChat muc = currentMUCs.get(room);
		if(muc == null) {
			muc = new MultiUserChat(xmppConnection, room);
		}
		Iterator<String> Occupants = muc.getOccupants();
		
		Set<String> tego_ids = new HashSet<String>();
		
		while(Occupants.hasNext()){
			String o = Occupants.next();
			String tego_id = StringUtils.parseResource(o);
			tego_ids.add(tego_id);
		}
		
		return tego_ids;
	}
	
	/**
	 * Only joins and leaves are reported; all other role and affiliation changes are ignored. The
	 * listener must be set before any room is joined.
	 */
	class RoomPartcipantHandler implements ParticipantStatusListener{

		public void adminGranted(String participant) {
		}

		public void adminRevoked(String participant) {
		}

		public void banned(String participant, String actor, String reason) {
		}

		public void joined(String participant) {
			Log.d(TAG, "Room Participant Handler: " + participant);
			
			//Only full room addresses (with '@' and '/') are reported
			if(participant.indexOf('@') != -1 && participant.indexOf('/') != -1) {
				
				listener.userJoinedRoom(StringUtils.parseBareAddress(participant), StringUtils.parseResource(participant));
			}
		}

		public void kicked(String participant, String actor, String reason) {
		}

		public void left(String participant) {

			// Uses the same filter and split as joined, but reports through userLeftRoom.
			if(participant.indexOf('@') != -1 && participant.indexOf('/') != -1) {
				
				listener.userLeftRoom(StringUtils.parseBareAddress(participant), StringUtils.parseResource(participant));
			}
		}

		public void membershipGranted(String participant) {
		}

		public void membershipRevoked(String participant) {
		}

		public void moderatorGranted(String participant) {
		}

		public void moderatorRevoked(String participant) {
		}

		public void nicknameChanged(String participant, String newNickname) {
		}

		public void ownershipGranted(String participant) {
		}

		public void ownershipRevoked(String participant) {
		}

		public void voiceGranted(String participant) {
		}

		public void voiceRevoked(String participant) {
		}
	}
	
	/**
	 * Handler for receiving group chat messages for any of
	 * the rooms.
	 * 
	 */
	class GroupChatMessageHandler implements PacketListener{
		
		//Process all the incoming group chat messages
		@Override
		public void processPacket(Packet packet) {
			
			try {
				Log.e(TAG, "Got message From: " + packet.getFrom() + " To: " + packet.getTo());
				
				Message groupChat = (Message)packet;
				Log.d(TAG, groupChat.toXML());
				
				String roomName = StringUtils.parseName(packet.getFrom());
				String from = StringUtils.parseResource(packet.getFrom());
				// Echoes of the user's own messages are skipped by nickname. Messages from the
				// room itself have an empty sender and are still reported.
				if(! from.equalsIgnoreCase(userName)) {
					//Send the details of current chat message to the user
					listener.mucMessageReceived(packet.getPacketID(), roomName, from, groupChat.getBody());
				}
			} catch(Exception e) {
				// Any failure, including a null listener, is logged and the packet is dropped.
				Log.e(TAG, "Packet : " + packet.toString());
				Log.e(TAG, "Error : ", e);
			}
		}
	}
	
	/**
	 * Builds one PTContact for each roster entry: the ID is the part before '@', the name falls
	 * back to that ID, and the status comes from the current presence. An exception stops the loop
	 * and returns the contacts collected so far.
	 */
	public ArrayList<PTContact> getRoastersContacts(){
		ArrayList <PTContact> listPTContacts=new ArrayList<PTContact>();
		
		try{
			//Get the roster entry of the contact, if exist!
			Collection<RosterEntry> contacts = xmppConnection.getRoster().getEntries();
			for(RosterEntry rosterEntry: contacts) {
				
				Presence presence = xmppConnection.getRoster().getPresence(rosterEntry.getUser());
				
				Log.i(TAG, "Roaster entry: " + rosterEntry.getName() + ", " + rosterEntry.getUser() + ", " + rosterEntry.getStatus() + ", " + presence.getStatus());
				
				PTContact ptContact=new PTContact();
				String user = rosterEntry.getUser();
				int indexOfAt = user.indexOf("@");
				if(indexOfAt != -1) {
					//User ids are stored without the domain part
					user = user.substring(0, indexOfAt);
				}
				ptContact.setLanvanixId(user);
				if(rosterEntry.getName() == null) {
					ptContact.setName(user);
				} else {
					ptContact.setName(rosterEntry.getName());
				}
				ptContact.setStatusMsg(presence.getStatus());
				
				listPTContacts.add(ptContact);
			}
		}catch (Exception e) {
			Log.e(TAG, "Error getting roster entries: ", e);
		}
		
		return listPTContacts;
	}
	
	/**
	 * Any other mode value, including a missing mode, maps to available.
	 */
	private Lanvanix.PresenceMode getPresenceMode(Presence presence){
		if(presence.getMode() == Presence.Mode.available){
			return Lanvanix.PresenceMode.available;
		}else if(presence.getMode() == Presence.Mode.away){
			return Lanvanix.PresenceMode.away;
		}else if(presence.getMode() == Presence.Mode.chat){
			return Lanvanix.PresenceMode.chat;
		}else if(presence.getMode() == Presence.Mode.dnd){
			return Lanvanix.PresenceMode.dnd;
		}else if(presence.getMode() == Presence.Mode.xa){
			return Lanvanix.PresenceMode.xa;
		}
		return Lanvanix.PresenceMode.available;
	}

	/**
	 * Every type other than available maps to unavailable, including subscription and error types.
	 */
	private Lanvanix.PresenceType getPresenceType(Presence presence){
		if(presence.getType() == Presence.Type.available){
			return Lanvanix.PresenceType.available;
		}else if(presence.getType() == Presence.Type.unavailable){
			return Lanvanix.PresenceType.unavailable;
		}else{
			return Lanvanix.PresenceType.unavailable;
		}
	}
	
	/**
	 * The reloaded entries arrive later through mRosterListener. All exceptions are swallowed,
	 * including the one thrown when there is no connection.
	 */
	public void reloadRoster() {
		try{
			xmppConnection.getRoster().reload();
		}catch (Exception e) {}
	}
}
