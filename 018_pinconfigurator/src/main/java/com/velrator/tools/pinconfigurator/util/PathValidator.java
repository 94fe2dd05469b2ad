/*
 * Checks an Eclipse IPath against the naming rules of the running OS and reports the first problem
 * found as a PathError, or null when the path passes. A static initializer picks the character and
 * name lists once, at class load: Windows gets reserved characters, reserved basenames and a
 * reserved full name, while every other OS gets only '/' and NUL. validatePath runs its checks in
 * a fixed order (absoluteness, device, characters, reserved names) and stops at the first failure.
 * The error factories build PathError through its private constructor and set its fields directly.
 */
package com.velrator.tools.pinconfigurator.util;

import com.velrator.tools.pinconfigurator.international.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Utility methods for path/name validity on specific OS.
 */
@SuppressWarnings({ "javadoc" })
public class PathValidator
{
    // Characters that may not appear anywhere in a segment; within one segment they are tried in
    // this array order.
    private static char[] INVALID_RESOURCE_CHARACTERS;

    // Matched case-insensitively against the part of a segment before its first dot, using binary
    // search.
    private static String[] INVALID_RESOURCE_BASENAMES;

    // Matched against the whole lowercased segment, also by binary search, so entries must stay in
    // ascending order.
    private static String[] INVALID_RESOURCE_FULLNAMES;

    static
    {
        // Decided once per class load from the OS that the platform reports, so changing these
        // lists needs a restart.
        if (Platform.OS_WIN32.equals(Platform.getOS()))
        {
            INVALID_RESOURCE_CHARACTERS = new char[] { '\\', '/', ':', '*', '?', '"', '<', '>', '|', // cannot
                                                     // create
                                                     // files
                                                     // or
                                                     // folders
                                                     // with
                                                     // these
                                                     // names.
                    };

            INVALID_RESOURCE_BASENAMES = new String[] { "aux", "com1", "com2", "com3", "com4", "com5", "com6", "com7",
                    "com8", "com9", "con", "lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9",
                    "nul", "prn", // cannot
                                  // create
                                  // files
                                  // or
                                  // folders
                                  // with
                                  // any
                                  // of
                                  // these
                                  // names,
                                  // with
                                  // or
                                  // without
                                  // an
                                  // extension.
                    };
            // this list has to be sorted in ascending dictionary order.
            Arrays.sort(INVALID_RESOURCE_BASENAMES);

            // Single entry, so the binary search needs no sort here; any entry added must keep the
            // array ascending.
            INVALID_RESOURCE_FULLNAMES = new String[] { "clock$",
                    };
        }
        else
        {
            // else unix based
            INVALID_RESOURCE_CHARACTERS = new char[] { '/', '\0' };

            // With empty arrays both binary searches return a negative index, so on non-Windows
            // systems only the dot rules and the character list can reject a name.
            INVALID_RESOURCE_BASENAMES = new String[0];
            INVALID_RESOURCE_FULLNAMES = new String[0];
        }
    }

    // Static helpers only; not instantiable.
    private PathValidator()
    {
    }

    /**
     * Validate a full path.
     * 
     * @param path
     * @return
     */
    public static PathError validatePath(IPath path)
    {
        // This overload requires an absolute path.
        return validatePath(path, true);
    }

    /**
     * Validate a full path.
     * 
     * @param path
     * @param shouldBeAbsolute
     * @return
     */
    public static PathError validatePath(IPath path, boolean shouldBeAbsolute)
    {
        PathError result;

        // A relative path is rejected before anything else, so its device and segments are never
        // inspected.
        if (shouldBeAbsolute && !path.isAbsolute())
        {
            return relativePathError(path);
        }

        // Check order decides which error is reported: for "C:/a*b" on a missing drive the device
        // error wins over the '*'.
        if ((result = checkDevice(path)) != null)
        {
            return result;
        }
        if ((result = checkInvalidCharacters(path)) != null)
        {
            return result;
        }
        if ((result = checkInvalidResourceName(path)) != null)
        {
            return result;
        }
        // Null means valid, so callers must test for null rather than read a message.
        return null;
    }

    /**
     * Fails if any segments, other than a device prefix, contain invalid OS
     * characters
     * 
     * @see PathValidator#INVALID_RESOURCE_CHARACTERS
     */
    private static PathError checkInvalidCharacters(IPath path)
    {
        // IPath segments exclude the device, so the ':' in "C:" is never flagged here.
        for (int segmentIndex = 0; segmentIndex < path.segmentCount(); ++segmentIndex)
        {
            String segment = path.segment(segmentIndex);
            for (char invalidCharacter : INVALID_RESOURCE_CHARACTERS)
            {
                // The index reported is the first occurrence of the first listed character that
                // matches, not the leftmost bad character: for "a|b:c" on Windows ':' is tried
                // before '|', so index 3 is reported, not 1.
                int invalidCharIndex = segment.indexOf(invalidCharacter);
                if (invalidCharIndex != -1)
                {
                    return invalidCharError(path, segmentIndex, invalidCharIndex);
                }
            }
        }
        return null;
    }

