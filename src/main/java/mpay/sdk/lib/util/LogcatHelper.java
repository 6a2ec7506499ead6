/*
 * Keeps one process-wide helper that holds this process's id and a log location, and starts or
 * stops a LogThread for them. getInstance builds the helper on first use, so only the first
 * Context passed is used. init picks external storage when it is mounted and the app's files
 * directory otherwise. stop ends the thread and clears it, so the next start creates a new one.
 */
package mpay.sdk.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LogcatHelper {
	
	private static LogcatHelper instance = null;
	private int pid;
	private static String logPath;
	private LogThread logThread = null;  
	
	private LogcatHelper(Context context) {
		init(context);
		pid = android.os.Process.myPid();
	}
	
	public static LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}
	
	public void init(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MPaylog";
		} else {
			logPath = context.getFilesDir().getAbsolutePath() + File.separator + "MPaylog.txt";
		}
        File file = new File(logPath);
        if (!file.exists()) {
        	// Both branches go through mkdirs, so even the internal path ending in ".txt" is
        	// created as a directory.
        	file.mkdirs();
        }
	}
	
	public void start() {
		if (logThread == null) {
			// The process id is passed as a decimal string, along with the shared logPath.
			logThread = new LogThread(this, String.valueOf(pid), logPath);
		}
		logThread.start(); 
	}
	
	public void stop() {
		if (logThread != null) {
			logThread.stopLogs();
			logThread = null;
		}
	}
		
}
