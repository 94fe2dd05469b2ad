package com.velrator.tools.ouput;

import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.FileUtils;
import com.velrator.tools.misrac.Messages;
import com.velrator.tools.misrac.Violation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;

/**
 * Reads a tool's output stream on its own thread and keeps one Violation for each line matching
 * the pattern.
 */
public class StreamDelay extends Thread {
	private final InputStream inputStream;
	private List<Violation> violations;
	private static Pattern pattern;
	private IResource resource;

	static{
		// Example: "main.c(12):M1234 text" gives file "main.c", line "12" and description "M1234
		// text". Because the first group is greedy, the last "(digits):M" in the line splits it.
		pattern = Pattern.compile("(\\w+.*)\\((\\d+)\\):(M\\w+.*)");
	}

	public StreamDelay(final InputStream inputStream, IResource resource) {
		this.inputStream = inputStream;
		this.resource = resource;
		this.violations = new ArrayList<>();
	}

    @Override
    public void run() {
    	// Any exception, including a failed line number parse, is logged and ends reading.
    	// Violations parsed before it are kept.
    	try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8")))
        {
        	parseResultLine(reader);
        } catch (Exception e) {
        	Activator.logError(e.getMessage(), e);
        }
    }

	/**
	 * This method used for parse violation information from result line
	 * @param reader use to read the result file
	 * @throws IOException
	 * */
	private void parseResultLine(BufferedReader reader) throws IOException {
		String line;
		/*enter the loop until it reads the last line of the data */
		while ((line = reader.readLine()) != null) {
			/* parse result and convert result into violation object */
			Violation violation =  parseResult(line);
			/* add violation to violation list, if violation is not null */
			if(violation != null) {
				this.violations.add(violation);
			}
		}
	}

	/**
	 * This method used for parse violation information from line of data string
	 * @param data string contain information of violation
	 * @return violation is parsed from data string
	 * */
	private Violation parseResult(String data) {
		/*parse data string base on the pattern*/
		Matcher matcher = pattern.matcher(data);
		/*if data string is correct format*/
		if (matcher.matches() && resource != null) {
			// With a null resource, every line is dropped.
			return createViolation(matcher);
		} else {
			return null;
		}
	}

	/**
	 * This method use for create violation from matched data
	 * @param matcher result pattern matcher
	 * @return violation is parsed from data string
	 * */
	private Violation createViolation(Matcher matcher) {
		/* initial a resource */
		IResource violationResource = null;
		/* get checked file*/
		File checkedFile = new File(matcher.group(1));
		/* convert string line number to integer */
		int location = parseLineNumber(matcher.group(2));
		/* get description of the violation */
		String description = matcher.group(3);

		// Files are matched by name only, ignoring case. A same-named file elsewhere also maps to
		// the given resource.
		if(resource.getName().equalsIgnoreCase(checkedFile.getName())) {
			violationResource = resource;
		} else if (resource.getProject() != null) {
			// Try the reported path as a project-relative path first, then relativized against the
			// project's disk location.
			violationResource = resource.getProject().findMember(checkedFile.toString());
			/* if not found, find checked file by its path relative to the project location */
			if (violationResource == null && resource.getProject().getLocation() != null) {
				String relativePath = FileUtils.relativizeFile(resource.getProject().getLocation().toFile(), checkedFile);
				if(!relativePath.isEmpty()) {
					violationResource = resource.getProject().findMember(relativePath);
				} else {
					// An empty relative path attaches the violation to the project itself.
					violationResource = resource.getProject();
				}
			}
		}

		// The resource stays null when the project cannot be resolved or the file is not found.
		return new Violation(violationResource, Messages.StreamDelay_MisraC, description, 
				Messages.StreamDelay_Violation, checkedFile, resource.getProject(), location);
	}

	/**
	 * This method used to return list of violations
	 * @return list of violations 
	 * */
	public List<Violation> getViolations() {
		// Returns a copy holding only the lines parsed so far. Join the thread first to get them
		// all.
		return new ArrayList<>(this.violations);
	}
	
	/**
	 * This method used to change string line number to Integer line number
	 * @param strLineNumber string value of line number in result data line
	 * @return int value of line number
	 * @exception NumberFormatException if the string does not contain a parsable line number.
	 * */
	private int parseLineNumber(String strLineNumber) {
		// Digit strings too large for an int throw NumberFormatException.
		return  Integer.parseInt(strLineNumber);
	}
}
