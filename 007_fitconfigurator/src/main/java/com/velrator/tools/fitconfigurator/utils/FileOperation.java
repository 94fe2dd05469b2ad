package com.velrator.tools.fitconfigurator.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;

/**
 * INFORMATION: This class operates files including moving, delete...
 */
public class FileOperation
{
	/**
	 * This function to move entire a folder
	 * 
	 * @param source, destination: source and destination folders
	 * @return: boolean value of operation
	 */
	public static Boolean moveDirectory(File source, File destination)
	{
		if (source == null)
		{
			return false;
		}

		if (!source.exists())
		{
			System.out.println("Source file does not exist: " + source);
			return false;
		}

		// The result stays false for a source that is not a folder and when the destination
		// already exists; that exception is swallowed without any output.
		Boolean result = false;
		if (source.isDirectory())
		{
			try
			{
				// An empty folder, or one with a null destination, is deleted rather than moved,
				// and the call still returns true.
				if (destination != null && source.list().length > 0)
				{
					FileUtils.moveDirectory(source, destination);
				}
				else
				{
					FileUtils.deleteDirectory(source);
				}

				result = true;
			}
			catch (FileExistsException e)
			{}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * This function to move a file
	 * 
	 * @param source, destination: source and destination files
	 * @return: boolean value of operation
	 */
	public static Boolean moveFile(File source, File destination)
	{
		if (source == null)
		{
			return false;
		}

		if (!source.exists())
		{
			System.out.println("Source file does not exist: " + source);
			return false;
		}

		Boolean result = false;
		if (source.isFile())
		{
			try
			{
				// A null destination leaves the file in place and returns false.
				if (destination != null)
				{
					FileUtils.moveFile(source, destination);
					result = true;
				}
			}
			catch (FileExistsException e)
			{}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * This function to move and rename
	 * 
	 * @param source, destination: source and destination files
	 * @return: boolean value of operation
	 */
	public static Boolean moveAndRename(File source, File destination)
	{
		if (source == null || destination == null)
		{
			return false;
		}

		if (!source.exists())
		{
			System.out.println("Source file does not exist: " + source);
			return false;
		}

		Boolean result = false;
		// Anything that is not a folder is moved here, whereas moveFile requires a regular file;
		// the destination name may differ from the source name.
		if (!source.isDirectory())
		{
			try
			{
				FileUtils.moveFile(source, destination);
				result = true;
			}
			catch (FileExistsException e)
			{}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * This function to delete a file
	 * 
	 * @param source: file to delete
	 * @return: boolean value of operation
	 */
	public static Boolean deleteFile(File source)
	{
		if (source == null)
		{
			return false;
		}

		if (!source.exists())
		{
			System.out.println("Source file does not exist: " + source);
			return false;
		}

		Boolean result = false;
		if (source.isFile())
		{
			// deleteQuietly never throws, so true means only that deletion was attempted.
			FileUtils.deleteQuietly(source);
			result = true;
		}
		
		return result;
	}
}
