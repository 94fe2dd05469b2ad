/*
 * Lets the user type a register name, with content-assist completions, and shows what it finds in
 * one of two layouts. The layout depends on whether the current MCU group uses a PDF-based
 * database. For PDF groups, an ICEpdf Swing viewer is embedded through an SWT_AWT bridge and jumps
 * to the register's bookmark. For other groups, a read-only text field and a browser show the
 * information and HTML held by a register search worker. Enter and the Go button both lead to
 * buttonSelected, whose finally block refreshes whichever layout is active. Group switches go
 * through updateRegisterComposite, and each create method first disposes the other layout through
 * disposeInfoView. A gray hint pattern, chosen from the group prefix, is painted in the input
 * field while it is empty.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.Activator;
import com.velrator.tools.smartmanual.Messages;
import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.control.PDFInformation;
import com.velrator.tools.smartmanual.control.QueryData;
import com.velrator.tools.smartmanual.model.ManualInfo;

import java.awt.Frame;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.icepdf.core.pobjects.OutlineItem;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.util.ViewerPropertiesManager;

/**
 *  The Register Information View. 
 */
public class RegisterComposite extends Composite implements ITargetMcuListener {
	private static final String	ALPHABET					= 
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String	NUMBERS						= 
		"0123456789";
	private static final String	SPECIALS					=
		"_*?->.[]()";	
	/**
	 * Letters, digits and register-name punctuation. Because auto-activation is enabled, typing
	 * any of these characters opens the completion popup by itself.
	 */
	private static final String	PROPOSAL_ACTIVATION_CHARS	= 
		ALPHABET + NUMBERS + SPECIALS;
	/**
	 * Hint patterns painted in the empty input field. getWatermarkText picks one by the prefix of
	 * the target group.
	 */
	private static final String	RL78_WATERMARK				= "XXXX";
	private static final String	RX_WATERMARK				= "XXXX.YYYY.BIT.ZZZZ";
	private static final String RA_WATERMARK 				= "R_XXXX->YYYY_b.ZZZZ";
	private static final String RE_WATERMARK 				= "XXXX->YYYY_b.ZZZZ";
	
	private static final int	GRID_WIDTH_INT = 200;
	/**
	 * Zero-length results. Each return hands out a clone rather than the shared array.
	 */
	private static final IContextInformation[] NO_CONTEXTS = new IContextInformation[0];
	private static final ICompletionProposal[] NO_COMPLETIONS =	new ICompletionProposal[0];
	
	/**
	 * At most one listener is installed at a time. addWatermark removes the previous one first, so
	 * switching layouts never stacks two hints.
	 */
	private PaintListener				watermarkPaintListener;
	/**
	 * Created in the constructor on this composite's display and released in dispose().
	 */
	private Font 						watermarkFont;
	
	private SmartManualView	smartManualView;
	private ITextViewer		textViewer;
	private ContentAssistant assistant;
	private Button			buttonGo;
	private Label			labelTarget;
	private Text textRegisterInfo;
	private Browser browserData;
	private RegisterCompleteWorker	workRegisterComplete;
	private RegisterSearchWorker	workRegisterSearch;
	private KeywordSearchWorker		workKeywordSearch;

	private	static final String STRING_FORMAT_TARGETDEVICE =
		Messages.RegisterComposite_FORMAT_TARGETDEVICE;
	private static final String STRING_LABEL_BUTTONGO =
		Messages.RegisterComposite_LABEL_BUTTONGO;
	
	/**
	 * Set only while the PDF layout exists. disposeInfoView disposes the controller and drops both
	 * references.
	 */
	private SwingController controller;
	private SwingViewBuilder factory;

	/**
	 * A non-null bridgeComposite marks the PDF layout as active, and a non-null browserData marks
	 * the text/browser layout. disposeInfoView and both create methods rely on this.
	 */
	private Composite bridgeComposite;
	private Frame pdfViewerComposite;

