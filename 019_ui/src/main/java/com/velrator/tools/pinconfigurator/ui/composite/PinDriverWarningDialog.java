/*
 * Lets the user edit the model's set of pin functions marked as having no driver, using two lists
 * and move buttons. The constructor copies the model's set into addedFunc. The left list shows
 * model pins that are not in addedFunc, narrowed by the peripheral combo, the search text and the
 * assigned-only checkbox. The ">" and "<" buttons move the selected pins into or out of addedFunc,
 * and both lists are then rebuilt from it. Pressing OK writes the set back only if a button was
 * clicked, then marks the configurator dirty and refreshes the problem view.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.ProblemViewService;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class PinDriverWarningDialog extends TitleAreaDialog {
	private ModelWrapper modelWrapper;
	/**
	 * Set to true by every add or remove click, even one with nothing selected, and never reset;
	 * okPressed uses it to decide whether to write the model.
	 */
	private boolean hasChanged;
	private ListViewer funcList;
	private ListViewer addedFuncList;
	private Combo peripheralCombo;
	private Text searchNameTxt;
	private Button assignCkc;
	/**
	 * Peripheral components in combo order: combo index i, for i of 2 or more, maps to
	 * components.get(i - 2).
	 */
	private List<PeripheralComponent> components;
	/**
	 * Working copy of the no-driver pins; the model is left untouched until OK, and being a set it
	 * ignores pins added twice.
	 */
	private Set<FuncPin> addedFunc;

	/**
	 * Constructor for class PinDriverWarningDialog
	 * 
	 * @param parentShell  parent shell
	 * @param modelWrapper the modelWrapper
	 */
	public PinDriverWarningDialog(Shell parentShell, ModelWrapper modelWrapper) {
		super(parentShell);
		this.modelWrapper = modelWrapper;
		setShellStyle(this.getShellStyle() | 0x100000 | SWT.MAX | SWT.RESIZE);
		if (modelWrapper != null) {
			// Copied into a new set so that moving pins in the dialog does not change the model's
			// own collection before OK.
			addedFunc = new HashSet<>(modelWrapper.getPinConfigSet().getNoDriverFuncPin());
		} else {
			addedFunc = new HashSet<>();
		}
	}

	@Override
	public void create() {
		super.create();
		setTitle(Messages.Manage_Pin_Driver_Dialog_SubTitle);
		setMessage(Messages.Manage_Pin_Driver_Dialog_Message, IMessageProvider.NONE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.Manage_Pin_Driver_Dialog_Title);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: the candidate list, the move buttons, and the no-driver list.
		GridLayout gdLayout = new GridLayout(3, false);
		gdLayout.marginWidth = 10;
		container.setLayout(gdLayout);

		// Must run before createFuncList, because that calls updateInputOriginData, which reads
		// peripheralCombo and components, and its filter reads searchNameTxt and assignCkc.
		createFilteringComposite(container);

		Label funcLbl = new Label(container, SWT.NONE);
		funcLbl.setText(Messages.Manage_Pin_Driver_Dialog_PinFunction_Label);
		// Empty label that fills the middle column above the buttons.
		new Label(container, SWT.NONE);
		Label addedFuncLbl = new Label(container, SWT.NONE);
		addedFuncLbl.setText(Messages.Manage_Pin_Driver_Dialog_NoDriver_PinFunction_Label);

		createFuncList(container);
		createFunctionalButtons(container);
		createAddedFuncList(container);

		setHelpAvailable(false);
		return area;
	}

	// Create composite filter
	private void createFilteringComposite(Composite container) {
		GridLayout gdLayout = new GridLayout(5, false);
		gdLayout.marginWidth = 10;
		// Spans all three columns of the outer grid.
		GridData gdSelection = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		Composite selectionComposite = new Composite(container, SWT.NONE);
		selectionComposite.setLayout(GridLayoutFactory.copyLayout(gdLayout));
		((GridLayout) selectionComposite.getLayout()).marginWidth = 0;
		selectionComposite.setLayoutData(gdSelection);

		searchNameTxt = new Text(selectionComposite, SWT.BORDER);
		searchNameTxt.setMessage(Messages.Search_Text_hint);
		// Only re-runs the filter; the input array stays the same because the filter reads the
		// text on each call.
		searchNameTxt.addModifyListener(event -> funcList.refresh());

		Button clearBtn = new Button(selectionComposite, SWT.NONE);
		clearBtn.setImage(ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/clear.gif"));
		// Setting the text fires the modify listener above, so clearing also refreshes the list.
		clearBtn.addListener(SWT.Selection, event -> searchNameTxt.setText(""));

		components = modelWrapper.getFuncModelInfo().getComponentMap().values().stream()
				.filter(comp -> comp.getType() == EnumComponentType.PERIPHERAL).collect(Collectors.toList());
		peripheralCombo = new Combo(selectionComposite, SWT.READ_ONLY);
		peripheralCombo.add(Messages.All_String);
		peripheralCombo.add(Messages.PreferencesPage_Pins_Port);
		for (PeripheralComponent comp : components) {
			peripheralCombo.add(comp.getName());
		}
		// Index 0 is "All", so the list first shows every model pin that is not in addedFunc.
		peripheralCombo.select(0);
		peripheralCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateInputOriginData();
			}
		});
		// Spacer that fills the fourth of the five grid cells.
		new Label(selectionComposite, SWT.NONE);

		assignCkc = new Button(selectionComposite, SWT.CHECK);
		assignCkc.setText(Messages.Assigned_Func_Only_CheckBox);
		assignCkc.addListener(SWT.Selection, event -> updateInputOriginData());
	}

	// Create function list composite
	private void createFuncList(Composite container) {
		Composite leftComposite = new Composite(container, SWT.NONE);
		GridData gdList = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdList.widthHint = 145;
		leftComposite.setLayoutData(gdList);
		leftComposite.setLayout(new FillLayout());

		funcList = new ListViewer(leftComposite);
		funcList.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer listView, Object parent, Object element) {
				FuncPin funcPin = (FuncPin) element;
				// Pattern.quote makes the typed text literal, and both sides are upper-cased with
				// the English locale, so this is a case-insensitive substring test. For example,
				// "tx" matches "UART0.TX", and empty text matches every name.
				String searchRegex = ".*" + Pattern.quote(searchNameTxt.getText().toUpperCase(Locale.ENGLISH)) + ".*";
				if (funcPin == null || !getFuncPinName(funcPin).toUpperCase(Locale.ENGLISH).matches(searchRegex)) {
					return false;
				}
				FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());
				EnumAltType selectedType = modelWrapper.getPinConfigSet().getSelectedPinConfig().getPinfuncModelSetting()
						.getcurrentSelectionItem(config).getKey().getType();
				// A peripheral pin counts as assigned when any alternative other than NONE is
				// selected; a port pin counts only when GPIO is selected.
				boolean isSet = ((funcPin.getType() == EnumComponentType.PERIPHERAL) && (selectedType != EnumAltType.NONE))
						|| ((funcPin.getType() == EnumComponentType.PORT) && (selectedType == EnumAltType.GPIO));
				if (assignCkc.getSelection() && !isSet) {
					return false;
				}
				// Peripheral functions whose configuration is always locked are hidden; port pins
				// are hidden when they have no pin number or the pin is an always pin.
				if (funcPin.getType() == EnumComponentType.PERIPHERAL) {
					if (config.isLockedAlways()) {
						return false;
					}
				} else {
					String pinNum = modelWrapper.getFuncModelInfo().getPinNum(funcPin);
					if ((pinNum == null) || modelWrapper.getFuncModelInfo().isAlwaysPin(pinNum)) {
						return false;
					}
				}

				return true;
			}
		});
		funcList.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// The input is always the Object[] passed to setInput, so it is returned as is.
				return (Object[]) inputElement;
			}
		});

		funcList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof FuncPin) {
					return getFuncPinName((FuncPin) element);
				}
				return "";
			}
		});
		updateInputOriginData();
	}

	// Return display name of a Func Pin
	private String getFuncPinName(FuncPin funcPin) {
		// Peripheral pins display as "Parent.Name", port pins by their own name, and any other
		// type as "", which sorts before every other name.
		switch (funcPin.getType()) {
		case PERIPHERAL:
			return funcPin.getParent().getName() + "." + funcPin.getName();
		case PORT:
			return funcPin.getName();
		default:
			return "";
		}
	}

	// Update func list
	private void updateInputOriginData() {
		List<FuncPin> inputs;
		// Index 0 is "All", index 1 is the port entry, and higher indices are peripherals; for
		// example, index 2 selects components.get(0).
		int compSelectIndex = peripheralCombo.getSelectionIndex();
		switch (compSelectIndex) {
		case 0: // All
			inputs = getSortedFuncPin(modelWrapper.getFuncModelInfo().getFuncPinMap().values().stream()
					.filter(func -> !addedFunc.contains(func)).collect(Collectors.toList()));
			break;
		case 1: // PORT
			inputs = getSortedFuncPin(modelWrapper.getFuncModelInfo().getFuncPinMap().values().stream()
					.filter(func -> (func.getType() == EnumComponentType.PORT) && !addedFunc.contains(func))
					.collect(Collectors.toList()));
			break;
		default: // peripherals
			PeripheralComponent component = components.get(compSelectIndex - 2);
			inputs = getSortedFuncPin(component.getPinMap().values().stream().filter(func -> !addedFunc.contains(func))
					.collect(Collectors.toList()));
			break;
		}
		// setInput replaces the whole content; the filter then decides which of these pins are
		// shown.
		funcList.setInput(inputs.toArray());
	}

	// Create move button composite
	private void createFunctionalButtons(Composite container) {
		Composite middleComposite = new Composite(container, SWT.NONE);
		middleComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 0, 0));
		middleComposite.setLayout(new GridLayout(1, false));
		// Two empty labels push the buttons down from the top of the column.
		new Label(middleComposite, SWT.NONE);
		new Label(middleComposite, SWT.NONE);

		Button addBtn = new Button(middleComposite, SWT.NONE);
		addBtn.setText(">");
		GridData gdBtn = new GridData(SWT.CENTER, SWT.NONE, false, false);
		gdBtn.widthHint = 35;
		addBtn.setLayoutData(gdBtn);
		addBtn.addListener(SWT.Selection, event -> {
			List<FuncPin> funcPins = new LinkedList<>();
			// Builds the list from the current selection; an empty selection still calls
			// addFunction.
			for (Object selection : funcList.getStructuredSelection().toArray()) {
				if (selection instanceof FuncPin) {
					funcPins.add((FuncPin) selection);
				}
			}
			addFunction(funcPins);
		});
		new Label(middleComposite, SWT.NONE);
		new Label(middleComposite, SWT.NONE);

		Button removeBtn = new Button(middleComposite, SWT.NONE);
		removeBtn.setText("<");
		removeBtn.setLayoutData(GridDataFactory.copyData(gdBtn));
		removeBtn.addListener(SWT.Selection, event -> {
			List<FuncPin> funcPins = new LinkedList<>();
			for (Object selection : addedFuncList.getStructuredSelection().toArray()) {
				if (selection instanceof FuncPin) {
					funcPins.add((FuncPin) selection);
				}
			}
			removeFunction(funcPins);
		});
	}

	// Create added func list
	private void createAddedFuncList(Composite container) {
		GridData gdList = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdList.widthHint = 150;
		Composite rightComposite = new Composite(container, SWT.NONE);
		rightComposite.setLayoutData(gdList);
		rightComposite.setLayout(new FillLayout());

		addedFuncList = new ListViewer(rightComposite);
		addedFuncList.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}
		});
		addedFuncList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof FuncPin) {
					return getFuncPinName((FuncPin) element);
				}
				return "";
			}
		});
		// Initial content of the right list: the pins copied from the model, sorted by display
		// name.
		List<FuncPin> inputs = getSortedFuncPin(addedFunc.stream().collect(Collectors.toList()));
		addedFuncList.setInput(inputs.toArray());
	}

	// Get and return Func Pins sorted by name
	private List<FuncPin> getSortedFuncPin(List<FuncPin> funcPins) {
		// Sorts with String.compareTo, so the order is case-sensitive; sorting also gives the
		// right list a stable order, even though addedFunc is a HashSet.
		return funcPins.stream().sorted((func1, func2) -> getFuncPinName(func1).compareTo(getFuncPinName(func2)))
				.collect(Collectors.toList());
	}

	// Add selected pin functions to the right table (no driver function)
	private void addFunction(List<FuncPin> funcPins) {
		addedFunc.addAll(funcPins);

		// Rebuilds the left list so that the moved pins drop out, since updateInputOriginData
		// skips every pin in addedFunc.
		updateInputOriginData();
		List<FuncPin> inputs = getSortedFuncPin(addedFunc.stream().collect(Collectors.toList()));
		addedFuncList.setInput(inputs.toArray());
		hasChanged = true;
	}

	// This method removes selected functions from Addedlist to left table.
	private void removeFunction(List<FuncPin> funcPins) {
		addedFunc.removeAll(funcPins);

		// Removed pins reappear on the left only if they match the current combo choice and pass
		// the filter.
		updateInputOriginData();
		List<FuncPin> inputs = getSortedFuncPin(addedFunc.stream().collect(Collectors.toList()));
		addedFuncList.setInput(inputs.toArray());
		hasChanged = true;
	}

	public boolean hasChanged() {
		return hasChanged;
	}

	// Store the no-driver functions in the model when OK is pressed.
	@Override
	protected void okPressed() {
		if (hasChanged) {
			// The working set itself is passed to the model.
			modelWrapper.getPinConfigSet().updateNoDriverFuncPin(addedFunc);
			PinConfigurator.getInstance(modelWrapper.getPinAllocator()).notifyDirty();
			ProblemViewService.updateContent(modelWrapper.getFuncModelInfo());
		}

		// Closes the dialog with the OK return code.
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created; closing the window another way bypasses okPressed, so
		// edits are discarded.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		Shell shell = getShell();
		// Width is computed from the content, and height is fixed at 550
		// pixels.
		Point size = shell.computeSize(SWT.DEFAULT, 550, true);
		return size;
	}
}
