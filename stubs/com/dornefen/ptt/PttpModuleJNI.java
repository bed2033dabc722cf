/*
 * SWIG generates a module class like this one with every method declared native and implemented in
 * C++. In this stub each method has a Java body that works on objects kept by StandIn, so every
 * long argument or result is a registry handle rather than a native address.
 */
package com.dornefen.ptt;

import com.dornefen.ptt.StandIn.Call;
import com.dornefen.ptt.StandIn.Client;
import com.dornefen.ptt.StandIn.Contact;
import com.dornefen.ptt.StandIn.Event;
import com.dornefen.ptt.StandIn.Location;
import com.dornefen.ptt.StandIn.Message;
import com.dornefen.ptt.StandIn.Settings;
import com.dornefen.ptt.StandIn.SipUri;
import com.dornefen.ptt.StandIn.Variant;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import static com.dornefen.ptt.StandIn.LOCK;
import static com.dornefen.ptt.StandIn.free;
import static com.dornefen.ptt.StandIn.get;
import static com.dornefen.ptt.StandIn.out;
import static com.dornefen.ptt.StandIn.put;

/**
 * STAND-IN for the SWIG module class of the absent native library libpttp: the static methods the
 * proxies and the app call, with the types their call sites imply. Each one works on the
 * stand-in's model (StandIn): pointers are registry handles, new_X creates, delete_X forgets.
 * Director base methods (what a proxy calls when the app does not override a virtual) do what a
 * base class would: nothing, except PttpEventHandler.handleEvent, which passes the event on to
 * onEvent.
 */
public class PttpModuleJNI {
  private PttpModuleJNI() {}

  private static Client client(long h) {
    Object o = get(h);
    if (o == null) throw new IllegalStateException("pttp stand-in: null pttp handle");
    return (Client) o;
  }

  private static Call call(long h) {
    Call c = get(h);
    return c == null ? StandIn.NULL_CALL : c;
  }

  private static Contact contact(long h) {
    Contact c = get(h);
    return c == null ? new Contact("", "") : c;
  }

  private static Message message(long h) { Object o = get(h); return o instanceof Conversation ? ((Conversation) o).last : (Message) o; }

  /** An entry of the chats list (getLastMessages): its last message, whose type there is the conversation's kind. */
  private static final class Conversation {
    final Message last;
    Conversation(Message last) { this.last = last; }
  }

  /** A message's kind as its type and priority: 0 text, 2 call-back request, 3 group advert, 5 media, 6 audio. */
  private static final List<String> KINDS = java.util.Arrays.asList("Text", "", "CallbackRequest", "GroupAdvert", "", "Media", "Audio");

  @SuppressWarnings("unchecked")
  private static List<Object> list(long h) { return (List<Object>) (List<?>) get(h); }

  private static long element(Object o) { return out(o); }

  private static Object stored(Object o) { return o instanceof Contact ? ((Contact) o).copy() : o; }

  private static long newList(List<?> l) { return put(new ArrayList<Object>(l)); }

  // ---------------------------------------------------------------- generic list operations

  private static boolean listAdd(long l, long e) { synchronized (LOCK) { return list(l).add(stored(get(e))); } }
  private static void listAdd(long l, int i, long e) { synchronized (LOCK) { list(l).add(i, stored(get(e))); } }
  private static void listClear(long l) { synchronized (LOCK) { list(l).clear(); } }
  private static long listClone(long l) { synchronized (LOCK) { List<Object> c = new ArrayList<>(); for (Object o : list(l)) c.add(stored(o)); return put(c); } }
  private static long listGet(long l, int i) { synchronized (LOCK) { return element(list(l).get(i)); } }
  private static long listRemove(long l, int i) { synchronized (LOCK) { return put(list(l).remove(i)); } }
  private static long listSet(long l, int i, long e) { synchronized (LOCK) { return put(list(l).set(i, stored(get(e)))); } }
  private static int listSize(long l) { synchronized (LOCK) { return list(l).size(); } }

  // ---------------------------------------------------------------- messages

  public static long PttpAudioMessage_SWIGUpcast(long p) { return p; }
  public static String PttpAudioMessage_localMediaUrl(long p, PttpAudioMessage self) { return message(p).localUri; }
  public static void delete_PttpAudioMessage(long p) { free(p); }
  public static long new_PttpAudioMessage__SWIG_6() { Message m = new Message(); m.kind = "Audio"; return put(m); }

  public static long PttpCallbackRequest_SWIGUpcast(long p) { return p; }
  public static void delete_PttpCallbackRequest(long p) { free(p); }
  public static long new_PttpCallbackRequest__SWIG_0() { Message m = new Message(); m.kind = "CallbackRequest"; return put(m); }
  public static long new_PttpCallbackRequest__SWIG_1(long c, PttpContact contact) {
    Message m = addressed("CallbackRequest", contact(c), "");
    m.text = "callback request";
    return put(m);
  }

  public static long PttpGroupAdvert_SWIGUpcast(long p) { return p; }
  public static long PttpGroupAdvert_advertised(long p, PttpGroupAdvert self) { return out(message(p).advertised); }
  public static void delete_PttpGroupAdvert(long p) { free(p); }
  public static long new_PttpGroupAdvert__SWIG_0() { Message m = new Message(); m.kind = "GroupAdvert"; return put(m); }
  public static long new_PttpGroupAdvert__SWIG_1(long u, PttpUser user, long g, PttpGroup group) {
    Message m = addressed("GroupAdvert", contact(u), "");
    m.advertised = contact(g).copy();
    m.advertised.group = true;
    return put(m);
  }

  public static long PttpTextMessage_SWIGUpcast(long p) { return p; }
  public static String PttpTextMessage_text(long p, PttpTextMessage self) { return message(p).text; }
  public static void delete_PttpTextMessage(long p) { free(p); }
  public static long new_PttpTextMessage__SWIG_0() { return put(new Message()); }
  public static long new_PttpTextMessage__SWIG_1(long c, PttpContact contact, String text) { return put(addressed("Text", contact(c), text)); }
  public static long new_PttpTextMessage__SWIG_3(long c, PttpContact contact, String groupUri, String text) {
    Message m = addressed("Text", contact(c), text);
    if (groupUri != null && !groupUri.isEmpty()) {
      Contact g = contact(c).group && contact(c).key().equals(StandIn.norm(groupUri)) ? contact(c).copy() : new Contact(groupUri, "");
      g.group = true;
      m.type = 2;
      m.group = g;
    }
    return put(m);
  }

  private static Message addressed(String kind, Contact to, String text) {
    Message m = new Message();
    m.kind = kind;
    m.text = text == null ? "" : text;
    if (to.group) {
      m.type = 2;
      m.group = to.copy();
    } else {
      m.type = 1;
      m.peer = to.copy();
    }
    return m;
  }

  public static long PttpMediaMessage_SWIGUpcast(long p) { return p; }
  public static void delete_PttpMediaMessage(long p) { free(p); }
  public static long new_PttpMediaMessage__SWIG_0(long u, PttpUser user, String path, String contentId, String thumbnail, String thumbnailType) {
    return put(media(contact(u), path, contentId, thumbnail, thumbnailType));
  }
  public static long new_PttpMediaMessage__SWIG_3(long g, PttpGroup group, String path, String contentId, String thumbnail, String thumbnailType) {
    Contact to = contact(g).copy();
    to.group = true;
    return put(media(to, path, contentId, thumbnail, thumbnailType));
  }

  /** The file's name and type come from its path; the last two arguments are its thumbnail's path and type (empty without one). */
  private static Message media(Contact to, String path, String contentId, String thumbnail, String thumbnailType) {
    Message m = addressed("Media", to, "");
    m.filePath = path == null ? "" : path;
    m.localUri = m.filePath; // the app reads the local URI as a file path (new File(localUri))
    m.contentId = contentId == null ? "" : contentId;
    m.fileName = new java.io.File(m.filePath).getName();
    String type = java.net.URLConnection.guessContentTypeFromName(m.fileName);
    m.mimeType = type == null ? "application/octet-stream" : type;
    m.thumbnail = thumbnail == null ? "" : thumbnail;
    m.progress = 100;
    return m;
  }

  public static String PttpMediaMessage_filePath(long p, PttpMediaMessage self) { return message(p).filePath; }
  public static String PttpMediaMessage_localUri(long p, PttpMediaMessage self) { return message(p).localUri; }
  public static String PttpMediaMessage_mimeType(long p, PttpMediaMessage self) { return message(p).mimeType; }
  public static String PttpMediaMessage_remoteUri(long p, PttpMediaMessage self) { return message(p).remoteUri; }
  public static boolean PttpMediaMessage_isEncodeFailed(long p, PttpMediaMessage self) { return false; }
  public static boolean PttpMediaMessage_isEncoding(long p, PttpMediaMessage self) { return false; }
  public static boolean PttpMediaMessage_isTransferFailed(long p, PttpMediaMessage self) { return message(p).failed; }
  public static boolean PttpMediaMessage_isTransfering(long p, PttpMediaMessage self) { Message m = message(p); return m.outgoing && m.unsent && !m.failed; }
  public static String PttpMediaMessage_localThumbnailUrl(long p, PttpMediaMessage self) { Message m = message(p); return m.mimeType.startsWith("image/") ? m.localUri : m.thumbnail; }
  public static String PttpMediaMessage_remoteThumbnailUrl(long p, PttpMediaMessage self) { Message m = message(p); return m.mimeType.startsWith("image/") ? m.remoteUri : ""; }
  public static int PttpMediaMessage_progress(long p, PttpMediaMessage self) { return message(p).progress; }

