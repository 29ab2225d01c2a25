/*
 * Writes log lines to a file under a given directory, using standard output until setLogs opens
 * the file. The constructor removes the previous log, setLogs creates the log folder and swaps the
 * writer, and callers then write through println or getLogWriter. showLogFile closes the writer,
 * opens the file through a Windows shell command and ends the process.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

public class TBLogger {

// current dir path
private String mCurrentDirPath = "";
// log file
public File mLogFile = null;
// log writer
private PrintWriter mSystemLog = new PrintWriter(System.out);

public TBLogger(String dir) {

  mCurrentDirPath = dir;
  // Runs before setLogs, so each run starts a new log; a failed delete is ignored.
  deleteLogs();
}

  // get log file name
  public String getLogFileName() {
    return getLogDirName() + "/XDOPreviewImage.log";
  }

  // get log dir name
  private String getLogDirName() {
    return mCurrentDirPath + "/log";
  }

  // private methods
  private boolean createDirs() {
    boolean success = true;

    File logDir = new File(getLogDirName());
    if (!logDir.exists()) 
    {
      // mkdir makes only the last folder; if the parent is absent, the open in setLogs fails too
      // and output stays on System.out.
      if(!logDir.mkdir()) 
      {
        success = false;
        System.out.println("Log Dir creations failed");
      }
    }

    return success;
  }

public void setLogs() {
  createDirs();

  File logFile = new File(getLogFileName());

  try {
      // The true argument turns on autoflush, so each println reaches the file at once.
      mSystemLog = new PrintWriter(
                     new OutputStreamWriter(
                       new FileOutputStream(logFile), 
                       "UTF-8"), 
                     true);
   
  }
  catch(IOException e) {
    e.printStackTrace(System.err);
  }
}

public void println(String msg) {
  // Prefixes the bracketed date; the Object overload adds none.
  mSystemLog.println(getDateString()+msg);
}

public void println(Object msg) {
  mSystemLog.println(msg);
}

public void closeLogs() {
  mSystemLog.close();
}

private void deleteLogs() {

  File log = new File(getLogFileName());
  if(log.exists())
    log.delete();

}

public PrintWriter getLogWriter() {
  return mSystemLog;
}

public void showLogFile() {
  this.closeLogs();
  String command = "cmd.exe /C FOR %a In (\""+getLogFileName()+"\") DO START %~sa";
  runCmd(command);

  System.exit(0);
}

public void runCmd(String command) {
    try {
        Process process = Runtime.getRuntime().exec(command);
        InputStream is = process.getInputStream();
        BufferedReader stdout = new BufferedReader(new InputStreamReader(is));
        String line = null;
        // Output is read until the stream ends and then discarded; exceptions are ignored.
        while((line = stdout.readLine()) != null) {
        }
    } catch(Exception e) {
    }
}

protected String getDateString() {
    Date date=new Date();
    String sndStr="["+date.toString()+"]";
    return sndStr;
}

public void putTimeStamp() {
    println("");
}

}
