// Stand-in for JavaFX's SWT interop class javafx.embed.swt.FXCanvas (javafx-swt, which no registry serves): an SWT
// Canvas that shows a JavaFX Scene. JavaFX is started in its embedding mode for SWT: the SWT UI thread is also the
// JavaFX application thread, and SWT's GDK event handler stays chained behind JavaFX's. JavaFX draws the scene into
// pixels that the canvas paints; the canvas hands its mouse, wheel, menu, key and focus events to the scene. Pop-ups
// of the scene (context menus, tooltips, menu buttons) are JavaFX windows placed by the canvas' screen location.
// Only what the project calls: the constructor and setScene.
package javafx.embed.swt;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import com.sun.javafx.application.PlatformImpl;
import com.sun.javafx.cursor.CursorFrame;
import com.sun.javafx.embed.AbstractEvents;
import com.sun.javafx.embed.EmbeddedSceneInterface;
import com.sun.javafx.embed.EmbeddedStageInterface;
import com.sun.javafx.embed.HostInterface;
import com.sun.javafx.stage.EmbeddedWindow;

import javafx.application.Platform;
import javafx.scene.Scene;

public class FXCanvas extends Canvas {

	private static boolean fxStarted;

	private final Host host = new Host();
	private EmbeddedWindow stage;
	private EmbeddedStageInterface stagePeer;
	private EmbeddedSceneInterface scenePeer;
	private int width;
	private int height;
	private int[] frame = new int[0];
	private int prefWidth = SWT.DEFAULT;
	private int prefHeight = SWT.DEFAULT;
	private int buttonsDown;
	private final Listener shellMoved = e -> placeStage();
	private final Listener ungrabOnClick = e -> {
		if (stagePeer != null) {
			stagePeer.focusUngrab();
		}
	};

