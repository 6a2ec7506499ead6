package mpay.sdk.lib.util;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;

class LogThread extends Thread {
    private final String pid;
    private final String logPath;
    private volatile boolean running = true;
    private Process process;

    LogThread(LogcatHelper helper, String pid, String logPath) {
        this.pid = pid;
        this.logPath = logPath;
    }

    void stopLogs() {
        running = false;
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public void run() {
        try {
            process = Runtime.getRuntime().exec("logcat -v time");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            FileWriter out = new FileWriter(logPath + "/mpay-" + pid + ".log", true);
            for (String line; running && (line = in.readLine()) != null; ) {
                if (line.contains(pid)) {
                    out.write(line + "\n");
                }
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
