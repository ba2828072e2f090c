/*
 * Routes Slide's principal-store read calls to a per-site JDBC principal store when the current
 * thread's site name has one registered, and otherwise to a JNDI-backed store. Lock, node,
 * descriptor, permission and content writes are empty, as are the transaction callbacks, and
 * prepare reports the branch as read-only. Site stores are added and removed at runtime. Each one
 * added is configured with the parameter table kept by setParameters, so setParameters must run
 * before addTgwStore. initialize and setParameters pass through to the JNDI store and to every
 * site store registered at that moment.
 */
package org.seasar.tuigwaa.cms.store;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.commons.transaction.util.xa.TransactionalResource;
import org.apache.slide.common.AbstractXAService;
import org.apache.slide.common.NamespaceAccessToken;
import org.apache.slide.common.Service;
import org.apache.slide.common.ServiceAccessException;
import org.apache.slide.common.ServiceConnectionFailedException;
import org.apache.slide.common.ServiceDisconnectionFailedException;
import org.apache.slide.common.ServiceInitializationFailedException;
import org.apache.slide.common.ServiceParameterErrorException;
import org.apache.slide.common.ServiceParameterMissingException;
import org.apache.slide.common.ServiceResetFailedException;
import org.apache.slide.common.Uri;
import org.apache.slide.content.NodeRevisionContent;
import org.apache.slide.content.NodeRevisionDescriptor;
import org.apache.slide.content.NodeRevisionDescriptors;
import org.apache.slide.content.NodeRevisionNumber;
import org.apache.slide.content.RevisionAlreadyExistException;
import org.apache.slide.content.RevisionDescriptorNotFoundException;
import org.apache.slide.content.RevisionNotFoundException;
import org.apache.slide.lock.LockTokenNotFoundException;
import org.apache.slide.lock.NodeLock;
import org.apache.slide.security.NodePermission;
import org.apache.slide.store.ContentStore;
import org.apache.slide.store.LockStore;
import org.apache.slide.store.NodeStore;
import org.apache.slide.store.RevisionDescriptorStore;
import org.apache.slide.store.RevisionDescriptorsStore;
import org.apache.slide.store.SecurityStore;
import org.apache.slide.structure.ObjectAlreadyExistsException;
import org.apache.slide.structure.ObjectNode;
import org.apache.slide.structure.ObjectNotFoundException;
import org.seasar.tuigwaa.core.util.TgwContext;

/**
 * LDAPおよびDBのPrincipleを統合的に扱うFacadeクラス。
 *
 */
