/*
 * Target type for the create-version reply, following the mutation's nesting: "data", then
 * "sysSdmCreateSystemModelVersion", then "sysSdmSystemModelVersion", bound to an
 * R365SystemModelVersion. A caller reaches the new version through
 * getData().getSysSdmCreateSystemModelVersion().getSysSdmSystemModelVersion(), and any level
 * absent from the reply stays null.
 */
package com.velrator.tools.r365.internal.qraphqlclient.sdm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SystemModelVersion;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationCreateSdmVersionResponse extends AbstractGraphQlResponse {

    private CreateSdmVersionGraphQLData data;

    /**
     * Payload object of the mutation; only the created version is read and other payload fields
     * are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SysSdmSystemModelVersionData {
        @JsonProperty("sysSdmSystemModelVersion")
        private R365SystemModelVersion sysSdmSystemModelVersion;

        public R365SystemModelVersion getSysSdmSystemModelVersion() {
            return this.sysSdmSystemModelVersion;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CreateSdmVersionGraphQLData {
        @JsonProperty("sysSdmCreateSystemModelVersion")
        private SysSdmSystemModelVersionData sysSdmCreateSystemModelVersion;

        public SysSdmSystemModelVersionData getSysSdmCreateSystemModelVersion() {
            return this.sysSdmCreateSystemModelVersion;
        }

    }

    public CreateSdmVersionGraphQLData getData() {
        return this.data;
    }
}
