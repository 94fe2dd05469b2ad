/*
 * Fetches the tag list, commit details and tagged contents of one GitHub repository, named by an
 * owner/name path. The tag list is read page by page from the REST API through getData, and any
 * failed request falls back to a git ls-remote listing. Commit dates and messages are filled in by
 * a second pass over those documents. download first tries a release tar.gz asset and, when that
 * gives no success, clones the tag with JGit and then initialises and updates submodules
 * recursively through the content filter. Host URLs come from system properties, with GitHub as
 * the default.
 */
package com.velrator.tools.github.common.core;

import com.velrator.tools.github.common.BundleUtils;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadContentFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.SubmoduleInitCommand;
import org.eclipse.jgit.api.SubmoduleUpdateCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.eclipse.jgit.util.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GitHubRepository
{
	/**
	 * Progress budget for a clone. ProgressAdapter spends one tick on each JGit task, and a
	 * submodule that the filter leaves out burns TICKS_PER_SUBMODULE empty tasks. With 2
	 * submodules the budget is 2 * 4 + 3 = 11 ticks.
	 */
	private static final int TICKS_PER_MODULE = 3;
	private static final int TICKS_PER_SUBMODULE = 4;

	/**
	 * Page size for the tags API. A page that comes back with exactly this many entries causes
	 * another request.
	 */
	private static final int GET_TAGS_PER_PAGE = 100;

	/**
	 * Settings (system properties) that point the GitHub hosts at another server, e.g. a local one. The git
	 * remotes (ls-remote, clone) have a setting of their own. Unset, GitHub itself is used.
	 */
	public static final String SETTING_WEB_URL = "com.velrator.tools.github.url"; //$NON-NLS-1$
	public static final String SETTING_GIT_URL = "com.velrator.tools.github.git.url"; //$NON-NLS-1$
	public static final String SETTING_API_URL = "com.velrator.tools.github.api.url"; //$NON-NLS-1$
	public static final String SETTING_RAW_URL = "com.velrator.tools.github.raw.url"; //$NON-NLS-1$
	public static final String GITHUB_URL = "https://github.com"; //$NON-NLS-1$
	public static final String GITHUB_API_URL = "https://api.github.com"; //$NON-NLS-1$
	public static final String GITHUB_RAW_URL = "https://raw.githubusercontent.com"; //$NON-NLS-1$

	private static final String FORMAT_REPOSITORY_URI = "%s/%s.git";
	private static final String FORMAT_RAW_GITMODULES_URI = "%s/%s/%s/.gitmodules";
	/**
	 * For page 2 this gives "<api>/repos/owner/name/tags?per_page=100&page=2".
	 */
	private static final String FORMAT_GET_TAGS_URI = "%s/repos/%s/tags?per_page=%d&page=%d";
	/**
	 * The tag name is used twice, as the release tag and as the asset base name, so tag v1 gives
	 * "<web>/owner/name/releases/download/v1/v1.tar.gz".
	 */
	private static final String FORMAT_ARCHIVE_URI = "%s/%s/releases/download/%s/%s.tar.gz";

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String SUBSECTION_SUBMODULE = "submodule"; //$NON-NLS-1$
	private static final String SUBMODULE_BRANCH = "branch"; //$NON-NLS-1$
	private static final String SUBMODULE_UPDATE = "update"; //$NON-NLS-1$
	private static final String SUBMODULE_URL = "url"; //$NON-NLS-1$
	private static final String SUBMODULE_REF_DEFAULT = "HEAD"; //$NON-NLS-1$
	private static final String SUBMODULE_UPDATE_NONE = "none"; //$NON-NLS-1$

	private static final String GITHUB_ERROR = "GitHub GET error code: "; //$NON-NLS-1$


	/**
	 * Bridges JGit's progress callbacks onto an Eclipse SubMonitor. Only one slice is open at a
	 * time, and each slice is one tick split off when a task begins.
	 */
	private static class ProgressAdapter implements ProgressMonitor
	{
		private SubMonitor fProgressMonitor;
		private String fTaskName;
		private IProgressMonitor fTaskMonitor;

		public ProgressAdapter(IProgressMonitor pm, String taskName, int submoduleCount)
		{
			// The total is sized before the clone starts, from the submodule count read out of the
			// .gitmodules files.
			fProgressMonitor = SubMonitor.convert(pm, submoduleCount * TICKS_PER_SUBMODULE + TICKS_PER_MODULE);
			fTaskName = taskName;
			fTaskMonitor = null;
		}

		@Override
		public void start(int totalTasks)
		{
		}

		@Override
		public void beginTask(String title, int totalWork)
		{
			// A beginTask call that arrives while a slice is open gets no tick of its own, and
			// neither does a title starting with "remote:".
			if (fTaskMonitor == null && !title.startsWith("remote:")) //$NON-NLS-1$
			{
				fTaskMonitor = fProgressMonitor.split(1);
				fTaskMonitor.beginTask(fTaskName, totalWork);

				fTaskMonitor.subTask(fTaskName + " - " + title); //$NON-NLS-1$
			}
		}

		@Override
		public void update(int completed)
		{
			// JGit passes the amount done since the last update, which matches the incremental
			// meaning of worked.
			if (fTaskMonitor != null)
				fTaskMonitor.worked(completed);
		}

		@Override
		public void endTask()
		{
			if (fTaskMonitor != null)
			{
				fTaskMonitor.done();
				// Clearing the slice lets the next beginTask split off a fresh tick.
				fTaskMonitor = null;
			}
		}

		@Override
		public boolean isCancelled()
		{
			// Reports cancellation of the Eclipse monitor back to JGit, so the clone or submodule
			// update can stop.
			return fProgressMonitor.isCanceled();
		}

		@Override
		public void showDuration(boolean enabled)
		{
		}
	}

	private static final Pattern REPOSITORY_PATTERN = Pattern.compile("https\\://github\\.com/(.*)\\.git"); //$NON-NLS-1$

	/**
	 * The owner/name path that is inserted into every URL format.
	 */
	private String fRepoPath;
	private final HttpClient fHttpClient;

	public GitHubRepository(String repoPath)
	{
		fRepoPath = repoPath;
		// Redirects are followed, except from HTTPS to HTTP under the NORMAL policy.
		fHttpClient = HttpClient.newBuilder()
				.version(HttpClient.Version.HTTP_1_1)
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();
	}

	/**
	 * Lists tags over the git protocol instead of the API. The documents it returns carry only the
	 * tag name, with empty archive and commit URLs.
	 */
	public List<GitHubDocument> getDocumentsListRemote() throws CoreException
	{
		try
		{
			final LsRemoteCommand command = Git.lsRemoteRepository()
					.setRemote(String.format(FORMAT_REPOSITORY_URI, System.getProperty(SETTING_GIT_URL, GITHUB_URL), fRepoPath))
					.setTags(true);

			// Keeps refs under refs/tags/ and strips that prefix, so "refs/tags/v1.0" becomes the
			// document name "v1.0".
			return command.call().stream()
					.filter(t -> t.getName().startsWith(Constants.R_TAGS))
					.map(t -> new GitHubDocument(t.getName().substring(Constants.R_TAGS.length()), EMPTY_STRING, EMPTY_STRING))
					.collect(Collectors.toList());
		}
		catch (GitAPIException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", e.getMessage(), e));
		}
	}

	/**
	 * Reads tag pages until one comes back short. With 230 tags, pages 1 and 2 add 100 each and
	 * page 3 adds 30, which stops the loop. With exactly 200 tags, a third request returns an
	 * empty array and ends it. Any CoreException, such as an HTTP error, is logged and answered
	 * with the ls-remote list. That discards pages already read and does not tick subMonitor.
	 */
	public List<GitHubDocument> getDocumentsList(SubMonitor  subMonitor) throws CoreException
	{
		try
		{
			final List<GitHubDocument> documents = new ArrayList<>();

			int page = 0;
			int previousSize;

			do
			{
				page++;

				previousSize = documents.size();
				documents.addAll(extractDocumentData(getTagData(page)));

			} while (previousSize + GET_TAGS_PER_PAGE == documents.size());

			subMonitor.worked(1);

			return documents;
		}
		catch (CoreException ex)
		{
			BundleUtils.logException(ex);
			return getDocumentsListRemote();
		}
		catch (JSONException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", "Error processing tags", e));
		}
	}

	/**
	 * Takes two ticks from subMonitor and spreads them over one fetch per document's commit URL.
	 * The first failure stops the loop and blanks the date and message of every document,
	 * including those already filled in.
	 */
	public void updateCommitDateAndMessage(SubMonitor  subMonitor,
			List<GitHubDocument> documents)
	{
		final SubMonitor dataMonitor = SubMonitor.convert(subMonitor.split(2),
				documents.size());

		try
		{
			for (GitHubDocument document : documents)
			{
				final String data = getData(document.getCommitUrl());

				document.setDate(extractCommitDate(data));
				document.setCommitMessage(extractCommitMessage(data));

				dataMonitor.worked(1);
			}
		}

		catch(Exception ex)
		{
			for (GitHubDocument document : documents)
			{
				document.setDate(EMPTY_STRING);
				document.setCommitMessage(EMPTY_STRING);
			}

			BundleUtils.logException(ex);
		}
	}

	/**
	 * Subtracts the repository itself from the module total. The URL is built on the fixed GitHub
	 * host, which is the host REPOSITORY_PATTERN matches.
	 */
	private int getSubmoduleCount(GitHubDocument document) throws CoreException
	{
		return getModuleCount(String.format(FORMAT_REPOSITORY_URI, GITHUB_URL, fRepoPath), document.getName()) - 1;
	}

	/**
	 * Counts this repository plus, recursively, every submodule listed in its .gitmodules at the
	 * given ref. A submodule with update=none is skipped. A nested repository is read at its
	 * branch, or at HEAD when no branch is set. A top repository with two submodules, one of which
	 * has a single nested submodule, gives 1 + (1 + 1) + 1 = 4. A fetch failure, for example when
	 * no .gitmodules exists, leaves the count at 1.
	 */
	private int getModuleCount(String url, String tag)
	{
		int moduleCount = 1;

		String contenturl = getGitmodulesContentUrl(url, tag);
		if (contenturl != null)
		{
			try
			{
				String gitmodulesData = getData(contenturl);
				if (gitmodulesData != null)
				{
					final Config config = new Config();
					config.fromText(gitmodulesData);

					final Set<String> subsections = config.getSubsections(SUBSECTION_SUBMODULE);

					for (String subsection : subsections)
					{
						final Optional<String> subupdate = Optional.ofNullable(config.getString(SUBSECTION_SUBMODULE, subsection, SUBMODULE_UPDATE));
						Optional<String> suburl = Optional.ofNullable(config.getString(SUBSECTION_SUBMODULE, subsection, SUBMODULE_URL));
						final Optional<String> subbranch = Optional.ofNullable(config.getString(SUBSECTION_SUBMODULE, subsection, SUBMODULE_BRANCH));

						if (subupdate.map(s -> s.equals(SUBMODULE_UPDATE_NONE)).orElse(Boolean.FALSE))
							continue;

						// If it is not absolute uri, resolve it relative to the repository url.
						if (suburl.map(s -> !s.startsWith("https:")).orElse(Boolean.FALSE)) //$NON-NLS-1$
							suburl = resolveRelativeUri(url, suburl.get());

						// An entry with no url, or a relative url that could not be resolved, adds
						// nothing to the count.
						if (suburl.isPresent())
							moduleCount += getModuleCount(suburl.get(), subbranch.orElse(SUBMODULE_REF_DEFAULT));
					}
				}
			}
			catch (ConfigInvalidException e)
			{
				BundleUtils.logException(e);
			}
			catch (CoreException e) { /* Ignore */ }
		}

		return moduleCount;
	}

	private Optional<String> resolveRelativeUri(String absoluteUri, String relativeUri)
	{
		try
		{
			URI uri = new URI(absoluteUri + "/"); //$NON-NLS-1$
			return Optional.of(uri.resolve(relativeUri).toString());
		}
		catch (URISyntaxException e)
		{
			BundleUtils.logException(e);
		}

		return Optional.empty();
	}

	private String getGitmodulesContentUrl(String url, String tag)
	{
		final Matcher matcher = REPOSITORY_PATTERN.matcher(url);
		if (matcher.matches())
			return String.format(FORMAT_RAW_GITMODULES_URI, System.getProperty(SETTING_RAW_URL, GITHUB_RAW_URL), matcher.group(1), tag);
		else
			return null;
	}

	private String getTagData(int page) throws CoreException
	{
		return getData(String.format(FORMAT_GET_TAGS_URI, System.getProperty(SETTING_API_URL, GITHUB_API_URL), fRepoPath, GET_TAGS_PER_PAGE, page));
	}

	/**
	 * Returns the body as a UTF-8 string only for status 200. A 403 body is parsed as JSON so its
	 * "message" field can be added to the error text. If that parse fails, or for any other
	 * status, the error carries just the status code. I/O failures and interrupts are wrapped as
	 * CoreException too.
	 */
	public String getData(String uri) throws CoreException
	{
		final HttpRequest httpGet = HttpRequest.newBuilder()
				.GET()
				.uri(URI.create(uri))
				.build();

		try
		{
			final HttpResponse<InputStream> response = fHttpClient.send(httpGet, HttpResponse.BodyHandlers.ofInputStream());

			final int status = response.statusCode();

			if (HttpURLConnection.HTTP_OK == status)
			{
				try (StringWriter writer = new StringWriter(); InputStream stream = response.body())
				{
					IOUtils.copy(stream, writer, StandardCharsets.UTF_8);
					return writer.toString();
				}
			}
			else
			{
				if (HttpURLConnection.HTTP_FORBIDDEN == status)
				{
					try (StringWriter writer = new StringWriter(); InputStream stream = response.body())
					{
						IOUtils.copy(stream, writer, StandardCharsets.UTF_8);

						final String message = new JSONObject(writer.toString()).getString("message");

						throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common",
								GITHUB_ERROR + status + "\n\n" + message));
					}
					catch (JSONException e){ /* Ignore */ }
				}

				throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", GITHUB_ERROR + status));
			}
		}
		catch (IOException | InterruptedException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", "Error retrieving data", e));
		}
	}

	/**
	 * Expects a JSON array of tag objects, each with name, zipball_url and commit.url. A missing
	 * key throws JSONException, which getDocumentsList turns into a CoreException.
	 */
	private List<GitHubDocument> extractDocumentData(String data) throws JSONException
	{
		final List<GitHubDocument> documents = new ArrayList<>();

		final JSONArray array = new JSONArray(data);
		for (int n = 0; n < array.length(); n++)
		{
			final JSONObject object = array.getJSONObject(n);
			documents.add(new GitHubDocument(
					object.getString("name"), //$NON-NLS-1$
					object.getString("zipball_url"), //$NON-NLS-1$
					object.getJSONObject("commit").getString("url"))); //$NON-NLS-1$ //$NON-NLS-2$

		}

		return documents;
	}

	/**
	 * Reads commit.author.date from the commit JSON returned by a document's commit URL.
	 */
	private String extractCommitDate(String data) throws JSONException
	{
		return new JSONObject(data)
				.getJSONObject("commit") //$NON-NLS-1$
				.getJSONObject("author") //$NON-NLS-1$
				.getString("date"); //$NON-NLS-1$
	}

	private String extractCommitMessage(String data) throws JSONException
	{
		return new JSONObject(data)
				.getJSONObject("commit") //$NON-NLS-1$
				.getString("message"); //$NON-NLS-1$
	}

	/**
	 * Tries the release archive first. Cancellation deletes whatever was written, and success
	 * finishes the single tick. A non-200 status or an IOException falls through to the clone;
	 * after an IOException, partly extracted files are deleted first. The clone checks out the tag
	 * as its branch with submodule cloning off, so cloneSubmodules can apply the filter. The .git
	 * directory is then deleted, leaving only the working tree.
	 */
	public void download(GitHubDocument document, IModuleDownloadContentFilter filter,
			File destination, String task, IProgressMonitor pm) throws CoreException
	{
		pm.beginTask(task, 1);

		String archiveUri = String.format(FORMAT_ARCHIVE_URI, System.getProperty(SETTING_WEB_URL, GITHUB_URL),
				fRepoPath,
				document.getName(), document.getName());

		try
		{
			final boolean success = downloadArchive(archiveUri, destination, pm);
			if (pm.isCanceled())
			{
				deleteDirectory(destination);
				return;
			}

			if (success)
			{
				pm.worked(1);
				return;
			}
		}
		catch (IOException e)
		{
			BundleUtils.logException(e);
			deleteDirectory(destination);
		}

		try
		{
			destination.mkdirs();

			final CloneCommand command = new CloneCommand();
			command.setURI(String.format(FORMAT_REPOSITORY_URI, System.getProperty(SETTING_GIT_URL, GITHUB_URL), fRepoPath));
			command.setDirectory(destination);
			command.setBranch(document.getName());
			command.setCloneSubmodules(false);

			ProgressMonitor monitor = new ProgressAdapter(pm,
					task, getSubmoduleCount(document));
			command.setProgressMonitor(monitor);

			final Git git = command.call();
			final IPath topLevelPath = new Path(destination.getPath());

			if (filter != null)
				filter.setDownloadData(topLevelPath, document.getName());

			cloneSubmodules(git.getRepository(), topLevelPath, filter, null, monitor);

			git.getRepository().close();
			deleteDirectory(git.getRepository().getDirectory());

			pm.done();
		}
		catch (GitAPIException | IOException e)
		{
			deleteDirectory(destination);
			throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", e.getMessage(), e));
		}

		// A cancel seen after the clone removes the whole destination.
		if (pm.isCanceled())
			deleteDirectory(destination);
	}

	/**
	 * Initialises the submodules of one repository, updates those the filter accepts, then
	 * recurses into each updated one. Paths are checked relative to the top-level tree, so
	 * submodule "x" inside a nested repository at "libs/a" is tested as "libs/a/x". Without a
	 * filter no path is added, and the update command then covers every initialised submodule.
	 */
	private void cloneSubmodules(Repository clonedRepo, IPath topLevelPath,
			IModuleDownloadContentFilter filter, CloneCommand.Callback callback, ProgressMonitor monitor)
					throws IOException, GitAPIException
	{
		final SubmoduleInitCommand init = new SubmoduleInitCommand(clonedRepo);
		final Collection<String> submodules = init.call();

		if (submodules.isEmpty())
			return;

		if (callback != null)
			callback.initializedSubmodules(submodules);

		final SubmoduleUpdateCommand update = new SubmoduleUpdateCommand(clonedRepo);

		if (filter != null)
		{
			boolean noPaths = true;

			final IPath relativePath = new Path(clonedRepo.getWorkTree().getPath()).makeRelativeTo(topLevelPath);
			for (final String submodule : submodules)
			{
				if (filter.isContentIncluded(relativePath.append(submodule).toString()))
				{
					update.addPath(submodule);
					noPaths = false;
				}
				else
				{
					// An excluded submodule still burns its full tick budget through empty
					// begin/end pairs, so the adapter's total stays in line with the count made
					// before the clone.
					for (int n = 0; n < TICKS_PER_SUBMODULE; n++)
					{
						monitor.beginTask(EMPTY_STRING, 1);
						monitor.endTask();
					}
				}
			}

			// When every submodule is excluded, the update is skipped, since the command would
			// otherwise not be restricted to any path.
			if (noPaths)
				return;
		}

		update.setProgressMonitor(monitor);
		update.setCallback(callback);

		if (!update.call().isEmpty())
		{
			final SubmoduleWalk walk = SubmoduleWalk.forIndex(clonedRepo);
			while (walk.next())
			{
				// Each repository from the walk is closed after its own subtree has been handled.
				try (Repository subRepo = walk.getRepository())
				{
					if (subRepo != null)
						cloneSubmodules(subRepo, topLevelPath, filter, callback, monitor);
				}
			}
		}
	}

	/**
	 * Deletes recursively with retries. On failure it logs the error and schedules deletion at JVM
	 * exit.
	 */
	private static void deleteDirectory(File directory) throws CoreException
	{
		try
		{
			if (directory.exists())
				FileUtils.delete(directory, FileUtils.RECURSIVE | FileUtils.RETRY);
		}
		catch (IOException e)
		{
			directory.deleteOnExit();
			BundleUtils.logException(e);
		}
	}

	/**
	 * Returns false without writing anything for any non-200 status, which makes download fall
	 * back to cloning. Returns true only when extraction ran to the end without cancellation. An
	 * interrupt is rethrown as IOException.
	 */
	private boolean downloadArchive(String uri, File destination, IProgressMonitor pm) throws IOException
	{
		final HttpRequest httpGet = HttpRequest.newBuilder()
				.GET()
				.uri(URI.create(uri))
				.build();
		try
		{
			final HttpResponse<InputStream> response = fHttpClient.send(httpGet, HttpResponse.BodyHandlers.ofInputStream());

			final int status = response.statusCode();
			if (HttpURLConnection.HTTP_OK != status)
				return false;

			try (InputStream stream = response.body())
			{
				extractFilesFromArchive(stream, destination, destination.getName(), pm);
			}

			return !pm.isCanceled();
		}
		catch (InterruptedException e)
		{
			throw new IOException("Archive download interrupted", e);
		}
	}

	/**
	 * The tar stream is only copied from and never closed here, so the next entry can still be
	 * read. openOutputStream creates missing parent directories.
	 */
	private static void copyArchiveEntryToFile(InputStream archiveStream, File file) throws IOException
	{
		try (FileOutputStream output = org.apache.commons.io.FileUtils.openOutputStream(file))
		{
			IOUtils.copy(archiveStream, output);
		}
	}

	/**
	 * Canonical paths catch ".." segments and links in entry names. An entry such as "../x" that
	 * resolves outside destination throws IOException, and download then deletes what was
	 * extracted and clones instead.
	 */
	private static File resolveArchiveEntry(File destination, String name) throws IOException
	{
		final File base = destination.getCanonicalFile();
		final File entryFile = new File(base, name).getCanonicalFile();
		if (!entryFile.toPath().startsWith(base.toPath()))
			throw new IOException("Archive entry outside of destination directory: " + name); //$NON-NLS-1$
		return entryFile;
	}

	/**
	 * Unpacks a gzip-compressed tar with UTF-8 entry names into destination. Of its two ticks, one
	 * is spent before the first entry and one after the loop. Reading stops at the last entry or
	 * as soon as the monitor is cancelled.
	 */
	private static void extractFilesFromArchive(InputStream source, File destination, String task,
			IProgressMonitor pm) throws IOException
	{
		final TarArchiveInputStream archiveStream =
				new TarArchiveInputStream(new GzipCompressorInputStream(source),
						StandardCharsets.UTF_8.name());

		final SubMonitor subMonitor = SubMonitor.convert(pm, 2);
		subMonitor.worked(1);

		TarArchiveEntry entry;
		while ((entry = archiveStream.getNextEntry()) != null && !pm.isCanceled())
		{
			final File entryFile = resolveArchiveEntry(destination, entry.getName());
			if (entry.isDirectory())
			{
				entryFile.mkdirs();
			}
			else
			{
				// The label combines the task name passed in, the destination's name in this
				// class, with the entry path.
				pm.subTask(task + " - " + entry.getName());
				copyArchiveEntryToFile(archiveStream, entryFile);
			}
		}

		subMonitor.worked(1);
	}
}
