/*
 * One version of a system model, read from JSON with unknown properties ignored. It carries an id,
 * a name, a version number, a schema version and a download URL that openStream opens directly.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.model.IR365SystemModelVersion;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class R365SystemModelVersion implements IR365SystemModelVersion {
	private String id;
	private String name;

	@JsonProperty("downloadUrl") //$NON-NLS-1$
	private String downloadUrl;
	@JsonProperty("schemaVersion") //$NON-NLS-1$
	private String schemaVersion;

	private int version;

	public R365SystemModelVersion() {
		// Do nothing
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public int getVersion() {
		return this.version;
	}

	public String getSchemaVersion() {
		// A missing schema version falls back to a fixed default, so this getter never returns
		// null.
		return (this.schemaVersion != null) ? this.schemaVersion : "v1.0.0"; //$NON-NLS-1$
	}

	public InputStream openStream() throws CoreException {
		try {
			// URI.create rejects malformed text with IllegalArgumentException; that error and any
			// IOException from opening are both wrapped in CoreException. The caller must close
			// the returned stream.
			URI downloadUri = URI.create(downloadUrl);
			return downloadUri.toURL().openStream();
		} catch (IllegalArgumentException | IOException ex) {
			throw new CoreException(Status.error("Error opening SDM URL", ex));
		}
	}
}
