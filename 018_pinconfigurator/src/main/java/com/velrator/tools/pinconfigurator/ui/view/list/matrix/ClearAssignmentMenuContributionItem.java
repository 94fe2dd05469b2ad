/*
 * Adds a menu entry that clears every function assigned to the selected rows' pins in the
 * allocator, skipping pins that are not editable or are locked. After clearing, it recomputes
 * dependent pins from the selected pin configuration, runs the pin function model's listeners and
 * posts an update event for those pins. It marks the configuration dirty only when at least one
 * pin changed.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.util.EnumLockType;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ClearAssignmentMenuContributionItem extends ContributionItem {

	private SelectionLayer selectionLayer;

	private CustomDataProvider dataProvider;

	private PinAllocator allocator;

	public ClearAssignmentMenuContributionItem(SelectionLayer selectionLayer, CustomDataProvider dataProvider,
			PinAllocator allocator) {
		this.selectionLayer = selectionLayer;
		this.dataProvider = dataProvider;
		this.allocator = allocator;
	}

	@Override
	public void fill(Menu menu, int index) {
		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.PinNumberListView_ClearPinMessage);

		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each range is end-exclusive, so a range from 2 to 5 covers rows 2, 3 and 4;
				// positions are resolved through the data provider's filtered list.
				Set<Range> selectedRows = selectionLayer.getSelectedRowPositions();
				Set<String> pinSet = new HashSet<>();

				for (Range range : selectedRows) {
					for (int r_position = range.start; r_position < range.end; ++r_position) {
						PinNumberModel pinModel = dataProvider.getRowObject(r_position);
						String pinNum = pinModel.getPinNumber();
						// Editability comes from the allocator's pin info, while the lock comes
						// from the row model, and both must allow the change; the set drops
						// repeated pin numbers.
						if (allocator.getPinInfo(pinNum).isEditable() && pinModel.isLocked() == EnumLockType.NOLOCK) {
							allocator.releaseAllAllocatedFuncs(pinNum);
							pinSet.add(pinNum);
						}
					}
				}

				// The update, the listeners and the event run even when no pin was cleared, with
				// an empty set; only the dirty flag depends on a change.
				Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
						PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet()
								.getSelectedPinConfig()).doUpdate();

				PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();
				PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);
				if (!pinSet.isEmpty()) {
					PinConfigurator.getInstance(allocator).notifyDirty();
				}
			}
		});
	}

}
