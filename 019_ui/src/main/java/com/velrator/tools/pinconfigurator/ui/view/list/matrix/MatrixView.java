/*
 * Builds a NatTable grid with one row per pin from the allocator's model and one column per
 * supplied column definition, plus sortable headers, a combo-driven filter, freeze menus and
 * per-cell styling. Pin data flows from the allocator's pin info map into an event list, then a
 * sorted list, then a filter list, which the body data provider reads; the row header and the cell
 * style configuration read that same provider. Selection events on the body layer and OSGi events
 * on the pin and preference update topics both end in highlightPins, which pushes the selected pin
 * numbers to the allocator and posts a highlight event. The constructor must build the layers
 * before adding configurations and registering handlers, and dispose unregisters the OSGi handler
 * before disposing the table.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.ui.event.PinHighlightEvent;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.command.VisualRefreshCommand;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.freeze.config.DefaultFreezeGridBindings;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEventHandler;
import org.eclipse.nebula.widgets.nattable.resize.command.ColumnResizeCommand;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.ColumnSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.config.SingleClickSortConfiguration;
import org.eclipse.nebula.widgets.nattable.sort.event.SortColumnEvent;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemState;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The Class MatrixView
 */
public class MatrixView implements IDisposable
{

	/** The Constant SEPERATOR. */
	public static final String SEPERATOR = "_";
	
	/** The Constant CELL_EDITABLE. */
	public static final String CELL_EDITABLE = "cell_editable";
	
	/** The Constant CELL_SECURE_EDITABLE. */
	public static final String CELL_SECURE_EDITABLE = "cell_secure_editable";
	
	/** The Constant CELL_TZ. */
	public static final String CELL_TZ ="cell_tz";
	
	/** The Constant CELL_LOCKED. */
	public static final String CELL_LOCKED = "cell_locked";
	
	/** The Constant CELL_ERROR. */
	public static final String CELL_ERROR = "cell_error";
	
	/** The Constant CELL_WARN. */
	public static final String CELL_WARN = "cell_warn";
	
	/** The allocator. */
	private PinAllocator allocator;
	
	/** The nattable. */
	private NatTable nattable;
	
	/** The properties. */
	private String[] properties;

	/** The body layer. */
	private BodyLayerStack bodyLayer;
	
	/** The body data provider. */
	private CustomDataProvider bodyDataProvider;
	
	/** The sort header layer. */
	private SortHeaderLayer<PinNumberModelPresenter> sortHeaderLayer;
	
	/** The sorter. */
	private MatrixSorter sorter;
	
	/** The registration. */
	private ServiceRegistration<EventHandler> registration;
	
	/** The parent. */
	private Composite parent;
	
	/** The filter cmb. */
	private Combo filterCmb;
	
	/** The cell style configuration. */
	private MatrixViewCellStyleConfiguration cellStyleConfig;
	
	/**
	 * Instantiates a new matrix view.
	 *
	 * @param allocator the allocator
	 * @param parent the parent
	 * @param filterCombo the filter combo
	 * @param  columns the column configurations
	 */
	public MatrixView(PinAllocator allocator,Composite parent,Combo filterCombo,List<AbstractPinNumberColumn> columns)
	{
		this.parent=parent;

		this.allocator = allocator;

		this.filterCmb=filterCombo;
		
		// Header names are copied once, in column order, so properties[i] labels column i; later
		// changes to the columns list are not reflected.
		properties = new String[columns.size()];
		
	
		for (int i=0;i<properties.length;i++)
		{
			properties[i]=columns.get(i).getHeader();
		}
		
		// Order matters: initMatrixView assigns nattable and bodyLayer, which configureMatrixView
		// and registerEventHandlers both dereference, so calling either of them first would throw
		// a NullPointerException.
		initMatrixView(columns,parent);
		
		configureMatrixView();
		
		registerEventHandlers();
		
		nattable.doCommand(new ColumnResizeCommand(nattable, 0, 0));
		
		nattable.requestLayout();
		
		// The OSGi handler is registered only when the class was loaded from a bundle; otherwise
		// getBundle returns null and the view still works, but it does not react to pin or
		// preference updates.
		if (FrameworkUtil.getBundle(MatrixView.class) != null) {
			BundleContext ctx = FrameworkUtil.getBundle(MatrixView.class).getBundleContext();	
			Dictionary<String, Object> properties = new Hashtable<String, Object>();
			FunctionChangeEventHandler funChangeEvent= new FunctionChangeEventHandler();

			// Within this block the local Dictionary named properties hides the header-name field;
			// only the topic entry is passed to the registration.
			properties = new Hashtable<String, Object>();
			properties.put(EventConstants.EVENT_TOPIC, new String[]{"pinconfigurator/onpinupdate","pinconfigurator/onpreferenceupdate" });


			// The registration is kept so dispose can remove the handler from the service
			// registry.
			registration = ctx.registerService(EventHandler.class, funChangeEvent, properties);

		}
	}
	
