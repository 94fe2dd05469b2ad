/*
 * Target type for the exact-version reply: "data" holds "sysSdmSystemModelVersionById", bound to
 * an R365SystemModelVersion, the same type used for the create mutation's result. Undeclared
 * fields are skipped, and a missing entry leaves the getter returning null.
 */
package com.velrator.tools.r365.internal.qraphqlclient.sdm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SystemModelVersion;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryGetExactSdmVersionResponse extends AbstractGraphQlResponse {

    private SdmGraphQLData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class SdmGraphQLData {

        @JsonProperty("sysSdmSystemModelVersionById")
        private R365SystemModelVersion sysSdmSystemModelVersionById;

        public R365SystemModelVersion getSysSdmSystemModelVersionById() {
            return sysSdmSystemModelVersionById;
        }

    }

    public SdmGraphQLData getData() {
        return data;
    }

}