public class TgwPrincipalStore extends AbstractXAService
    implements LockStore, NodeStore, RevisionDescriptorsStore,
      RevisionDescriptorStore, SecurityStore, ContentStore {

  /**
   * One JDBC principal store per site, keyed by site name. Entries are added and removed at
   * runtime through addTgwStore and removeTgwStore, while request threads read it, so the map is a
   * concurrent one.
   */
  private Map dbStoreMap = new ConcurrentHashMap();
  /**
   * Fallback target for every routed read when no site store matches. It is also the only source
   * for isSameRM, enumerateLocks, enumeratePermissions and retrieveRevisionContent, whatever the
   * current site.
   */
  private TgwJNDIPrincipalStore ldapStore = new TgwJNDIPrincipalStore();
  /**
   * Kept so that stores created later in addTgwStore get the same configuration; it stays null
   * until setParameters has run.
   */
  private Hashtable parameters;

  /**
   * Initializes the JNDI store first, then each site store already in the map; stores added
   * afterwards are initialized inside addTgwStore instead.
   */
  public void initialize(NamespaceAccessToken namespaceAccessToken)
      throws ServiceInitializationFailedException {
    ldapStore.initialize(namespaceAccessToken);
    Iterator i = dbStoreMap.keySet().iterator();
    while (i.hasNext()) {
      String siteName = (String) i.next();
      TgwJDBCPrincipalStore dbStore =
        (TgwJDBCPrincipalStore) dbStoreMap.get(siteName);
      dbStore.initialize(namespaceAccessToken);
    }
  }

  /**
   * Saves the table before passing it on, so later site stores can be configured with exactly the
   * same parameters.
   */
  public void setParameters(Hashtable parameters)
      throws ServiceParameterErrorException,
        ServiceParameterMissingException {
    this.parameters = parameters;
    ldapStore.setParameters(parameters);
    Iterator i = dbStoreMap.keySet().iterator();
    while (i.hasNext()) {
      String siteName = (String) i.next();
      TgwJDBCPrincipalStore dbStore =
        (TgwJDBCPrincipalStore) dbStoreMap.get(siteName);
      dbStore.setParameters(parameters);
    }
  }

  /**
   * Connection handling is empty here, and isConnected below always reports true, whatever the
   * state of the delegate stores.
   */
  public void connect() throws ServiceConnectionFailedException {
  }

  public void disconnect() throws ServiceDisconnectionFailedException {
  }

  public void reset() throws ServiceResetFailedException {
  }

  public boolean isConnected() throws ServiceAccessException {
    return true;
  }

  public boolean isSameRM(XAResource rm) throws XAException {
    // Compared against the JNDI store only, even when a site store serves the current thread.
    return ldapStore.isSameRM(rm);
  }

  public Xid[] recover(int flag) throws XAException {
    // Uses the same site-based choice as the reads, so the result depends on the site of the
    // calling thread.
    Service target = (Service) getTgwStore();
    return target.recover(flag);
  }

  @Override
  protected boolean includeBranchInXid() {
    // Xids are handled without their branch qualifier.
    return false;
  }

  @Override
  protected TransactionalResource createTransactionResource(Xid xid)
      throws Exception {
    return null;
  }

  public int getTransactionTimeout() throws XAException {
    return 0;
  }

  public boolean setTransactionTimeout(int seconds) throws XAException {
    return false;
  }

  /**
   * Reports this branch as read-only, having nothing to commit.
   */
  public int prepare(Xid txId) throws XAException {
    return XAResource.XA_RDONLY;
  }

  public void forget(Xid txId) throws XAException {
  }

  public void rollback(Xid txId) throws XAException {
  }

  public void end(Xid txId, int flags) throws XAException {
  }

  public void start(Xid txId, int flags) throws XAException {
  }

  public void commit(Xid txId, boolean onePhase) throws XAException {
  }

  /**
   * Lock changes are accepted and discarded; enumerateLocks below still reads from the JNDI store.
   */
  public void putLock(Uri uri, NodeLock lock) throws ServiceAccessException {
  }

  public void renewLock(Uri uri, NodeLock lock) throws ServiceAccessException,
      LockTokenNotFoundException {
  }

  public void removeLock(Uri uri, NodeLock lock)
      throws ServiceAccessException, LockTokenNotFoundException {
  }

  public void killLock(Uri uri, NodeLock lock) throws ServiceAccessException,
      LockTokenNotFoundException {
  }

  public Enumeration enumerateLocks(Uri uri) throws ServiceAccessException {
    return ldapStore.enumerateLocks(uri);
  }

  public ObjectNode retrieveObject(Uri uri) throws ServiceAccessException,
      ObjectNotFoundException {
    // Resolved for each call, so the same Uri can come from different stores on threads bound to
    // different sites.
    NodeStore target = (NodeStore) getTgwStore();
    return target.retrieveObject(uri);
  }

  /**
   * Node writes are discarded; this store only answers reads.
   */
  public void storeObject(Uri uri, ObjectNode object)
      throws ServiceAccessException, ObjectNotFoundException {
  }

  public void createObject(Uri uri, ObjectNode object)
    throws ServiceAccessException, ObjectAlreadyExistsException {
  }

  public void removeObject(Uri uri, ObjectNode object)
      throws ServiceAccessException, ObjectNotFoundException {
  }

  public NodeRevisionDescriptors retrieveRevisionDescriptors(Uri uri)
      throws ServiceAccessException, RevisionDescriptorNotFoundException {
    // Routed the same way as retrieveObject.
    RevisionDescriptorsStore target =
      (RevisionDescriptorsStore) getTgwStore();
    return target.retrieveRevisionDescriptors(uri);
  }

  public void createRevisionDescriptors(Uri uri,
      NodeRevisionDescriptors revisionDescriptors) throws ServiceAccessException {
  }

  public void storeRevisionDescriptors(Uri uri,
    NodeRevisionDescriptors revisionDescriptors) throws ServiceAccessException,
      RevisionDescriptorNotFoundException {
  }

  public void removeRevisionDescriptors(Uri uri)
      throws ServiceAccessException {
  }

  public NodeRevisionDescriptor retrieveRevisionDescriptor(Uri uri,
      NodeRevisionNumber revisionNumber) throws ServiceAccessException,
        RevisionDescriptorNotFoundException {
    // Routed the same way as retrieveObject.
    RevisionDescriptorStore target =
      (RevisionDescriptorStore) getTgwStore();
    return target.retrieveRevisionDescriptor(uri, revisionNumber);
  }

  public void createRevisionDescriptor(Uri uri,
      NodeRevisionDescriptor revisionDescriptor) throws ServiceAccessException {
  }

  public void storeRevisionDescriptor(Uri uri,
      NodeRevisionDescriptor revisionDescriptor) throws ServiceAccessException,
          RevisionDescriptorNotFoundException {
  }

  public void removeRevisionDescriptor(Uri uri,
      NodeRevisionNumber revisionNumber) throws ServiceAccessException {
  }

  /**
   * Permission changes are discarded; enumeratePermissions reads only from the JNDI store.
   */
  public void grantPermission(Uri uri, NodePermission permission)
      throws ServiceAccessException {
  }

  public void revokePermission(Uri uri, NodePermission permission)
      throws ServiceAccessException {
  }

  public void revokePermissions(Uri uri) throws ServiceAccessException {
  }

  public Enumeration enumeratePermissions(Uri uri)
      throws ServiceAccessException {
    return ldapStore.enumeratePermissions(uri);
  }

  public NodeRevisionContent retrieveRevisionContent(Uri uri,
      NodeRevisionDescriptor revisionDescriptor) throws ServiceAccessException,
          RevisionNotFoundException {
    // until now only ldapStoreDelegation
    return ldapStore.retrieveRevisionContent(uri, revisionDescriptor);
  }

  public void createRevisionContent(Uri uri, NodeRevisionDescriptor revisionDescriptor,
      NodeRevisionContent revisionContent) throws ServiceAccessException,
          RevisionAlreadyExistException {
  }

  public void storeRevisionContent(Uri uri, NodeRevisionDescriptor revisionDescriptor,
    NodeRevisionContent revisionContent) throws ServiceAccessException,
        RevisionNotFoundException {
  }


  public void removeRevisionContent(Uri uri, NodeRevisionDescriptor revisionDescriptor)
      throws ServiceAccessException {
  }

  /**
   * Builds a JDBC principal store for the site and domain, sets the saved parameters, initializes
   * it, and only then puts it in the map. If any step throws, the trace is printed, nothing is
   * registered and the method returns normally. An existing entry for the same site name is
   * replaced.
   */
  public void addTgwStore(String siteName, String domainName,
      NamespaceAccessToken namespaceAccessToken) {
    TgwJDBCPrincipalStore addStore =
      new TgwJDBCPrincipalStore(siteName, domainName);
    try {
      addStore.setParameters(parameters);
      addStore.initialize(namespaceAccessToken);
      dbStoreMap.put(siteName, addStore);
    } catch (ServiceInitializationFailedException e) {
      e.printStackTrace();
    } catch (ServiceParameterMissingException e) {
      e.printStackTrace();
    } catch (ServiceParameterErrorException e) {
      e.printStackTrace();
    }
  }

  /**
   * Disconnects the site's store, then removes it from the map; the removal still happens when
   * disconnect fails. Unknown site names are ignored.
   */
  public void removeTgwStore(String siteName, String domainName) {
    TgwJDBCPrincipalStore removeStore =
      (TgwJDBCPrincipalStore) dbStoreMap.get(siteName);
    if (removeStore != null) {
      try {
        removeStore.disconnect();
      } catch (ServiceDisconnectionFailedException e) {
        e.printStackTrace();
      }
      dbStoreMap.remove(siteName);
    }
  }

  /**
   * Picks the delegate for the current thread. For example, with a store registered under "siteA",
   * a thread on "siteA" gets that JDBC store, while a null, empty or unregistered site name falls
   * back to ldapStore.
   */
  private Object getTgwStore() {
    String siteName = null;
    // A NullPointerException while reading the site name is printed and then treated as no site.
    try {
      siteName = TgwContext.getSiteName();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    Object tgwStore = null;
    if (siteName != null && !"".equals(siteName)) {
      tgwStore = dbStoreMap.get(siteName);
    }
    if (tgwStore == null) {
      tgwStore = ldapStore;
    }
    return tgwStore;
  }

}
