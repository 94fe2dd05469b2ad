/*
 * Builds the GraphQL mutation that sets custom key/value properties on one software project. The
 * constructor puts the project id and the property array into one map. getInputs nests that map
 * under the single variable "input". The reply carries the project id and its pairs and is read
 * through MutationCreateCustomPropertiesResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;
import com.velrator.tools.r365.model.IR365SoftwareProjectCustomProperties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class MutationCreateCustomProperties implements IGraphQlQuery<MutationCreateCustomPropertiesResponse> {

	private static final String QUERY = """
			mutation CreateCustomProperties ($input: SftSoftwareCreateProjectPropertiesInput!) {
			  sftSoftwareCreateProjectCustomProperties(
			    input: $input
			  ) {
			      id
			      customProperties
			      {
			        key
			        value
			      }
			    }
			}""";

	private static final String INPUT_VARIABLE_ID = "input";
	@NonNull
	private final Map<String, Object> input = new HashMap<>();

	public MutationCreateCustomProperties(String swProjectId, IR365SoftwareProjectCustomProperties[] customProperties) {
		input.put("id", swProjectId);
		input.put("customProperties", customProperties);
	}

	@Override
	public String getGraphQl() {
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs() {
		// Every call wraps the same field map, so all returned maps share the values the
		// constructor stored.
		Map<String, Object> ret = Map.of(INPUT_VARIABLE_ID, input);
		return ret;
	}

	@Override
	public Class<MutationCreateCustomPropertiesResponse> getResponseClass() {
		return MutationCreateCustomPropertiesResponse.class;
	}
}
