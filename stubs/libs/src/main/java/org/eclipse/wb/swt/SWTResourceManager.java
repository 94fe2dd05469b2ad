// Stand-in for WindowBuilder's generated helper org.eclipse.wb.swt.SWTResourceManager: colors and images cached by
// key, kept for the life of the application (callers do not dispose them).
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<RGB, Color> COLORS = new HashMap<>();
	protected static final Map<String, Image> IMAGES = new HashMap<>();

	/** @return the system color, e.g. SWT.COLOR_WIDGET_BACKGROUND */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		return getColor(new RGB(r, g, b));
	}

	public static Color getColor(RGB rgb) {
		return COLORS.computeIfAbsent(rgb, Color::new);
	}

	/** @return the image at the class-path resource of the class, or null when there is none */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = IMAGES.get(key);
		if (image == null) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				// A missing resource gives null in this stub, and so does a read error.
				// WindowBuilder's SWTResourceManager caches and returns a small placeholder image
				// instead.
				if (in == null) {
					return null;
				}
				image = new Image(Display.getCurrent(), in);
				IMAGES.put(key, image);
			} catch (IOException e) {
				return null;
			}
		}
		return image;
	}
}
