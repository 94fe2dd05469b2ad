// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.model.Binary: an ELF executable of a C
// project; its sizes come from the section headers, its symbols from an ElfBinaryObject.
package org.eclipse.cdt.internal.core.model;

import java.io.IOException;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryObject;
import org.eclipse.core.resources.IFile;

public class Binary extends CElement implements IBinary {
	private ElfHelper.Sizes sizes;

	public Binary(IFile file) {
		super(file);
	}

	private ElfHelper.Sizes sizes() {
		if (sizes == null) {
			try (ElfHelper helper = new ElfHelper(resource.getLocation().toOSString())) {
				sizes = helper.getSizes();
			} catch (IOException e) {
				sizes = new ElfHelper.Sizes();
			}
		}
		return sizes;
	}

	@Override
	public long getText() {
		return sizes().text;
	}

	@Override
	public long getData() {
		return sizes().data;
	}

	@Override
	public long getBSS() {
		return sizes().bss;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IBinaryObject.class) {
			try {
				return adapter.cast(new ElfBinaryObject(resource.getLocation()));
			} catch (IOException e) {
				return null;
			}
		}
		return super.getAdapter(adapter);
	}
}