	/**
	 * The constructor stores the group with '/' separators, while updateRegisterComposite and
	 * showOnView store the value exactly as received. displayRL78Data converts '/' back to '_'
	 * before comparing with TargetMcuManager.
	 */
	private String mcuGroup = ""; //$NON-NLS-1$
	/**
	 * Bookmark found by the latest displayRL78Data call. The lambda it queues on the Swing thread
	 * reads it later.
	 */
	private OutlineItem outlineItem=null;

	/** 
	 * Constructor. 
	 * @param parentView 	parent view.
	 * @param parent		parent composite.
	 * @param style			SWT style.
	 * */
	public RegisterComposite( SmartManualView parentView, Composite parent, int style )
	{
		super( parent, style );
		
		this.watermarkFont = new Font( this.getDisplay(), "Arial", 8, SWT.ITALIC );
		this.smartManualView = parentView;
		this.workRegisterComplete = new RegisterCompleteWorker();
		this.workRegisterSearch   = new RegisterSearchWorker();
		// Both search workers report target changes back to this composite. dispose() unregisters
		// them.
		this.workRegisterSearch.addTargetMcuListener( this );
		this.workKeywordSearch = new KeywordSearchWorker();
		this.workKeywordSearch.addTargetMcuListener( this );

		// Three columns: input field, Go button, target label. The info widgets created later span
		// all three.
		this.setLayout( new GridLayout( 3, false ) );		
		this.textViewer = new TextViewer( this, SWT.SINGLE | SWT.BORDER );
		GridData gData = new GridData( SWT.LEFT, 
				SWT.FILL, false, false, 1, 1 );
		gData.widthHint = GRID_WIDTH_INT; // pixel
		this.textViewer.getTextWidget().setLayoutData( gData );
		// The assist processor reads viewer.getDocument(), so a document must exist before any
		// proposals are computed.
		this.textViewer.setDocument( new Document() );
		
		this.assistant = new ContentAssistant();
		// Sorts proposals by display string with String.compareTo, which is case-sensitive, so
		// "ADCR" sorts before "adcr". If either proposal is null the pair counts as equal.
		assistant.setSorter( ( proposal1, proposal2 ) -> {
        if( proposal1 != null && proposal2 != null ) {
            return proposal1.getDisplayString().compareTo( proposal2.getDisplayString() );
        } else {
            return 0;
        }
    } );
		
		
		// generate content assistant
		IContentAssistProcessor contentAssistProcessor = new IContentAssistProcessor() {
			@Override
			public ICompletionProposal[] computeCompletionProposals( ITextViewer viewer, int offset )
			{
				try {
					// Runs on every request. A SmartManualViewException from here or from
					// makeCompleteList ends in an empty proposal array plus a log entry.
					workRegisterComplete.preprocessing();
					
					IDocument document = viewer.getDocument();
					// The whole field text is matched, not only the text before the caret; offset
					// is ignored.
					String input = document.get();

					List<String> proposals = workRegisterComplete.makeCompleteList(input);
					if (proposals == null) {
						// A group without a name parser has no proposals.
						return RegisterComposite.NO_COMPLETIONS.clone();
					}
					
					ICompletionProposal[] result = new ICompletionProposal[proposals.size()];
					for( int i = 0; i < proposals.size(); i++ )
					{
						// Each name is wrapped in a TextRegisterProposals bound to this
						// composite's viewer.
						result[i] = new TextRegisterProposals( proposals.get(i), textViewer );
					}
					
					return result;
					
				} catch (SmartManualViewException e) {
					// Cannot create list. 
					Activator.logException("Can not create a list of candidate names.", e);
					return RegisterComposite.NO_COMPLETIONS.clone();
				}
			}

			@Override
			public IContextInformation[] computeContextInformation( ITextViewer viewer, int offset )
			{
				// No context information is ever offered, so the context activation characters
				// below never bring anything up.
				return RegisterComposite.NO_CONTEXTS.clone();
			}

			@Override
			public char[] getCompletionProposalAutoActivationCharacters()
			{
				return PROPOSAL_ACTIVATION_CHARS.toCharArray();
			}

			@Override
			public char[] getContextInformationAutoActivationCharacters()
			{
				return new char[] { '>', '<' };
			}

			@Override
			public IContextInformationValidator getContextInformationValidator()
			{
				return null;
			}

			@Override
			public String getErrorMessage()
			{
				return "";
			}
		};
		// The single-line field has only the default content type, so one processor covers all of
		// its text.
		assistant.setContentAssistProcessor( contentAssistProcessor, IDocument.DEFAULT_CONTENT_TYPE );
		assistant.install( textViewer );
		assistant.enableAutoActivation( true );
		
		/////////////////////////////////////////////////////
		// key listener
		/////////////////////////////////////////////////////
		// shortcut key.
		( (TextViewer)this.textViewer ).getControl().addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
				switch(e.keyCode)
				{
				case SWT.CR :
					buttonSelected();
					break;
					
				case SWT.BS :
				case SWT.DEL :
				case SWT.CTRL :
					
					// An empty field gets no popup, so clearing the input closes the suggestions.
					if (!"".equals(textViewer.getTextWidget().getText())) {
				    	assistant.showPossibleCompletions();
				    }
					break;
				}
			}
		});
		/////////////////////////////////////////////////////

		
		this.buttonGo = new Button( this, SWT.NONE );
		GridData gd = new GridData(); 
		gd.horizontalAlignment = SWT.LEFT; 
		buttonGo.setLayoutData( gd );
		buttonGo.setText( RegisterComposite.STRING_LABEL_BUTTONGO );
		this.buttonGo.addSelectionListener( new SelectionListener() {

			@Override
			public void widgetSelected( SelectionEvent e )
			{
				buttonSelected();
			}

			@Override
			public void widgetDefaultSelected( SelectionEvent e )
			{
			}
		} );
		this.labelTarget = new Label( this, SWT.NONE );
		this.labelTarget.setLayoutData( new GridData( SWT.FILL, 
				SWT.FILL, true, false ) );
		
		// "-" stands in until a target group is known.
		String	targetLabelText = String.format( RegisterComposite.STRING_FORMAT_TARGETDEVICE, "-" );
		this.labelTarget.setText( targetLabelText );
		
		// Underscores become slashes, so a group stored as "A_B" is shown and kept as "A/B".
		this.mcuGroup = TargetMcuManager.getInstance().getTargetMcuGroup().replace( "_", "/" );
		// A PDF-based database gets the embedded viewer; any other group gets the info text and
		// browser.
		if(DatabaseManager.isPDFBasedDatabase(this.mcuGroup))
		{	
			createRL78View();
		}
		else
		{
			createRXView();
		}
	}

	private void createRL78View() 
	{		
		// Builds the PDF layout only once. Later calls just refresh the watermark.
		if(this.bridgeComposite == null) 
		{
			// bridgeComposite is null here, so this disposes the info text and browser of the
			// other layout.
			disposeInfoView();
			
			if(this.smartManualView.getItemKeyword() != null) 
			{
				this.smartManualView.getItemKeyword().dispose();
			}
			
			this.labelTarget.setText( String.format( RegisterComposite.STRING_FORMAT_TARGETDEVICE,
					this.mcuGroup.replace("_", "/") ) );
			// SWT.EMBEDDED is required for SWT_AWT.new_Frame to host an AWT frame inside this
			// composite.
			this.bridgeComposite = new Composite(this, SWT.EMBEDDED | SWT.NO_BACKGROUND | SWT.MULTI);
		
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
			this.bridgeComposite.setLayoutData( gd );
		
			// AWT frame inside the bridge. The viewer panel is added to it later on the Swing
			// thread.
			this.pdfViewerComposite =  SWT_AWT.new_Frame(bridgeComposite);

			/** inspector for swing controller */
			this.controller = new SwingController();
		
			Properties props = new Properties();
			props.put("application.showLocalStorageDialogs", "false");

			// create a factory abd set some configuration properties.
			ViewerPropertiesManager properties = ViewerPropertiesManager.getInstance();

			//properties
			properties.setBoolean("application.toolbar.show.utility", false);
			properties.setBoolean("application.toolbar.show.pagenav", false);
			properties.setBoolean("application.toolbar.show.zoom", false);
			properties.setBoolean("application.toolbar.show.fit", false);
			properties.setBoolean("application.toolbar.show.rotate", false);
			properties.setBoolean("application.toolbar.show.tool", false);
			properties.setBoolean("application.toolbar.show.annotation", false);
			properties.setBoolean("application.toolbar.show.forms", false);		
			properties.setBoolean("application.toolbar.show.fullscreen", false);
			properties.setBoolean("application.toolbar.show.search", false);

			properties.setBoolean("application.statusbar", false);
		
			// The builder takes the shared properties instance, in which every toolbar group and
			// the status bar were just turned off, leaving only the page view.
			this.factory = new SwingViewBuilder(this.controller, properties);
		
			// Swing components are built on the AWT event thread, so the panel shows up after this
			// method and layout() have already returned.
			SwingUtilities.invokeLater(()-> {
					// build the viewer panel
					
					final JPanel viewerComponentPanel = factory.buildViewerPanel();
					final JFrame applicationFrame = new JFrame();
					applicationFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					applicationFrame.getContentPane().add(viewerComponentPanel);
				
					// An AWT component has only one parent, so this add moves the panel out of
					// applicationFrame's content pane into the embedded frame.
					pdfViewerComposite.add(viewerComponentPanel);
					pdfViewerComposite.repaint();
					applicationFrame.pack();
				}
			);
			
			// Re-lays out so the new bridge takes its three-column, fully growing cell.
			this.layout();
		}
		addWatermark();
	}

	/**
	 * Disposes whichever layout is active. When a bridge exists, only the PDF parts are released
	 * and the text and browser are left alone.
	 */
	private void disposeInfoView() {
		if(this.bridgeComposite != null) 
		{
			this.bridgeComposite.dispose();
			this.bridgeComposite = null;
			if(this.controller != null)
			{
				// The controller is nulled after disposal so the null checks in showOnView and
				// updateRegisterComposite skip it.
				this.controller.dispose();
				this.controller = null;
			}
			if(this.factory != null)
			{
				this.factory = null;
			}
		}
		else
		{
			if(this.textRegisterInfo != null)
			{
				this.textRegisterInfo.dispose();
				this.textRegisterInfo = null;
			}
			if(this.browserData != null)
			{
				this.browserData.dispose();
				this.browserData = null;
			}
		}
	}
	/**
	 * Updates the target label on every call. The text and browser widgets are built only when
	 * browserData is null, so switching from the PDF layout disposes the bridge first.
	 */
	private void createRXView() 
	{
		// A null or empty group shows "-" instead of a blank name.
		if(this.mcuGroup != null && !this.mcuGroup.isEmpty()) 
		{
			this.labelTarget.setText( String.format( RegisterComposite.STRING_FORMAT_TARGETDEVICE,this.mcuGroup ) );
		} 
		else 
		{
			this.labelTarget.setText( String.format( RegisterComposite.STRING_FORMAT_TARGETDEVICE, "-" ) );
		}
		
		if(this.browserData == null) {
			
			disposeInfoView();
		
			// Fixed 50-pixel info area above the browser, which takes the remaining height.
			this.textRegisterInfo = new Text( this, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER );
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
			gd.heightHint = 50;
			
			this.textRegisterInfo.setLayoutData( gd );
			// The keyword wrapper gets the group before the browser is constructed with it.
			this.workKeywordSearch.getSearchManualWrapper().setTargetMcuGroup(this.mcuGroup);
			this.browserData = new LinkSupportedBrowser( smartManualView, this, SWT.BORDER, 
					this.workKeywordSearch.getSearchManualWrapper() );
			this.browserData.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 3, 1) );
			
			// Fills the info field from the search worker right away, before any search.
			refreshDisplayInfo();
			this.layout();
		}
		
		addWatermark();
	}

	/**
	 * Reads the input and, for a non-PDF group with a non-empty name, runs a register search. For
	 * PDF groups nothing is searched here; the finally block's refreshDisplayAll opens the
	 * bookmark instead. The finally block runs even after the early returns in the catch blocks.
	 */
	private void buttonSelected()
	{
		try {
			String registerName = this.textViewer.getTextWidget().getText();
			
			if ( registerName.equals( "" ) )
			{
				// An empty field becomes a KEYWORD_EMPTY error, which the catch below turns into a
				// message or a stack trace.
				throw new SmartManualViewException( SmartManualViewException.ErrorType.KEYWORD_EMPTY );
			}
			this.workRegisterSearch.preprocessing();
			if(!this.mcuGroup.isEmpty() && !DatabaseManager.isPDFBasedDatabase(this.mcuGroup))
			{
				this.workRegisterSearch.searchRegister( registerName );
			}
		} catch ( SmartManualViewException e ) {
			// Errors meant for the user go to the view's message area; internal ones are only
			// printed. Either way the search worker is reset.
			if ( !e.isInternalError() )
			{
				// notify error.
				smartManualView.showMessage( e.getErrorMessage() );
			}
			else
			{
				// internal error.
				e.printStackTrace();
			}
			this.workRegisterSearch.initialize();
			
			return;
			
		} catch ( Exception e ) {

			e.printStackTrace();
			this.workRegisterSearch.initialize();
			this.targetMcuChanged( "" );
			
			return;
			
		} finally {
			// display result.
			refreshDisplayAll();
		}
	}


	/**
	 * PDF groups jump to the bookmark only when the input is non-empty. Other groups need
	 * textRegisterInfo and browserData, which createRXView builds for them.
	 */
	private void refreshDisplayAll()
	{
		if(DatabaseManager.isPDFBasedDatabase(this.mcuGroup))
		{
			if(!this.textViewer.getTextWidget().getText().isEmpty())
			{
				displayRL78Data();
			}
		}
		else
		{
			refreshDisplayInfo();
			refreshDisplayHtml();
		}
	}
	
	private void refreshDisplayInfo()
	{
		String strInfo = this.workRegisterSearch.getRegisterInforation();

		this.textRegisterInfo.setText(strInfo);
	}
	
	/**
	 * Chooses the hint, swaps out any old paint listener, and attaches the new one only if the
	 * field is empty at this moment. If it holds text now, no hint appears until the next call,
	 * even after the field is cleared.
	 */
	private void addWatermark() 
	{
		 String watermarkText = getWatermarkText();
		 StyledText styledText = this.textViewer.getTextWidget();
		 
		 // Remove existing paint listener
		 if (watermarkPaintListener != null) {
		     styledText.removePaintListener(watermarkPaintListener);
		     watermarkPaintListener = null;
		 }
		 
		 // Define watermark color
		 Color watermarkColor = this.getDisplay().getSystemColor(SWT.COLOR_GRAY); 
		 
		 // Create and store paint listener
		    createWatermarkPaintListener(watermarkText, watermarkColor, styledText);
		 
		 // Add paint listener only if the content is empty
		 if (styledText.getText().isEmpty()) {
		     styledText.addPaintListener(watermarkPaintListener);
		 }
	}

	/**
	 * The listener checks for empty text on every paint, so typing hides the hint without removing
	 * the listener.
	 */
	private void createWatermarkPaintListener( String watermarkText, Color watermarkColor, StyledText styledText ) {
		watermarkPaintListener = new PaintListener () {
		    public void paintControl (PaintEvent e) {   
		        // Only draw watermark if text is empty
		        if (styledText.getText().isEmpty()) {
		            GC gc = e.gc;
		            
		            // Use the custom font (italic)
		            gc.setFont(watermarkFont);
		            
		            // Set text color
		            gc.setForeground(watermarkColor);
		            
		            // Get text dimensions for centering
		            Point size = gc.textExtent(watermarkText);
		            
		            // Left position follows the text widget bounds
		            int x = textViewer.getTextWidget().getBounds().x;
		            
		            // Center vertically in the client area
		            int y = (textViewer.getTextWidget().getClientArea().height - size.y) / 2;
		            
		            // Draw the watermark
		            gc.drawText(watermarkText, x, y, true);
		        }
		    }
		};
	}

	/**
	 * Maps the group prefix to a hint pattern and returns "" for an unknown prefix or a worker
	 * exception. For RZ groups the naming style is read from the first completion of "R": a
	 * leading "R_" selects the RA pattern, a '.' selects the RX pattern, and anything else selects
	 * the RL78 pattern. For example, a first completion "R_ABC" gives "R_XXXX->YYYY_b.ZZZZ".
	 */
	private String getWatermarkText() {
		String result = ""; //$NON-NLS-1$
		// Probe text used to get a sample completion from the worker.
		String input = "R";
		try {
			this.workRegisterComplete.preprocessing();
	        TargetMcuManager manager = this.workRegisterComplete.getTargetMcuManager();
	        String targetMcu = manager.getTargetMcuGroup();
	        
	        if ( targetMcu.startsWith( "RL78" ) ) {
	        	
	            result = RegisterComposite.RL78_WATERMARK;
	            
	        } else if ( targetMcu.startsWith( "RX" ) ) {
	        	
	            result = RegisterComposite.RX_WATERMARK;
	            
	        } else if ( targetMcu.startsWith( "RA" ) || 
	                    targetMcu.startsWith( "RISC" ) ) {
	        	
	            result = RegisterComposite.RA_WATERMARK;
	            
	        } else if ( targetMcu.startsWith( "RE" ) || 
	                    targetMcu.startsWith( "DA" ) ) {
	        	
	            // The returned list is ignored here. If this call throws, result is still "" and
	            // no hint is shown.
	            this.workRegisterComplete.makeCompleteList( input );
	            result = RegisterComposite.RE_WATERMARK;
	            
	        } else if ( targetMcu.startsWith( "RZ" ) ) {
	        	
	            List<String> proposals = this.workRegisterComplete.makeCompleteList( input );
	            if ( proposals == null || proposals.isEmpty() ) {
	                // No completion to read the naming style from: no hint.
	                return result;
	            }
	            String firstResult = proposals.get( 0 );
	            
	            if ( firstResult.startsWith( "R_" ) ) {
	            	
	                result = RegisterComposite.RA_WATERMARK;
	                
	            } else if ( firstResult.contains( "." ) ) {
	            	
	                result = RegisterComposite.RX_WATERMARK;
	                
	            } else {
	            	
	                result = RegisterComposite.RL78_WATERMARK;
	            }
	        }
	    } catch ( SmartManualViewException e ) {
	        // Ignore
	        	
	    }
	    
	    return result;
	}

	private void refreshDisplayHtml()
	{
		String strHtmlData = this.workRegisterSearch.getHtmlData();
		
		this.browserData.setText(strHtmlData);
	}
	
	/**
	 * Splits input of the form "NAME (MODULE)", looks the name up in the database's manual infos,
	 * and queues the PDF viewer to follow the matching bookmark. For example, "adcr (adc)" gives
	 * register "ADCR" and module "ADC". The module text is not trimmed, so spaces inside the
	 * parentheses stay in it and then fail the equalsIgnoreCase test below.
	 */
	private void displayRL78Data()
	{
		QueryData queryData = new QueryData();
		SearchManualWrapper searchManualWrapper = new SearchManualWrapper();
		searchManualWrapper.setTargetMcuGroup(mcuGroup);
		
		List<ManualInfo> manualInfors = DatabaseManager.getInstance().getManualInfos();
		PDFInformation pdfInfo = DatabaseManager.getInstance().getPdfInformation();
		
		if(pdfInfo != null )
		{	
			String pdfPath = pdfInfo.getPdfPath();
			String input = this.textViewer.getTextWidget().getText();
			
			if(input != null && !input.isEmpty())
			{
				String register = null;
				String module = "";
				
				// The text before the first '(' becomes the register name; without a '(' the whole
				// trimmed input is used.
				register = input.split("\\(")[0].trim().toUpperCase();
				if(input.contains("(")) 
				{
					int open = input.indexOf('(');
					int close = input.lastIndexOf(')');
					// a missing closing parenthesis takes the rest of the input
					module = (close > open ? input.substring(open + 1, close) : input.substring(open + 1)).toUpperCase();
				}
				// Cleared first so a failed lookup never reuses the previous bookmark.
				outlineItem = null;	
					
				List<ManualInfo> infoResult = queryData.getManualInfos(register, manualInfors);
				// With several matches, only one whose module equals the parsed module is used; if
				// none matches, nothing is shown. A single match is used whatever the module, and
				// no match shows nothing.
				if(infoResult.size()>1) 
				{	
					for (ManualInfo manualInfo : infoResult) 
					{
						if(manualInfo.getModule().equalsIgnoreCase(module))
						{
							outlineItem = PDFInformation.getOutLineItem(manualInfo.getBookmark());
							break;
						}
					}
				}
				else if(infoResult.size()==1) 
				{
					String bookmark = infoResult.get(0).getBookmark();
					outlineItem = PDFInformation.getOutLineItem(bookmark);
				}
				
				if(outlineItem!=null)
				{
					// Runs on the Swing thread. It opens the PDF only when no document is loaded
					// and the group still equals the manager's current group with '/' turned back
					// into '_', then sets zoom 1.2 and a single-column view before jumping to the
					// bookmark.
					SwingUtilities.invokeLater( () -> {
						if(this.controller.getDocument() == null)
						{
							if(TargetMcuManager.getInstance().getTargetMcuGroup().equalsIgnoreCase(mcuGroup.replace("/", "_")))
							{
								this.controller.openDocument(pdfPath);
								this.controller.setZoom(1.2f);
								this.controller.setPageViewMode(DocumentViewControllerImpl.ONE_COLUMN_VIEW, true);
							}							
						}
						this.controller.followOutlineItem(outlineItem);
					} );
				}
			}
		}
		else
		{
			// Without PDF information the user gets the no-database message instead of a view.
			smartManualView.showMessage( Messages.SmartManualViewException_ERR_MESSAGE_DB_NONE );
		}
	}
	/**
	 *  Disposes the Register Information View.
	 */
	@Override
	public void dispose()
	{
		// super.dispose() disposes the child widgets. The info fields are nulled before
		// disposeInfoView, so that call releases only the PDF controller and bridge references.
		super.dispose();
		
		this.smartManualView	= null;
		this.textViewer			= null;
		this.buttonGo			= null;
		this.labelTarget		= null;
		this.textRegisterInfo   = null;
		this.browserData		= null;
		this.mcuGroup 			= ""; //$NON-NLS-1$
		
		disposeInfoView();
		this.watermarkFont.dispose();
		
		if (this.workRegisterComplete != null) {
			this.workRegisterComplete.dispose();
			this.workRegisterComplete = null;
		}
		if (this.workRegisterSearch != null) {
			this.workRegisterSearch.removeTargetMcuListener( this );
			this.workRegisterSearch.dispose();
			this.workRegisterSearch = null;
		}
		this.workKeywordSearch.removeTargetMcuListener( this );
	}
	
	void displaySearch( String query )
	{
		// Moves a bracketed index after "_b", turning "ABC[3]_b.DEF" into "ABC_b[3].DEF". Only the
		// first occurrence is changed. The result then runs through the same path as pressing Go.
		query = query.replaceFirst("(\\[[0-9]+\\])_b\\.", "_b$1." );
		this.textViewer.getTextWidget().setText(query);
		this.buttonSelected();
		return;
	}

	/**
	 * Ignores null. It makes sure the PDF layout exists, syncs the group into TargetMcuManager and
	 * the completion worker, and writes "NAME (MODULE)" into the field in the form displayRL78Data
	 * parses. It closes any open document so the queued lambda reopens the PDF before following
	 * the bookmark.
	 */
	public void showOnView( ManualInfo  manualInfo)
	{
		if( manualInfo  != null )
		{
			if ( this.bridgeComposite == null) {
				createRL78View();
			}
			
			this.mcuGroup = DatabaseManager.getMCUGroup();
	    	TargetMcuManager targetMcuManager = TargetMcuManager.getInstance();
	    	targetMcuManager.setMCUGroup(mcuGroup);
	    	this.workRegisterComplete.setTargetMcuManager(targetMcuManager);
	    	if(!manualInfo .getModule().isEmpty()) {
				this.textViewer.getTextWidget().setText(manualInfo.getName()  + " (" + manualInfo .getModule() + ")");
			} else {
				this.textViewer.getTextWidget().setText(manualInfo.getName());
			}
			this.labelTarget.setText( String.format( RegisterComposite.STRING_FORMAT_TARGETDEVICE, this.mcuGroup ) );
			if(this.controller != null && this.controller.getDocument() != null) {
				this.controller.closeDocument();
			}			
			
			displayRL78Data();
			// Focus moves to the embedded AWT frame so the viewer receives keyboard input.
			this.pdfViewerComposite.setFocusable(true);
			this.pdfViewerComposite.requestFocus();
		}
	}

	@Override
	public void targetMcuChanged(String targetMcu) {
	}

	/**
	 * On a group change (compared ignoring case), clears the input, search data, info text and
	 * browser history. It then rebuilds the layout the new group's database needs. PDF groups also
	 * close the open document before the new group is stored.
	 */
	public void updateRegisterComposite(String targetMcu) {
		String	targetLabelText;
		
		if ( targetMcu.isEmpty() ) {
			targetLabelText = String.format( RegisterComposite.STRING_FORMAT_TARGETDEVICE, "-" ); //$NON-NLS-1$
		} else {
			targetLabelText = String.format( RegisterComposite.STRING_FORMAT_TARGETDEVICE, targetMcu );
		}
		
		if(!this.mcuGroup.equalsIgnoreCase(targetMcu)) {
			
			this.textViewer.getTextWidget().setText(""); //$NON-NLS-1$
			this.workRegisterSearch.resetData();
			if(this.textRegisterInfo != null) {
				this.textRegisterInfo.setText(this.workRegisterSearch.getDefaultRegisterInfo());
			}
			if(this.browserData != null) {
				((LinkSupportedBrowser)this.browserData).clearBrowsingHistory();
				this.browserData.setText(""); //$NON-NLS-1$
			}
		}
		this.labelTarget.setText( targetLabelText );
		
		if(DatabaseManager.isPDFBasedDatabase(targetMcu))
		{
			if(!this.mcuGroup.equalsIgnoreCase(targetMcu))
			{
				if(this.controller != null)
				{
					this.controller.closeDocument();
				}
				this.mcuGroup = targetMcu;
			}
			
			createRL78View();
		}
		else
		{
			this.mcuGroup = targetMcu;
			createRXView();
		}
	}
	/**
	 * Returns null while the PDF layout is active or after dispose.
	 */
	public Browser getBrowser() {
		return browserData;
	}
}
