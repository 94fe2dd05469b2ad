// Stand-in for the IDE maker's device-support service: the device tree (series > group > device) read from
// devices.txt beside this class, one device a line: series;group;device;ROM bytes;RAM bytes.
package com.velrator.cdt.core.ui.devicesupport.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.service.component.annotations.Component;

@Component(service = IUiDeviceSupportService.class)
public class DeviceSupportService implements IUiDeviceSupportService {

	private static List<Device> devices;

	@Override
	public IDeviceSupportModel getModel(boolean reload, IProgressMonitor monitor) {
		Map<String, Node> series = new LinkedHashMap<>();
		for (Device d : getDevices(reload)) {
			Node s = series.computeIfAbsent(d.series, Node::new);
			Node group = s.children.stream().filter(n -> n.getName().equals(d.group)).findFirst().orElse(null);
			if (group == null) {
				group = new Node(d.group);
				s.children.add(group);
			}
			group.children.add(d);
		}
		Node root = new Node(""); //$NON-NLS-1$
		root.children.addAll(series.values());
		return new IDeviceSupportModel() {
			@Override
			public IDeviceSupportModelNode[] getChildNodes() {
				return root.getChildNodes();
			}

			@Override
			public int getChildNodeCount() {
				return root.getChildNodeCount();
			}
		};
	}

	/** @return the known device of this name (case ignored), or null */
	public static Device findDevice(String name) {
		if (name == null) {
			return null;
		}
		return getDevices(false).stream().filter(d -> d.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	private static synchronized List<Device> getDevices(boolean reload) {
		if (devices == null || reload) {
			List<Device> read = new ArrayList<>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					DeviceSupportService.class.getResourceAsStream("devices.txt"), StandardCharsets.UTF_8))) { //$NON-NLS-1$
				String line;
				while ((line = in.readLine()) != null) {
					String[] f = line.split(";"); //$NON-NLS-1$
					if (f.length == 5 && !line.startsWith("#")) { //$NON-NLS-1$
						read.add(new Device(f[0], f[1], f[2], Long.parseLong(f[3]), Long.parseLong(f[4])));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			devices = read;
		}
		return devices;
	}

	static class Node implements IDeviceSupportModelNode {
		private final String name;
		final List<Node> children = new ArrayList<>();

		Node(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public IDeviceSupportModelNode[] getChildNodes() {
			return children.toArray(new IDeviceSupportModelNode[0]);
		}

		@Override
		public int getChildNodeCount() {
			return children.size();
		}
	}

	/** A device with the sizes of its memories. */
	public static class Device extends Node implements IDeviceSupportModelDevice {
		private final String series;
		private final String group;
		private final long romSize;
		private final long ramSize;

		Device(String series, String group, String name, long romSize, long ramSize) {
			super(name);
			this.series = series;
			this.group = group;
			this.romSize = romSize;
			this.ramSize = ramSize;
		}

		@Override
		public String getSeries() {
			return series;
		}

		@Override
		public String getFamily() {
			return group;
		}

		public long getRomSize() {
			return romSize;
		}

		public long getRamSize() {
			return ramSize;
		}
	}
}