  public static void delete_PttpMessage(long p) { free(p); }

  /** Double dispatch: calls the visit method of the message's concrete type. */
  public static void PttpMessage_accept(long p, PttpMessage self, long v, PttpMessageVisitor visitor) {
    Message m = message(p);
    String cls = m.kind.equals("GroupAdvert") || m.kind.equals("CallbackRequest") ? "Pttp" + m.kind : "Pttp" + m.kind + "Message";
    visit(visitor, PttpMessageVisitor.class, "visit" + cls, cls, put(m)); // a handle of its own: the visitor may keep its copy
  }

  public static String PttpMessage_getCallId(long p, PttpMessage self) { return message(p).callId; }
  public static int PttpMessage_getType(long p, PttpMessage self) { return get(p) instanceof Conversation ? message(p).type : KINDS.indexOf(message(p).kind); }
  public static boolean PttpMessage_isOutgoing(long p, PttpMessage self) { return message(p).outgoing; }
  public static boolean PttpMessage_isIncoming(long p, PttpMessage self) { return !message(p).outgoing; }
  public static boolean PttpMessage_isFailed(long p, PttpMessage self) { return message(p).failed; }
  public static boolean PttpMessage_isUnsent(long p, PttpMessage self) { return message(p).unsent; }
  public static String PttpMessage_getDate(long p, PttpMessage self) { return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(message(p).time)); }
  public static String PttpMessage_getTimestamp(long p, PttpMessage self) { return new java.text.SimpleDateFormat("MMM d, hh:mm:ss", java.util.Locale.US).format(new java.util.Date(message(p).time)); }
  public static int PttpMessage_getContactType(long p, PttpMessage self) { return message(p).type; }
  public static int PttpMessage_getPriority(long p, PttpMessage self) { return KINDS.indexOf(message(p).kind); }
  public static long PttpMessage_getGroup(long p, PttpMessage self) { return out(message(p).group); }
  public static long PttpMessage_getSender(long p, PttpMessage self) { return out(message(p).sender); }
  public static long PttpMessage_getRecipient(long p, PttpMessage self) { Message m = message(p); return out(m.type == 2 ? m.group : m.outgoing ? m.peer : m.sender.uri.isEmpty() ? m.peer : ownerOf(m)); }
  public static long PttpMessage_getRemote(long p, PttpMessage self) { Message m = message(p); return out(m.outgoing ? m.peer : m.sender); }
  public static long PttpMessage_getPeer(long p, PttpMessage self) { Message m = message(p); return out(m.outgoing ? m.peer : m.sender); }
  public static long PttpMessage_getUser(long p, PttpMessage self) { Message m = message(p); return out(m.outgoing ? m.peer : m.sender); }

  private static Contact ownerOf(Message m) {
    Client c = StandIn.holder(m);
    return c == null ? m.peer : c.me();
  }

  public static void PttpMessage_setRead(long p, PttpMessage self) {
    Message m = message(p);
    Client c = StandIn.holder(m);
    synchronized (LOCK) {
      if (c == null) { m.read = true; return; }
      for (Message o : c.messages) if (o.conversation().equals(m.conversation())) o.read = true;
    }
  }

  public static int PttpMessage_unreadAmount(long p, PttpMessage self) {
    Message m = message(p);
    Client c = StandIn.holder(m);
    int n = 0;
    if (c != null) for (Message o : StandIn.messagesOf(c, m.conversation())) if (!o.read && !o.outgoing) n++;
    return n;
  }

  public static boolean PttpMessageList_add__SWIG_0(long l, PttpMessageList self, long e, PttpMessage x) { return listAdd(l, e); }
  public static void PttpMessageList_add__SWIG_1(long l, PttpMessageList self, int i, long e, PttpMessage x) { listAdd(l, i, e); }
  public static void PttpMessageList_clear(long l, PttpMessageList self) { listClear(l); }
  public static long PttpMessageList_clone(long l, PttpMessageList self) { return listClone(l); }
  public static long PttpMessageList_get(long l, PttpMessageList self, int i) { return listGet(l, i); }
  public static long PttpMessageList_remove__SWIG_0(long l, PttpMessageList self, int i) { return listRemove(l, i); }
  public static long PttpMessageList_set(long l, PttpMessageList self, int i, long e, PttpMessage x) { return listSet(l, i, e); }
  public static int PttpMessageList_size(long l, PttpMessageList self) { return listSize(l); }
  public static void delete_PttpMessageList(long l) { free(l); }
  public static long new_PttpMessageList__SWIG_0() { return put(new ArrayList<Object>()); }

  // ---------------------------------------------------------------- IM service

  public static long PttpIm_getInstance(long h) { return put(client(h)); }
  public static void delete_PttpIm(long p) { free(p); }
  public static long new_PttpIm() { return put(StandIn.newClient(null, null)); }
  public static void PttpIm_send(long im, PttpIm self, long m, PttpMessage message) { StandIn.send(client(im), message(m)); }
  public static void PttpIm_deleteAll(long im, PttpIm self) {
    Client c = client(im);
    synchronized (LOCK) { c.messages.clear(); }
    StandIn.log(1, "IM: all messages deleted");
  }
  public static void PttpIm_deleteConversation(long im, PttpIm self, long m, PttpMessage message) {
    Client c = client(im);
    String conv = message(m).conversation();
    synchronized (LOCK) { c.messages.removeIf(o -> o.conversation().equals(conv)); }
    StandIn.log(1, "IM: conversation " + conv + " deleted");
  }
  public static void PttpIm_deleteSingleMessage(long im, PttpIm self, long m, PttpMessage message) {
    Client c = client(im);
    Message msg = message(m);
    synchronized (LOCK) { c.messages.remove(msg); }
  }
  public static void PttpIm_fetchMedia(long im, PttpIm self, long m, PttpMediaMessage message, String path) {
    Client c = client(im);
    Message msg = message(m);
    StandIn.later(() -> {
      // The server keeps no media bytes: the fetched file is the sender's original when it exists.
      java.io.File src = new java.io.File(msg.filePath);
      java.io.File dst = new java.io.File(path, msg.fileName); // into the folder the app passes
      try {
        if (src.isFile() && !src.equals(dst)) java.nio.file.Files.copy(src.toPath(), dst.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        msg.localUri = dst.getPath();
        msg.filePath = dst.getPath();
        msg.failed = !dst.isFile();
      } catch (java.io.IOException e) {
        msg.failed = true;
      }
      StandIn.emit(c, "MessageUpdated", "message", msg);
    });
  }
  public static long PttpIm_getLastMessages(long im, PttpIm self) {
    List<Conversation> l = new ArrayList<>();
    for (Message m : StandIn.conversations(client(im))) l.add(new Conversation(m));
    return newList(l);
  }
  public static long PttpIm_getGroupMessages(long im, PttpIm self, String groupUri) { return newList(StandIn.messagesOf(client(im), "g:" + StandIn.norm(groupUri))); }
  public static long PttpIm_getUserMessages(long im, PttpIm self, String uri) { return newList(StandIn.messagesOf(client(im), "u:" + StandIn.norm(uri))); }
  public static long PttpIm_getServerMessages(long im, PttpIm self) { return newList(StandIn.messagesOf(client(im), "s:")); }
  public static boolean PttpIm_hasUnreadMessages(long im, PttpIm self) {
    for (Message m : StandIn.messagesOf(client(im), null)) if (!m.read && !m.outgoing) return true;
    return false;
  }
  public static void PttpIm_uploadFile(long im, PttpIm self, String path, String type) { StandIn.upload(client(im), path, type); }

  // ---------------------------------------------------------------- contacts, users, groups

  public static long new_PttpContact__SWIG_1(String uri) { return put(new Contact(uri, "")); }
  public static long new_PttpContact__SWIG_2(String uri, String name) { return put(new Contact(uri, name)); }
  public static void delete_PttpContact(long p) { free(p); }
  public static long PttpContact_clone(long p, PttpContact self) { return out(contact(p)); }
  public static String PttpContact_getUri(long p, PttpContact self) { return contact(p).uri; }
  public static String PttpContact_getName(long p, PttpContact self) { return contact(p).name; }
  public static String PttpContact_getDisplayName(long p, PttpContact self) { return contact(p).displayName(); }
  public static int PttpContact_getType(long p, PttpContact self) { return contact(p).group ? 1 : 0; }
  public static int PttpContact_getContactType(long p, PttpContact self) { return contact(p).group ? 1 : 0; }
  public static boolean PttpContact_isDeleted(long p, PttpContact self) { return contact(p).deleted; }
  public static boolean PttpContact_isUnknown(long p, PttpContact self) { return contact(p).uri.isEmpty(); }
  public static void PttpContact_setName(long p, PttpContact self, String name) { contact(p).name = name == null ? "" : name; }
  public static void PttpContact_setUri(long p, PttpContact self, String uri) { contact(p).uri = uri == null ? "" : uri; }
  public static void PttpContact_add(long p, PttpContact self, long h) { StandIn.contactOp(client(h), "add", get(p), null); }
  public static void PttpContact_update(long p, PttpContact self, long h) { StandIn.contactOp(client(h), "update", get(p), null); }
  public static void PttpContact_remove(long p, PttpContact self, long h) { StandIn.contactOp(client(h), "remove", get(p), null); }

  public static boolean PttpContactList_add__SWIG_0(long l, PttpContactList self, long e, PttpContact x) { return listAdd(l, e); }
  public static void PttpContactList_add__SWIG_1(long l, PttpContactList self, int i, long e, PttpContact x) { listAdd(l, i, e); }
  public static void PttpContactList_clear(long l, PttpContactList self) { listClear(l); }
  public static long PttpContactList_clone(long l, PttpContactList self) { return listClone(l); }
  public static long PttpContactList_get(long l, PttpContactList self, int i) { return listGet(l, i); }
  public static long PttpContactList_remove__SWIG_0(long l, PttpContactList self, int i) { return listRemove(l, i); }
  public static long PttpContactList_set(long l, PttpContactList self, int i, long e, PttpContact x) { return listSet(l, i, e); }
  public static int PttpContactList_size(long l, PttpContactList self) { return listSize(l); }
  public static void delete_PttpContactList(long l) { free(l); }
  public static long new_PttpContactList__SWIG_0() { return put(new ArrayList<Object>()); }

  public static long PttpUser_SWIGUpcast(long p) { return p; }
  public static void delete_PttpUser(long p) { free(p); }
  public static long new_PttpUser__SWIG_0() { return put(new Contact("", "")); }
  public static long new_PttpUser__SWIG_2(String uri) { return put(new Contact(uri, "")); }
  public static long new_PttpUser__SWIG_3(String uri, String name) { return put(new Contact(uri, name)); }
  public static long new_PttpUser__SWIG_4(long c, PttpContact contact) { Contact u = contact(c).copy(); return put(u); }
  public static long PttpUser_fromContact(long c, PttpContact contact) { Contact u = contact(c); return put(u.group ? new Contact("", "") : u.copy()); }
  public static long PttpUser_clone(long p, PttpUser self) { return out(contact(p)); }
  public static String PttpUser_getId(long p, PttpUser self) { return contact(p).key(); }
  public static String PttpUser_getUsername(long p, PttpUser self) { return contact(p).username(); }
  public static boolean PttpUser_isEmpty(long p, PttpUser self) { return contact(p).uri.isEmpty(); }
  public static boolean PttpUser_isHidden(long p, PttpUser self) { return contact(p).hidden; }
  public static int PttpUser_getAccess(long p, PttpUser self) { return contact(p).access; }
  public static void PttpUser_setAccess(long p, PttpUser self, int access) { contact(p).access = access; }
  public static long PttpUser_getPosition(long p, PttpUser self) { return put(contact(p).location.copy()); }
  public static long PttpUser_getPositionRestriction(long p, PttpUser self) { return put(new Location()); }
  public static long PttpUser_getPresenceLocation(long p, PttpUser self) { return put(contact(p).location.copy()); }
  /** The app's presence codes: 1 offline, 2 do not disturb, 3 online, 4 emergency (the model keeps 0..3). */
  public static int PttpUser_getPresenceState(long p, PttpUser self) { return new int[] { 1, 3, 2, 4 }[contact(p).presence]; }
  public static long PttpUser_getPresencePoc(long p, PttpUser self) { return put(new int[] { contact(p).presence }); }

  public static boolean PttpUserList_add__SWIG_0(long l, PttpUserList self, long e, PttpUser x) { return listAdd(l, e); }
  public static void PttpUserList_add__SWIG_1(long l, PttpUserList self, int i, long e, PttpUser x) { listAdd(l, i, e); }
  public static void PttpUserList_clear(long l, PttpUserList self) { listClear(l); }
  public static long PttpUserList_clone(long l, PttpUserList self) { return listClone(l); }
  public static boolean PttpUserList_contains(long l, PttpUserList self, long e, PttpUser x) {
    String key = contact(e).key();
    synchronized (LOCK) { for (Object o : list(l)) if (((Contact) o).key().equals(key)) return true; }
    return false;
  }
  public static long PttpUserList_get(long l, PttpUserList self, int i) { return listGet(l, i); }
  public static long PttpUserList_remove__SWIG_0(long l, PttpUserList self, int i) { return listRemove(l, i); }
  public static long PttpUserList_set(long l, PttpUserList self, int i, long e, PttpUser x) { return listSet(l, i, e); }
  public static int PttpUserList_size(long l, PttpUserList self) { return listSize(l); }
  public static void delete_PttpUserList(long l) { free(l); }
  public static long new_PttpUserList__SWIG_0() { return put(new ArrayList<Object>()); }

  private static Contact newGroup(String uri, String name) { Contact g = new Contact(uri, name); g.group = true; return g; }
  public static long PttpGroup_SWIGUpcast(long p) { return p; }
  public static void delete_PttpGroup(long p) { free(p); }
  public static long new_PttpGroup__SWIG_0() { return put(newGroup("", "")); }
  public static long new_PttpGroup__SWIG_1(String uri, String name) { return put(newGroup(uri, name)); }
  public static long new_PttpGroup__SWIG_2(String uri) { return put(newGroup(uri, "")); }
  public static long new_PttpGroup__SWIG_3(long c, PttpContact contact) { Contact g = contact(c).copy(); g.group = true; return put(g); }
  public static long PttpGroup_clone(long p, PttpGroup self) { return out(contact(p)); }
  public static long PttpGroup_getMembers(long p, PttpGroup self) { return listClone(put(contact(p).members)); }
  public static void PttpGroup_setMembers(long p, PttpGroup self, long l, PttpUserList users) {
    List<Contact> m = new ArrayList<>();
    synchronized (LOCK) { for (Object o : list(l)) m.add(((Contact) o).copy()); }
    contact(p).members = m;
  }
  public static int PttpGroup_getType(long p, PttpGroup self) { return contact(p).groupType; }
  public static void PttpGroup_setType(long p, PttpGroup self, int type) { contact(p).groupType = type; }
  public static boolean PttpGroup_hasFlag(long p, PttpGroup self, int flag) { return (contact(p).flags & (1 << flag)) != 0; }
  public static void PttpGroup_setFlag__SWIG_1(long p, PttpGroup self, int flag, boolean on) {
    Contact g = contact(p);
    g.flags = on ? g.flags | (1 << flag) : g.flags & ~(1 << flag);
  }
  public static boolean PttpGroup_isUnset(long p, PttpGroup self) { return contact(p).uri.isEmpty(); }
  public static void PttpGroup_replace(long p, PttpGroup self, long h, long n, PttpGroup replacement) {
    StandIn.contactOp(client(h), "replace", get(p), get(n));
  }

  public static boolean PttpGroupList_add__SWIG_0(long l, PttpGroupList self, long e, PttpGroup x) { return listAdd(l, e); }
  public static void PttpGroupList_add__SWIG_1(long l, PttpGroupList self, int i, long e, PttpGroup x) { listAdd(l, i, e); }
  public static void PttpGroupList_clear(long l, PttpGroupList self) { listClear(l); }
  public static long PttpGroupList_clone(long l, PttpGroupList self) { return listClone(l); }
  public static long PttpGroupList_get(long l, PttpGroupList self, int i) { return listGet(l, i); }
  public static long PttpGroupList_remove__SWIG_0(long l, PttpGroupList self, int i) { return listRemove(l, i); }
  public static long PttpGroupList_set(long l, PttpGroupList self, int i, long e, PttpGroup x) { return listSet(l, i, e); }
  public static int PttpGroupList_size(long l, PttpGroupList self) { return listSize(l); }
  public static void delete_PttpGroupList(long l) { free(l); }
  public static long new_PttpGroupList__SWIG_0() { return put(new ArrayList<Object>()); }

  public static long pttp_get_contacts(long h) { return newList(StandIn.contacts(client(h), null)); }
  public static long pttp_get_users(long h) { return newList(StandIn.contacts(client(h), false)); }
  public static long pttp_get_groups(long h) { return newList(StandIn.contacts(client(h), true)); }
  public static long pttp_get_my_contact(long h) { synchronized (LOCK) { return put(client(h).me()); } }
  public static long pttp_find_contact(long h, String uri) { Contact c = StandIn.find(client(h), uri, false); return c == null ? 0 : put(c); }
  public static long pttp_find_group(long h, String uri) { Contact c = StandIn.find(client(h), uri, true); return c == null ? 0 : put(c); }
  public static boolean pttp_has_contact(long h, String uri) { return StandIn.find(client(h), uri, false) != null; }
  public static boolean pttp_has_group(long h, String uri) { return StandIn.find(client(h), uri, true) != null; }

  // ---------------------------------------------------------------- SIP URIs, presence

  public static long new_PttpSipUri__SWIG_1(String uri) { return put(new SipUri(uri)); }
  public static long new_PttpSipUri__SWIG_3(String user, String host) { return put(new SipUri(user, host)); }
  public static void delete_PttpSipUri(long p) { free(p); }
  public static String PttpSipUri_getHost(long p, PttpSipUri self) { return ((SipUri) get(p)).host; }
  public static String PttpSipUri_getUser(long p, PttpSipUri self) { return ((SipUri) get(p)).user; }
  public static String PttpSipUri_getUri(long p, PttpSipUri self) { return ((SipUri) get(p)).uri(); }
  public static int PttpSipUri_validate(long p, PttpSipUri self) { return ((SipUri) get(p)).validate(); }

  public static long new_PttpPresenceLocation__SWIG_3(int lat, int lon, int acc, long time, long tobo, int speed) {
    Location l = new Location();
    l.lat = lat; l.lon = lon; l.acc = acc; l.time = time; l.tobo = tobo; l.speed = speed; l.set = true;
    return put(l);
  }
  public static void delete_PttpPresenceLocation(long p) { free(p); }
  private static Location loc(long p) { return get(p); }
  public static int PttpPresenceLocation_getLatitude(long p, PttpPresenceLocation self) { return loc(p).lat; }
  public static int PttpPresenceLocation_getLongitude(long p, PttpPresenceLocation self) { return loc(p).lon; }
  public static int PttpPresenceLocation_getLatitudeMicro(long p, PttpPresenceLocation self) { return loc(p).lat; }
  public static int PttpPresenceLocation_getLongitudeMicro(long p, PttpPresenceLocation self) { return loc(p).lon; }
  public static boolean PttpPresenceLocation_isSet(long p, PttpPresenceLocation self) { return loc(p).set; }
  public static boolean PttpPresenceLocation_isValid(long p, PttpPresenceLocation self) {
    Location l = loc(p);
    return l.set && Math.abs(l.lat) <= 90_000_000 && Math.abs(l.lon) <= 180_000_000;
  }

  public static void delete_PttpPresencePoc(long p) { free(p); }
  private static int poc(long p) { return ((int[]) get(p))[0]; }
  public static boolean PttpPresencePoc_isOnline(long p, PttpPresencePoc self) { return poc(p) == 1; }
  public static boolean PttpPresencePoc_isDoNotDisturb(long p, PttpPresencePoc self) { return poc(p) == 2; }
  public static boolean PttpPresencePoc_isEmergency(long p, PttpPresencePoc self) { return poc(p) == 3; }
  public static boolean PttpPresencePoc_isOffline(long p, PttpPresencePoc self) { return poc(p) == 0; }

  public static void pttp_presence_update_location(long h, long l, PttpPresenceLocation location) {
    Client c = client(h);
    Location at = loc(l).copy();
    StandIn.later(() -> {
      c.location = at;
      if (c.sipState != 2) {
        StandIn.log(2, "location not published: not registered");
        return;
      }
      StandIn.emit(c, "LocationPublished", "latitude", at.lat, "longitude", at.lon);
      StandIn.presenceChanged(c);
    });
  }

  public static void pttp_presence_set_expire_for_publish_status(long h, int seconds) {
    Client c = client(h);
    StandIn.later(() -> {
      c.statusExpiry = seconds;
      if (c.sipState == 2) StandIn.emit(c, "StatusPublished", "expires", seconds);
    });
  }

  public static void pttp_set_location_bssid(long h, String bssid) { StandIn.log(0, "location bssid " + bssid); }

  // ---------------------------------------------------------------- settings

  private static Settings settings(long p) { return get(p); }
  public static long pttp_get_settings(long h) { return put(client(h).settings); }
  public static long new_PttpSettings__SWIG_0() { return put(new Settings(null)); }
  public static long new_PttpSettings__SWIG_1(long p, PttpSettings other) {
    Settings s = new Settings(null);
    synchronized (LOCK) { s.values.putAll(settings(p).values); }
    return put(s);
  }
  public static long new_PttpSettings__SWIG_2(long p) { return put(settings(p)); }
  public static void delete_PttpSettings(long p) { free(p); }
  public static long PttpSettings_get(long p, PttpSettings self, int key) { synchronized (LOCK) { return put(new Variant(settings(p).values.get(key))); } }
  public static boolean PttpSettings_getBool(long p, PttpSettings self, int key) { synchronized (LOCK) { return new Variant(settings(p).values.get(key)).toBool(); } }
  public static int PttpSettings_getInt(long p, PttpSettings self, int key) { synchronized (LOCK) { return new Variant(settings(p).values.get(key)).toInt(); } }
  public static String PttpSettings_getString(long p, PttpSettings self, int key) { synchronized (LOCK) { return new Variant(settings(p).values.get(key)).toString(); } }
  public static void PttpSettings_setBool(long p, PttpSettings self, int key, boolean v) { StandIn.set(settings(p), key, v); }
  public static void PttpSettings_setInt(long p, PttpSettings self, int key, int v) { StandIn.set(settings(p), key, v); }
  public static void PttpSettings_setString(long p, PttpSettings self, int key, String v) { StandIn.set(settings(p), key, v == null ? "" : v); }
  public static void PttpSettings_sync(long p, PttpSettings self) { StandIn.sync(settings(p)); }
  public static void PttpSettings_addListener(long p, PttpSettings self, int keys, long l, PttpSettingsListener listener) {
    synchronized (LOCK) { if (listener != null) settings(p).listeners.add(listener); }
  }
  public static void PttpSettings_removeListener(long p, PttpSettings self, long l, PttpSettingsListener listener) {
    synchronized (LOCK) { settings(p).listeners.remove(listener); }
  }
  /** The licence carries nothing (see PttpLicense below), so nothing is taken from it. */
  public static void PttpSettings_initFromLicense(long p, PttpSettings self, long l, PttpLicense license) { StandIn.log(1, "settings: licence has no values"); }
  public static boolean pttp_is_setting_blocked(long h, int key) { return false; }

  public static void delete_PttpVariant(long p) { free(p); }
  public static int PttpVariant_toInt(long p, PttpVariant self) { return ((Variant) get(p)).toInt(); }
  public static boolean PttpVariant_toBool(long p, PttpVariant self) { return ((Variant) get(p)).toBool(); }
  public static String PttpVariant_toString(long p, PttpVariant self) { return ((Variant) get(p)).toString(); }

  public static long new_PttpSettingsListener() { return put(new Object()); }
  public static void delete_PttpSettingsListener(long p) { free(p); }
  /**
   * SWIG's generated director_connect binds the native director to this Java object, so that
   * native calls of virtual methods reach the Java overrides. This body is empty, so nothing is
   * bound and no native side calls back into the listener.
   */
  public static void PttpSettingsListener_director_connect(PttpSettingsListener self, long p, boolean own, boolean weak) { }
  /**
   * In SWIG, change_ownership hands ownership of the director's native memory to the Java side or
   * takes it back. This stub ignores both arguments and changes nothing.
   */
  public static void PttpSettingsListener_change_ownership(PttpSettingsListener self, long p, boolean take) { }
  public static void PttpSettingsListener_call(long p, PttpSettingsListener self, int key, long a, PttpVariant av, long b, PttpVariant bv) { }

  // ---------------------------------------------------------------- licence: always refused

  /** Status 2: not found. The stand-in knows no provider, so every lookup refuses. */
  private static final int LICENSE_NOT_FOUND = 2;
  public static long new_PttpLicense__SWIG_1(byte[] data) { return put(new Object()); }
  public static void delete_PttpLicense(long p) { free(p); }
  public static int PttpLicense_findByCode__SWIG_0(long p, PttpLicense self, String code, String mccMnc) { return LICENSE_NOT_FOUND; }
  public static int PttpLicense_findByCode__SWIG_1(long p, PttpLicense self, String code) { return LICENSE_NOT_FOUND; }
  public static int PttpLicense_findByMccMnc__SWIG_1(long p, PttpLicense self, String mccMnc) { return LICENSE_NOT_FOUND; }
  public static int PttpLicense_findDefault(long p, PttpLicense self) { return LICENSE_NOT_FOUND; }
  public static String PttpLicense_getApnAddress(long p, PttpLicense self) { return ""; }
  public static String PttpLicense_getDescription(long p, PttpLicense self) { return ""; }
  public static String PttpLicense_getPartnerName(long p, PttpLicense self) { return ""; }
  public static String PttpLicense_getRcsContentServerUri(long p, PttpLicense self) { return ""; }
  public static String PttpLicense_getSipProxy(long p, PttpLicense self) { return ""; }
  public static String PttpLicense_getSipProxyAlt(long p, PttpLicense self) { return ""; }
  public static String PttpLicense_getXdmsUri(long p, PttpLicense self) { return ""; }
  public static boolean PttpLicense_isVoiceRecordingOn(long p, PttpLicense self) { return false; }
  public static boolean PttpLicense_isNatDetectionOn(long p, PttpLicense self) { return false; }
  public static int PttpLicense_getTbRequestPadding(long p, PttpLicense self) { return -1; }
  public static int PttpLicense_getTbcpRepeat(long p, PttpLicense self) { return -1; }

  // ---------------------------------------------------------------- SIP and XDM services

  public static long pttp_get_sip_service(long h) { return put(client(h)); }
  public static long new_PttpSipService() { return put(StandIn.newClient(null, null)); }
  public static void delete_PttpSipService(long p) { free(p); }
  public static void PttpSipService_connect(long p, PttpSipService self, int flags) { StandIn.connect(client(p)); }
  public static void PttpSipService_disconnect(long p, PttpSipService self) { StandIn.disconnect(client(p)); }
  public static int PttpSipService_getState(long p, PttpSipService self) { synchronized (LOCK) { return client(p).sipState; } }
  public static boolean PttpSipService_isConnected(long p, PttpSipService self) { return PttpSipService_getState(p, self) == 2; }
  public static boolean PttpSipService_isConnectedOrConnecting(long p, PttpSipService self) { int s = PttpSipService_getState(p, self); return s == 1 || s == 2; }
  public static boolean PttpSipService_isWaitingForNetworkConnection(long p, PttpSipService self) { return PttpSipService_getState(p, self) == 5; }
  public static void PttpSipService_onNetworkConnectionGained(long p, PttpSipService self) {
    Client c = client(p);
    StandIn.later(() -> { if (c.sipState == 5) { c.sipState = 0; StandIn.connect(c); } });
  }
  public static void PttpSipService_onNetworkConnectionLost(long p, PttpSipService self) {
    Client c = client(p);
    StandIn.later(() -> { if (c.sipState == 1 || c.sipState == 2) { StandIn.unregister(c); c.sipState = 5; } });
  }
  public static void PttpSipService_onNetworkConnectionSwitched(long p, PttpSipService self) {
    Client c = client(p);
    StandIn.later(() -> { if (c.sipState == 2) StandIn.emit(c, "SipUpdateLocation"); });
  }

  private static final String[] SIP_STATES = { "Unregistered", "Registering", "Registered", "RegistrationFailed", "TemporaryFailure", "WaitingForNetwork", "Unregistering" };
  public static boolean PttpSipState_isFailure(int s) { return s == 3 || s == 4; }
  public static boolean PttpSipState_isSuccess(int s) { return s == 2; }
  public static boolean PttpSipState_isTemporaryFailure(int s) { return s == 4; }
  public static boolean PttpSipState_isTerminal(int s) { return s == 0 || s == 2 || s == 3; }
  public static boolean PttpSipState_isTransient(int s) { return s == 1 || s == 4 || s == 5 || s == 6; }
  public static boolean PttpSipState_isWaitingForNetworkConnection(int s) { return s == 5; }
  public static String PttpSipState_toString(int s) { return s >= 0 && s < SIP_STATES.length ? SIP_STATES[s] : "Unknown"; }

  public static long pttp_get_xdm_service(long h) { return put(client(h)); }
  public static long new_PttpXdmService() { return put(StandIn.newClient(null, null)); }
  public static void delete_PttpXdmService(long p) { free(p); }
  public static int PttpXdmService_getState(long p, PttpXdmService self) { synchronized (LOCK) { return client(p).xdmState; } }
  public static void PttpXdmService_synchronize(long p, PttpXdmService self) { StandIn.synchronizeXdm(client(p)); }

  private static final String[] XDM_STATES = { "Idle", "Synchronizing", "Synchronized", "Failed" };
  public static boolean PttpXdmState_isSuccess(int s) { return s == 2; }
  public static boolean PttpXdmState_isTerminal(int s) { return s == 0 || s == 2 || s == 3; }
  public static boolean PttpXdmState_isTransient(int s) { return s == 1; }
  public static String PttpXdmState_toString(int s) { return s >= 0 && s < XDM_STATES.length ? XDM_STATES[s] : "Unknown"; }

  // ---------------------------------------------------------------- sessions and calls

  public static long pttp_get_sessions(long h) { return put(client(h)); }
  public static void delete_PttpSessions(long p) { free(p); }
  public static void PttpSessions_call__SWIG_1(long p, PttpSessions self, long g, PttpGroup group) {
    Contact to = contact(g).copy();
    to.group = true;
    StandIn.call(client(p), new ArrayList<>(), to);
  }
  public static void PttpSessions_call__SWIG_5(long p, PttpSessions self, long l, PttpUserList users) {
    List<Contact> to = new ArrayList<>();
    synchronized (LOCK) { for (Object o : list(l)) to.add(((Contact) o).copy()); }
    StandIn.call(client(p), to, null);
  }
  public static long PttpSessions_getActiveCall(long p, PttpSessions self) {
    synchronized (LOCK) { Call c = client(p).activeCall(); return put(c == null ? StandIn.NULL_CALL : c); }
  }
  public static boolean PttpSessions_hasActiveCall(long p, PttpSessions self) { synchronized (LOCK) { return client(p).activeCall() != null; } }
  public static long pttp_sessions_get_calls(long h) { synchronized (LOCK) { return newList(client(h).calls); } }
  public static long pttp_sessions_get_call_for_contact(long h, long c, PttpContact contact) {
    String key = contact(c).key();
    synchronized (LOCK) {
      for (Call call : client(h).calls) if (call.peer.key().equals(key)) return put(call);
    }
    return put(StandIn.NULL_CALL);
  }
  public static long pttp_get_call_being_played(long h) { synchronized (LOCK) { Call c = client(h).played; return put(c == null ? StandIn.NULL_CALL : c); } }
  public static void pttp_clear_saved_active_call(long h) { synchronized (LOCK) { for (Call c : client(h).calls) c.active = false; } }
  public static boolean pttp_active_call_is_talking(long h) {
    synchronized (LOCK) { Call c = client(h).activeCall(); return c != null && c.session.floor == c; }
  }

  public static long new_PttpCall() { return put(StandIn.NULL_CALL); }
  public static void delete_PttpCall(long p) { free(p); }
  public static void PttpCall_answer(long p, PttpCall self, int how) {
    Call c = call(p);
    if (c.isNull()) return;
    if (how == 1) StandIn.later(() -> StandIn.endCall(c)); // 1 rejects
    else StandIn.answer(c);
  }
  public static void PttpCall_end(long p, PttpCall self) {
    Call c = call(p);
    if (!c.isNull()) StandIn.later(() -> StandIn.endCall(c));
  }
  public static int PttpCall_currentUrgencyLevel(long p, PttpCall self) { return call(p).urgency; }
  public static long PttpCall_getDuration(long p, PttpCall self) { Call c = call(p); return c.started == 0 ? 0 : (System.currentTimeMillis() - c.started) / 1000; }
  public static long PttpCall_getElapsedSinceLastActivity(long p, PttpCall self) { Call c = call(p); return c.isNull() ? -1 : (System.currentTimeMillis() - c.lastActivity) / 1000; }
  public static String PttpCall_getId(long p, PttpCall self) { Call c = call(p); return c.isNull() ? "" : c.session.id; }
  public static long PttpCall_getLastReceivedAudio(long p, PttpCall self) { return put(call(p).lastAudio); }
  public static long PttpCall_getLastTalker(long p, PttpCall self) { return out(call(p).lastTalker); }
  public static long PttpCall_getListOfUnheardAudios(long p, PttpCall self) { synchronized (LOCK) { return put(new ArrayList<Object>(call(p).unheard)); } }
  public static long PttpCall_getParticipants(long p, PttpCall self) {
    List<Contact> l = new ArrayList<>();
    synchronized (LOCK) { for (Call o : call(p).others()) if (o.state != 4) l.add(o.client.me()); }
    return newList(l);
  }
  public static long PttpCall_getPeerContact(long p, PttpCall self) { return out(call(p).peer); }
  public static int PttpCall_getState(long p, PttpCall self) { return call(p).state; }
  public static int PttpCall_getStateReason(long p, PttpCall self) { return call(p).reason; }
  public static int PttpCall_getType(long p, PttpCall self) { Call c = call(p); return c.isNull() ? 0 : c.session.type; }
  public static boolean PttpCall_isActive(long p, PttpCall self) { return call(p).active; }
  public static boolean PttpCall_isNull(long p, PttpCall self) { return call(p).isNull(); }
  public static boolean PttpCall_isDisconnected(long p, PttpCall self) { Call c = call(p); return c.isNull() || c.state == 10; }
  public static boolean PttpCall_isPrioritary(long p, PttpCall self) { return call(p).urgency > 0; }
  public static void PttpCall_removeUnheardAudio(long p, PttpCall self, String id) { synchronized (LOCK) { call(p).unheard.remove(id); } }
  public static void PttpCall_setActive(long p, PttpCall self) {
    Call c = call(p);
    if (c.isNull()) return;
    synchronized (LOCK) { for (Call o : c.client.calls) o.active = o == c; }
    StandIn.emit(c.client, "ActiveCall", "call", c);
  }
  public static String PttpCall_uiName(long p, PttpCall self) { Call c = call(p); return c.isNull() ? "" : c.peer.displayName(); }

  public static boolean PttpCallList_add__SWIG_0(long l, PttpCallList self, long e, PttpCall x) { return listAdd(l, e); }
  public static void PttpCallList_add__SWIG_1(long l, PttpCallList self, int i, long e, PttpCall x) { listAdd(l, i, e); }
  public static void PttpCallList_clear(long l, PttpCallList self) { listClear(l); }
  public static long PttpCallList_clone(long l, PttpCallList self) { return listClone(l); }
  public static long PttpCallList_get(long l, PttpCallList self, int i) { return listGet(l, i); }
  public static long PttpCallList_remove__SWIG_0(long l, PttpCallList self, int i) { return listRemove(l, i); }
  public static long PttpCallList_set(long l, PttpCallList self, int i, long e, PttpCall x) { return listSet(l, i, e); }
  public static int PttpCallList_size(long l, PttpCallList self) { return listSize(l); }
  public static void delete_PttpCallList(long l) { free(l); }
  public static long new_PttpCallList__SWIG_0() { return put(new ArrayList<Object>()); }

  // QByteArray lists: elements are strings (audio ids), read back with pttp_get_string.
  public static boolean SWIGTYPE_p_QByteArrayList_add__SWIG_0(long l, SWIGTYPE_p_QByteArrayList self, long e) { return listAdd(l, e); }
  public static void SWIGTYPE_p_QByteArrayList_add__SWIG_1(long l, SWIGTYPE_p_QByteArrayList self, int i, long e) { listAdd(l, i, e); }
  public static void SWIGTYPE_p_QByteArrayList_clear(long l, SWIGTYPE_p_QByteArrayList self) { listClear(l); }
  public static long SWIGTYPE_p_QByteArrayList_clone(long l, SWIGTYPE_p_QByteArrayList self) { return listClone(l); }
  public static long SWIGTYPE_p_QByteArrayList_get(long l, SWIGTYPE_p_QByteArrayList self, int i) { return listGet(l, i); }
  public static long SWIGTYPE_p_QByteArrayList_remove__SWIG_0(long l, SWIGTYPE_p_QByteArrayList self, int i) { return listRemove(l, i); }
  public static long SWIGTYPE_p_QByteArrayList_set(long l, SWIGTYPE_p_QByteArrayList self, int i, long e) { return listSet(l, i, e); }
  public static int SWIGTYPE_p_QByteArrayList_size(long l, SWIGTYPE_p_QByteArrayList self) { return listSize(l); }
  public static void delete_SWIGTYPE_p_QByteArrayList(long l) { free(l); }
  public static long new_SWIGTYPE_p_QByteArrayList__SWIG_0() { return put(new ArrayList<Object>()); }
  public static String pttp_get_string(long p) { Object o = get(p); return o == null ? "" : o.toString(); }

  // ---------------------------------------------------------------- events and directors

  private static Event event(long p) { return get(p); }

  public static void delete_PttpEvent(long p) { free(p); }

  // What the stand-in put into each event (see the emit calls in StandIn); absent values read as 0, false or "".
  private static Object data(long p, String key, Object absent) { Object o = event(p).data.get(key); return o == null ? absent : o; }
  public static long PttpEvent_getCall(long p, PttpEvent self) { return put(data(p, "call", null)); }
  public static long PttpEvent_getMessage(long p, PttpEvent self) { return put(data(p, "message", null)); }
  public static int PttpEvent_getResult(long p, PttpEvent self) { return (Integer) data(p, "result", 0); }
  public static int PttpEvent_getState(long p, PttpEvent self) { return (Integer) data(p, "state", 0); }
  public static int PttpEvent_getType(long p, PttpEvent self) { return (Integer) data(p, "type", 0); }
  public static long PttpEvent_getSocketId(long p, PttpEvent self) { return (Long) data(p, "socketId", 0L); }
  public static boolean PttpEvent_isAccepted(long p, PttpEvent self) { return (Boolean) data(p, "accepted", false); }
  public static String PttpEvent_getPath(long p, PttpEvent self) { return (String) data(p, "path", ""); }
  public static int PttpEvent_getProgress(long p, PttpEvent self) { return (Integer) data(p, "progress", 0); }
  public static boolean PttpEvent_isDone(long p, PttpEvent self) { return (Boolean) data(p, "done", false); }
  public static boolean PttpEvent_isOk(long p, PttpEvent self) { return (Boolean) data(p, "ok", false); }

  /** Double dispatch: calls the visit method of the event's concrete type. */
  public static void PttpEvent_accept(long p, PttpEvent self, long v, PttpEventVisitor visitor) {
    String cls = "Pttp" + event(p).kind + "Event";
    visit(visitor, PttpEventVisitor.class, "visit" + cls, cls, p);
  }

  private static void visit(Object visitor, Class<?> base, String method, String cls, long p) {
    if (visitor == null) return;
    try {
      Class<?> type = Class.forName("com.dornefen.ptt." + cls);
      Object proxy = StandIn.proxy(cls, p, false);
      base.getMethod(method, type).invoke(visitor, proxy);
    } catch (InvocationTargetException e) {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw new RuntimeException(t);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static long new_PttpEventHandler() { return put(new Object()); }
  public static void delete_PttpEventHandler(long p) { free(p); }
  /**
   * Empty, like PttpSettingsListener_director_connect: no native director is bound to the handler.
   * A SWIG-generated module would connect it so that native virtual calls reach the Java
   * overrides.
   */
  public static void PttpEventHandler_director_connect(PttpEventHandler self, long p, boolean own, boolean weak) { }
  /**
   * Ownership is ignored here, whereas SWIG would pass the director's native memory between the
   * Java and native sides.
   */
  public static void PttpEventHandler_change_ownership(PttpEventHandler self, long p, boolean take) { }
  /** Base handleEvent: passes the event on to the (overridable) onEvent. */
  public static void PttpEventHandler_handleEvent(long p, PttpEventHandler self, long e, PttpEvent event) { self.onEvent(event); }
  public static void PttpEventHandler_onEvent(long p, PttpEventHandler self, long e, PttpEvent event) { }
  public static void pttp_set_event_handler(long h, long p, PttpEventHandler handler) {
    Client c = client(h);
    synchronized (LOCK) { c.handler = handler; }
  }

  public static long new_PttpEventVisitor() { return put(new Object()); }
  public static void delete_PttpEventVisitor(long p) { free(p); }
  public static void PttpEventVisitor_director_connect(PttpEventVisitor self, long p, boolean own, boolean weak) { }
  public static void PttpEventVisitor_change_ownership(PttpEventVisitor self, long p, boolean take) { }
  public static void PttpEventVisitor_visitPttpActiveCallEvent(long p, PttpEventVisitor self, long e, PttpActiveCallEvent event) { }
  public static void PttpEventVisitor_visitPttpAudioPlayEvent(long p, PttpEventVisitor self, long e, PttpAudioPlayEvent event) { }
  public static void PttpEventVisitor_visitPttpCallEndedEvent(long p, PttpEventVisitor self, long e, PttpCallEndedEvent event) { }
  public static void PttpEventVisitor_visitPttpCallEstablishedEvent(long p, PttpEventVisitor self, long e, PttpCallEstablishedEvent event) { }
  public static void PttpEventVisitor_visitPttpCallIncomingEvent(long p, PttpEventVisitor self, long e, PttpCallIncomingEvent event) { }
  public static void PttpEventVisitor_visitPttpCallOutgoingEvent(long p, PttpEventVisitor self, long e, PttpCallOutgoingEvent event) { }
  public static void PttpEventVisitor_visitPttpCallUrgencyChangeEvent(long p, PttpEventVisitor self, long e, PttpCallUrgencyChangeEvent event) { }
  public static void PttpEventVisitor_visitPttpCallUserStatusEvent(long p, PttpEventVisitor self, long e, PttpCallUserStatusEvent event) { }
  public static void PttpEventVisitor_visitPttpContactsChangedEvent(long p, PttpEventVisitor self, long e, PttpContactsChangedEvent event) { }
  public static void PttpEventVisitor_visitPttpContactsErrorEvent(long p, PttpEventVisitor self, long e, PttpContactsErrorEvent event) { }
  public static void PttpEventVisitor_visitPttpGuaranteedHistoricEvent(long p, PttpEventVisitor self, long e, PttpGuaranteedHistoricEvent event) { }
  public static void PttpEventVisitor_visitPttpLocationPublishedEvent(long p, PttpEventVisitor self, long e, PttpLocationPublishedEvent event) { }
  public static void PttpEventVisitor_visitPttpMessageErrorEvent(long p, PttpEventVisitor self, long e, PttpMessageErrorEvent event) { }
  public static void PttpEventVisitor_visitPttpMessagePendingEvent(long p, PttpEventVisitor self, long e, PttpMessagePendingEvent event) { }
  public static void PttpEventVisitor_visitPttpMessageReceivedEvent(long p, PttpEventVisitor self, long e, PttpMessageReceivedEvent event) { }
  public static void PttpEventVisitor_visitPttpMessageSentEvent(long p, PttpEventVisitor self, long e, PttpMessageSentEvent event) { }
  public static void PttpEventVisitor_visitPttpMessageUpdatedEvent(long p, PttpEventVisitor self, long e, PttpMessageUpdatedEvent event) { }
  public static void PttpEventVisitor_visitPttpOtaUpdateReceivedEvent(long p, PttpEventVisitor self, long e, PttpOtaUpdateReceivedEvent event) { }
  public static void PttpEventVisitor_visitPttpPocConnectedEvent(long p, PttpEventVisitor self, long e, PttpPocConnectedEvent event) { }
  public static void PttpEventVisitor_visitPttpPocDisconnectedEvent(long p, PttpEventVisitor self, long e, PttpPocDisconnectedEvent event) { }
  public static void PttpEventVisitor_visitPttpPocPresenceSubscriptionStatusEvent(long p, PttpEventVisitor self, long e, PttpPocPresenceSubscriptionStatusEvent event) { }
  public static void PttpEventVisitor_visitPttpPocUpdatePresenceEvent(long p, PttpEventVisitor self, long e, PttpPocUpdatePresenceEvent event) { }
  public static void PttpEventVisitor_visitPttpReconnectTimerDoneEvent(long p, PttpEventVisitor self, long e, PttpReconnectTimerDoneEvent event) { }
  public static void PttpEventVisitor_visitPttpReconnectTimerTickEvent(long p, PttpEventVisitor self, long e, PttpReconnectTimerTickEvent event) { }
  public static void PttpEventVisitor_visitPttpRefreshIdleCallEvent(long p, PttpEventVisitor self, long e, PttpRefreshIdleCallEvent event) { }
  public static void PttpEventVisitor_visitPttpSipRegisteredEvent(long p, PttpEventVisitor self, long e, PttpSipRegisteredEvent event) { }
  public static void PttpEventVisitor_visitPttpSipRegisteringEvent(long p, PttpEventVisitor self, long e, PttpSipRegisteringEvent event) { }
  public static void PttpEventVisitor_visitPttpSipRegistrationFailedEvent(long p, PttpEventVisitor self, long e, PttpSipRegistrationFailedEvent event) { }
  public static void PttpEventVisitor_visitPttpSipUnregisteredEvent(long p, PttpEventVisitor self, long e, PttpSipUnregisteredEvent event) { }
  public static void PttpEventVisitor_visitPttpSipUpdateLocationEvent(long p, PttpEventVisitor self, long e, PttpSipUpdateLocationEvent event) { }
  public static void PttpEventVisitor_visitPttpStatusLocationRefreshEvent(long p, PttpEventVisitor self, long e, PttpStatusLocationRefreshEvent event) { }
  public static void PttpEventVisitor_visitPttpStatusPublishedEvent(long p, PttpEventVisitor self, long e, PttpStatusPublishedEvent event) { }
  public static void PttpEventVisitor_visitPttpTalkburstDeniedEvent(long p, PttpEventVisitor self, long e, PttpTalkburstDeniedEvent event) { }
  public static void PttpEventVisitor_visitPttpTalkburstGrantedEvent(long p, PttpEventVisitor self, long e, PttpTalkburstGrantedEvent event) { }
  public static void PttpEventVisitor_visitPttpTalkburstIdleEvent(long p, PttpEventVisitor self, long e, PttpTalkburstIdleEvent event) { }
  public static void PttpEventVisitor_visitPttpTalkburstRevokedEvent(long p, PttpEventVisitor self, long e, PttpTalkburstRevokedEvent event) { }
  public static void PttpEventVisitor_visitPttpTalkburstTakenEvent(long p, PttpEventVisitor self, long e, PttpTalkburstTakenEvent event) { }
  public static void PttpEventVisitor_visitPttpUploadFileEvent(long p, PttpEventVisitor self, long e, PttpUploadFileEvent event) { }
  public static void PttpEventVisitor_visitPttpVoiceRecorderReceivedEvent(long p, PttpEventVisitor self, long e, PttpVoiceRecorderReceivedEvent event) { }
  public static void PttpEventVisitor_visitPttpXdmcSynchronizeEvent(long p, PttpEventVisitor self, long e, PttpXdmcSynchronizeEvent event) { }

  public static long new_PttpMessageVisitor() { return put(new Object()); }
  public static void delete_PttpMessageVisitor(long p) { free(p); }
  public static void PttpMessageVisitor_director_connect(PttpMessageVisitor self, long p, boolean own, boolean weak) { }
  public static void PttpMessageVisitor_change_ownership(PttpMessageVisitor self, long p, boolean take) { }
  public static void PttpMessageVisitor_visitPttpAudioMessage(long p, PttpMessageVisitor self, long m, PttpAudioMessage message) { }
  public static void PttpMessageVisitor_visitPttpCallbackRequest(long p, PttpMessageVisitor self, long m, PttpCallbackRequest message) { }
  public static void PttpMessageVisitor_visitPttpGroupAdvert(long p, PttpMessageVisitor self, long m, PttpGroupAdvert message) { }
  public static void PttpMessageVisitor_visitPttpMediaMessage(long p, PttpMessageVisitor self, long m, PttpMediaMessage message) { }
  public static void PttpMessageVisitor_visitPttpTextMessage(long p, PttpMessageVisitor self, long m, PttpTextMessage message) { }

  public static long new_PttpLogHandler() { return put(new Object()); }
  public static void delete_PttpLogHandler(long p) { free(p); }
  public static void PttpLogHandler_director_connect(PttpLogHandler self, long p, boolean own, boolean weak) { }
  public static void PttpLogHandler_change_ownership(PttpLogHandler self, long p, boolean take) { }
  public static void PttpLogHandler_onLog(long p, PttpLogHandler self, int priority, String line) { }
  public static void pttp_set_log_handler(long p, PttpLogHandler handler) { StandIn.logHandler = handler; }

  // Event classes: the upcast keeps the pointer (one registry object per event).
  public static long PttpActiveCallEvent_SWIGUpcast(long p) { return p; }
  public static long PttpAudioPlayEvent_SWIGUpcast(long p) { return p; }
  public static long PttpCallEndedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpCallEstablishedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpCallIncomingEvent_SWIGUpcast(long p) { return p; }
  public static long PttpCallOutgoingEvent_SWIGUpcast(long p) { return p; }
  public static long PttpCallUrgencyChangeEvent_SWIGUpcast(long p) { return p; }
  public static long PttpCallUserStatusEvent_SWIGUpcast(long p) { return p; }
  public static long PttpContactsChangedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpContactsErrorEvent_SWIGUpcast(long p) { return p; }
  public static long PttpGuaranteedHistoricEvent_SWIGUpcast(long p) { return p; }
  public static long PttpLocationPublishedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpMessageErrorEvent_SWIGUpcast(long p) { return p; }
  public static long PttpMessagePendingEvent_SWIGUpcast(long p) { return p; }
  public static long PttpMessageReceivedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpMessageSentEvent_SWIGUpcast(long p) { return p; }
  public static long PttpMessageUpdatedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpOtaUpdateReceivedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpPocConnectedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpPocDisconnectedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpPocPresenceSubscriptionStatusEvent_SWIGUpcast(long p) { return p; }
  public static long PttpPocUpdatePresenceEvent_SWIGUpcast(long p) { return p; }
  public static long PttpReconnectTimerDoneEvent_SWIGUpcast(long p) { return p; }
  public static long PttpReconnectTimerTickEvent_SWIGUpcast(long p) { return p; }
  public static long PttpRefreshIdleCallEvent_SWIGUpcast(long p) { return p; }
  public static long PttpSipRegisteredEvent_SWIGUpcast(long p) { return p; }
  public static long PttpSipRegisteringEvent_SWIGUpcast(long p) { return p; }
  public static long PttpSipRegistrationFailedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpSipUnregisteredEvent_SWIGUpcast(long p) { return p; }
  public static long PttpSipUpdateLocationEvent_SWIGUpcast(long p) { return p; }
  public static long PttpStatusLocationRefreshEvent_SWIGUpcast(long p) { return p; }
  public static long PttpStatusPublishedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpTalkburstDeniedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpTalkburstGrantedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpTalkburstIdleEvent_SWIGUpcast(long p) { return p; }
  public static long PttpTalkburstRevokedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpTalkburstTakenEvent_SWIGUpcast(long p) { return p; }
  public static long PttpUploadFileEvent_SWIGUpcast(long p) { return p; }
  public static long PttpVoiceRecorderReceivedEvent_SWIGUpcast(long p) { return p; }
  public static long PttpXdmcSynchronizeEvent_SWIGUpcast(long p) { return p; }
  public static void delete_PttpActiveCallEvent(long p) { free(p); }
  public static void delete_PttpAudioPlayEvent(long p) { free(p); }
  public static void delete_PttpCallEndedEvent(long p) { free(p); }
  public static void delete_PttpCallEstablishedEvent(long p) { free(p); }
  public static void delete_PttpCallIncomingEvent(long p) { free(p); }
  public static void delete_PttpCallOutgoingEvent(long p) { free(p); }
  public static void delete_PttpCallUrgencyChangeEvent(long p) { free(p); }
  public static void delete_PttpCallUserStatusEvent(long p) { free(p); }
  public static void delete_PttpContactsChangedEvent(long p) { free(p); }
  public static void delete_PttpContactsErrorEvent(long p) { free(p); }
  public static void delete_PttpGuaranteedHistoricEvent(long p) { free(p); }
  public static void delete_PttpLocationPublishedEvent(long p) { free(p); }
  public static void delete_PttpMessageErrorEvent(long p) { free(p); }
  public static void delete_PttpMessagePendingEvent(long p) { free(p); }
  public static void delete_PttpMessageReceivedEvent(long p) { free(p); }
  public static void delete_PttpMessageSentEvent(long p) { free(p); }
  public static void delete_PttpMessageUpdatedEvent(long p) { free(p); }
  public static void delete_PttpOtaUpdateReceivedEvent(long p) { free(p); }
  public static void delete_PttpPocConnectedEvent(long p) { free(p); }
  public static void delete_PttpPocDisconnectedEvent(long p) { free(p); }
  public static void delete_PttpPocPresenceSubscriptionStatusEvent(long p) { free(p); }
  public static void delete_PttpPocUpdatePresenceEvent(long p) { free(p); }
  public static void delete_PttpReconnectTimerDoneEvent(long p) { free(p); }
  public static void delete_PttpReconnectTimerTickEvent(long p) { free(p); }
  public static void delete_PttpRefreshIdleCallEvent(long p) { free(p); }
  public static void delete_PttpSipRegisteredEvent(long p) { free(p); }
  public static void delete_PttpSipRegisteringEvent(long p) { free(p); }
  public static void delete_PttpSipRegistrationFailedEvent(long p) { free(p); }
  public static void delete_PttpSipUnregisteredEvent(long p) { free(p); }
  public static void delete_PttpSipUpdateLocationEvent(long p) { free(p); }
  public static void delete_PttpStatusLocationRefreshEvent(long p) { free(p); }
  public static void delete_PttpStatusPublishedEvent(long p) { free(p); }
  public static void delete_PttpTalkburstDeniedEvent(long p) { free(p); }
  public static void delete_PttpTalkburstGrantedEvent(long p) { free(p); }
  public static void delete_PttpTalkburstIdleEvent(long p) { free(p); }
  public static void delete_PttpTalkburstRevokedEvent(long p) { free(p); }
  public static void delete_PttpTalkburstTakenEvent(long p) { free(p); }
  public static void delete_PttpUploadFileEvent(long p) { free(p); }
  public static void delete_PttpVoiceRecorderReceivedEvent(long p) { free(p); }
  public static void delete_PttpXdmcSynchronizeEvent(long p) { free(p); }

  /** Events made empty by the app (the stand-in makes its own). */
  public static long new_PttpOtaUpdateReceivedEvent__SWIG_0() { return put(new Event("OtaUpdateReceived", null, new java.util.HashMap<>())); }
  public static String PttpOtaUpdateReceivedEvent_filename(long p, PttpOtaUpdateReceivedEvent self) { Object f = event(p).data.get("filename"); return f == null ? "" : f.toString(); }
  public static long new_PttpUploadFileEvent__SWIG_0() { return put(new Event("UploadFile", null, new java.util.HashMap<>())); }
  public static long new__pttp_voice_recorder_event_s() { return put(new java.util.HashMap<String, Object>()); }
  public static void delete__pttp_voice_recorder_event_s(long p) { free(p); }

  // ---------------------------------------------------------------- module functions

  /** Event names by native id (0..43); the app uses them as broadcast actions. */
  private static final String[] EVENT_NAMES = {
    "ActiveCall", "AudioPlay", "CallEnded", "CallEstablished", "CallIncoming", "CallOutgoing", "CallUrgencyChange",
    "CallUserStatus", "GuaranteedHistoric", "LocationPublished", "MessageError", "MessagePending", "MessageReceived",
    "MessageSent", "MessageUpdated", "OtaUpdateReceived", "PocConnected", "PocDisconnected", "PocUpdatePresence",
    "PocPresenceSubscriptionStatus", "ReconnectTimerDone", "ReconnectTimerTick", "RefreshIdleCall", "SipRegistered",
    "SipRegistering", "SipRegistrationFailed", "SipUnregistered", "SipUpdateLocation", "StatusLocationRefresh",
    "StatusPublished", "TalkburstDenied", "TalkburstGranted", "ContactsChanged", "ContactsError", "TalkburstIdle",
    "TalkburstRevoked", "TalkburstTaken", "UploadFile", "VoiceRecorderReceived", "XdmcSynchronize", "AudioStopped",
    "RecordingStarted", "RecordingStopped", "Log" };

  public static String pttp_event_to_str(int id) {
    return id >= 0 && id < EVENT_NAMES.length ? "com.dornefen.ptt.pttp.event." + EVENT_NAMES[id] : "com.dornefen.ptt.pttp.event.Unknown" + id;
  }

  public static void pttp_audio_not_playing(long h, String audioId) {
    Client c = client(h);
    synchronized (LOCK) { c.audioPos.put(audioId, 0); c.played = null; }
  }

  public static int pttp_add_watch_folder_for_delete_old_media(long h, String dir) {
    java.io.File d = new java.io.File(dir);
    StandIn.log(1, "watching " + dir + " for old media");
    return d.isDirectory() || d.mkdirs() ? 1 : 0;
  }

  public static int pttp_change_user(long h, String user, String password) {
    Client c = client(h);
    if (user == null || user.isEmpty()) return 0;
    StandIn.later(() -> StandIn.unregister(c));
    StandIn.set(c.settings, 22, user);
    StandIn.set(c.settings, 6, password == null ? "" : password);
    StandIn.sync(c.settings);
    return 1;
  }

  private static void historic(long h, int type, String what, long socketId, boolean guaranteed, long time) {
    Client c = client(h);
    StandIn.later(() -> {
      StandIn.log(1, "historic " + what + " event at " + time);
      StandIn.emit(c, "GuaranteedHistoric", "type", type, "what", what, "socketId", socketId, "guaranteed", guaranteed, "time", time,
          "accepted", c.sipState == 2);
    });
  }
  public static void pttp_historic_battery_event(long h, int level, long socketId, boolean guaranteed, long time) { historic(h, 1, "battery " + level, socketId, guaranteed, time); }
  public static void pttp_historic_gps_event(long h, int state, long socketId, boolean guaranteed, long time) { historic(h, 3, "gps " + state, socketId, guaranteed, time); }
  public static void pttp_historic_location_event(long h, long l, PttpPresenceLocation location, long socketId, boolean guaranteed, long time) {
    Location at = loc(l);
    historic(h, 0, "location " + at.lat + "," + at.lon, socketId, guaranteed, time);
  }
  public static void pttp_historic_network_event(long h, String network, boolean on, long socketId, boolean guaranteed, long time) { historic(h, 4, "network " + network + " " + on, socketId, guaranteed, time); }
  public static void pttp_historic_power_event(long h, boolean on, long socketId, boolean guaranteed, long time) { historic(h, 2, "power " + on, socketId, guaranteed, time); }

  /**
   * The update server: it holds update files named <name>-<version>.apk in the folder that setting
   * 90 points at and offers the newest one above the version the client sends (update-received event
   * without a file); a download copies the offered file into the client's update folder (setting 91)
   * and sends the event with its path.
   */
  private static final java.util.Map<Client, java.io.File> OTA_OFFERS = new java.util.HashMap<>();
  public static void pttp_ota_check_for_updates(long h, String os, String version, String brand, boolean search) {
    Client c = client(h);
    java.io.File[] held = new java.io.File(c.setting(90)).listFiles((dir, name) -> name.endsWith(".apk"));
    java.io.File offer = null;
    for (java.io.File f : held == null ? new java.io.File[0] : held)
      if (otaNewer(otaVersion(f), offer == null ? String.valueOf(version) : otaVersion(offer))) offer = f;
    StandIn.log(1, "OTA: " + (offer == null ? "no update" : offer.getName()) + " for " + os + " " + brand + " " + version);
    synchronized (LOCK) { OTA_OFFERS.put(c, offer); }
    if (offer != null) StandIn.emit(c, "OtaUpdateReceived", "filename", "");
  }
  private static String otaVersion(java.io.File f) {
    String n = f.getName();
    return n.substring(n.lastIndexOf('-') + 1, n.length() - ".apk".length());
  }
  /** Dotted versions compared number by number ("1.10" is above "1.9"; what is no number counts 0). */
  private static boolean otaNewer(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(otaNumber(x, i), otaNumber(y, i));
      if (d != 0) return d > 0;
    }
    return false;
  }
  private static int otaNumber(String[] parts, int i) {
    String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
    return digits.isEmpty() ? 0 : Integer.parseInt(digits);
  }
  public static void pttp_ota_download_update(long h) {
    Client c = client(h);
    java.io.File offer;
    synchronized (LOCK) { offer = OTA_OFFERS.get(c); }
    if (offer == null) { StandIn.log(2, "OTA: no update to download"); return; }
    java.io.File to = new java.io.File(c.setting(91), offer.getName());
    try {
      java.nio.file.Files.copy(offer.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    } catch (java.io.IOException e) {
      StandIn.log(3, "OTA: download failed: " + e);
      return;
    }
    StandIn.emit(c, "OtaUpdateReceived", "filename", to.getAbsolutePath());
  }
  public static void pttp_set_num_cores(int n) { StandIn.log(0, "cores " + n); }
  public static void pttp_set_temporary_folder(String dir) { StandIn.log(0, "temporary folder " + dir); }
}
