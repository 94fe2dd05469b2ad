/*
 * Sends one GraphQL operation per call over a fresh HttpClient, with a bearer token and JSON
 * headers, to an endpoint taken from workspace or global connection data. The reply body is parsed
 * into the operation's response class. Any status other than OK, an error list, an I/O problem, a
 * bad URI or an interruption becomes a CoreException.
 */
package com.velrator.tools.r365.internal.qraphqlclient;

import static com.velrator.tools.r365.internal.service.HttpConstants.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velrator.tools.r365.internal.model.AbstractR365Environment;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Posts GraphQL operations as JSON {query, variables} to the global gateway or to a workspace's
 * gateway and reads the reply into the operation's response class. A reply with errors fails.
 */
public class GraphQLClient {

	private final AbstractR365Environment r365Environment;
	private final ObjectMapper objectMapper = new ObjectMapper();

	public GraphQLClient(AbstractR365Environment r365Environment) {
		this.r365Environment = r365Environment;
	}

	/**
	 * The environment derives the workspace endpoint from the connection's workspace URL.
	 */
	public <T extends AbstractGraphQlResponse> T sendWorkspaceGraphQLRequest(IGraphQlQuery<T> query,
			R365WorkspaceConnectionData connection) throws CoreException {
		return send(query, connection.getToken(), r365Environment.getGraphQLEndpoint(connection.getWorkspaceUrl()));
	}

	/**
	 * Global variant: the connection already carries the full endpoint URL.
	 */
	public <T extends AbstractGraphQlResponse> T sendWorkspaceGraphQLRequest(IGraphQlQuery<T> query,
			R365GlobalConnectionData connection) throws CoreException {
		return send(query, connection.getToken(), connection.getEndpointUrl());
	}

	private <T extends AbstractGraphQlResponse> T send(IGraphQlQuery<T> query, String token, String endpoint)
			throws CoreException {
		// A new client per request, closed by try-with-resources when the call returns or fails.
		try (HttpClient client = HttpClient.newHttpClient()) {
			String body = objectMapper.writeValueAsString(
					Map.of(HTTP_BODY_QUERY_FIELD, query.getGraphQl(), HTTP_BODY_VARIABLES_FIELD, query.getInputs()));
			HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint))
					.timeout(Duration.ofSeconds(HTTP_REQUEST_TIMEOUT))
					.header(HTTP_CONTENT_TYPE, HTTP_CONTENT_TYPE_JSON)
					.header(HTTP_ACCEPT, HTTP_ACCEPT_JSON)
					.header(HTTP_USER_AGENT, HTTP_USER_AGENT_VALUE)
					.header(HTTP_AUTHORIZATION, HTTP_AUTHORIZATION_BEARER_PREFIX + token)
					.POST(HttpRequest.BodyPublishers.ofString(body)).build();
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			// Any status other than the OK constant fails, with the reply body in the message.
			if (response.statusCode() != HTTP_RESPONSE_STATUS_CODE_OK) {
				throw new CoreException(Status.error("GraphQL request failed: Status " + response.statusCode() //$NON-NLS-1$
						+ ", Response: " + response.body())); //$NON-NLS-1$
			}
			T result = objectMapper.readValue(response.body(), query.getResponseClass());
			// A successful status can still carry errors. Their message members are joined, so
			// errors a and b give "GraphQL request failed: a; b", and an error without a message
			// adds null.
			if (result.getErrors() != null && !result.getErrors().isEmpty()) {
				throw new CoreException(Status.error("GraphQL request failed: " + result.getErrors().stream() //$NON-NLS-1$
						.map(e -> String.valueOf(e.get("message"))).collect(Collectors.joining("; ")))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return result;
		} catch (IOException | IllegalArgumentException e) {
			throw new CoreException(Status.error("Error sending GraphQL request to " + endpoint, e)); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which was cleared when the exception was thrown, before
			// wrapping it.
			Thread.currentThread().interrupt();
			throw new CoreException(Status.error("GraphQL request interrupted", e)); //$NON-NLS-1$
		}
	}
}