	/* (non-Javadoc)
	 * @see com.velrator.tools.pinconfigurator.IDisposable#dispose()
	 */
	@Override
	public void dispose() {
		// Unregistering before disposing the table stops new update events from being delivered;
		// runnables already queued by the handler check isDisposed themselves.
		if (registration != null) {
			registration.unregister();
			// Clearing the field makes a second dispose call skip unregister, which on an
			// already-unregistered OSGi registration throws IllegalStateException.
			registration = null;
		}

		if (nattable != null && !nattable.isDisposed()) {
			nattable.dispose();
		}
	}
	
	/**
	 * Checks if is disposed.
	 *
	 * @return true, if is disposed
	 */
	public boolean isDisposed()
	{
		return nattable.isDisposed();
	}
	
	/**
	 * Highlight pins.
	 */
	public void highlightPins() {
		
		// The event set starts with the pin numbers returned by clearHightlightedPins, so
		// listeners hear about those pins as well as the newly selected ones; the HashSet drops a
		// pin that appears in both.
		Set<String> pins=new HashSet<String>(allocator.clearHightlightedPins());
		Set<Range> selectedRows = bodyLayer.getSelectionLayer().getSelectedRowPositions();
		List<Integer> selectedRowPositions = new ArrayList<Integer>();

		// Range end is exclusive: a range with start 2 and end 5 adds positions 2, 3 and 4.
		for (Range range : selectedRows) {
			for (int r_position = range.start; r_position < range.end; r_position++) {
				selectedRowPositions.add(r_position);
			}
		}


		for (int rowPosition : selectedRowPositions) {
			// Each selection-layer row position is used as an index into the body data provider,
			// that is, into the filtered and sorted list.
			PinNumberModelPresenter pinModel = bodyDataProvider.getRowObject(rowPosition);
			String pinNum = pinModel.getPinNumber();
			allocator.highlightPin(pinNum);
			pins.add(pinNum);

		}
		// The event is posted even when no row is selected, so the set then holds only the cleared
		// pins.
		PinHighlightEvent.postEvent(PinConfigurator.getInstance(allocator),pins);
		

	}
	
	/**
	 * Executes the given command on the table if it is not disposed.
	 *
	 * @param command the command
	 */
	public void doCommand(ILayerCommand command) {
		// This guard lets callers send commands after the view has been disposed without touching
		// a disposed SWT widget.
		if (nattable == null || nattable.isDisposed())
			return;

		nattable.doCommand(command);
	}
	

