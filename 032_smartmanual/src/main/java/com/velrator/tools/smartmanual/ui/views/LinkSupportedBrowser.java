/*
 * Shows manual pages in an SWT browser and keeps its own back/forward history of up to ten content
 * strings. Every location change is routed from changing to loadContent, which either shows raw
 * HTML or looks up a manual by the id in an .html link and shows its display data styled with the
 * database CSS. changed then scrolls to any pending anchor and asks the view to refresh its
 * navigation buttons, while back and forward replay stored strings through loadContent.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.Activator;
import com.velrator.tools.smartmanual.localDBManager.Manual;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;

public class LinkSupportedBrowser extends Browser implements LocationListener {
	protected static final int HISTORY_LIMIT = 10;
	protected SearchManualWrapper searchDBWrapper;
	protected List<String> history = new ArrayList<String>();
	/**
	 * -1 means the history is empty; otherwise it indexes the entry currently shown.
	 */
	protected int historyIndex = -1;
	
	protected boolean needToJump = false;
	/**
	 * setBrowserData clears this around its setText call, so the wrapped page HTML is not
	 * recorded; the location string or caller text is recorded instead.
	 */
	protected boolean addToHistory = true;
	protected String placeToJump;
	
	private SmartManualView smartManualView;

	public LinkSupportedBrowser(SmartManualView smartManualView, Composite parent, int style, SearchManualWrapper searchDBWrapper) {
		super(parent, style);
		
		this.searchDBWrapper = searchDBWrapper;
		this.smartManualView = smartManualView;
		this.addLocationListener(this);
	}
	
	/**
	 * SWT throws from checkSubclass when a widget is subclassed, so this empty override lets the
	 * class extend Browser.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	@Override
	public boolean setText(String html) {
		if(addToHistory && !html.isEmpty()) {
			if(historyIndex == -1 || !html.equals(history.get(historyIndex))) {
				updateBrowserHistory(html);
			}
		}
		return super.setText(html);
	}
	
	@Override
	public boolean back() {
		// There is no bounds check, so history.get throws unless isBackEnabled was true; because
		// the index already points at the replayed entry, loadContent's duplicate check adds no
		// new entry.
		historyIndex -= 1;
		String content = history.get(historyIndex);
		loadContent(content);
		return true;
	}

	@Override
	public boolean forward() {
		historyIndex += 1;
		String content = history.get(historyIndex);
		loadContent(content);
		return true;
	}

	@Override
	public boolean isBackEnabled() {
		if(historyIndex > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isForwardEnabled() {
		if(historyIndex + 1 < history.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void changing(LocationEvent event) {
		loadContent(event.location);		
	}
	
	@Override
	public void changed(LocationEvent event) {
		if(needToJump) {
			needToJump = false;
			execute(String.format("location.href = \"#%s\";", placeToJump)); //$NON-NLS-1$
		}
		updateButtonsState();
	}
	
	protected void updateButtonsState() {
		smartManualView.updateNavigationActionsStatus();
	}
	
	protected void loadContent(String content) {
		if(content.contains("<")) { //$NON-NLS-1$
			setBrowserData(content);
		} else if(content.contains(".html")) { //$NON-NLS-1$
			try {
				// Split the location into the manual id and an optional anchor.
				String[] locationParts = content.split("(about:)|#"); //$NON-NLS-1$
				if(getSearchManualWrapper().getTargetMcuGroup().isEmpty()){
					String mcuGroup = TargetMcuManager.getInstance().getTargetMcuGroup();
					searchDBWrapper.setTargetMcuGroup(mcuGroup);
				}
				Manual searchResult = searchDBWrapper.keywordSearchById(locationParts[1]);
				if(searchResult != null) {
					setBrowserData(searchResult.getDisplayData());
				}
				if(locationParts.length>2) {
					// The jump waits for changed, because the anchor only exists once the new page
					// has loaded.
					needToJump = true;
					placeToJump = locationParts[2];
				}
				if(historyIndex == -1 || !history.get(historyIndex).equals(content)) {
					updateBrowserHistory(content);
				}
			} catch (SearchManualException e) {
				Activator.logException(e.getMessage(), e);
			}
		}
	}
	
	protected SearchManualWrapper getSearchManualWrapper() {
		return searchDBWrapper;
	}
	
	protected void setBrowserData(String data) {
		String css = getSearchManualWrapper().getCSSFromDatabase();
		if(!css.isEmpty()) {
			HtmlDataMaker htmlDataMaker = new HtmlDataMaker();
			data = htmlDataMaker.getHtmlHeaderText(css) + data + htmlDataMaker.getHtmlFooterText();
		}
		addToHistory = false;
		this.setText(data);
		addToHistory = true;
	}
	
	protected void updateBrowserHistory(String content) {
		if(isForwardEnabled()) {
			history.subList(historyIndex + 1, history.size()).clear();
		}
		history.add(content);
		// With ten entries at index 9, adding one gives eleven, the oldest is dropped and the
		// index stays 9, which is now the new entry.
		if(history.size() > HISTORY_LIMIT) {
			history.remove(0);
		} else {
			historyIndex += 1;
		}
	}

	public void clearBrowsingHistory() {
		history.clear();
		historyIndex = -1;
		// An empty group makes the next loadContent fetch the group from TargetMcuManager again.
		searchDBWrapper.setTargetMcuGroup(""); //$NON-NLS-1$
	}
}