    /**
     * Fails if any segments, other than a device prefix, are OS special names
     */
    private static PathError checkInvalidResourceName(IPath path)
    {
        for (int i = 0; i < path.segmentCount(); ++i)
        {
            String segment = path.segment(i);
            // Dot segments are rejected on every OS, not only Windows.
            if (".".equals(segment) || "..".equals(segment)) //$NON-NLS-1$
            //$NON-NLS-2$
            {
                return invalidResourceError(path, i); // invalid on all
                                                      // platforms
            }

            // A trailing dot is rejected on every OS, e.g. "file.".
            char c = segment.charAt(segment.length() - 1);
            if (c == '.')
            {
                return invalidResourceError(path, i);
            }

            // Basename is the text before the first dot: "Com1.txt" gives "Com1", lowercased to
            // "com1", which matches; "con" with no dot is used whole.
            int p = segment.indexOf('.');
            String basename = p == -1 ? segment : segment.substring(0, p); // basename
                                                                           // contains
                                                                           // up
                                                                           // to
                                                                           // but
                                                                           // not
                                                                           // including
                                                                           // the
                                                                           // first
                                                                           // .

            if (Arrays.binarySearch(INVALID_RESOURCE_BASENAMES, basename.toLowerCase(Locale.ENGLISH)) >= 0) // case
                                                                                                            // insensitive
                                                                                                            // check
            {
                return invalidResourceError(path, i);
            }

            // The whole segment must match: "CLOCK$" is rejected, "clock$.txt" is not.
            if (Arrays.binarySearch(INVALID_RESOURCE_FULLNAMES, // case
                                                                // insensitive
                                                                // check
                    segment.toLowerCase(Locale.ENGLISH)) >= 0)
            {
                return invalidResourceError(path, i);
            }
        }
        return null;
    }

    /**
     * Fails if any device prefix is invalid, if any
     */
    private static PathError checkDevice(IPath path)
    {
        // A path without a device yields null and passes this check.
        String device = path.getDevice();
        try
        {
            // The '/' makes the device's root the thing tested, e.g. "C:" becomes "C:/".
            return device == null || new File(device + '/').exists() ? null : cannotAccessError();
        }
        catch (Exception e)
        {
            // Any exception from the existence test is logged and treated as an inaccessible
            // device.
            PinConfiguratorUtil.logException(e);
            return cannotAccessError();
        }
    }

    /**
     * Returns a basic "is relative" error
     */
    private static PathError relativePathError(IPath path)
    {
        PathError error = new PathError();
        // An index of -1 means the error refers to no single segment or character.
        error.segmentIndex = -1;
        error.charIndex = -1;
        // The message shows the path in OS-specific form.
        error.message = MessageFormat.format(Messages.ErrorPath_NotAbsolute, path.toOSString());
        return error;
    }

    /**
     * Returns a basic invalid character error
     */
    private static PathError invalidCharError(IPath path, int segmentIndex, int invalidCharIndex)
    {
        PathError error = new PathError();
        error.segmentIndex = segmentIndex;
        error.charIndex = invalidCharIndex;
        // The bad character is read back from the segment, so the message names exactly the
        // character at charIndex.
        error.message = MessageFormat.format(Messages.ErrorPath_InvalidCharacter,
                Character.valueOf(path.segment(segmentIndex).charAt(invalidCharIndex)), path.toOSString());
        return error;
    }

    /**
     * Returns a basic invalid resource error
     */
    private static PathError invalidResourceError(IPath path, int segmentIndex)
    {
        PathError error = new PathError();
        error.segmentIndex = segmentIndex;
        // A reserved-name error flags the whole segment, with no character position.
        error.charIndex = -1;
        error.message = MessageFormat.format(Messages.ErrorPath_InvalidResource, path.segment(segmentIndex));
        return error;
    }

    /**
     * Returns a basic "cannot access" error
     */
    private static PathError cannotAccessError()
    {
        PathError error = new PathError();
        error.segmentIndex = -1;
        error.charIndex = -1;
        // The message is used as is, with no arguments filled in.
        error.message = Messages.ErrorPath_CannotAccessDevice;

        return error;
    }

    /**
     * A path validation error.
     */
    public static class PathError
    {
        /**
         * Set directly by the outer class's factory methods; callers can only read it.
         */
        private String message;

        private int segmentIndex;

        private int charIndex;

        /**
         * Private, so only PathValidator creates errors; defaults are an empty message and both
         * indices at -1.
         */
        private PathError()
        {
            super();
            message = PinConst.EMPTY_STRING;
            segmentIndex = -1;
            charIndex = -1;
        }

        public String getMessage()
        {
            return message;
        }

        public int getProblemSegmentIndex()
        {
            return segmentIndex;
        }

        public int getInvalidCharIndex()
        {
            return charIndex;
        }
    }
}
