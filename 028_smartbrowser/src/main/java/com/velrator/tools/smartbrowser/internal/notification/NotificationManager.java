/*
 * Keeps the single in-memory list of notification documents, keyed by message ID in insertion
 * order, and connects it to providers, categories, the view and the popup. Providers and category
 * names are looked up through the extension registry on first request and then cached. Incoming
 * messages are filtered to those with a resolvable provider, converted to Document objects, placed
 * ahead of older ones, and pushed to the view and popup on the UI thread. loadMessages restores
 * stored documents and must succeed before saveMessages writes anything, while
 * executeMessageAction routes a chosen action back to its provider.
 */
package com.velrator.tools.smartbrowser.internal.notification;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.notification.api.INotificationAction;
import com.velrator.tools.smartbrowser.notification.api.INotificationMessage;
import com.velrator.tools.smartbrowser.notification.api.INotificationProvider;
import com.velrator.tools.smartbrowser.preferences.CurrentDisplayConstants;
import com.velrator.tools.smartbrowser.preferences.CurrentDisplayStore;
import com.velrator.tools.smartbrowser.ui.popup.NotificationPopup;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;
import com.velrator.tools.smartbrowser.utils.UtilDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NotificationManager {
	public static final String EXTENSIONPOINT_NOTIFICATION_PROVIDERS_ID =  "com.velrator.tools.smartbrowser.notification.api.notificationProviders"; //$NON-NLS-1$
	public static final String EXTENSIONPOINT_NOTIFICATION_CATEGORIES_ID =  "com.velrator.tools.smartbrowser.notification.api.notificationCategories"; //$NON-NLS-1$

	public static final String NOTIFICATION_CATEGORIY_ID_USERSMANUAL = "com.velrator.tools.smartbrowser.category.usersmanual";  //$NON-NLS-1$
	public static final String NOTIFICATION_CATEGORIY_ID_TECHNICALUPDATE = "com.velrator.tools.smartbrowser.category.technicalupdate";  //$NON-NLS-1$
	public static final String NOTIFICATION_CATEGORIY_ID_APPLICATIONNOTES = "com.velrator.tools.smartbrowser.category.applicationnotes";  //$NON-NLS-1$
	public static final String NOTIFICATION_CATEGORIY_ID_TOOLNEWS = "com.velrator.tools.smartbrowser.category.toolnews";  //$NON-NLS-1$

	public static final String UPDATER_CATEGORY = "Updater"; //$NON-NLS-1$

	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String DEFAULT_ENABLE_ATTRIBUTE = "defaultEnable"; //$NON-NLS-1$
	
	/**
	 * Filled lazily by getProvider and getCategoryName; a failed lookup is not cached, so the
	 * registry is scanned again on the next request for that ID.
	 */
	private Map<String, INotificationProvider> providersMap = new HashMap<String, INotificationProvider>();
	private Map<String, String> categoriesMap = new HashMap<String, String>();
	/**
	 * Iteration order of this LinkedHashMap is the order handed to the view, getMessages and
	 * saveMessages, with each newer batch ahead of older documents.
	 */
	private Map<String, Document> messagesMap = new LinkedHashMap<String, Document>();

	private static NotificationManager instance;

	/**
	 * Set only by a successful loadMessages, and checked by saveMessages.
	 */
	private boolean notificationLoaded = false;

	private NotificationManager()
	{
	}
	
	/**
	 * Synchronized so that concurrent first callers all receive the same lazily created instance.
	 */
	public static synchronized NotificationManager getInstance()
	{
		if (instance == null) {
			instance = new NotificationManager();
		}
		return instance;
	}

	/**
	 * The first registration for an ID wins; later calls with the same ID are ignored, so the
	 * cached instance keeps being used.
	 */
	public void addProvider(String providerId, INotificationProvider providerInstance)
	{
		if (!providersMap.containsKey(providerId)) {
			providersMap.put(providerId, providerInstance);
		}
	}

	/**
	 * On a cache miss, scans the providers extension point for an element whose id attribute
	 * matches, instantiates its class attribute and caches it if it implements
	 * INotificationProvider. Any exception during the scan is logged and null is returned, the
	 * same as when nothing matches.
	 */
	public INotificationProvider getProvider(String providerId)
	{
		if (providersMap.containsKey(providerId)) {
			return providersMap.get(providerId);
		} else {
			try {
				IConfigurationElement[] elements = getConfigurationElements(EXTENSIONPOINT_NOTIFICATION_PROVIDERS_ID);
				for (IConfigurationElement element : elements) {
					if (element.getAttribute(ID_ATTRIBUTE).equals(providerId)) {
						Object classObj = element.createExecutableExtension(CLASS_ATTRIBUTE);
						if (classObj instanceof INotificationProvider) {
							INotificationProvider providerInstance = (INotificationProvider)classObj;
							addProvider(providerId, providerInstance);
							return providerInstance;
						}
					}
				}
			} catch (Exception ex) {
				Activator.logException(ex);
			}
		}
		return null;
	}

	/**
	 * Accepts a registry element only when its id matches and its defaultEnable attribute parses
	 * as true. Unknown, disabled or failing lookups fall back to the Updater constant and are not
	 * cached.
	 */
	public String getCategoryName(String categoryId)
	{
		if (categoriesMap.containsKey(categoryId)) {
			return categoriesMap.get(categoryId);
		} else {
			try {
				IConfigurationElement[] elements = getConfigurationElements(EXTENSIONPOINT_NOTIFICATION_CATEGORIES_ID);
				for (IConfigurationElement element : elements) {
					if (element.getAttribute(ID_ATTRIBUTE).equals(categoryId) && Boolean.parseBoolean(element.getAttribute(DEFAULT_ENABLE_ATTRIBUTE))) {
						String categoryName = element.getAttribute(NAME_ATTRIBUTE);
						categoriesMap.put(categoryId, categoryName);
						return categoryName;
					}
				}
			} catch (Exception ex) {
				Activator.logException(ex);
			}
		}
		return UPDATER_CATEGORY;
	}

	/**
	 * Returns an empty array rather than null when no registry is available, so callers can loop
	 * without a check.
	 */
	private IConfigurationElement[] getConfigurationElements(String extensionPointId)
	{
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		if (reg != null) {
			return reg.getConfigurationElementsFor(extensionPointId);
		}
		return new IConfigurationElement[0];
	}

	/**
	 * True when the resolved name matches none of the four built-in category names. For example,
	 * an unregistered ID resolves to Updater and gives true, unless a built-in category also
	 * resolves to Updater.
	 */
	public boolean isUpdaterCategory(String categoryId)
	{
		String category = getCategoryName(categoryId);
		
		boolean result = false;
		if(!category.equals(getCategoryName(NOTIFICATION_CATEGORIY_ID_TOOLNEWS)) &&
			!category.equals(getCategoryName(NOTIFICATION_CATEGORIY_ID_USERSMANUAL)) &&
			!category.equals(getCategoryName(NOTIFICATION_CATEGORIY_ID_APPLICATIONNOTES)) &&
			!category.equals(getCategoryName(NOTIFICATION_CATEGORIY_ID_TECHNICALUPDATE)) )
		{
			result = true;
		}
		return result;
	}

	/**
	 * With isRemovedOldDocList true the current list is dropped first, so every incoming message
	 * counts as new and only this batch remains. Unlike the other overload, the view is updated
	 * even when nothing is new; the popup opens only for new messages.
	 */
	public synchronized void notifyMessages(List<INotificationMessage> messages, boolean isRemovedOldDocList)
	{
		if(isRemovedOldDocList == true){
			messagesMap = new LinkedHashMap<String, Document>();
		}
		
		// Rebuilding into a fresh map puts new documents first: old {A, B} plus incoming [C, A]
		// gives order C, A, B, and A keeps its old Document.
		Map<String, Document> oldMessagesMap = messagesMap;
		messagesMap = new LinkedHashMap<String, Document>();
		
		List<Document> newMessages = new ArrayList<Document>();

		for (INotificationMessage message : messages) {
			// Null messages and messages whose provider cannot be resolved are skipped without
			// notice.
			if (message != null && getProvider(message.getProviderId()) != null) {
				if (!oldMessagesMap.containsKey(message.getMessageId())) {
					
					Document newMessage = convertMessage(message);
					messagesMap.put(newMessage.getMessageId(), newMessage);
					newMessages.add(newMessage);
				}
			}
		}
		
		// Old keys never collide with keys added above, because of the containsKey check.
		messagesMap.putAll(oldMessagesMap); //When there is the same message ID, keep old object
		
		updateView(newMessages);

		if (!newMessages.isEmpty()) {
			updatePopup(newMessages);
		}
	}

	/**
	 * Performs the same merge without clearing; the view and popup are updated only when at least
	 * one message was not already known.
	 */
	public synchronized void notifyMessages(List<INotificationMessage> messages)
	{
		Map<String, Document> oldMessagesMap = messagesMap;
		messagesMap = new LinkedHashMap<String, Document>();

		List<Document> newMessages = new ArrayList<Document>();

		boolean needUpdate = false;
		for (INotificationMessage message : messages) {
			if (message != null && getProvider(message.getProviderId()) != null) {
				if (!oldMessagesMap.containsKey(message.getMessageId())) {
					Document newMessage = convertMessage(message);
					messagesMap.put(newMessage.getMessageId(), newMessage);
					newMessages.add(newMessage);
					needUpdate = true;
				}
			}
		}
		
		messagesMap.putAll(oldMessagesMap); //When there is the same message ID, keep old object
		
		if (needUpdate) {
			updateView(newMessages);
			updatePopup(newMessages);
		}
	}

	/**
	 * Formats both dates through UtilDate and copies each action into a new SBAction, so the
	 * document holds its own action objects.
	 */
	private Document convertMessage(INotificationMessage message)
	{
		Document document = new Document(Document.DocumentType.DTYPE_NOTIFICATION);
		document.setProviderId(message.getProviderId());

		document.setReceivedDate(UtilDate.parseDateToString(message.getNotifiedDate()));
		document.setIssueDate(UtilDate.parseDateToString(message.getIssuedDate()));

		String categoryId = message.getCategoryId();
		document.setCategoryId(categoryId);
		document.setMessageId(message.getMessageId());
		document.setMessageContents(message.getMessage());
		ArrayList<SBAction> actions = new ArrayList<SBAction>();
		for (INotificationAction action : message.getActions()) {
			SBAction sbAction = new SBAction();
			sbAction.setActionId(action.getActionId());
			sbAction.setActionName(action.getActionName());
			sbAction.setActionParams(action.getActionParams());
			actions.add(sbAction);
		}
		document.setMessageActions(actions);
		return document;
	}

	/**
	 * Posted asynchronously to the SWT UI thread so that it can be called from any thread; it does
	 * nothing when the view is not open.
	 */
	private void updateView(final List<Document> messages)
	{
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (SmartBrowserView.isOpened()) {
					SmartBrowserView smartBrowserView = SmartBrowserView.getInstance(false);
					if (smartBrowserView != null) {
						smartBrowserView.updateNotification(messages);
					}
				}
			}
		});
	}

	/**
	 * The popup is parented to the active window's shell, or gets a null shell when no workbench
	 * window is active.
	 */
	public void updatePopup(final List<Document> messages)
	{
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				Shell shell = activeWindow != null ? activeWindow.getShell() : null;
				NotificationPopup.getInstance(shell, messages).open();
			}
		});
    }

	/**
	 * Saving before a load could replace the stored list with one that lacks the persisted
	 * documents. Failures are logged, not thrown.
	 */
	public synchronized void saveMessages()
	{
		if (notificationLoaded) {
			try {
				CurrentDisplayStore currentDisplayStore = new CurrentDisplayStore();
				currentDisplayStore.saveDocumentList(CurrentDisplayConstants.getPreferenceKeyDocListType(Document.DocumentType.DTYPE_NOTIFICATION), new ArrayList<Document>(messagesMap.values()));
			} catch (SBCoreException e) {
				Activator.logException(e);
			}
		}
	}

	/**
	 * Stored documents whose provider no longer resolves are dropped. A stored ID that is already
	 * present replaces the value but keeps its position; the view then receives the whole list.
	 */
	public synchronized void loadMessages()
	{
		try {
			CurrentDisplayStore currentDisplayStore = new CurrentDisplayStore();
			List<Document> docList = currentDisplayStore.loadDocumentList(CurrentDisplayConstants.getPreferenceKeyDocListType(Document.DocumentType.DTYPE_NOTIFICATION));
			for (Document doc : docList) {
				INotificationProvider provider = getProvider(doc.getProviderId());
				if(provider != null) {
					messagesMap.put(doc.getMessageId(), doc);
				}
			}
			notificationLoaded = true;
			updateView(new ArrayList<Document>(messagesMap.values()));
		} catch (SBCoreException e) {
			Activator.logException(e);
		}
		
	}	

	public boolean isNotificationLoaded()
	{
		return notificationLoaded;
	}
	
	/**
	 * Returns a snapshot copy, so callers can iterate while the map changes.
	 */
	public synchronized List<Document> getMessages()
	{
		return new ArrayList<Document>(messagesMap.values());
	}

	public synchronized void removeMessage(String messageId)
	{
		if (messagesMap.containsKey(messageId)) {
			messagesMap.remove(messageId);
		}
	}

	public synchronized void removeAllMessages()
	{
		messagesMap.clear();
	}

    /**
     * Runs only the first action whose ID matches, asynchronously on the UI thread; an unknown
     * message or action ID, or an unresolved provider, does nothing.
     */
    public synchronized void executeMessageAction(String messageId, String messageActionId)
    {
        if (messagesMap.containsKey(messageId)) {
            Document message = messagesMap.get(messageId);
            final INotificationProvider provider = getProvider(message.getProviderId());
            if (provider != null) {
                List<SBAction> actions = message.getMessageActions();
                for (final INotificationAction action : actions) {
                    if (action.getActionId().equals(messageActionId)) {
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run()
                            {
                                provider.actionSelected(action);
                            }
                        });
                        break;
                    }
                }
            }
        }
    }
}
