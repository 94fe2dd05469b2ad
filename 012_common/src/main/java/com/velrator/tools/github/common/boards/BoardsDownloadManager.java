/*
 * Keeps a shared, lazily created list of board definitions parsed from a local boards.xml, and
 * fetches the board description files that list names. The list file is refreshed from a GitHub
 * raw URL found under the board key of the repository's metadata.xml. getBoardsList always
 * refreshes it, while hasBoardFileUpdate refreshes it only when it is over a day old or missing.
 * Instance-scope preferences hold the list's download time and, per board id, a time that
 * suppresses update prompts for a day. Board files go into a Boards folder in the download area.
 */
package com.velrator.tools.github.common.boards;

import com.velrator.tools.github.common.BoardsDownloadMessages;
import com.velrator.tools.github.common.BundleUtils;
import com.velrator.tools.github.common.core.GitHubRepository;
import com.velrator.tools.github.common.processors.BoardsProcessor;
import com.velrator.tools.github.common.processors.BoardsProcessor.Board;
import com.velrator.tools.github.common.processors.ContentsProcessor;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.moduledownload.core.utils.ModuleDownloadPathUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Responsible for managing the interactions with SMC boards
 * download metadata GitHub repository.
 */
public class BoardsDownloadManager
{
    /**
     * A null property falls back to the default repository name; an empty value is kept as is.
     */
    private static final String GITHUB_REPO = Optional
            .ofNullable(System.getProperty("com.velrator.tools.boardsdownload.repo"))
            .orElse("velrator/smart-configurator-data");
    /**
     * The trailing slash matters: URI.resolve keeps the master segment only when the base ends in
     * a slash, so a relative boards path p resolves to raw/repo/master/p.
     */
    private static final String GITHUB_BASE_URI = System.getProperty(GitHubRepository.SETTING_RAW_URL,
            GitHubRepository.GITHUB_RAW_URL) + "/" + GITHUB_REPO + "/master/";
    private static final String GITHUB_CONTENTS_URI = GITHUB_BASE_URI
            + "metadata.xml";
    /**
     * Key in the metadata contents map whose value is the boards list path, relative to the base
     * URI.
     */
    private static final String GITHUB_CONTENTS_BOARDS_KEY = "board";

    private static final String BOARDS_AREA_PATH = "Boards";
    /**
     * Relative to the Boards folder, so the list file sits in its Downloaded subfolder.
     */
    private static final String BOARDS_XML_PATH = "Downloaded/boards.xml";


    /** Time between download requests */
    private static final int BOARDS_LIST_CACHE_EXPIRY_TIME = 1000 * 60 * 60 * 24;

    /**
     * The boards node sits under the plugin node and holds the list timestamp; below it, board
     * holds one node per board id, each with its own timestamp in milliseconds.
     */
    private static final String PREF_BOARD = "board";
    private static final String PREF_BOARDS = "boards";
    private static final String PREF_TIMESTAMP = "timestamp";

    private static BoardsDownloadManager fInstance;

    /**
     * Null until the first readBoardsList call; afterwards never null, and empty when no list file
     * exists.
     */
    private List<Board> fGitHubBoards;

    /** Board folder path */
    private IPath fBoardsListPath;

    private BoardsDownloadManager() {}

    synchronized public static BoardsDownloadManager getInstance()
    {
        if (fInstance == null)
        {
            fInstance = new BoardsDownloadManager();
        }
        return fInstance;
    }

    /**
     * Uses the list already in memory, reading the file only if none is loaded yet. A module that
     * matches no board still advances progress by one unit.
     */
    public void downloadBoardFiles(
                String localPath,
                List<ModuleItemModel> modules,
                IProgressMonitor pm)
            throws CoreException
    {
        readBoardsList(false);

        SubMonitor subMonitor = SubMonitor.convert(pm, BoardsDownloadMessages.downloadTask, modules.size());
        for (ModuleItemModel item : modules)
        {
            for (URI uri : getDownloadUris(item))
            {
                downloadBoardFile(uri, new Path(localPath));
            }

            subMonitor.worked(1);
        }
    }

    /**
     * Fetches every file of every listed board into the Boards folder without refreshing the list;
     * existing files are skipped.
     */
    public void updateBoardFiles()
                throws CoreException
    {
        readBoardsList(false);

        for (Board board : fGitHubBoards)
        {
            for (URI uri : board.getDownloadUris())
            {
                downloadBoardFile(uri, getBoardsPath());
            }
        }
    }

