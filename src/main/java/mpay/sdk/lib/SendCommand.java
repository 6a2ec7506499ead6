/*
 * Runs one dequeued command against the shared library: it cancels the library's pending timeout,
 * clears its state, records this command's action and parameter there, sends the command string
 * with or without a CRC, and arms the library's timeout when one is given.
 */
package mpay.sdk.lib;

import android.util.Log;

import mpay.sdk.lib.util.FileUtil;

final class SendCommand extends Command
{
  private CommonLib lib;
  private String command;
  private boolean addCrc;

  SendCommand(CommonLib commonLib, String action, String command, boolean addCrc, Object param, long timeout)
  {
    super(commonLib, action, param, timeout);
    this.lib = commonLib;
    this.command = command;
    this.addCrc = addCrc;
  }

  @Override
  public final void execute()
  {
    if (CommonLib.debugEnabled) {
      Log.d("CommonLib", "----------doCmd Action=" + this.action);
    }
    if (CommonLib.fileLogEnabled) {
      FileUtil.appendLog("do Cmd Action=" + this.action);
    }
    this.lib.cancelTimeout();
    this.lib.clearAll();
    this.lib.currentAction = this.action;
    this.lib.responseParam = this.param;
    this.lib.sendCommand(this.command, this.addCrc);
    // A timeout of zero or less posts nothing, so the command then waits with no deadline.
    if (this.timeout > 0L)
      this.lib.handler.postDelayed(this.lib.timeoutRunnable, this.timeout);
  }
}
