// Stand-in for the IDE maker's debugger analysis API (com.velrator.cdt.debug.adm): profile data of one function,
// counts are zero until a debugger fills them in.
package com.velrator.cdt.debug.adm;

public class FunctionProfileData implements IFunctionProfileData {

	private final String name;
	private final String sourcePath;
	private final String sourceFile;
	private String startAddress;
	private String endAddress;
	private long executionCount;
	private long averageExecutionTime;

	public FunctionProfileData(String name, String sourcePath, String sourceFile, String startAddress, String endAddress) {
		this.name = name;
		this.sourcePath = sourcePath;
		this.sourceFile = sourceFile;
		this.startAddress = startAddress;
		this.endAddress = endAddress;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	@Override
	public String getStartAddress() {
		return startAddress;
	}

	@Override
	public void setStartAddress(String address) {
		startAddress = address;
	}

	@Override
	public String getEndAddress() {
		return endAddress;
	}

	@Override
	public void setEndAddress(String address) {
		endAddress = address;
	}

	@Override
	public long getExecutionCount() {
		return executionCount;
	}

	@Override
	public long getAverageExecutionTime() {
		return averageExecutionTime;
	}
}
