/*
 * Builds the preference page that shows each registered download location as a clickable label
 * beside a directory editor. Each editor is bound to the location's id key in the bundle's
 * preference store. Clicking a label opens that folder in the system file browser, or shows a
 * not-found message if the path does not exist. Saving stores the values and then broadcasts an
 * event. init must run first, so that the editors read and write the right store.
 */
package com.velrator.tools.moduledownload.ui.prefs;

import com.velrator.tools.moduledownload.ui.BundleUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.wb.swt.FieldLayoutPreferencePage;
import org.osgi.service.event.Event;

/**
 * Velrator Downloads Preference
 *
 */
public class ModuleDownloadPreferencePage extends FieldLayoutPreferencePage implements IWorkbenchPreferencePage {

  /**
   * Topic of the event sent after saving; its properties are empty, so receivers learn only that
   * the paths changed.
   */
  private static final String TOPIC = "com/velrator/smc/tools/swcomponent/ui/onpreferenceupdate";

  public void init(IWorkbench workbench) {
    setPreferenceStore(BundleUtils.getPreferenceStore());
  }

  @Override
  protected Control createPageContents(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(new GridLayout());
    createGeneralContents(container);
    return container;
  }

  private void createLocationContents(Composite parent, ModuleDownloadLocation location) {
    Link link = new Link(parent, SWT.NONE);
    // Wrapping the name in an anchor makes the whole label the link that opens the folder.
    link.setText(String.format("<a>%s</a>:", location.getName()));

    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    // The empty label leaves the link as the row's caption, and the key is the location id, the
    // same key the initializer gives a default.
    DirectoryFieldEditor editor = new DirectoryFieldEditor(location.getId(), "", composite);
    // A read-only location disables both the text field and the Browse button.
    editor.setEnabled(!location.isReadOnly(), composite);
    addField(editor);

    /* Show location */
    Text locationText = editor.getTextControl(composite);
    // Paths can only be changed through the Browse dialog, and a width hint of zero keeps a long
    // path from widening the page.
    locationText.setEditable(false);
    ((GridData) editor.getTextControl(composite).getLayoutData()).widthHint = 0;

    link.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Reads the text at click time, so a path that was just picked with Browse but not yet
        // saved is the one that opens.
        File folder = new File(locationText.getText());
        if (!folder.exists()) {
          /* This path is not found. */
          notfoundLocationMessage();
          return;
        }
        try {
          // An IOException, for example when nothing can open the folder, is only logged to the
          // global logger.
          Desktop.getDesktop().open(folder);
        } catch (IOException exception) {
          Logger.getGlobal().log(Level.WARNING, exception.getMessage(), exception);
        }
      }
    });
  }

  private void createGeneralContents(Composite container) {
    Group locationGroup = new Group(container, SWT.NONE);
    locationGroup.setLayout(new GridLayout(1, false));
    locationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    locationGroup.setText(Messages.ComponentPreferencePage_LocationSetting);
    Composite locationComposite = new Composite(locationGroup, SWT.NONE);
    locationComposite.setLayout(new GridLayout(2, false));
    locationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    // One link and editor pair per location, in the manager's priority order.
    ModuleDownloadLocationManager.getInstance().getLocations().forEach(location -> {
        createLocationContents(locationComposite, location);
    });
  }

  @Override
  public boolean performOk() {
    // The field values are stored before the event goes out, so listeners read the new paths; the
    // result is ignored and the page always reports success.
    super.performOk();

    // Notify listeners that the preferences were updated.
    Map<String, Object> properties = new HashMap<>();
    Event event = new Event(TOPIC, properties);
    // EventAdmin.sendEvent delivers synchronously, so this returns only after every handler has
    // run.
    BundleUtils.getEventAdmin().sendEvent(event);
    return true;
  }

  /**
   * 保存先フォルダが見つからない旨のメッセージを表示する.
   */
  private void notfoundLocationMessage() {
    MessageBox message = new MessageBox(getShell());
    message.setText(Messages.ComponentPreferencePage_OpenDirectory);
    message.setMessage(Messages.ComponentPreferencePage_OpenDirectoryNotFound);
    message.open();
  }
}
