// Stand-in for WindowBuilder's generated helper org.eclipse.wb.swt.FieldLayoutPreferencePage: a preference page whose
// subclass lays out field editors itself; the fields are loaded from, reset to defaults of and stored to the page's
// preference store.
package org.eclipse.wb.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class FieldLayoutPreferencePage extends PreferencePage implements IPropertyChangeListener {

	private final List<FieldEditor> fields = new ArrayList<>();

	/** Creates the page's controls and its field editors (each added with {@link #addField(FieldEditor)}). */
	protected abstract Control createPageContents(Composite parent);

	protected void addField(FieldEditor editor) {
		fields.add(editor);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = createPageContents(parent);
		for (FieldEditor field : fields) {
			field.setPage(this);
			field.setPropertyChangeListener(this);
			field.setPreferenceStore(getPreferenceStore());
			field.load();
		}
		checkState();
		return contents;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (FieldEditor.IS_VALID.equals(event.getProperty())) {
			checkState();
		}
	}

	private void checkState() {
		setValid(fields.stream().allMatch(FieldEditor::isValid));
	}

	@Override
	protected void performDefaults() {
		fields.forEach(FieldEditor::loadDefault);
		checkState();
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		fields.forEach(FieldEditor::store);
		return true;
	}

	@Override
	public void dispose() {
		for (FieldEditor field : fields) {
			field.setPage(null);
			field.setPropertyChangeListener(null);
			field.setPreferenceStore(null);
		}
		super.dispose();
	}
}
