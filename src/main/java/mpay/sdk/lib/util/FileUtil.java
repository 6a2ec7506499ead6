/*
 * Writes a text log and prepares file paths on local storage. appendLog opens a writer, appends
 * one line and closes it on each call. getFilePath first creates the folder through
 * makeRootDirectory and then builds the File. I/O failures are printed or ignored rather than
 * passed to the caller.
 */
package mpay.sdk.lib.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	
	public static void appendLog( String text )
	{       
	   // This relative path resolves against the process working directory. If its folder is
	   // missing, creating the file fails, and the writer below fails too; both only print a stack
	   // trace.
	   File logFile = new File( "sdcard/MPay/MPay_log.txt" );
	   if ( !logFile.exists() ) 
	   {
	      try 
	      {
	         logFile.createNewFile();
	      }
	      catch ( IOException e )
	      {
	         e.printStackTrace();
	      }
	   }
	   try
	   {
	      // true to append to the file
	      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
	      buf.append(text);
	      buf.newLine();
	      buf.close();
	   }
	   catch ( IOException e ) {
	      e.printStackTrace();
	   }
	}
	
	
	public static File getFilePath(String filePath, String fileName)
	{
		File lastFile = null;
		
		makeRootDirectory(filePath);
		try {
			// Plain concatenation adds no separator, so filePath must end with one: "logs/" +
			// "a.txt" gives logs/a.txt, while "logs" gives logsa.txt.
			lastFile = new File(filePath + fileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return lastFile;
	}
	
	public static void makeRootDirectory(String filePath)
	{
		File file = null; 
		try
		{
			file = new File(filePath);
			
			if (!file.exists())
			{
				// mkdirs creates every missing folder level, and any failure is silently ignored.
				file.mkdirs();
			}
		}
		catch (Exception e)
		{
			
		}
	}
}