	/**
	 * Inits the matrix view.
	 *
	 * @param columns the columns
	 * @param composite the composite
	 */
	private void initMatrixView(List<AbstractPinNumberColumn> columns,Composite composite) {

		// The same registry is handed to the sorter and set on the table, so sort settings and the
		// style and painter configurations share one store.
		IConfigRegistry configRegistry = new ConfigRegistry();
	
		
		// Build the body layer stack
		
		EventList<PinNumberModelPresenter> eventList = GlazedLists.eventList(allocator.getModelInfo().getPinInfoMap().values().stream().map(info ->  { return new PinNumberModelPresenter(allocator, info);}).collect(Collectors.toList()));
		// The null comparator keeps the map's iteration order until the sorter installs a
		// comparator.
		SortedList<PinNumberModelPresenter> sortedList = new SortedList<>(eventList, null);
		
		// The FilterList is built without a matcher, so it shows every row until one is set; the
		// combo-based MatrixStringMatcher is handed to the body layer stack.
		FilterList<PinNumberModelPresenter> filteredList = new FilterList<PinNumberModelPresenter>(sortedList);

		CustomColumnPropertyAccessor columnPropertyAccessor = new CustomColumnPropertyAccessor(allocator, columns);
		// The filtered list is the row source, so row positions in the body refer to rows that
		// pass the filter, in sorted order.
		bodyDataProvider =  new CustomDataProvider(filteredList,columnPropertyAccessor);
		// bodyLayer must be assigned before the header stacks are built, because their
		// constructors read this field through the enclosing instance.
		bodyLayer = new BodyLayerStack(bodyDataProvider,new MatrixStringMatcher(filterCmb,columns),columns);
		
		// Build the column header layer stack
		DefaultColumnHeaderDataProvider columnData = new DefaultColumnHeaderDataProvider(properties);
		
		ColumnHeaderLayerStack columnlayer = new ColumnHeaderLayerStack(columnData);

		// Build the row header layer stack
		DefaultRowHeaderDataProvider rowdata = new DefaultRowHeaderDataProvider(bodyDataProvider);
		RowHeaderLayerStack rowLayer = new RowHeaderLayerStack(rowdata);

		// The sorter works on the sorted list beneath the filter, so changing the sort order does
		// not bypass the current filter.
		sorter = new MatrixSorter(columns, sortedList, columnPropertyAccessor, configRegistry, new DataLayer(columnData));
		// Wrapping the column header stack lets header clicks reach the sorter once
		// SingleClickSortConfiguration is added.
		sortHeaderLayer = new SortHeaderLayer<PinNumberModelPresenter>(columnlayer, sorter);

		// Build the corner layer stack
		DefaultCornerDataProvider cornerdata = new DefaultCornerDataProvider(columnData, rowdata);
		DataLayer cornerDataLayer = new DataLayer(cornerdata);
		// The corner takes its width from the row header and its height from the sort header
		// layer, so it lines up with both.
		CornerLayer cornerLayer = new CornerLayer(cornerDataLayer, rowLayer, sortHeaderLayer);

		// Build the grid layer
		GridLayer gridlayer = new GridLayer(bodyLayer, sortHeaderLayer, rowLayer, cornerLayer);

		// Passing false disables auto-configuration; configureMatrixView adds the configurations
		// itself and then calls configure.
		nattable = new NatTable(composite, gridlayer, false);

		nattable.setFont(composite.getFont());
		nattable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		nattable.setConfigRegistry(configRegistry);
		
	}
	
