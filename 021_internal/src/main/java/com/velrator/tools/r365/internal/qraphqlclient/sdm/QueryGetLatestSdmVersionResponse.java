/*
 * Target type for the latest-version reply: "data" holds "sysSdmSystemModelById", bound to an
 * R365SystemModel rather than a version type, since the query returns the model with its latest
 * version nested. Unknown fields are skipped, and a missing entry leaves the getter returning
 * null.
 */
package com.velrator.tools.r365.internal.qraphqlclient.sdm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SystemModel;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryGetLatestSdmVersionResponse extends AbstractGraphQlResponse {

    private SdmGraphQLData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class SdmGraphQLData {

        @JsonProperty("sysSdmSystemModelById")
        private R365SystemModel sysSdmSystemModelById;

        public R365SystemModel getSysSdmSystemModelById() {
            return sysSdmSystemModelById;
        }

    }

    public SdmGraphQLData getData() {
        return data;
    }

}