    public void setBoardFileUpdateCheck(String id, boolean updateCheck)
            throws CoreException
    {
        // Only turning the check off is recorded: it stamps the board's prompt time, so
        // hasBoardFileUpdate returns false for that id for a day, while true changes nothing.
        if (!updateCheck)
        {
            setBoardPromptCurrent(id);
        }
    }

    /**
     * True when any download file of a board with this id is missing from the Boards folder.
     * Matching is by id alone, so every listed version counts, and presence is judged by file name
     * only.
     */
    public boolean hasBoardFileUpdate(String id)
            throws CoreException
    {
        // A prompt suppressed within the last day returns before any network or file access.
        if (isBoardPromptCurrent(id))
        {
            return false;
        }

        if (!isBoardsListCurrent())
        {
            // A stale or missing list is fetched and re-parsed; otherwise the in-memory list is
            // used, or the file if nothing is loaded.
            downloadBoardsList();
            readBoardsList(true);
        }
        else
        {
            readBoardsList(false);
        }

        for (Board board : fGitHubBoards)
        {
            if (board.getId().equals(id))
            {
                for (URI uri : board.getDownloadUris())
                {
                    // Only the last path segment names the local file, e.g. a URI path ending
                    // rx/board1.zip checks Boards/board1.zip.
                    String fileName = new Path(uri.getPath()).lastSegment();
                    if (!getBoardsPath()
                                .append(fileName)
                                .toFile()
                                .exists())
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads metadata.xml and returns the boards list URI resolved against the base, or empty when
     * the metadata has no board entry; network and URI errors become a CoreException.
     */
    private Optional<URI> getGitHubBoardsUri()
                throws CoreException
    {
        ContentsProcessor contentsProcessor = new ContentsProcessor();
        try (InputStream contentsStream = new URI(GITHUB_CONTENTS_URI).toURL().openStream())
        {
            contentsProcessor.readStream(contentsStream);

            URI relativeBoardsUri = null;

            String boardsUriFragment = contentsProcessor
                    .getContents()
                    .get(GITHUB_CONTENTS_BOARDS_KEY);
            if (boardsUriFragment != null)
            {
                relativeBoardsUri = new URI(boardsUriFragment);
            }

            return Optional.ofNullable(relativeBoardsUri != null
                    ? new URI(GITHUB_BASE_URI).resolve(relativeBoardsUri)
                    : null);
        }
        catch (URISyntaxException | IOException e)
        {
            throw new CoreException(new Status(
                    IStatus.ERROR,
                    BundleUtils.PLUGIN_ID,
                    "Error downloading SMC boards list from GitHub. Check your network connection.",
                    e));
        }
    }

    /**
     * Returns the files of the first board whose id equals the module's document number and whose
     * version equals its revision, or an empty list when none matches.
     */
    private List<URI> getDownloadUris(ModuleItemModel moduleItem)
                throws CoreException
    {
        readBoardsList(false);

        for(Board board: fGitHubBoards)
        {
            if(moduleItem.getDocumentNo().equals(board.getId()) && moduleItem.getRev().equals(board.getVersion()))
            {
                return board.getDownloadUris();
            }
        }

        return Collections.emptyList();
    }

    /**
     * Synchronized so concurrent callers do not parse the list at once. It parses only when
     * refresh is true or nothing is loaded yet, and a missing file gives an empty list rather than
     * an error.
     */
    synchronized private void readBoardsList(boolean refresh)
            throws CoreException
    {
        if (refresh
                || fGitHubBoards == null)
        {
            File boardsFile = getBoardsListPath().toFile();
            if (boardsFile.isFile())
            {
                BoardsProcessor boardsProcessor = new BoardsProcessor();
                try (InputStream boardsFileStream = new BufferedInputStream(new FileInputStream(boardsFile)))
                {
                    boardsProcessor.readStream(boardsFileStream);
                    fGitHubBoards = boardsProcessor.getBoards();
                }
                catch (IOException e)
                {
                    throw new CoreException(new Status(
                            IStatus.ERROR,
                            BundleUtils.PLUGIN_ID,
                            "Error downloading SMC boards list",
                            e));
                }
            }
            else
            {
                fGitHubBoards = Collections.emptyList();
            }
        }
    }

    private void downloadBoardFile(URI downloadUri, IPath localPath)
            throws CoreException
    {
        String fileName = new Path(downloadUri.getPath()).lastSegment();

        File localFile = localPath.append(fileName).toFile();
        // An existing file of the same name is kept untouched, even if the remote copy differs.
        if (!localFile.exists())
        {
            try (InputStream fileStream = downloadUri.toURL().openStream())
            {
                FileUtils.copyInputStreamToFile(fileStream, localFile);
            }
            catch (IOException e)
            {
                throw new CoreException(new Status(
                        IStatus.ERROR,
                        BundleUtils.PLUGIN_ID,
                        "Error downloading SMC board description file",
                        e));
            }
        }
    }

    /**
     * Overwrites the local list file with the one named in metadata.xml. With no board entry the
     * file is left as it was, yet the list is still stamped current, so an existing file counts as
     * fresh for a day.
     */
    private void downloadBoardsList()
            throws CoreException
    {
        Optional<URI> gitHubBoardsUri = getGitHubBoardsUri();
        if (gitHubBoardsUri.isPresent())
        {
            try (InputStream boardsStream = getGitHubBoardsUri().get().toURL().openStream())
            {
                FileUtils.copyInputStreamToFile(boardsStream, getBoardsListPath().toFile());
            }
            catch (IOException e)
            {
                throw new CoreException(new Status(
                        IStatus.ERROR,
                        BundleUtils.PLUGIN_ID,
                        "Error downloading SMC boards list",
                        e));
            }
        }

        setBoardsListCurrent();
    }

    private IPath getBoardsListPath() throws CoreException
    {
        return getBoardsPath().append(BOARDS_XML_PATH);
    }

    /**
     * Despite the field name, this caches the Boards folder itself, computed once from the
     * download area.
     */
    private IPath getBoardsPath() throws CoreException
    {
        if (fBoardsListPath == null)
        {
            fBoardsListPath = ModuleDownloadPathUtility
                    .getDownloadAreaPath()
                    .append(BOARDS_AREA_PATH);
        }

        return fBoardsListPath;
    }

    private boolean isBoardPromptCurrent(String id)
            throws CoreException
    {
        long file_timestamp = getPreferencesNode()
                .node(PREF_BOARD)
                .node(id)
                .getLong(PREF_TIMESTAMP, 0);

        long current_timestamp = System.currentTimeMillis();
        // With the default stamp 0, any clock past 86,400,000 ms fails this test, so an id never
        // stamped is not current; with stamp 1,000 and now 50,000,000, 50,000,000 < 86,401,000
        // holds and it is.
        if (current_timestamp < file_timestamp + BOARDS_LIST_CACHE_EXPIRY_TIME)
        {
            return true;
        }

        return false;
    }

    private void setBoardPromptCurrent(String id)
            throws CoreException
    {
        Preferences prefs = getPreferencesNode()
                .node(PREF_BOARD)
                .node(id);

        prefs.putLong(PREF_TIMESTAMP, System.currentTimeMillis());
        try
        {
            // Flushing writes the stamp to the backing store; a store failure becomes a
            // CoreException.
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            throw new CoreException(new Status(
                    IStatus.ERROR,
                    BundleUtils.PLUGIN_ID,
                    "Error updating SMC board prompt timestamp",
                    e));
        }
    }

    private boolean isBoardsListCurrent()
            throws CoreException
    {
        long file_timestamp = getPreferencesNode()
                .getLong(PREF_TIMESTAMP, 0);

        long current_timestamp = System.currentTimeMillis();
        if (current_timestamp < file_timestamp + BOARDS_LIST_CACHE_EXPIRY_TIME)
        {
            // Inside the day, the list still counts as stale if its file was deleted, which forces
            // a new download.
            return getBoardsListPath().toFile().exists();
        }

        return false;
    }

    private void setBoardsListCurrent()
            throws CoreException
    {
        Preferences prefs = getPreferencesNode();

        prefs.putLong(PREF_TIMESTAMP, System.currentTimeMillis());
        try
        {
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            throw new CoreException(new Status(
                    IStatus.ERROR,
                    BundleUtils.PLUGIN_ID,
                    "Error updating SMC boards timestamp",
                    e));
        }
    }

    private Preferences getPreferencesNode()
    {
        return InstanceScope.INSTANCE
                .getNode(BundleUtils.PLUGIN_ID)
                .node(PREF_BOARDS);
    }

    /**
     * Always downloads and re-parses the list, then keeps boards whose keys include the given
     * value. Row indexes count only kept boards, so they run 0, 1, 2 without gaps.
     */
    public List<ModuleItemModel> getBoardsList(String device)
            throws CoreException
    {
        downloadBoardsList();
        readBoardsList(true);

        List<ModuleItemModel> boardsList = new ArrayList<>();

        int rowIndex = 0;
        for (Board board : fGitHubBoards)
        {
            if (board.getKeys().contains(device))
            {
                boardsList.add(new ModuleItemModel(
                        board.getDescription(),
                        board.getId(),
                        board.getVersion(),
                        "",
                        "",
                        rowIndex++));
            }
        }

        return boardsList;
    }
}