	/**
	 * Configure matrix view.
	 */
	private void configureMatrixView() {

		nattable.addConfiguration( new StyledColumnHeaderConfiguration(parent.getFont()));
		nattable.addConfiguration( new MatrixViewCellImageConfiguration());
		
		// The style configuration is kept in a field so the OSGi handler can rebuild the per-cell
		// styles after an update.
		cellStyleConfig=new MatrixViewCellStyleConfiguration(bodyDataProvider);
		nattable.addConfiguration(cellStyleConfig);
	
		nattable.addConfiguration(new DefaultNatTableStyleConfiguration());
		nattable.addConfiguration(new DefaultFreezeGridBindings());
		nattable.addConfiguration(new MatrixViewEditConfiguration(bodyDataProvider));

		// Shared by both popup menus, so the unfreeze item is visible only while the freeze layer
		// reports a frozen state.
		IMenuItemState freezeActiveState = new IMenuItemState() {

			@Override
			public boolean isActive(NatEventData natEventData) {
				return bodyLayer.getFreezeLayer().isFrozen();
			}
		};

		// A single clear-assignment item serves both menus and acts on the body selection layer at
		// the moment it is used.
		ClearAssignmentMenuContributionItem clearAssignItem=new ClearAssignmentMenuContributionItem(bodyLayer.getSelectionLayer(),bodyDataProvider,allocator);
		// register a popup menu for column header freeze/unfreeze
		nattable.addConfiguration(new AbstractUiBindingConfiguration() {

			@Override
			public void configureUiBindings(final UiBindingRegistry uiBindingRegistry) {
				// This matcher covers right clicks in the column header region only.
				uiBindingRegistry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, GridRegion.COLUMN_HEADER, MouseEventMatcher.RIGHT_BUTTON),
						(natTable, event)-> {
							// The menu is rebuilt on every right click, so its items reflect the
							// current freeze state and selection.
							Menu columnHeaderMenu = new PopupMenuBuilder(nattable).withFreezeColumnMenuItem()
									.withUnfreezeMenuItem()
									.withVisibleState("unfreezeMenuItem", freezeActiveState)
									.withContributionItem(clearAssignItem)
									.build();
							new PopupMenuAction(columnHeaderMenu).run(natTable, event);
						});


			}
		});

		// register a popup menu for body area freeze/unfreeze
		nattable.addConfiguration(new AbstractUiBindingConfiguration() {

			@SuppressWarnings("restriction")
			@Override
			public void configureUiBindings(final UiBindingRegistry uiBindingRegistry) {
				// A null region matches right clicks regardless of the grid region.
				uiBindingRegistry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, null, MouseEventMatcher.RIGHT_BUTTON),
						(natTable, event) -> {	// calc the position out of the contained grid layers by the
										// mouse event coordinates
										int columnPosition = natTable.getColumnPositionByX(event.x);
										int rowPosition = natTable.getRowPositionByY(event.y);

										// calc the index values out of the positions to work properly with
										// the HideIndicatorLayer and SortHeaderLayer
										int columnIndex = natTable.getColumnIndexByPosition(columnPosition);
										int rowIndex = natTable.getRowIndexByPosition(rowPosition);

										// With zero or one row selected, the clicked row becomes
										// the selection without shift or ctrl, so menu actions
										// target it; a larger selection is left intact.
										if (bodyLayer.getSelectionLayer().getSelectedRowCount() <= 1)  {
											bodyLayer.getSelectionLayer().selectRow(columnIndex, rowIndex, false, false);
										}
										Menu bodyMenu = new PopupMenuBuilder(nattable).withFreezePositionMenuItem(true)
												.withUnfreezeMenuItem()
												.withFreezeRowMenuItem()
												.withVisibleState("unfreezeMenuItem", freezeActiveState)
												.withContributionItem(clearAssignItem)
												.build();
										 new PopupMenuAction(bodyMenu).run(natTable, event);
									});
				
					}
		});

	
	
		nattable.addConfiguration(new SingleClickSortConfiguration());


		// Configurations added after configure() would not be applied, so every addConfiguration
		// call must come before it.
		nattable.configure();	// must be the last configuration line
		
	
	}
	
	/**
	 * Register event handlers.
	 */
	private void registerEventHandlers() {

		// Cell, column and row selection events all call highlightPins, so any change of selection
		// re-syncs the allocator's highlighted pins.
		bodyLayer.registerEventHandler(new ILayerEventHandler<CellSelectionEvent>() {
			@Override
			public void handleLayerEvent(CellSelectionEvent event) {
				highlightPins();
			}

			@Override
			public Class<CellSelectionEvent> getLayerEventClass() {
				return CellSelectionEvent.class;
			}


		});

		bodyLayer.registerEventHandler(new ILayerEventHandler<ColumnSelectionEvent>() {
			@Override
			public void handleLayerEvent(ColumnSelectionEvent event) {
				highlightPins();
			}

			@Override
			public Class<ColumnSelectionEvent> getLayerEventClass() {
				return ColumnSelectionEvent.class;
			}


		});

		bodyLayer.registerEventHandler(new ILayerEventHandler<RowSelectionEvent>() {
			@Override
			public void handleLayerEvent(RowSelectionEvent event) {
				highlightPins();
			}

			@Override
			public Class<RowSelectionEvent> getLayerEventClass() {
				return RowSelectionEvent.class;
			}


		});

	}
	
	
	/**
	 * The Class FunctionChangeEventHandler.
	 */
	private class FunctionChangeEventHandler implements EventHandler {

		/* (non-Javadoc)
		 * @see org.osgi.service.event.EventHandler#handleEvent(org.osgi.service.event.Event)
		 */
		@Override
		public void handleEvent(Event event)
		{

			// The work runs on the SWT display thread through asyncExec, and the disposal check
			// runs there because the view may have closed before the runnable executes.
			Display.getDefault().asyncExec(() -> {
				if (nattable == null || nattable.isDisposed())
					return;



				// Per-cell style entries are removed and registered again from the current pin
				// models so colours follow the update; VisualRefreshCommand then repaints the
				// grid.
				if (cellStyleConfig!=null)
				{
					cellStyleConfig.unregisterConfiguredAttributes(nattable.getConfigRegistry());
					cellStyleConfig.configureRegistry(nattable.getConfigRegistry());
					
					nattable.doCommand(new VisualRefreshCommand());

				}
				// Every currently selected cell is added again to the selection model at its
				// position before highlightPins reads the selected rows.
				Collection<ILayerCell> cells=bodyLayer.getSelectionLayer().getSelectedCells();

				for (ILayerCell cell : cells) 
				{
					bodyLayer.getSelectionLayer().getSelectionModel().addSelection(cell.getColumnPosition(), cell.getRowPosition());
				}

				highlightPins();

				// Updated values can change row order, so a sorted column is sorted again in its
				// current direction without accumulating, and the SortColumnEvent lets the layers
				// above refresh.
				int sortedColumnIndex = sorter.getSortedColumnIndex();
				if (sorter.isColumnIndexSorted(sortedColumnIndex)) {
					sorter.sort(sortedColumnIndex, sorter.getSortDirection(sortedColumnIndex), false);

					SortColumnEvent sortEvent = new SortColumnEvent(sortHeaderLayer, sortedColumnIndex);

					sortHeaderLayer.fireLayerEvent(sortEvent);

				}

			});

		}
	}
	
	/**
	 * The Class ColumnHeaderLayerStack.
	 */
	public class ColumnHeaderLayerStack extends AbstractLayerTransform {

		/**
		 * Instantiates a new column header layer stack.
		 *
		 * @param dataProvider the data provider
		 */
		public ColumnHeaderLayerStack(IDataProvider dataProvider) {
			DataLayer dataLayer = new DataLayer(dataProvider);
	
			// Tying the header to bodyLayer and its selection layer makes header columns follow
			// body column positions and show column selection; this is why bodyLayer must exist
			// first.
			ColumnHeaderLayer colHeaderLayer = new ColumnHeaderLayer(dataLayer, bodyLayer, bodyLayer.getSelectionLayer());
			
			setUnderlyingLayer(colHeaderLayer);
		}
		
	}
	
	/**
	 * The Class RowHeaderLayerStack.
	 */
	public class RowHeaderLayerStack extends AbstractLayerTransform {

		/**
		 * Instantiates a new row header layer stack.
		 *
		 * @param dataProvider the data provider
		 */
		public RowHeaderLayerStack(IDataProvider dataProvider) {
			// The row header data layer uses a default column width of 50 and a default row height
			// of 20 pixels.
			DataLayer dataLayer = new DataLayer(dataProvider, 50, 20);
			

			// Like the column header, the row header follows body row positions and row selection
			// through bodyLayer.
			RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(dataLayer, bodyLayer, bodyLayer.getSelectionLayer());
			setUnderlyingLayer(rowHeaderLayer);
		}
	
	}
}