	/**
	 * Unlike JavaFX's FXCanvas, this stub sets up no SWT drop target or drag source, so nothing
	 * can be dragged into or out of the scene.
	 */
	public FXCanvas(Composite parent, int style) {
		super(parent, style | SWT.NO_BACKGROUND);
		startFx(getDisplay());
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> resized());
		addListener(SWT.Move, e -> placeStage());
		getShell().addListener(SWT.Move, shellMoved);
		addListener(SWT.MouseDown, e -> mouse(e, AbstractEvents.MOUSEEVENT_PRESSED));
		addListener(SWT.MouseUp, e -> mouse(e, AbstractEvents.MOUSEEVENT_RELEASED));
		addListener(SWT.MouseMove, e -> mouse(e, buttonsDown != 0 ? AbstractEvents.MOUSEEVENT_DRAGGED
				: AbstractEvents.MOUSEEVENT_MOVED));
		addListener(SWT.MouseEnter, e -> mouse(e, AbstractEvents.MOUSEEVENT_ENTERED));
		addListener(SWT.MouseExit, e -> mouse(e, AbstractEvents.MOUSEEVENT_EXITED));
		addListener(SWT.MouseVerticalWheel, this::wheel);
		addListener(SWT.MenuDetect, this::menu);
		addListener(SWT.KeyDown, e -> key(e, AbstractEvents.KEYEVENT_PRESSED));
		addListener(SWT.KeyUp, e -> key(e, AbstractEvents.KEYEVENT_RELEASED));
		addListener(SWT.FocusIn, e -> focus(true));
		addListener(SWT.FocusOut, e -> focus(false));
		addListener(SWT.Dispose, e -> {
			getShell().removeListener(SWT.Move, shellMoved);
			getDisplay().removeFilter(SWT.MouseDown, ungrabOnClick);
			setScene(null);
		});
	}

	/** Starts JavaFX once, on the SWT UI thread, which then is JavaFX's application thread too. */
	private static void startFx(Display display) {
		if (fxStarted) {
			return;
		}
		fxStarted = true;
		long eventProc = 0;
		try {
			Field field = Display.class.getDeclaredField("eventProc");
			field.setAccessible(true);
			eventProc = field.getLong(display);
		} catch (ReflectiveOperationException | RuntimeException e) {
			// JavaFX then hands the events of SWT's windows straight to GTK
		}
		System.setProperty("com.sun.javafx.application.type", "FXCanvas");
		System.setProperty("javafx.embed.isEventThread", "true");
		System.setProperty("javafx.embed.eventProc", String.valueOf(eventProc));
		// no GTK grabs for the scene's pop-ups: they would take the focus from SWT, which closes them again; a click
		// elsewhere closes them through grabFocus/ungrabFocus below
		System.setProperty("glass.disableGrab", "true");
		PlatformImpl.startup(() -> {
		});
		Platform.setImplicitExit(false);
	}

	/**
	 * Shows the scene in this canvas; null removes the shown one.
	 */
	public void setScene(Scene scene) {
		// No checkWidget call here: JavaFX's FXCanvas throws SWTException when setScene is called
		// off the UI thread or after dispose, and this stub does not.
		if (stage != null && scene == null) {
			stage.hide();
			stage = null;
		}
		if (scene == null) {
			return;
		}
		if (stage == null) {
			stage = new EmbeddedWindow(host);
		}
		stage.setScene(scene);
		stage.show();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint != SWT.DEFAULT ? wHint : prefWidth != SWT.DEFAULT ? prefWidth : 64,
				hHint != SWT.DEFAULT ? hHint : prefHeight != SWT.DEFAULT ? prefHeight : 64);
	}

	private void paint(GC gc) {
		if (scenePeer == null || width <= 0 || height <= 0) {
			return;
		}
		if (frame.length != width * height) {
			frame = new int[width * height];
		}
		scenePeer.getPixels(IntBuffer.wrap(frame), width, height);
		// ARGB ints, most significant byte first: the masks below read them as they are
		ImageData data = new ImageData(width, height, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		ByteBuffer.wrap(data.data).asIntBuffer().put(frame);
		Image image = new Image(getDisplay(), data);
		gc.drawImage(image, 0, 0);
		image.dispose();
	}

	private void resized() {
		Rectangle area = getClientArea();
		width = area.width;
		height = area.height;
		if (stagePeer != null) {
			stagePeer.setSize(width, height);
		}
		if (scenePeer != null) {
			scenePeer.setSize(width, height);
		}
		placeStage();
		redraw();
	}

	/** Pop-ups of the scene are placed on the screen from the stage's location. */
	private void placeStage() {
		if (stagePeer != null && !isDisposed()) {
			Point onScreen = toDisplay(0, 0);
			stagePeer.setLocation(onScreen.x, onScreen.y);
		}
	}

	private void mouse(Event e, int type) {
		int button = switch (e.button) {
			case 1 -> AbstractEvents.MOUSEEVENT_PRIMARY_BUTTON;
			case 2 -> AbstractEvents.MOUSEEVENT_MIDDLE_BUTTON;
			case 3 -> AbstractEvents.MOUSEEVENT_SECONDARY_BUTTON;
			case 4 -> AbstractEvents.MOUSEEVENT_BACK_BUTTON;
			case 5 -> AbstractEvents.MOUSEEVENT_FORWARD_BUTTON;
			default -> AbstractEvents.MOUSEEVENT_NONE_BUTTON;
		};
		if (type == AbstractEvents.MOUSEEVENT_PRESSED) {
			buttonsDown |= button;
			setFocus();
		} else if (type == AbstractEvents.MOUSEEVENT_RELEASED) {
			buttonsDown &= ~button;
		} else {
			button = AbstractEvents.MOUSEEVENT_NONE_BUTTON;
		}
		if (scenePeer == null) {
			return;
		}
		placeStage();
		Point onScreen = toDisplay(e.x, e.y);
		scenePeer.mouseEvent(type, button, (buttonsDown & AbstractEvents.MOUSEEVENT_PRIMARY_BUTTON) != 0,
				(buttonsDown & AbstractEvents.MOUSEEVENT_MIDDLE_BUTTON) != 0,
				(buttonsDown & AbstractEvents.MOUSEEVENT_SECONDARY_BUTTON) != 0,
				(buttonsDown & AbstractEvents.MOUSEEVENT_BACK_BUTTON) != 0,
				(buttonsDown & AbstractEvents.MOUSEEVENT_FORWARD_BUTTON) != 0, e.x, e.y, onScreen.x, onScreen.y,
				(e.stateMask & SWT.SHIFT) != 0, (e.stateMask & SWT.CTRL) != 0, (e.stateMask & SWT.ALT) != 0,
				(e.stateMask & SWT.COMMAND) != 0 && SWT.COMMAND != SWT.CTRL,
				type == AbstractEvents.MOUSEEVENT_PRESSED && e.button == 3);
	}

	private void wheel(Event e) {
		if (scenePeer != null) {
			Point onScreen = toDisplay(e.x, e.y);
			scenePeer.scrollEvent(AbstractEvents.SCROLLEVENT_SCROLL, 0, e.count, 0, e.count, 10, 10, e.x, e.y,
					onScreen.x, onScreen.y, (e.stateMask & SWT.SHIFT) != 0, (e.stateMask & SWT.CTRL) != 0,
					(e.stateMask & SWT.ALT) != 0, false, false);
		}
	}

	private void menu(Event e) {
		if (scenePeer != null) {
			Point inCanvas = toControl(e.x, e.y);
			scenePeer.menuEvent(inCanvas.x, inCanvas.y, e.x, e.y, e.detail == SWT.MENU_KEYBOARD);
		}
	}

	private void key(Event e, int type) {
		if (scenePeer == null) {
			return;
		}
		// SWT.COMMAND gives no meta modifier here, unlike JavaFX's FXCanvas, which passes it on to
		// the scene's key events.
		int modifiers = ((e.stateMask & SWT.SHIFT) != 0 ? AbstractEvents.MODIFIER_SHIFT : 0)
				| ((e.stateMask & SWT.CTRL) != 0 ? AbstractEvents.MODIFIER_CONTROL : 0)
				| ((e.stateMask & SWT.ALT) != 0 ? AbstractEvents.MODIFIER_ALT : 0);
		char[] chars = e.character == 0 ? new char[0] : new char[] { e.character };
		scenePeer.keyEvent(type, fxKeyCode(e.keyCode), chars, modifiers);
		if (type == AbstractEvents.KEYEVENT_PRESSED && e.character >= ' ' && e.character != SWT.DEL) {
			scenePeer.keyEvent(AbstractEvents.KEYEVENT_TYPED, 0, chars, modifiers);
		}
	}

	/** SWT key code to JavaFX's KeyCode code (0: undefined). */
	private static int fxKeyCode(int swtKey) {
		if (swtKey >= 'a' && swtKey <= 'z') {
			return Character.toUpperCase(swtKey);
		}
		if (swtKey >= ' ' && swtKey <= '9' || swtKey == SWT.BS || swtKey == SWT.TAB || swtKey == SWT.ESC
				|| swtKey == SWT.DEL) {
			return swtKey;
		}
		return switch (swtKey) {
			case SWT.CR, SWT.KEYPAD_CR -> 10;
			case SWT.ARROW_LEFT -> 37;
			case SWT.ARROW_UP -> 38;
			case SWT.ARROW_RIGHT -> 39;
			case SWT.ARROW_DOWN -> 40;
			case SWT.PAGE_UP -> 33;
			case SWT.PAGE_DOWN -> 34;
			case SWT.END -> 35;
			case SWT.HOME -> 36;
			case SWT.SHIFT -> 16;
			case SWT.CTRL -> 17;
			case SWT.ALT -> 18;
			// Keys not listed, among them the function keys and Insert, give 0 (undefined) here,
			// while JavaFX's FXCanvas maps them to their KeyCode.
			default -> 0;
		};
	}

	private void focus(boolean focused) {
		if (stagePeer != null) {
			stagePeer.setFocused(focused,
					focused ? AbstractEvents.FOCUSEVENT_ACTIVATED : AbstractEvents.FOCUSEVENT_DEACTIVATED);
		}
	}

	/** What the JavaFX stage and scene call back: all on the UI thread except repaint. */
	private class Host implements HostInterface {

		@Override
		public void setEmbeddedStage(EmbeddedStageInterface embeddedStage) {
			stagePeer = embeddedStage;
			if (stagePeer != null) {
				stagePeer.setSize(width, height);
				placeStage();
				if (isFocusControl()) {
					focus(true);
				}
			}
		}

		@Override
		public void setEmbeddedScene(EmbeddedSceneInterface embeddedScene) {
			scenePeer = embeddedScene;
			if (scenePeer != null) {
				// Always 1 here, while JavaFX's FXCanvas passes the display's zoom so the scene
				// renders sharp on HiDPI screens; this stub draws the scene at its unscaled size.
				scenePeer.setPixelScaleFactors(1, 1);
				scenePeer.setSize(width, height);
				repaint();
			}
		}

		@Override
		public boolean requestFocus() {
			return !isDisposed() && setFocus();
		}

		@Override
		public boolean traverseFocusOut(boolean forward) {
			return !isDisposed() && traverse(forward ? SWT.TRAVERSE_TAB_NEXT : SWT.TRAVERSE_TAB_PREVIOUS);
		}

		@Override
		public void repaint() {
			Display display = getDisplay();
			if (Display.getCurrent() == display) {
				if (!isDisposed()) {
					redraw();
				}
			} else if (!display.isDisposed()) {
				display.asyncExec(this::repaint);
			}
		}

		@Override
		public void setPreferredSize(int w, int h) {
			prefWidth = w;
			prefHeight = h;
		}

		@Override
		public void setEnabled(boolean enabled) {
			if (!isDisposed()) {
				FXCanvas.this.setEnabled(enabled);
			}
		}

		/**
		 * JavaFX's FXCanvas sets the SWT cursor to match the scene's cursor; this stub ignores
		 * cursorFrame.
		 */
		@Override
		public void setCursor(CursorFrame cursorFrame) {
			// the SWT cursor stays the arrow
		}

		/** An auto-hiding pop-up of the scene is open: a click anywhere in SWT closes it. */
		@Override
		public boolean grabFocus() {
			getDisplay().addFilter(SWT.MouseDown, ungrabOnClick);
			return true;
		}

		@Override
		public void ungrabFocus() {
			getDisplay().removeFilter(SWT.MouseDown, ungrabOnClick);
		}
	}
}
