/*
 * Target type for the software component library reply: "data" holds the
 * "sysLibSoftwareComponents" array, read as concrete R365LibrarySoftwareComponent objects, with
 * unknown fields skipped.
 */
package com.velrator.tools.r365.internal.qraphqlclient.library;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365LibrarySoftwareComponent;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;
import com.velrator.tools.r365.model.IR365LibrarySoftwareComponent;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryGetSoftwareComponentsLibraryResponse extends AbstractGraphQlResponse {

    @JsonProperty("data")
    private SysLibSoftwareComponentsGraphQLData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class SysLibSoftwareComponentsGraphQLData {

        @JsonProperty("sysLibSoftwareComponents")
        private List<R365LibrarySoftwareComponent> sysLibSoftwareComponents;

        /**
         * Copies the concrete list into a new list typed to the IR365LibrarySoftwareComponent
         * interface, since a List of the concrete type cannot be returned as that type directly;
         * edits to the copy leave the response's list unchanged.
         */
        public List<IR365LibrarySoftwareComponent> getSysLibSoftwareComponents() {
            return new ArrayList<>(sysLibSoftwareComponents);
        }

    }

    public SysLibSoftwareComponentsGraphQLData getData() {
        return data;
    }

}
