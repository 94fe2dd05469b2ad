// Stand-in for WindowBuilder's generated helper org.eclipse.wb.swt.ResourceManager: images of plug-in bundles,
// cached by bundle and path.
package org.eclipse.wb.swt;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class ResourceManager extends SWTResourceManager {

	/** @return the image at the path of the bundle, or null when there is none */
	public static Image getPluginImage(String symbolicName, String path) {
		String key = symbolicName + ':' + path;
		Image image = IMAGES.get(key);
		if (image == null) {
			ImageDescriptor descriptor = getPluginImageDescriptor(symbolicName, path);
			if (descriptor == null || (image = descriptor.createImage(false)) == null) {
				return null;
			}
			IMAGES.put(key, image);
		}
		return image;
	}

	/** @return a descriptor of the image at the path of the bundle, or null when there is none (or no path) */
	public static ImageDescriptor getPluginImageDescriptor(String symbolicName, String path) {
		Bundle bundle = Platform.getBundle(symbolicName);
		URL url = bundle == null || path == null ? null : FileLocator.find(bundle, IPath.fromPortableString(path));
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}
}
