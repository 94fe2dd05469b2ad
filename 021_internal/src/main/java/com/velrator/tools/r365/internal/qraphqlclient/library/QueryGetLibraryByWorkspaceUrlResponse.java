/*
 * Target type for the reply to QueryGetLibraryByWorkspaceUrl: the JSON "data" object holds a
 * "desLibrary" entry, which is bound to an R365Library. Unknown fields at either level are skipped
 * rather than failing the read.
 */
package com.velrator.tools.r365.internal.qraphqlclient.library;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365Library;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryGetLibraryByWorkspaceUrlResponse extends AbstractGraphQlResponse {

    private LibraryData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LibraryData {

        @JsonProperty("desLibrary")
        private R365Library library;

        public R365Library getLibrary() {
            return library;
        }
    }

    public LibraryData getData() {
        return data;
    }

}
